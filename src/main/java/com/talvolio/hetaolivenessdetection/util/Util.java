/*
 * One static int that any class can read or change; default 0.
 */
package com.talvolio.hetaolivenessdetection.util;

public class Util {
    /**
     * 活体检测的调用方：1为资料申报，检测完成后把结果交回MaterialApply
     */
    public static int APP_TYPE = 0;
}
