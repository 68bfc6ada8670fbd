package com.solvomex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BannerTest implements kuADListener {
	String received, failed;

	public void onRecevie(String gDataT) {
		received = gDataT;
	}

	public void onFailedRecevie(String gCode) {
		failed = gCode;
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.startStub(TestSupport.WWW, null);
	}

	@Test
	public void bannerShowsTheRegisteredPage() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		KuBanner banner = new KuBanner(host);
		banner.setkuADListener(this);
		banner.setAPID("APID-1");
		banner.appStart();
		assertTrue(TestSupport.await(() -> received != null));
		BannerView bannerView = (BannerView) ((ViewGroup) ((ViewGroup) banner.getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertEquals("http://adserver.example/banner/banner.html", received);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(received, shadowOf(bannerView).getLastLoadedUrl());
		assertTrue(StubServer.requests.toString(), StubServer.requests.contains("adserver.example/Register/register.php?apid=APID-1"));
	}
}
