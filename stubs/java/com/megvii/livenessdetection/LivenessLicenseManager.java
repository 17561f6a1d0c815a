// Stand-in for the face SDK's licence classes (a vendor licence server that can't be had here).
// No licence is ever granted, so checkCachedLicense() is always 0.
package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class LivenessLicenseManager implements ILicenseManager {

    public LivenessLicenseManager(Context context) {
    }

    @Override
    public long checkCachedLicense() {
        return 0;
    }
}
