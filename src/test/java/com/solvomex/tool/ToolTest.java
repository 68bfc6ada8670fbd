package com.solvomex.tool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;


import com.solvomex.PublicBean;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ToolTest {
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void textIsEncodedAndSplit() {
		String encoded = Tool.kuADEncode("apid=A1&x=測試");
		assertNotEquals("apid=A1&x=測試", encoded);
		assertEquals("apid=A1&x=測試", Tool.kuADdecode(encoded));
		assertEquals(Arrays.asList("cmd://", "SHOW_KUAD", "http://a/b", ""),
				Tool.splitString("cmd://| SHOW_KUAD |http://a/b|", "|"));
		assertEquals(Arrays.asList("plain"), Tool.splitString("plain", "|"));
	}

	@Test
	public void deviceStateIsRead() {
		assertTrue(Tool.haveInternet(app));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(Tool.haveInternet(app));

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertFalse(Tool.isGPSEnabled(app));
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertTrue(Tool.isGPSEnabled(app));

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		assertEquals("0|0|0", Tool.getCIDInfo(app));
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(tm).setNetworkCountryIso("tw");
		shadowOf(tm).setSimOperator("46692");
		shadowOf(tm).setNetworkOperatorName("Chunghwa");
		shadowOf(tm).setNetworkOperator("46692");
		shadowOf(tm).setDeviceId("355000000000001");
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(11250, 20733);
		shadowOf(tm).setCellLocation(cell);
		assertEquals("355000000000001", Tool.getIMEI(app));
		assertEquals("tw", PublicBean.country);
		assertEquals("46692", PublicBean.operator);
		assertEquals("Chunghwa", PublicBean.operatorName);
		assertEquals("20733|11250|46692", Tool.getCIDInfo(app));

		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		assertFalse(Tool.iskuADRunning(app));
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName("com.host", "com.solvomex.service.MaintainService");
		shadowOf(am).setServices(Collections.singletonList(info));
		assertTrue(Tool.iskuADRunning(app));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imagesAreDecodedAndScaled() throws Exception {
		File png = new File("stubs/www/imagehost.example/share/clientTest/image/btn_close.png").getAbsoluteFile();
		Bitmap bitmap = ImageUtil.GetBilmapFromeSDCard(png.getPath());
		assertEquals(50, bitmap.getWidth());
		assertEquals(20, ImageUtil.getScaledBitmap(png.getPath(), 30, 20).getHeight());
		assertEquals(30, ImageUtil.getScaledBitmap(Files.readAllBytes(png.toPath()), 30, 20).getWidth());
		assertNull(ImageUtil.getScaledBitmap(new File("target/none.png").getAbsolutePath(), 30, 20));
		assertNull(ImageUtil.getScaledBitmap((byte[]) null, 30, 20));
		assertNull(ImageUtil.Bytes2Bimap(new byte[0]));
	}

	@Test
	public void logsOnlyWhileKksqIsOn() {
		PublicBean.kksq = false;
		kuLog.e("kutest", "hidden");
		Tool.printMemery("kutest");
		assertTrue(ShadowLog.getLogsForTag("kutest").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("memary").isEmpty());
		PublicBean.kksq = true;
		kuLog.w("kutest", "shown");
		Tool.printMemery("kutest");
		PublicBean.kksq = false;
		assertEquals("shown", ShadowLog.getLogsForTag("kutest").get(0).msg);
		assertEquals("kutest", ShadowLog.getLogsForTag("memary").get(0).msg);
	}
}
