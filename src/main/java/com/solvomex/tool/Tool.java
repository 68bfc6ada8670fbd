package com.solvomex.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.solvomex.PublicBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class Tool {

	private static String key="KUAD_XOR_KEY_PLACEHOLDER";
	
	public static boolean isGPSEnabled(Context context) {
		LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));		
		 return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	
	/**
	 * XOR each character with the key, then URL-encode the result.
	 */
	public static String kuADEncode(String encodeStr) {
		String str = "";
	
		int valueLen = encodeStr.length(); // encodeStr 数据长度

		int keyLen = key.length(); // key 长度
		int k = 0;
		char[] result = new char[valueLen];

		for (int value = 0; value < valueLen; value++) {
			result[value] = (char) (encodeStr.charAt(value) ^ key.charAt(k));
			k = k + 1 < keyLen ? k + 1 : 0;
			str += result[value];
		}
		str = URLEncoder.encode(str);
		
		return str;
	}
	
	
	/**
	 * 采用GOOGLE 地点查询
	 * @param lat 纬度
	 * @param lon 经度
	 * @return 地址，查询失败时为 null
	 */
	public static String geocodeAddr(String lat, String lon) {
		String addr = "";
		
		String url = String.format("http://maps.google.com.tw/maps/geo?output=csv&q=%s,%s", lat, lon);
		URL myURL = null;
		URLConnection httpsConn = null;

		try {
			myURL = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}

		try {
			httpsConn = myURL.openConnection();
			if (httpsConn != null) {
				InputStreamReader insr = new InputStreamReader(httpsConn.getInputStream(), "UTF-8");
				BufferedReader br = new BufferedReader(insr);
				String data = null;

				if ((data = br.readLine()) != null) {
					String[] retList = data.split(",");
					if (retList.length > 2 && "200".equals(retList[0])) {
						addr = retList[2];
						addr = addr.replace("\"", "");
					} else {
						addr = "";
					}
				}
				insr.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return addr;
	}
	
	
	
	/**
	 * 解密
	 * @param decodeStr
	 * @return
	 */
	public static String kuADdecode(String decodeStr) {
		String str = "";
		try {
			decodeStr = URLDecoder.decode(decodeStr,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		int valueLen = decodeStr.length(); // decodeStr 数据长度

		int keyLen = key.length(); // key 长度
		int k = 0;
		char[] result = new char[valueLen];

		for (int value = 0; value < valueLen; value++) {
			result[value] = (char) (decodeStr.charAt(value) ^ key.charAt(k));
			k = k + 1 < keyLen ? k + 1 : 0;
			str += result[value];
		}
		return str;
	}
	
	
	
	
	public static String getIMEI(Context context) {
		String imei="";
		try {
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			PublicBean.country = telManager.getNetworkCountryIso(); //gsm  领域
			kuLog.d("init", "country:"+PublicBean.country);
			
			PublicBean.operator = telManager.getSimOperator()+"";//gsm 运营商
			PublicBean.operatorName = telManager.getNetworkOperatorName();//gsm 运营商名称
			
			kuLog.d("init", "operatorName:"+PublicBean.operatorName);
			kuLog.d("init", "getSimOperator:"+telManager.getSimOperator());
			
			imei =  telManager.getDeviceId();
		} catch (Exception e) {
			kuLog.e("init", "get imei "+e);
			imei="";
		}
		return imei;
	}
	
	
	
	public static boolean haveInternet(Context context) {
		boolean result = false;
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			result = false;
		} else {
			if (!info.isAvailable()) {
				result = false;
			} else
				result = true;
		}
		return result;
	}
	
	
	
	static Runtime runtime = Runtime.getRuntime();
	static long max=0;
	public static void printMemery(String where){
		
		
		long i = (runtime.totalMemory() - runtime.freeMemory()) / 1024;

		if(i>max){
			max = i;
		}
		String freeMem = "using :" + i + "KB"+", max ="+max;
		kuLog.d("memary",where);
		kuLog.d("memary",freeMem);
		kuLog.d("memary", "totalMemory="+runtime.totalMemory()/1024);
		kuLog.d("memary", "-----------------------------------------------");
	}
	
	
	/**
	 * 获取基站信息 cid|lac|mnc(mcc)
	 * */
	public static String getCIDInfo(Context context) {
		String str = "";
		 try {
			 TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			 GsmCellLocation gcLoc = (GsmCellLocation) telManager.getCellLocation();
			int cid = gcLoc.getCid();
			int lac = gcLoc.getLac(); 
			
			String mnc =  telManager.getNetworkOperator();
			
			if(mnc==null){
				mnc ="0";
			}
			str = cid+"|"+lac+"|"+mnc;
		} catch (Exception e) {
			str="0|0|0";
		}
		return str;		
	}
	
	public static Vector<String> splitString(String content, String splitSymbol) {
		Vector<String> result = new Vector<String>();
		try {
			int pos = -1;
			String preStr = "";
			String aftStr = "";
			while (true) {
				pos = content.indexOf(splitSymbol);
				if (pos == -1) {
					result.addElement(content.trim());
					break;
				} else {
					preStr = content.substring(0, pos);
					aftStr = content.substring(pos + splitSymbol.length(), content.length());
					content = aftStr;
					result.addElement(preStr.trim());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
    /**
	* Checks whether com.solvomex.service.MaintainService is among the running services.
	* @param context
	* @return true if the service is running
	*/
	public static boolean iskuADRunning(Context context) {
		boolean isrun=false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> servicelist = activityManager.getRunningServices(100);
		Iterator<ActivityManager.RunningServiceInfo> l = servicelist.iterator();
		while (l.hasNext()) {
			ActivityManager.RunningServiceInfo si = l.next();
			String str=si.service.getClassName();
			if (str.equals("com.solvomex.service.MaintainService")) {
				isrun = true;
				break;
			}
		}
		return isrun;
	}
	
	
}
