package com.solvomex.tool;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gets a position from the GPS or network provider, or from cell and Wi-Fi data posted to a JSON
 * location service. Every getter returns null on failure instead of throwing.
 */
public class CopyOfKuGPS implements LocationListener {
	
	/******for GPS********************************/
	private volatile Location location ;
	private volatile Looper looper;
	private  Context context;
	private  LocationManager lm;
	public class GPSInfo{
		public double latitude;
		public double longitude;
	}
	public class CellIDInfo {
		public  int cellId = 0;	
		public  int Lac = 0;
		public  String mcc = "";	
		public  String mnc = "";
		public  String MAC = "";
	}	
	public CopyOfKuGPS(Context con) {
		// Acquire a reference to the system Location Manager				
		context = con;
		try{
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		catch(Exception e){
			kuLog.e("gps", "CopyOfKuGPS e" + e);
		}
	} 
	
	/**
	 * Uses the network provider on any usable connection, not only Wi-Fi.
	 */
	public Location getGPS_3GorWIFY(int timeOut){
		Location location = null;
		try {
			if (isNetworkOK()) {
				location = getGPS_NETWORK(timeOut);
			}
		} catch (Exception e) {
			kuLog.e("gps", "getGPS_3GorWIFY e" + e);
		}
		return location;
	}
	
	/**
	 * 取得gps
	 * @param timeOut 逾時時間
	 * @return NULL=取得失敗
	 */
	public Location getGPS_GPS(int timeOut){
		Location location=null;
		try{
			if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				setLocationUpdates(this,new String[] { LocationManager.GPS_PROVIDER });
				location=getLat_Lon(timeOut);
			}
		}catch(Exception e){
			kuLog.e("gps", "getGPS_GPS e" + e);
		}
		return location;
	}
	
	/**
	 * 取得gps
	 * @param timeOut 逾時時間
	 * @return NULL=取得失敗
	 */
	public Location getGPS_WIFI(int timeOut){
		Location location=null;
		try{
			if(isNetworkOK()){
				NetworkInfo info = getNetworkInfo();
				// The Wi-Fi check only decides whether to try. The fix itself still comes from the
				// network provider.
				if(info!=null && info.getType()==ConnectivityManager.TYPE_WIFI) {
					location=getGPS_NETWORK(timeOut);
				}
			}
		}catch(Exception e){
			kuLog.e("gps", "getGPS_WIFI e" + e);
		}
		return location;
	}
	/**
	 * 取得基地台資訊
	 */
	private CellIDInfo getCellID()
	{
		CellIDInfo gCidInfo = null;
		try{						
			GsmCellLocation.requestLocationUpdate();	
			TelephonyManager tm = getTelephonyManager();
			// On a non-GSM phone this cast throws, which is caught, and null is returned.
			GsmCellLocation gcl = (GsmCellLocation) tm.getCellLocation(); 			
			if(gcl!=null) 
			{ 
				gCidInfo = new CellIDInfo();
				gCidInfo.cellId =  gcl.getCid(); 
				gCidInfo.Lac = gcl.getLac();
				// The operator string is split as MCC then MNC, e.g. "46692" gives mcc "466" and
				// mnc "92". A string shorter than 5 characters throws after the object exists, so
				// the caller gets it with cellId and Lac set and MAC empty.
				gCidInfo.mcc = tm.getNetworkOperator().substring(0, 3);
				gCidInfo.mnc = tm.getNetworkOperator().substring(3, 5);
				gCidInfo.MAC = getWifiMAC();
			}
		}
		catch(Exception e){
			kuLog.e("gps", "getCellID e" + e);
		}
		return gCidInfo;
	}
	
