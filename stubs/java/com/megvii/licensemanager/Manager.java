// Stand-in for the face SDK's licence classes (a vendor licence server that can't be had here).
// Like a licence server that refuses every request, it never grants a licence.
package com.megvii.licensemanager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Manager {
    private final List<ILicenseManager> managers = new ArrayList<ILicenseManager>();

    public Manager(Context context) {
    }

    public void registerLicenseManager(ILicenseManager manager) {
        managers.add(manager);
    }

    /** Asks the licence server for every registered licence; it refuses, so none is cached. */
    public void takeLicenseFromNetwork(String uuid) {
    }
}
