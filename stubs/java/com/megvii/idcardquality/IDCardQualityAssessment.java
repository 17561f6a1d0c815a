// Plain stand-in for the face SDK's ID-card quality check (a device-side vendor library that can't
// be had here). A frame passes when it is not blank (enough contrast); the card is the whole
// frame, the portrait the right third of a front side, where a card's photo sits.
package com.megvii.idcardquality;

import com.megvii.idcardquality.bean.IDCardAttr;
import com.megvii.sdkstub.Frames;

public class IDCardQualityAssessment {
    public static final double MIN_CONTRAST = 20;

    public IDCardQualityResult getQuality(byte[] nv21, int width, int height, IDCardAttr.IDCardSide side) {
        if (Frames.contrast(nv21, width, height) < MIN_CONTRAST) {
            return new IDCardQualityResult(null, null);
        }
        return new IDCardQualityResult(Frames.toBitmap(nv21, width, 0, 0, width, height),
                side == IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT
                        ? Frames.toBitmap(nv21, width, width * 2 / 3, height / 6, width / 3, height * 2 / 3) : null);
    }
}