	/**
	 * CELL ID TO GPS
	 * @param cell 基地台資訊
	 * @return NULL=失敗
	 */
	private GPSInfo cellID_to_GPS(CellIDInfo cell,int timeOut){
		GPSInfo gps = null;
		try {
			JSONObject JSONholder = new JSONObject();
			JSONholder.put("version", "1.1.0");
			JSONholder.put("host", "Android");
			JSONholder.put("radio_type", "gsm");
			JSONholder.put("request_address", false);
			JSONholder.put("home_mobile_country_code", cell.mcc);
			JSONholder.put("home_mobile_network_code", cell.mnc);
			JSONArray cellTowerArray = new JSONArray();
			JSONObject cellTowerData = new JSONObject();
			cellTowerData.put("cell_id", cell.cellId);
			cellTowerData.put("location_area_code", cell.Lac);
			cellTowerData.put("age", 0);
			cellTowerArray.put(cellTowerData);
			JSONholder.put("cell_towers", cellTowerArray);
			
			// The Wi-Fi entry is sent only when a MAC was read.
			if(!"".equals(cell.MAC))
			{
				JSONArray wifiTowerArray = new JSONArray();
				JSONObject wifiTowerData = new JSONObject();
				wifiTowerData.put("mac_address", cell.MAC);
				wifiTowerArray.put(wifiTowerData);
				JSONholder.put("wifi_towers", wifiTowerArray);						
			}
			// Create the StringEntity 
			DefaultHttpClient client = new DefaultHttpClient();
            ClientConnectionManager ccm = client.getConnectionManager();
            // timeOut is taken as seconds here.
            ccm.closeIdleConnections(timeOut, TimeUnit.SECONDS);
            HttpConnectionParams.setConnectionTimeout(client.getParams(), timeOut * 1000);
            HttpConnectionParams.setSoTimeout(client.getParams(), timeOut * 1000);
            StringEntity se = new StringEntity(JSONholder.toString());					
			// Setup the request
		    HttpPost post = new HttpPost("http://www.google.com/loc/json");
		    post.setEntity(se);
		    HttpResponse resp = client.execute(post);
		    HttpEntity entity = resp.getEntity();
		    
		    JSONObject responesData = new JSONObject(EntityUtils.toString(entity));
		    // A reply without a location object, latitude or longitude throws, which yields null.
		    JSONObject locationData = responesData.getJSONObject("location");

		    gps = new GPSInfo();
		    gps.latitude= locationData.getDouble("latitude");
		    gps.longitude = locationData.getDouble("longitude");
		    
		} catch (Exception e) {
			kuLog.e("gps","e"+e);
		}
		return gps;
	}
	
