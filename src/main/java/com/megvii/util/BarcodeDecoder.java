/*
 * Java wrapper over a native barcode decoding library that is loaded once, when the class loads.
 * The constructor initialises the native decoder with the context and selects QR code format.
 * doDecode then hands raw image bytes and dimensions to native decode.
 */
package com.megvii.util;

import android.content.Context;

public class BarcodeDecoder {
	public static final int FORMAT_PRODUCT=0;
	public static final int FORMAT_QRCODE=1;
	public static final int FORMAT_ALL=2;
	static
	{
		System.loadLibrary("barcodedecoder");
	}
	public BarcodeDecoder(Context context)
	{
		Boolean ret=initDecoder(context);

		System.out.println("初始化资源"+ret);
		setDecodeFormat(FORMAT_QRCODE);
	}

	public void setDecodeType(int format)
	{
			setDecodeFormat(format);
	}

	public String doDecode(byte[] data,int width,int height)
	{
		return decode(data,width,height);
	}

	private native boolean initDecoder(Context context);
	public native void setDecodeFormat(int format);
	public native String decode(byte[] data,int width,int height);
	public native boolean releaseDecoder();
}
