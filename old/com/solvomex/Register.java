/*
 * Fetches an XML document over HTTP and copies attributes of its URL, DID, Retry and Crazy
 * elements into public fields. The constructor runs the whole fetch, so the fields are set once it
 * returns. getFile opens a GET connection, hands the response stream to getRegisterData through
 * the shared xmls field for pull-parsing, and then closes everything in its finally block.
 * Failures are only logged, so fields that were never reached keep their defaults.
 */
package com.solvomex;

import android.util.Log;
import android.util.Xml;

import com.solvomex.tool.kuLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class Register {

	/**
	 * Set by getFile before getRegisterData runs, because the parser reads from this field rather
	 * than from an argument.
	 */
	private InputStream xmls = null;
	

	private String serverURL;

	/**
	 * Each R_ field gets its value from getAttributeValue, which returns null when the element
	 * lacks the expected attribute.
	 */
	public String R_DID = "";

	public String R_Url = "";

	public String R_Crazy_URL = "";

	
	/**
	 * Stays 0 when no Retry element is parsed.
	 */
	public int R_Retry;
	
	public Register(String url){
		this.serverURL = url;
		getFile();
	}
	/**
	 * Returns true only when no exception reaches the catch; a connection or read failure returns
	 * false.
	 */
	public boolean getFile(){
		boolean result=false;
		kuLog.d("KuBanner","URL"+serverURL);
		ByteArrayInputStream bis=null;
		OutputStream out =null; 
		HttpURLConnection conn=null;
		
		try{
			URL url = new URL(serverURL);			
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setDoOutput(false);
			// Connect and read waits are each capped at 10000 ms.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("contentType", "charset=utf-8");
			conn.setRequestMethod("GET");
			xmls  = conn.getInputStream();
			// Parsing consumes xmls; the finally below closes it. Parse errors are caught inside,
			// so they never change the value returned here.
			getRegisterData();
				
			byte[] bs=null;
			int len=conn.getContentLength();        
			   if(len>0){
				   bs=new byte[len];
				   int temp=0, tempLen=0;
					// Stops once len bytes are read or read reports end of stream; the bytes are
					// kept only in the local bs array.
					while (tempLen != len && temp != -1) {
						temp = xmls.read(bs,tempLen, len-tempLen);
						tempLen += temp;
					}
			   }
			result = true;
				
		}catch(Exception e){
			kuLog.e("KuBanner","getFile="+e);
		}
		finally{
			try{
				if(bis!=null)
					bis.close();
				if(out!=null)
					out.close();
				// The connection is disconnected and the stream closed here, and any error while
				// closing is ignored.
				if(conn!=null)
					conn.disconnect();
				if(xmls!=null)
					xmls.close();
			}catch(Exception e){
			}
		}
		return result;
	}
	
	private void getRegisterData() {
		try {
			XmlPullParser parser = Xml.newPullParser();
			kuLog.d("KuBanner", "getRegisterData");
			parser.setInput(xmls, "utf-8");
			int eventType = parser.getEventType();
			boolean isgotData = false;
			// isgotData is never set to true, so the loop ends only at END_DOCUMENT or when an
			// exception escapes to the catch.
			do {
				if(eventType == XmlPullParser.END_DOCUMENT)
					break;
				switch (eventType) {			
				case XmlPullParser.START_TAG:
					kuLog.d("KuBanner", "parser.getName():" + parser.getName());
					if (parser.getName().equals("URL")) {
						R_Url = parser.getAttributeValue(null, "url");
						kuLog.d("KuBanner", "get URL:" + R_Url);
					} else if (parser.getName().equals("DID")) {
						R_DID = parser.getAttributeValue(null, "did");
						kuLog.d("KuBanner", "get R_DID:" + R_DID);
					} 
					else if (parser.getName().equals("Retry")) {
						String retry = parser.getAttributeValue(null, "retry");
						// A missing or non-numeric retry attribute throws here, which ends
						// parsing, so any later URL, DID or Crazy elements are never read.
						R_Retry = Integer.parseInt(retry);
						kuLog.d("KuBanner", "get R_Retry:" + R_Retry);
					}
					else if (parser.getName().equals("Crazy")) {
						R_Crazy_URL = parser.getAttributeValue(null, "crazy");
						kuLog.d("KuBanner", "get Crazy:" + R_Crazy_URL);
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
	
				eventType = parser.next();
			} while (!isgotData);
	
			
		} catch (Exception e) {
			Log.d("KuBanner", "parser xml error:" + e);
		}
	}

	
}
