/*
 * Holds one static URL per server action plus a local template folder, all filled in by init. Each
 * URL is the server path with the field's own name appended. Every field stays null until init
 * runs, and another call to init replaces each value. Screens read the fields directly when they
 * post, for example Constants.ADDADDRESSBOOK in the address form.
 */
package com.elreno.android;

import com.elreno.android.util.Utils;

/**
 * Server endpoints (SERVERPATH + name) and local folders. MyApplication.onCreate calls init()
 * once MyApplication.SERVERPATH is read, so a changed server path applies from the next start.
 */
public class Constants {

	/** Folder holding downloaded templates and rendered pages, ending in "/". */
	public static String templateDir;

	/**
	 * These fields are not final because they are only known at run time. Each URL string repeats
	 * its field name, so renaming a field leaves the URL alone, but editing the string in init
	 * changes the URL.
	 */
	public static String ADDADDRESSBOOK;
	public static String APPVERSIONQUERY;
	public static String BINDMOBILE;
	public static String CALCULATIONAMOUNT;
	public static String CHECKMA;
	public static String CONFIRMRECEIPT;
	public static String CREATEORDERALIPAY;
	public static String CREATEORDERWEIXIN;
	public static String CREATESALEORDER;
	public static String DELETEADDRESSBOOK;
	public static String DEVICEREPORT;
	public static String DOWNLOADFONT;
	public static String HOMEINDEX;
	public static String LISTADDRESSBOOK;
	public static String LISTAVAILABLEMAMBERCOUPON;
	public static String LISTCOUNTRIES;
	public static String LISTMEMBERCOUPON;
	public static String LISTPRODUCTS;
	public static String LISTPRODUCTSET;
	public static String LISTSALEORDER;
	public static String LISTTEMPLATES;
	public static String LISTTOPICS;
	public static String LOGIN;
	public static String MEMBERCENTER;
	public static String MODIFYMEMBERINFO;
	public static String MODIFYMEMBERPASSWORD;
	public static String MODIFYPUSHMESSAGESTATUS;
	public static String PAYCOMPLETEWECHATPAY;
	public static String PRODUCTDETAIL;
	public static String PRODUCTSPECDETAIL;
	public static String QQLOGIN;
	public static String REGIST;
	public static String REMOVESALEORDER;
	public static String RESETPASSWORD;
	public static String RETURNPAYNOTIFY;
	public static String SALEORDERDETAIL;
	public static String SENDSMSCODE;
	public static String SETDEFAULTADDRESSBOOK;
	public static String UPDATADEVICETOKEN;
	public static String UPDATEADDRESSBOOK;
	public static String UPLOADALBUMIMAGE;
	public static String UPLOADHEADIMAGE;
	public static String VERIFYSMSCODE;
	public static String VERIFYTOKEN;
	public static String WECHATLOGIN;
	public static String WEIBOLOGIN;

	/**
	 * serverPath is used as a plain prefix and no separator is added, so it must already end with
	 * the delimiter the server expects. With serverPath "p/", LOGIN becomes "p/LOGIN". A null
	 * serverPath gives values such as "nullLOGIN", because Java string concatenation turns null
	 * into "null".
	 */
	public static void init(String serverPath) {
		// This is computed here rather than in a static initializer, so it follows whatever
		// project folder Utils reports at the time init runs.
		templateDir = Utils.getProjectFolder() + "template/";
		ADDADDRESSBOOK = serverPath + "ADDADDRESSBOOK";
		APPVERSIONQUERY = serverPath + "APPVERSIONQUERY";
		BINDMOBILE = serverPath + "BINDMOBILE";
		CALCULATIONAMOUNT = serverPath + "CALCULATIONAMOUNT";
		CHECKMA = serverPath + "CHECKMA";
		CONFIRMRECEIPT = serverPath + "CONFIRMRECEIPT";
		CREATEORDERALIPAY = serverPath + "CREATEORDERALIPAY";
		CREATEORDERWEIXIN = serverPath + "CREATEORDERWEIXIN";
		CREATESALEORDER = serverPath + "CREATESALEORDER";
		DELETEADDRESSBOOK = serverPath + "DELETEADDRESSBOOK";
		DEVICEREPORT = serverPath + "DEVICEREPORT";
		DOWNLOADFONT = serverPath + "DOWNLOADFONT";
		HOMEINDEX = serverPath + "HOMEINDEX";
		LISTADDRESSBOOK = serverPath + "LISTADDRESSBOOK";
		LISTAVAILABLEMAMBERCOUPON = serverPath + "LISTAVAILABLEMAMBERCOUPON";
		LISTCOUNTRIES = serverPath + "LISTCOUNTRIES";
		LISTMEMBERCOUPON = serverPath + "LISTMEMBERCOUPON";
		LISTPRODUCTS = serverPath + "LISTPRODUCTS";
		LISTPRODUCTSET = serverPath + "LISTPRODUCTSET";
		LISTSALEORDER = serverPath + "LISTSALEORDER";
		LISTTEMPLATES = serverPath + "LISTTEMPLATES";
		LISTTOPICS = serverPath + "LISTTOPICS";
		LOGIN = serverPath + "LOGIN";
		MEMBERCENTER = serverPath + "MEMBERCENTER";
		MODIFYMEMBERINFO = serverPath + "MODIFYMEMBERINFO";
		MODIFYMEMBERPASSWORD = serverPath + "MODIFYMEMBERPASSWORD";
		MODIFYPUSHMESSAGESTATUS = serverPath + "MODIFYPUSHMESSAGESTATUS";
		PAYCOMPLETEWECHATPAY = serverPath + "PAYCOMPLETEWECHATPAY";
		PRODUCTDETAIL = serverPath + "PRODUCTDETAIL";
		PRODUCTSPECDETAIL = serverPath + "PRODUCTSPECDETAIL";
		QQLOGIN = serverPath + "QQLOGIN";
		REGIST = serverPath + "REGIST";
		REMOVESALEORDER = serverPath + "REMOVESALEORDER";
		RESETPASSWORD = serverPath + "RESETPASSWORD";
		RETURNPAYNOTIFY = serverPath + "RETURNPAYNOTIFY";
		SALEORDERDETAIL = serverPath + "SALEORDERDETAIL";
		SENDSMSCODE = serverPath + "SENDSMSCODE";
		SETDEFAULTADDRESSBOOK = serverPath + "SETDEFAULTADDRESSBOOK";
		UPDATADEVICETOKEN = serverPath + "UPDATADEVICETOKEN";
		UPDATEADDRESSBOOK = serverPath + "UPDATEADDRESSBOOK";
		UPLOADALBUMIMAGE = serverPath + "UPLOADALBUMIMAGE";
		UPLOADHEADIMAGE = serverPath + "UPLOADHEADIMAGE";
		VERIFYSMSCODE = serverPath + "VERIFYSMSCODE";
		VERIFYTOKEN = serverPath + "VERIFYTOKEN";
		WECHATLOGIN = serverPath + "WECHATLOGIN";
		WEIBOLOGIN = serverPath + "WEIBOLOGIN";
	}
}
