/*
 * Downloads an XML registration document from a given URL and copies selected attributes into
 * public fields. The constructor calls getFile, which opens a GET connection and hands the
 * response stream to getRegisterData for pull parsing. The parser walks the whole document, so
 * tags appearing more than once overwrite the field with the last value. The stream is shared
 * through the xmls field and is closed in getFile's finally block after parsing.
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

	private String serverURL;
	/**
	 * Set by getFile to the connection's response stream, read by getRegisterData, and closed in
	 * getFile's finally block.
	 */
	private InputStream xmls = null;
	/**
	 * These fields keep their initial empty string when the matching tag or attribute is absent.
	 */
	public String R_DID = "";
	public String R_Url = "";
	public String R_Crazy_URL = "";

	public int R_Retry;

	public Register(String serverURL) {
		this.serverURL = serverURL;
		// Runs the whole request and parse synchronously, so the constructor blocks the calling
		// thread until it finishes or times out.
		getFile();
	}

	private void getRegisterData() {

		try {
			XmlPullParser parser = Xml.newPullParser();
			// 取得xml檔
			kuLog.d("Register", "getRegisterData");
			parser.setInput(xmls, "utf-8");
			int event = parser.getEventType();

			boolean isgotData = false;

			// Only START_TAG events are inspected; text, end tags and other events just advance
			// the parser.
			while (event != XmlPullParser.END_DOCUMENT) {

				switch (event) {

				case XmlPullParser.START_TAG:
					kuLog.d("Register", "parser.getName():" +parser.getName());
					if (parser.getName().equals("URL")) {
						R_Url = parser.getAttributeValue(null, "url");
						kuLog.d("Register", "get URL:" +R_Url);
					} else if (parser.getName().equals("DID")) {
						R_DID = parser.getAttributeValue(null, "did");
						kuLog.d("Register", "get R_DID:" +R_DID);
					} else if (parser.getName().equals("Retry")) {
						String r = parser.getAttributeValue(null, "retry");
						// parseInt throws on a missing or non-numeric attribute; the catch below
						// ends parsing, so tags after Retry keep their defaults.
						R_Retry = Integer.parseInt(r);
						kuLog.d("Register", "get R_Retry:" +R_Retry);
					}else if (parser.getName().equals("Crazy")) {
						R_Crazy_URL = parser.getAttributeValue(null, "crazy");
						kuLog.d("Register", "get Crazy:" +R_Crazy_URL);
					}
					
					break;

				}
				event = parser.next();
				if (isgotData) {
					break;
				}
			}
		} catch (Exception e) {
			// Parse failures are only logged and not rethrown, so getFile can still return true
			// after a failed parse.
			Log.d("KuBanner", "parser xml error:" + e);
		}
		kuLog.d("KuBanner", "Register done");
	}

	public boolean getFile() {
		boolean fileget = false;

		kuLog.d("KuBanner", "URL" + serverURL);
		OutputStream outstream = null;
		// get content
		HttpURLConnection conn = null;
		ByteArrayInputStream inStream = null;

		try {

			URL url = new URL(serverURL);

			conn = (HttpURLConnection) url.openConnection();

			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setDoOutput(false);
			conn.setConnectTimeout(PublicBean.timeout);
			conn.setReadTimeout(PublicBean.timeout);

			conn.setRequestProperty("accept", "*/*");

			conn.setRequestProperty("contentType", "charset=utf-8");

			conn.setRequestMethod("GET");

			xmls = conn.getInputStream();

			// Parsing reads directly from the live connection stream, so it must happen before the
			// finally block closes it.
			getRegisterData();

			int ch;
			int contentSize = conn.getContentLength();
			int length = 0;

			byte[] data = null;

			// getContentLength returns -1 when the length is unknown, so no buffer is allocated in
			// that case.
			if (contentSize > 0) {
				data = new byte[contentSize];

				while ((length != data.length) && (-1 != (ch = xmls.read(data, length, data.length - length)))) {
					length += ch;
				}
			}

			// True means the request and parse step raised nothing in this method, not that any
			// field was filled.
			fileget = true;
		} catch (Exception e) {
			kuLog.e("KuBanner", "getFile=" + e);
		} finally {
			// Each resource is closed if it was opened; any exception while closing is swallowed.
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (outstream != null) {
					outstream.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
				if (xmls != null) {
					xmls.close();
				}
			} catch (Exception e) {
			}
		}
		return fileget;
	}

	
}
