package com.solvomex;

import com.solvomex.tool.kuLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a GET to urlstr and returns 1 if the response body could be opened and read, or -1 if any
 * step throws, including a non-2xx status making getInputStream fail.
 */
public class Upload {
	 public static int serverConnection(String urlstr) {
	 	// Stays -1 unless every step up to the log completes.
	 	int result = -1;
		try {
			kuLog.d("UPLOAD", "serverConnection:"+urlstr);
			URL url = new URL(urlstr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only a connect timeout is set, so reading the body waits for as long as the
			// connection stays open.
			conn.setConnectTimeout(PublicBean.CONNECTION_TIMEOUT);
			conn.setRequestMethod("GET");
			// Sending the request here means a connect timeout or unreachable host is caught
			// before the body is read.
			conn.getResponseCode();

			InputStream isResult = conn.getInputStream();
			// The buffer is sized to whatever available() reports at this moment, so the logged
			// echo may hold only the part of the body already received.
			byte[] buffer = new byte[isResult.available()];
			isResult.read(buffer);
			// Decoded with the platform default charset.
			String str = new String(buffer);
			isResult.close();
			kuLog.d("UPLOAD", "echo:"+str);
			result = 1;
			kuLog.d("UPLOAD", "result:"+result);
		} catch (Exception e) {
			kuLog.e("UPLOAD", "do connection error:"+e);
		}
		return result;
	}
	 /**
	  * Each upload goes to this address; fileName is not appended to the request URL.
	  */
	 String urlStr = "http://192.168.1.114/up.php?fileName=";
	/**
	 * Streams fileByte as the request body and returns the server's reply text, or "" when any
	 * step throws.
	 */
	public String serverConnection(byte[] fileByte,String fileName) {
	 	String serverReturn = "";
		try {
			kuLog.d("UPLOAD", "uploadFile url:"+urlStr+fileName);
			InputStream file = new ByteArrayInputStream(fileByte);

			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 3 s to connect and 5 s to read.
			conn.setConnectTimeout(3 * 1000);
			conn.setReadTimeout(5 * 1000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			// Sent as a plain header. The body is the raw bytes of fileByte with no multipart
			// encoding.
			conn.setRequestProperty("enctype", "multipart/form-data");
			// The server receives the file name only through this header.
			conn.setRequestProperty("filename", fileName);
			conn.setRequestMethod("GET");

			OutputStream out = conn.getOutputStream();
			int bytesOut = 0;
			byte[] bufferOut = new byte[1024];
			// Copies in 1024-byte chunks until the in-memory stream reports end of data.
			while ((bytesOut = file.read(bufferOut, 0, bufferOut.length)) != -1) {
				out.write(bufferOut, 0, bytesOut);
			}
			out.flush();
			out.close();

			// Opening the input stream completes the request; the output must be closed first.
			InputStream isResult = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			while ((bytesOut = isResult.read(buffer)) != -1) {
				reply.write(buffer, 0, bytesOut);
			}
			// Decoded with the platform default charset.
			serverReturn = reply.toString();
			isResult.close();
			kuLog.e("UPLOAD", "serverReturn=" + serverReturn);
		}catch(Exception e){
			kuLog.e("UPLOAD","upload exception"+e);
		}
	 	return serverReturn;
	 }
}
