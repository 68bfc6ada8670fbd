package com.solvomex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** cmd:// links in a banner page, run through BannerView's client into CMD. */
@RunWith(RobolectricTestRunner.class)
public class CommandTest {
	static final String AD = "http://adserver.example/landing/ad.html";
	Activity host;
	KuBanner banner;
	BannerView bannerView;

	@Before
	public void setUp() throws Exception {
		TestSupport.startStub(TestSupport.WWW, null);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		banner = new KuBanner(host);
		bannerView = TestSupport.bannerView(banner);
	}

	boolean click(String url) {
		return shadowOf(bannerView).getWebViewClient().shouldOverrideUrlLoading(bannerView, url);
	}

	Intent next() {
		return shadowOf(host).getNextStartedActivity();
	}

	/**
	 * SHOW_CAD takes sec, URL and showBtnExit. SHOW_KUAD takes only a URL and opens with sec "0".
	 */
	@Test
	public void commandsStartTheirIntents() {
		assertTrue(click("cmd://|SHOW_CAD|5|" + AD + "|false"));
		Intent intent = next();
		assertEquals(ADDisplay.class.getName(), intent.getComponent().getClassName());
		assertEquals(AD, intent.getStringExtra("path"));
		assertEquals("5", intent.getStringExtra("sec"));
		assertFalse(intent.getBooleanExtra("showBtnExit", true));
		assertTrue(click("cmd://|SHOW_KUAD|" + AD));
		intent = next();
		assertEquals(AD, intent.getStringExtra("path"));
		assertEquals("0", intent.getStringExtra("sec"));

		assertTrue(click("cmd://|LINK|" + AD));
		assertEquals(AD, next().getDataString());
		assertTrue(click("cmd://|VIDEO|http://adserver.example/video/movie.mp4"));
		assertEquals("video/*", next().getType());
		click("cmd://|AUDIO|http://adserver.example/landing/sound.mp3");
		assertEquals("audio/*", next().getType());
		// Text fields are decoded twice: "%2520" becomes "%20", then a space.
		assertTrue(click("cmd://|EMAIL|ad@adserver.example|Hello%2520there|Line%2520one"));
		// The mail intent is wrapped in a chooser, and the real one is its EXTRA_INTENT.
		Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "ad@adserver.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hello there", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Line one", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(click("cmd://|TEL|0800000123"));
		assertEquals(Intent.ACTION_DIAL, next().getAction());
		assertTrue(click("cmd://|SMS|0912000000|See%2520you"));
		intent = next();
		assertEquals("smsto:0912000000", intent.getDataString());
		assertEquals("See you", intent.getStringExtra("sms_body"));

		Vibrator vibrator = (Vibrator) host.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(click("cmd://|VIBRATOR|200"));
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
		// VIBRATOR with an empty duration falls back to 300 ms.
		assertTrue(click("cmd://|VIBRATOR|"));
		assertEquals(300, shadowOf(vibrator).getMilliseconds());

		assertTrue(click("cmd://|ALERT|Sale%2521|Half%2520price"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sale!", shadowOf(dialog).getTitle());
		assertEquals("Half price", shadowOf(dialog).getMessage());
	}

	@Test
	public void downloadSavesUnderDownloadAndRefusesOtherFolders() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "download");
		dir.mkdirs();
		String png = "http://imagehost.example/share/clientTest/image/btn_close.png";
		assertTrue(click("cmd://|DOWNLOAD|" + png + "|close.png"));
		assertNull(ShadowToast.getTextOfLatestToast()); // the download runs off the UI thread
		// Each download shows two toasts, and the latest reports the outcome.
		assertTrue(TestSupport.await(() -> ShadowToast.shownToastCount() == 2));
		assertArrayEquals(Files.readAllBytes(new File(TestSupport.WWW, "imagehost.example/share/clientTest/image/btn_close.png").toPath()),
				Files.readAllBytes(new File(dir, "close.png").toPath()));
		assertEquals("下載完成..\n路徑:/download/close.png", ShadowToast.getTextOfLatestToast());
		// A name reaching outside the download folder fails, and no file is written.
		click("cmd://|DOWNLOAD|" + png + "|../escape.png");
		assertTrue(TestSupport.await(() -> ShadowToast.shownToastCount() == 4));
		assertEquals("下載失敗...", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "escape.png").exists());
	}

	@Test
	public void missingFieldsAndUnknownCommandsStartNothing() {
		// Commands missing fields, and links without the "|" form, return false and start nothing.
		assertFalse(click("cmd://|SHOW_CAD|5"));
		assertFalse(click("cmd://|VIBRATOR"));
		assertFalse(click("cmd://|ALERT|title"));
		assertFalse(click("cmd://close"));
		assertNull(next());
		View replay = TestSupport.replayButton(banner);
		replay.setVisibility(View.VISIBLE);
		// An unknown command returns false and hides the replay button.
		assertFalse(click("cmd://|NO_SUCH_COMMAND|x"));
		assertEquals(View.GONE, replay.getVisibility());
	}
}
