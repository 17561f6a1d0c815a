/*
 * Nested static classes that hold server results and a few request bodies: verification codes,
 * paged website queries, menus, news, completed records and their details, login data and record
 * lists. All of them are plain public-field holders, and only RecordBind defines its own
 * constructor.
 */
package com.galvedor.icp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResponseResult {

	public Integer gxbs;

	public static class VcodeResult {
		public String message;
		public Integer state;
		public String dValidCode;
		public Integer wzType;

		/**
		 * These are mutable static ints, not constants; Material.createJson compares its model
		 * argument with WZ_TYPE_COMPANY to decide whether slots 4 and 5 are sent.
		 */
		public static int WZ_TYPE_PERSONAL = 100;
		public static int WZ_TYPE_COMPANY = 200;

	}

	/**
	 * Java serialization of a QueryResult reaches Website, Qitem and Photo, so each of those types
	 * must also implement Serializable, or writing the object graph fails.
	 */
	public static class QueryResult implements Serializable {
		public Integer state;
		public Website websites;
		public Integer pageNo;
		public Integer totalPage;
	}

	public static class Website implements Serializable {
		/**
		 * Lists start empty, so code that iterates them needs no null check unless something later
		 * overwrites a list with null.
		 */
		public List<Qitem> verified = new ArrayList<Qitem>();
		public List<Qitem> unconfirm = new ArrayList<Qitem>();
		public List<Qitem> confirm = new ArrayList<Qitem>();
	}

	public static class Photo implements Serializable {
		public Integer gxbs;
		public Integer id;
		public Integer hyclyt;// 行业材料一图
		public String username;
		public String submittime;
	}

	public static class Qitem implements Serializable {
		public String acquisitionCode;
		public String name;
		public String time;
		public String audittime;
		public Integer auditresult;
		public String auditopinion;
		public Integer wzType;
		public List<Photo> images = new ArrayList<Photo>();
		public Integer right;
		public Integer isEdit;
	}

	public static class UpdateResult implements Serializable {
		public String name;
		public String updateLog;
		/**
		 * Being a primitive int, an absent version code reads as 0 rather than null.
		 */
		public int versionCode;
	}

	public static class ScanList {
		public List<String> acquisitionCode;
	}

	public static class ScanResult implements Serializable {
		public String content;
	}

	public static class Menu {
		public String menuName;
		public Integer menuId;
		public Integer gxbs;
	}

	public static class menuResult {
		public Integer state;
		/**
		 * Starts as an empty list, as the Website lists do.
		 */
		public List<Menu> menuInfo = new ArrayList<Menu>();
	}

	public static class UpHeadResult implements Serializable {
		public String message;
		public Integer state;
		public Integer txId;
	}

	public static class News {
		public String title;// 标题
		public String extUrl;
		public String sName;// 接入单位
		public String pubTime;// 发表时间
		public String content;// 内容
		public Integer id;
		public String remaks;

		public String scope;// 范围
		public String uname;// 单位名称
	}

	public static class newsResult {
		public Integer state;
		public Integer pageNo;
		public Integer totalPage;
		public List<News> data;
	}

	public static class CompletedRecord {
		public String approveTime;
		public String unitName;
		public String siteMemoCode;
		public String ztId;
	}

	public static class CompletedRecordResult {
		public List<CompletedRecord> data;
		public Integer pageNo;
		public Integer state;
		public String message;
	}

	public static class HostUnit {
		public String mainUnitName;
		public String srp;
		public String firstEstablishDate;
		public String lastModifyDate;
		public String mainUnitSite;
		public String licence;
	}

	public static class UrlName {
		public String reportUnitName;
	}

	public static class Icp {
		public String frontApprove;
		public String siteName;
		public String domains;
		public String srp;
		public String serviceContent;
		public String licence;
	}

	public static class Site {
		public List<UrlName> access;
		public Icp icp;
	}

	public static class CompletedDetail {
		public HostUnit hostUnit;
		public List<Site> site;
	}

	public static class CompletedDetailResult {
		public CompletedDetail data;
		public Integer state;
		public String message;
	}

	public static class LoginResult {
		public User data;
		public Integer state;
		public String message;
	}

	public static class RecordBind {
		public Integer userId;
		public String siteMemoCode;
		public String siteMemoPass;

		/**
		 * The parameter order (code, password, userId) differs from the field order, and swapping
		 * the two strings still compiles.
		 */
		public RecordBind(String code, String password, Integer userId) {
			this.siteMemoCode = code;
			this.siteMemoPass = password;
			this.userId = userId;
		}
	}


    public static class RecordList {
        public Integer state;
        public String message;
        public List<RecordBean> data;
        public Integer pageNo;
    }


    public static class RecordBean {
        public String ispName;
        public String time;
        public String main;
        public String operateType;
        public String progress;
        public String progressOptition;
        public String serialNumber;
        public String oriProvinceName;
        public String mainProvinceName;
    }
}
