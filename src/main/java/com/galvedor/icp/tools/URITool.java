/*
 * Builds the full address of each mobile service endpoint by appending a fixed path to one host
 * base. Also turns request parameter maps into JSON bodies with Gson. The submitted-materials list
 * posts param2Json output to ACK_UPLOAD, one of these constants.
 */
package com.galvedor.icp.tools;

import com.google.gson.Gson;

import java.util.Map;

public class URITool {
	/**
	 * Read from the icp.host system property when the class initializes, with a built-in default.
	 * Every other constant is concatenated from it at that same moment, so setting the property
	 * after the class is first used changes no address. The base ends with a slash, so the paths
	 * below are appended without one.
	 */
	public final static String HOST_URL = System.getProperty("icp.host", "https://app.miitbeian.gov.cn/");
	public final static String LOGIN = HOST_URL
			+ "mobilityserviceplatform/visit/login";
	public final static String REGISTER = HOST_URL
			+ "mobilityserviceplatform/visit/register"; // 注册用户
	public final static String LOST_PASS = HOST_URL
			+ "mobilityserviceplatform/visit/retrievePassword"; // 找回密码
	public final static String EDIT_USER = HOST_URL
			+ "mobilityserviceplatform/visit/modifyUserInfo"; // 修改用户信息
	public final static String EDIT_PASS = HOST_URL
			+ "mobilityserviceplatform/visit/modifyPassWord";// 修改密码
	public final static String OCR = HOST_URL
			+ "mobilityserviceplatform/faceid/v1/idcard"; // 用于OCR识别的URL
	public final static String UPLOAD = HOST_URL
			+ "mobilityserviceplatform/checkMaterial/saveHycl"; // 上传图片，经营者
	public final static String MENU = HOST_URL
			+ "mobilityserviceplatform/userMenuManager/getMenu"; // 首页菜单获取地址
	public final static String NEWS = HOST_URL
			+ "mobilityserviceplatform/notice/findNoticeList"; // 新闻列表
	public final static String NEWS_DETAIL = HOST_URL
			+ "mobilityserviceplatform/notice/mobileNoticeInfo?id="; // 新闻详情
	public static final String PHONE_CODE = HOST_URL
			+ "mobilityserviceplatform/visit/sendPhoneCode"; // 手机验证码
	public final static String QUERYUI = HOST_URL
			+ "mobilityserviceplatform/icpMemo/showPage?"; // 入网备忘录URL
	public final static String UP_ISP = HOST_URL
			+ "mobilityserviceplatform/appCheckMaterialQuery/completeConfirm"; // 提示完成
	public final static String ACK_UPLOAD = HOST_URL
			+ "mobilityserviceplatform/appCheckMaterialQuery/checkMaterialQuery?"; // 查询所有已经提交的材料
	public final static String MATERIAL_EDIT = HOST_URL
			+ "mobilityserviceplatform/checkMaterial/updateHycl"; // 编辑完成后的用来提交之前的编辑内容，经营者
	public final static String IMG_URL = HOST_URL
			+ "mobilityserviceplatform/image/getImage?"; // 服务器图片地址连接
	public final static String DOWNLOAD_APP = HOST_URL
			+ "mobilityserviceplatform/appUpdate/downLoadApp"; // 下载应用
	public final static String UPDATE_APP = HOST_URL
			+ "mobilityserviceplatform/appUpdate/queryUpdateInfo";
	public final static String UPLOAD_HEAD = HOST_URL
			+ "mobilityserviceplatform/visit/modifyHeadPic"; // 上传头像
	public final static String CHECK_SCAN = HOST_URL
			+ "mobilityserviceplatform/collectionCodeCheck/collectionCodeVer"; // 扫描验证
	public final static String JRUI = HOST_URL
			+ "mobilityserviceplatform/icpAccessIsp/showAccessIspPage?"; // 访问服务商URL
	public final static String RECORDE_QUERY = HOST_URL
			+ "mobilityserviceplatform/completedRecordQuery/scheduleQuery"; // 已备案查询
	public final static String RECORDE_QUERY_HISTORY = HOST_URL
			+ "mobilityserviceplatform/completedRecordQuery/queryScheduleHistory";
	public final static String RECORDE_BIND = HOST_URL
			+ "mobilityserviceplatform/completedRecordQuery/bindingRecord"; // 绑定名称
	public final static String COMPLETED_RECORDE_QUERY = HOST_URL
			+ "mobilityserviceplatform/completedRecordQuery/compRecordQuery";
	public final static String COMPLETED_RECORDE_QUERY_DETAIL = HOST_URL
			+ "mobilityserviceplatform/completedRecordQuery/compRecordDetailQuery";

	/**
	 * 获取一般图片的URL
	 */
	public static String getImageUrl() {

		// Returns IMG_URL unchanged, still ending in the question mark, so the caller supplies the
		// image query parameters.
		return IMG_URL;
	}

	/**
	 * Serializes the map into a JSON object string with a new Gson instance on each call. Number
	 * values such as pageNo stay JSON numbers rather than strings. An empty map gives {}.
	 */
	public static String param2Json(Map data) {
		Gson g=new Gson();
		return g.toJson(data);
	}
}
