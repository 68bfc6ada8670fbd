package com.velviria;

import android.util.Log;
import android.util.Xml;

import com.solvomex.PublicBean;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public class MMC_InitXml {
	private InputStream xmls = null;
	private String serverURL;

	public MMC_InitXml(String registerURL) {
		serverURL = registerURL;
		getFile();
	}

	public Vector<ChannlData> getDataVector() {
		return dataVector;
	}

	private Vector<ChannlData> dataVector;

	private void getRegisterData() {
		try {
			dataVector = new Vector<ChannlData>();

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(xmls, "utf-8");
			int type = parser.getEventType();

			boolean isgotData = false;

			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("channel")) {
						ChannlData channldata = new ChannlData();
						channldata.banner_url = parser.getAttributeValue(null,
								"bannerUrl");
						channldata.landingPage_url = parser.getAttributeValue(
								null, "landingpageUrl");
						channldata.openSec = Integer.parseInt(parser
								.getAttributeValue(null, "openSec"));
						dataVector.add(channldata);
					}

					break;

				}
				type = parser.next();
				if (isgotData)
					break;
			}

		} catch (Exception e) {
			Log.d("mmc", "parser xml error:" + e);

		}
		Log.d("mmc", "mmc done");

	}

	public boolean getFile() {
		HttpURLConnection conn = null;
		OutputStream out = null;
		ByteArrayInputStream bis = null;
		boolean ret = false;
		try {
			URL url = new URL(serverURL);
			Log.d("mmc", "getFile serverURL=" + serverURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setDoOutput(false);
			/*
			 * setConnectTimeout：设置连接主机超时（单位：毫秒） setReadTimeout：设置从主机读取数据超时（单位：毫秒）
			 */
			conn.setConnectTimeout(PublicBean.timeout);
			conn.setReadTimeout(PublicBean.timeout);
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("contentType", "charset=utf-8");
			conn.setRequestMethod("GET");

			xmls = conn.getInputStream();
			getRegisterData();
			ret = true;
		} catch (Exception e) {
			Log.e("mmc", "getFile=" + e);

		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (out != null) {
					out.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
				if (xmls != null) {
					xmls.close();
				}
			} catch (Exception ex) {
			}
		}
		return ret;

	}

}
