// Stand-in for the face SDK's licence classes (a vendor licence server that can't be had here).
package com.megvii.licensemanager;

/** A product licence that Manager fetches from the licence server. */
public interface ILicenseManager {
    /** Seconds of licence left, 0 or less when there is none. */
    long checkCachedLicense();
}
