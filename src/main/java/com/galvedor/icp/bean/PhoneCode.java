/*
 * Serializes a phone number into a one-field JSON object with Gson, returning null if
 * serialization throws.
 */
package com.galvedor.icp.bean;

import com.google.gson.Gson;

public class PhoneCode {
	public String phone;//手机号码
	
	public static String createJson(String phone){
		String str=null;
		try{
			PhoneCode b=new PhoneCode();
			b.phone=phone;
			Gson g=new Gson();
			str=g.toJson(b);
		}catch(Exception e){
			e.printStackTrace();
		}
		return str;
	}
	
	
}
