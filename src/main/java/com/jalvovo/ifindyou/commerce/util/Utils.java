/*
 * Holds the web-service endpoints, SOAP method names and page URLs used by the network code.
 * Service URLs are built by appending a path to HOST. Method names are sent to WEBUtil together
 * with SERVICE_NS.
 */
package com.jalvovo.ifindyou.commerce.util;

public class Utils {
	/**
	 * Not final, but the derived URL constants below are computed once when the class initializes.
	 * Reassigning HOST later therefore reaches only code that concatenates it at call time, as
	 * UserScore does.
	 */
	public static String HOST = "http://www.shop-host.example/webservice_android_V1.0/";
	//服务WSDL
	public static final String ADDLOG = "addLog";
	public static final String GET_SERVICETYPE = "getServiceType";
	public static final String GET_USERINFO = "getUserInformation";
	public static final String CHECK_MSGCODE = "checkMsgCode";
	public static final String GET_USER_TIME = "queryOnlineStatusCountInfo";
	public static final String GET_USER_HONOUR_TIME = "queryOnlineHonorList";
	public static final String GET_USER_HONOUR = "getMyOrderNumber";
	public static final String UPDATE_NUMBER = "updateMobile";
	public static final String UPDATE_USERINFO = "updateSysUser";
	public static final String UPDATE_PASSWORD = "updatePassword";
	public static final String REG_METHOD = "regSysUser";
	public static final String FORGET_PWD = "forgetPassword";
	/**
	 * Must match the server's method name exactly, including the V2 suffix.
	 */
	public static final String LOGIN = "loginSysUserV2";
	public static final String GET_MSGCODE="getMsgCode";
	public static final String SUBMIT_IMG = "updateHeadImages";
	public static final String IMG_SERVICE = "http://image.img-host.example/imgservice//UploadImg";
	public static final String SERVICE_NS = "http://webservice.app-ns.example/";
	public static final String PICTURE_SERVICES_NS = "http://services.img-host.example/";
	
	/**
	 * Each endpoint is HOST plus a service path and is passed to WEBUtil as SERVICE_URL.
	 */
	public static final String USER_OPERATE = HOST + "/userInfoService";
	public static final String USER_SERVICE = HOST + "/serviceTypeService";
	public static final String USER_TIME = HOST + "/onlineStatus";
	public static final String USER_DATA = HOST + "/UserInformationService";
	
	/**
	 * USER_HONOUR and ORDERSERVICE resolve to the same endpoint.
	 */
	public static final String USER_HONOUR = HOST + "/OrderService";
	public static final String ORDERSERVICE = HOST + "/OrderService";
	public static final String EVALUATEINFO = HOST + "/evaluateInfo";
	
	//图片根路径
	public static final String FILE_ROOT = "http://image.img-host.example/";
	/**
	 * Built from FILE_ROOT so that both stay on the same host.
	 */
	public static final String PICTURE_PATH = FILE_ROOT + "imgservice/";
	
	public static final String GETMYORDERLIST = "getMyOrderList";//获取我的订单列表
	public static final String FINDMYORDERLIST = "findMyOrderList";//查找我的订单
	
	public final static String updateMyOrder = "updateMyOrder";//修改订单
	public final static String PushMyOrderList = "PushMyOrderList";//我的订单
	public final static String SAVEEVALUATEINFO = "saveEvaluateInfo";//我的评价
	public final static String QUERYEVALUATELIST = "queryEvaluateList";//我的评价
	
	/**
	 * Holds the same method name as GETMYORDERLIST.
	 */
	public final static String MYORDERLIST = "getMyOrderList";//我的订单
	
	/**
	 * These are web pages on the shop host, not SOAP endpoints.
	 */
	public final static String ABOUT_US = "http://www.shop-host.example/manager/mobliepages/android_about.html";
	public final static String GRADE_RULE = "http://www.shop-host.example/manager/mobliepages/android_evaluate_shop.html";
	public final static String HELP_EXPLAIN = "http://www.shop-host.example/manager/mobliepages/help_shop.html";
	public final static String HONOR_REMARK = "http://www.shop-host.example/manager/mobliepages/ranking.html";
	public final static String INTEGRAL_EXPLAIN = "http://www.shop-host.example/manager/mobliepages/score_shop.html";
	public final static String SERVICE_CLAUSE = "http://www.shop-host.example/manager/mobliepages/provision_shop.html";
}
