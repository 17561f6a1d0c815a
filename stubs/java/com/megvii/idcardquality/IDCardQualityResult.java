// Plain stand-in for the face SDK's ID-card quality check (a device-side vendor library that can't
// be had here): the outcome for one frame.
package com.megvii.idcardquality;

import android.graphics.Bitmap;

public class IDCardQualityResult {
    private final Bitmap card;
    private final Bitmap portrait;

    IDCardQualityResult(Bitmap card, Bitmap portrait) {
        this.card = card;
        this.portrait = portrait;
    }

    public boolean isValid() {
        return card != null;
    }

    public Bitmap croppedImageOfIDCard() {
        return card;
    }

    /** The portrait of a front side, null for a back side. */
    public Bitmap croppedImageOfPortrait() {
        return portrait;
    }
}
