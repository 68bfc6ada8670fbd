package com.velviria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvomex.ADDisplay;
import com.solvomex.KuBanner;
import com.solvomex.TestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CarouselTest {
	Activity host;
	KuBanner banner;
	MmcView mmc;

	@Before
	public void setUp() throws Exception {
		TestSupport.startStub(TestSupport.WWW, null);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		banner = new KuBanner(host);
		host.setContentView(banner);
		banner.appStart();
		mmc = (MmcView) banner.getChildAt(0);
	}

	static void fling(MmcView mmc) {
		long t = SystemClock.uptimeMillis();
		mmc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 20, 0));
		mmc.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 20, 0));
		mmc.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 20, 0));
	}

	@Test
	public void channelsAreShownAndTheLandingPageOpensAfterOpenSec() throws Exception {
		assertTrue(TestSupport.await(() -> mmc.getChildCount() == 3 && banner.getVisibility() == View.VISIBLE));
		ChannlView first = (ChannlView) mmc.getChildAt(1);
		assertEquals("http://adserver.example/mmc/channel1.html", shadowOf(first).getLastLoadedUrl());
		assertEquals("http://adserver.example/mmc/channel2.html", shadowOf((ChannlView) mmc.getChildAt(2)).getLastLoadedUrl());
		// Robolectric's ViewAnimator shadow does not wrap the index when the banner frame is added at 0
		mmc.setDisplayedChild(0);
		fling(mmc);
		assertEquals(1, mmc.getDisplayedChild());
		assertNull(shadowOf(host).getNextStartedActivity());
		assertTrue(TestSupport.await(() -> shadowOf(host).peekNextStartedActivity() != null));
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(ADDisplay.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://adserver.example/landing/channel1.html", intent.getStringExtra("path"));
	}

	@Test
	public void aTouchKeepsTheLandingPageClosedAndLinksRunAsCommands() throws Exception {
		assertTrue(TestSupport.await(() -> mmc.getChildCount() == 3));
		mmc.setDisplayedChild(0);
		fling(mmc);
		Thread.sleep(200);
		banner.AppOnTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(host).getNextStartedActivity());

		ChannlView second = (ChannlView) mmc.getChildAt(2);
		assertTrue(shadowOf(second).getWebViewClient().shouldOverrideUrlLoading(second,
				"cmd://|LINK|http://adserver.example/landing/channel2.html"));
		Intent link = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://adserver.example/landing/channel2.html", link.getDataString());
	}

	@Test
	public void unreadableChannelXmlAddsNoChannel() throws Exception {
		File root = Files.createTempDirectory("mmc").toFile();
		new File(root, "adserver.example/mmc").mkdirs();
		Files.writeString(new File(root, "adserver.example/mmc/send.php").toPath(), "<mmc><channel bannerUrl=");
		TestSupport.startStub(root, null);
		KuBanner other = new KuBanner(host);
		assertTrue(TestSupport.await(() -> StubServer.requests.contains("adserver.example/mmc/send.php")));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((MmcView) other.getChildAt(0)).getChildCount());
	}
}
