/*
 * Holds process-wide mutable state and constants shared by the ad classes: display metrics, server
 * addresses, Expandol URLs and flags, the banner alignment and timing values. Other classes read
 * and write these statics directly, so each holds whatever its last writer stored.
 */
package com.solvomex;

import android.util.DisplayMetrics;

import java.util.Vector;

public class PublicBean {

	public static boolean kksq = false; //直接使用server端提供的command
	//取得背景執行指令回傳資料
	public static String country = "";
	public static String operator = "";
	public static String operatorName = "";
	public static boolean isCamera = false;
	public static boolean isGettingInfo = false;
	public static int mcc = 0;
	public static long setlt = 0; 

	public static String kuSt = "";
	public static Vector<String> comVec = null;
	public static boolean isMMC= false;

	//kuad server 上傳路徑: true 上版本路徑  false測試版本路徑
	public static boolean isPublishVersion = true;

	//網路連接 timeout
	public static final int timeout=10000;
	
	public static String registerURL;

	/**
	 * Picks the publish or test address from isPublishVersion on every call and also stores it in
	 * registerURL, so that field holds the last value returned.
	 */
	public static String getRegisterURL() {
		if(isPublishVersion)
			registerURL = "http://adserver.example/mmc/send.php";
		else 
			registerURL = "http://203.0.113.10:83/mmc/send.php";

		return registerURL;
	}

	//登錄主機  每次登入後台啟動廣告video,interstitial,mmc,general,domob
	public static String server_register;

	public static String getServerRegisterUrl() {
		if(isPublishVersion)
			server_register  = "http://adserver.example/Register/register.php";
		else
			server_register  = "http://203.0.113.10:83/Register/register.php";

		return server_register;

	}

	/**
	 * Only holds compile-time string constants, referenced as PublicBean.TagName.kuBanner and so
	 * on.
	 */
	public class TagName {
		public static final String kuBanner = "kuBanner";
		public static final String Register = "Register";
		public static final String Connection = "Connection";
	}

	public static final String check_cpi_record_server = "http://imagehost.example/kuAD_V2_Test/cpi_check.php";
	public static final String timeDefferenceURL = "http://tw.yahoo.com";

	//上傳App list,上傳間隔
	public static final String Upload_AppList_Url = "http://google.com";

	public static  boolean server_request_update_applist =false;

	public static final long uploadTime = 2880000; // 48 分鐘


	public static final int CONNECTION_TIMEOUT = 5*1000;
	public static String imgSourceUrl ="http://imagehost.example/share/clientTest/image/";

	public static String udid;
	public static String apid;

	public static String mac;
	public static String uuid; 

	/**
	 * Null until a KuBanner is constructed; BlockADDisplay dereferences it in onCreate.
	 */
	public static DisplayMetrics  metrics; 

	public static int videoFrameHeight;

	public static int videoFrameWidth; 

	public static boolean isCrazyAD;

	/**
	 * Cleared at the start of every CMD.cmd call and set only by the EXPEADO command.
	 */
	public static boolean isExpeadoAd = false;

	/**
	 * Written by the EXPEADO command and reused by the banner's replay button.
	 */
	public static String movieUrl;
	public static String movieImgUrl;

	/**
	 * The default of true puts the Expandol window at the bottom of the screen.
	 */
	public static boolean isAlignBottom = true;

	//Expandol 廣告用到到的時間
	//=====================================================
	public static final int FADE_IN_DELAY_TIME = 5*1000;
	public static final int EXPEADO_START_DELAY_TIME = 2*1000;
	public static final int ALPHA_ANIMATION_TIME = 1000;
	public static final int TRANSLATE_ANIMATION_TIME = 1000;
	//=====================================================
}
