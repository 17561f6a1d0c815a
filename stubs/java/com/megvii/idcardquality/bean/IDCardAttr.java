// Stand-in for the face SDK's card-quality bean (a device-side vendor library): the side of a card.
package com.megvii.idcardquality.bean;

public class IDCardAttr {
    public enum IDCardSide {
        IDCARD_SIDE_FRONT, IDCARD_SIDE_BACK
    }
}
