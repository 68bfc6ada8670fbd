package com.solvomex.tool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.solvomex.TestSupport;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	Application app = RuntimeEnvironment.getApplication();
	LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
	CopyOfKuGPS gps;

	@Before
	public void setUp() throws Exception {
		TestSupport.startStub(TestSupport.WWW, null);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		gps = new CopyOfKuGPS(app);
	}

	void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** Runs the blocking getter and hands the provider a fix once the getter listens. */
	Location fix(String provider, Supplier<Location> getter) throws Exception {
		shadowOf(lm).setProviderEnabled(provider, true);
		CompletableFuture<Location> result = CompletableFuture.supplyAsync(getter);
		assertTrue(TestSupport.await(() -> !shadowOf(lm).getLocationUpdateListeners(provider).isEmpty()));
		Location location = new Location(provider);
		location.setLatitude(25.033);
		location.setLongitude(121.5654);
		shadowOf(lm).simulateLocation(location);
		return result.get();
	}

	void cell(String operator, int lac, int cid) {
		shadowOf(tm).setNetworkOperator(operator);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(lac, cid);
		shadowOf(tm).setCellLocation(cell);
	}

	@Test
	public void providersGiveTheirFix() throws Exception {
		assertEquals(121.5654, fix(LocationManager.GPS_PROVIDER, () -> gps.getGPS_GPS(5)).getLongitude(), 1e-9);
		network(ConnectivityManager.TYPE_WIFI);
		assertEquals(25.033, fix(LocationManager.NETWORK_PROVIDER, () -> gps.getGPS_WIFI(5)).getLatitude(), 1e-9);
		network(ConnectivityManager.TYPE_MOBILE);
		assertEquals(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, () -> gps.getGPS_3GorWIFY(5)).getProvider());
		// each lookup's update thread ends with it
		assertTrue(TestSupport.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.stream(t.getStackTrace())
				.anyMatch(f -> f.getClassName().startsWith(CopyOfKuGPS.class.getName())))));
	}

	@Test
	public void providerOffNoFixOrNoWifiGiveNull() {
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertNull(gps.getGPS_GPS(5));
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		network(ConnectivityManager.TYPE_MOBILE);
		assertNull(gps.getGPS_WIFI(5));
		assertNull(gps.getGPS_3GorWIFY(1));
	}

	@Test
	public void theCellTowerIsLocatedByTheService() throws Exception {
		cell("46692", 11250, 20733);
		CopyOfKuGPS.GPSInfo info = gps.getGPS_CeillID(10);
		assertEquals(25.033, info.latitude, 1e-9);
		assertEquals(121.5654, info.longitude, 1e-9);
		cell("46692", 1, 2);
		assertNull(gps.getGPS_CeillID(10));

		CopyOfKuGPS.CellIDInfo tower = gps.new CellIDInfo();
		tower.mcc = "466";
		tower.mnc = "97";
		tower.Lac = 300;
		tower.cellId = 4000;
		JSONObject location = new JSONObject(gps.gpsToCode(tower)).getJSONObject("location");
		assertEquals(22.6273, location.getDouble("latitude"), 1e-9);
		assertEquals("Zhongzheng Road Kaohsiung", location.getJSONObject("address").getString("street"));
	}

	@Test
	public void coordinatesAreGeocodedToTheNearestPlace() {
		assertEquals("Xinyi Road Taipei", Tool.geocodeAddr("25.0331", "121.5656"));
		assertEquals("", Tool.geocodeAddr("0", "0"));
	}
}
