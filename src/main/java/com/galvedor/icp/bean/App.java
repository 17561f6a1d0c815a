/*
 * Plain holder pairing a numeric id with an icon URL and description.
 */
package com.galvedor.icp.bean;

public class App {
		public String iconUrl;
		public int id;
		public String desc;

		public App(int id,String iconUrl,String desc) {
			super();
			this.iconUrl=iconUrl;
			this.id=id;
			this.desc=desc;
		}
		
	}