	/**
	 * 以網路定位取得位置
	 * @param timeOut 逾時時間
	 * @return NULL=取得失敗
	 */
	private Location getGPS_NETWORK(int timeOut){
		Location location=null;
		try{
			if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				setLocationUpdates(this,new String[] { LocationManager.NETWORK_PROVIDER });
				location=getLat_Lon(timeOut);
			}
		}catch(Exception e){
			kuLog.e("gps", "getGPS_NETWORK e" + e);
		}
		return location;
	}
	
	/**
	 * 以基地台資訊換算GPS
	 * @param timeOut 逾時時間
	 * @return NULL=取得失敗
	 */
	public GPSInfo getGPS_CeillID(int timeOut){
		GPSInfo gps = null;
		try{
			CellIDInfo cell = getCellID();
			if(cell!=null){
				gps = cellID_to_GPS(cell,timeOut);
			}
		}catch(Exception e){
			kuLog.e("gps", "getGPS_CeillID e" + e);
		}
		return gps;
	}
	
	/**
	 * Updates are requested on a new thread with its own Looper, so callbacks arrive there while
	 * the caller blocks polling in getLat_Lon.
	 */
	private void setLocationUpdates(final CopyOfKuGPS kuGPS,final String[] PROVIDER) {
		
		Thread thread = new Thread() {
			
			public void run() {	
				try { 
					Looper.prepare();
					looper = Looper.myLooper();
					kuLog.d("gps","run roop");
					kuLog.d("gps","[M_TID:" + Thread.currentThread().getId()+ "]"+
							"This is in main thread.");
					for(int i=0;i<PROVIDER.length;i++)
					{
						kuLog.d("gps","run roop i=" + i);
						// Minimum time 0 ms and minimum distance 1000 m between updates.
						lm.requestLocationUpdates(PROVIDER[i], 	0, 1000, kuGPS,Looper.myLooper());
					}
					
					Looper.loop();
				} catch (Exception e) {
					kuLog.e("gps", "setLocationUpdates e" + e);
				} finally {
					Looper.myLooper().quit();
					
				}
			}};
			thread.start();
		}
	
	/**
	 * 取得經緯度
	 * @param timeOut 逾時時間
	 * @return NULL=取得失敗
	 */
	private Location getLat_Lon(int timeOut){
		Location gpsL = null;
		try{
			// Polls every 500 ms, timeOut*2 times, so the wait is about timeOut seconds; timeOut 5
			// gives 10 polls. Zero or negative returns null at once.
			for(int time=0;time<(timeOut*2);time++){
				if(location != null){
					gpsL=location;
					break;
				}else Thread.sleep(500);
			}
			// Stops updates, ends the update thread and clears the field, so the next request
			// cannot pick up this fix.
			lm.removeUpdates(this);
			location=null;
			looper.quit();
		}catch(Exception e){
			kuLog.e("gps", "getLat_Lon e" + e);
		}
		return gpsL;
	}
	
	
		/**
		 * Runs on the Looper thread, while getLat_Lon reads the field from the caller's thread.
		 */
		public void onLocationChanged(Location loc) {
        	location=loc; 
    	}

		 public void onProviderDisabled(String provider) {
	    	}
	 public void onProviderEnabled(String provider) {
	    	}
	 public void onStatusChanged(String provider, int status, Bundle extras) {
	    	}	    	
	/**
	 * 網路狀態檢查
	 * @return T=網路狀態OK
	 */
	private boolean isNetworkOK()
	{
		boolean result =false;
		try{
			NetworkInfo info = getNetworkInfo();
			if (info!=null) {
				// A connection counts only when it is available, connected or connecting, and not
				// a failover.
				if(info.isAvailable()&&info.isConnectedOrConnecting()&&!info.isFailover())
					result=true;
			}
		}catch(Exception e){
			kuLog.e("gps", "isNetworkOK e" + e);
		}
		return result;
	}
	/**
	 * 網路狀態
	 */
	private NetworkInfo getNetworkInfo() {
		NetworkInfo info = null;
		try{
			ConnectivityManager cm = getConnectivityManager();
			info = cm.getActiveNetworkInfo();
		}catch(Exception e){
			kuLog.e("gps", "isNetworkOK e" + e);
		}
		return info;
	}
	private ConnectivityManager getConnectivityManager() {
		ConnectivityManager info = null;
		try{
			return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}catch(Exception e){
			kuLog.e("gps", "getConnectivityManager e" + e);
		}
		return info;
	}
	
	private TelephonyManager getTelephonyManager() {
		TelephonyManager info = null;
		try{
			return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}catch(Exception e){
			kuLog.e("gps", "getConnectivityManager e" + e);
		}
		return info;
	}
	
	private String getWifiMAC() {
		String MAC = "";
		try{
			WifiManager wifiMan = (WifiManager) context.getSystemService(
			                Context.WIFI_SERVICE );
			WifiInfo wifiInf = wifiMan.getConnectionInfo();		
			MAC = wifiInf.getMacAddress();
		}catch(Exception e){
			kuLog.e("gps", "getConnectivityManager e" + e);
		}
		return MAC;
	}
	/**
	 * Same request as cellID_to_GPS, but it asks for an address and returns the whole reply as a
	 * JSON string, or "" on failure.
	 */
	public String gpsToCode(CellIDInfo cell) {
		 String result ="";
	        try{
	        	
	            JSONObject JSONholder = new JSONObject();
				JSONholder.put("version", "1.1.0");
				JSONholder.put("host", "Android");
				JSONholder.put("radio_type", "gsm");
				JSONholder.put("request_address", true);
				JSONholder.put("home_mobile_country_code", cell.mcc);
				JSONholder.put("home_mobile_network_code", cell.mnc);
				JSONArray cellTowerArray = new JSONArray();
				JSONObject cellTowerData = new JSONObject();
				cellTowerData.put("cell_id", cell.cellId);
				cellTowerData.put("location_area_code", cell.Lac);
				cellTowerData.put("age", 0);
				cellTowerArray.put(cellTowerData);
				JSONholder.put("cell_towers", cellTowerArray);
				
				if(!"".equals(cell.MAC))
				{
					JSONArray wifiTowerArray = new JSONArray();
					JSONObject wifiTowerData = new JSONObject();
					wifiTowerData.put("mac_address", cell.MAC);
					wifiTowerArray.put(wifiTowerData);
					JSONholder.put("wifi_towers", wifiTowerArray);						
				}
				// Create the StringEntity 
				DefaultHttpClient client = new DefaultHttpClient();
	            ClientConnectionManager ccm = client.getConnectionManager();
	            // Uses a fixed 10 s idle limit, unlike the caller's timeOut in cellID_to_GPS.
	            ccm.closeIdleConnections(10, TimeUnit.SECONDS);
	            StringEntity se = new StringEntity(JSONholder.toString());					
				// Setup the request
			    HttpPost post = new HttpPost("http://www.google.com/loc/json");
			    post.setEntity(se);
			    HttpResponse resp = client.execute(post);
			    HttpEntity entity = resp.getEntity();
			    
			    JSONObject responesData = new JSONObject(EntityUtils.toString(entity));
			    result = responesData.toString();
	           
	        }
	        catch(Exception e){
	        	kuLog.e("gps", "getConnectivityManager e" + e);
	        }
	        return result;
	}
	
}
