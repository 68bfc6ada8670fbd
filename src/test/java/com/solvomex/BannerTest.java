package com.solvomex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/**
 * Implements the listener itself so each callback's value lands in a field.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerTest implements kuADListener {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	String received, failed;
	Activity host;
	KuBanner banner;

	public void onRecevie(String gDataT) {
		received = gDataT;
	}

	public void onFailedRecevie(String gCode) {
		failed = gCode;
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.startStub(TestSupport.WWW, null);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		banner = new KuBanner(host);
		banner.setkuADListener(this);
		banner.setAPID("APID-1");
	}

	BannerView bannerView() {
		return TestSupport.bannerView(banner);
	}

	int registerRequests() {
		// Counts register calls made for this test's APID.
		return (int) StubServer.requests.stream().filter(r -> r.contains("register.php?apid=APID-1")).count();
	}

	@Test
	public void bannerShowsTheRegisteredPageAndRefreshes() throws Exception {
		banner.appStart();
		assertTrue(TestSupport.await(() -> received != null));
		assertEquals("http://adserver.example/banner/banner.html", received);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(received, shadowOf(bannerView()).getLastLoadedUrl());
		assertEquals(1, registerRequests());
		// Moving the main looper forward 30 s triggers a refresh, which shows up as a second
		// register request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(TestSupport.await(() -> registerRequests() == 2));

		assertTrue(shadowOf(bannerView()).getWebViewClient().shouldOverrideUrlLoading(bannerView(),
				"http://adserver.example/go?c=cmd://%7CTEL%7C0800000123"));
		Intent dial = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0800000123", dial.getDataString());
		// A plain http link is not taken, so the WebView loads it.
		assertFalse(shadowOf(bannerView()).getWebViewClient().shouldOverrideUrlLoading(bannerView(), "http://adserver.example/"));

		banner.destory();
		assertTrue(shadowOf(bannerView()).wasDestroyCalled());
	}

	@Test
	public void withoutAnAdOrInternetTheBannerStaysHidden() throws Exception {
		File root = folder.newFolder();
		new File(root, "adserver.example/Register").mkdirs();
		// A register reply with a DID and a Retry but no ad yields NO_AD.
		Files.writeString(new File(root, "adserver.example/Register/register.php").toPath(),
				"<Register><DID did=\"D1\" /><Retry retry=\"5\" /></Register>");
		TestSupport.startStub(root, null);
		// With auto refresh off, 10 s of looper time brings no second register request.
		banner.setAutoRefresh(false);
		banner.appStart();
		assertTrue(TestSupport.await(() -> failed != null));
		assertEquals("NO_AD", failed);
		assertNull(received);
		assertEquals(View.GONE, banner.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Thread.sleep(300);
		assertEquals(1, registerRequests());

		failed = null;
		ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, NO_INTERNET is reported before any request, so the count stays
		// 1.
		shadowOf(cm).setActiveNetworkInfo(null);
		banner.appStart();
		assertTrue(TestSupport.await(() -> failed != null));
		assertEquals("NO_INTERNET", failed);
		assertEquals(1, registerRequests());
	}
}
