// Stand-in for the face SDK's licence classes (a vendor licence server that can't be had here).
// No licence is ever granted, so checkCachedLicense() is always 0.
package com.megvii.idcardquality;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class IDCardQualityLicenseManager implements ILicenseManager {

    public IDCardQualityLicenseManager(Context context) {
    }

    @Override
    public long checkCachedLicense() {
        return 0;
    }
}
