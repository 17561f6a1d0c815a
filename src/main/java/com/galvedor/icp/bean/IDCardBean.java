/*
 * Serializable record of identity-card details and liveness-check results; Material.createJson
 * reads its backAndFront, headImagePath, name and id_card_number fields to build an upload.
 */
package com.galvedor.icp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class IDCardBean implements Serializable {
	private static final long serialVersionUID = 4933299049724623803L;
	public String backAndFront;
	public HashMap<String, byte[]> images;
	/**
	 * headImagePath through side start as empty strings, while the other text fields start null,
	 * so blank checks can see either value.
	 */
	public String headImagePath = "";
	public String frontImagePath;
	public String backImagePath;
	public String address = "";
	public String birthday = "";
	public String gender = "";
	public String id_card_number = "";
	public String name = "";
	public String race = "";
	public String side = "";
	public String officeAdress;
	public String useful_life;
	public boolean isHandInput;
	public String verifyresult;
	public boolean isOnlyLiveness;
	public int LivenessTime = 3;
	public String bestImgpath;
	public ArrayList<String> imageActions;
	public boolean isDetectionFail;
	public String delta;
	public boolean isIDCardDetection;
	public double threshold;
	public double tenThreshold;
	public double hundredThreshold;
	public double confidence;

	public IDCardBean(){
		super();
		// images is created here, so it is never null straight after construction.
		images=new HashMap<String,byte[]>();
	}


}
