package com.solvomex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/**
 * Drives ADDisplay through its intent extras "path", "sec" and "showBtnExit".
 */
@RunWith(RobolectricTestRunner.class)
public class ADDisplayTest {
	static final String AD = "http://adserver.example/landing/ad.html";

	@Before
	public void setUp() {
		// PublicBean is static, so state left by an earlier test is cleared first.
		PublicBean.comVec = null;
	}

	/**
	 * Returns the controller, not just the activity, so a test can destroy it later.
	 */
	static ActivityController<ADDisplay> start(String sec, boolean showBtnExit) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ADDisplay.class);
		intent.putExtra("path", AD).putExtra("sec", sec).putExtra("showBtnExit", showBtnExit);
		return Robolectric.buildActivity(ADDisplay.class, intent).setup();
	}

	static ADDisplay open(String sec, boolean showBtnExit) {
		return start(sec, showBtnExit).get();
	}

	/**
	 * Feeds a URL to the page's WebViewClient as a navigation. True means the client took the link
	 * instead of the WebView.
	 */
	static boolean click(ADDisplay ad, String url) {
		return shadowOf(ad.web).getWebViewClient().shouldOverrideUrlLoading(ad.web, url);
	}

	/** Calls a bridge method the way the WebView does: only when it is marked @JavascriptInterface. */
	static void callFromPage(ADDisplay ad, String name, String method, Object... args) throws Exception {
		Object bridge = shadowOf(ad.web).getJavascriptInterface(name);
		for (Method m : bridge.getClass().getMethods()) {
			// Methods lacking the annotation are skipped, so losing it makes the test fail.
			if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)) {
				m.setAccessible(true);
				m.invoke(bridge, args);
				return;
			}
		}
		fail(method + " is not reachable from the page");
	}

	@Test
	public void thePageLoadsWithItsButtonsAndRunsItsCommands() {
		// With sec "0" and showBtnExit true, the close button shows at once.
		ADDisplay ad = open("0", true);
		assertEquals(AD, shadowOf(ad.web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, ad.close.getVisibility());
		assertNotNull(shadowOf(ad.close.getDrawable()));
		assertEquals(View.GONE, ad.back.getVisibility());
		shadowOf(ad.web).getWebChromeClient().onProgressChanged(ad.web, 40);
		assertEquals("40%", ad.text.getText().toString());
		shadowOf(ad.web).getWebChromeClient().onProgressChanged(ad.web, 100);
		assertEquals(View.GONE, ad.Pbar.getVisibility());

		assertTrue(click(ad, "cmd://|SHOW_TOOLBAR|"));
		assertEquals(View.VISIBLE, ad.back.getVisibility());
		assertTrue(click(ad, "cmd://|CLOSE_TOOLBAR|"));
		assertEquals(View.GONE, ad.back.getVisibility());
		// COMB runs each "^"-separated command in turn, here a toolbar change and a 200 ms
		// vibration.
		assertTrue(click(ad, "cmd://|COMB|^cmd://|SHOW_TOOLBAR|^cmd://|VIBRATOR|200"));
		assertEquals(View.VISIBLE, ad.back.getVisibility());
		assertEquals(200, shadowOf((Vibrator) ad.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		click(ad, "cmd://|RELOAD|");
		assertEquals(1, shadowOf(ad.web).getReloadInvocations());

		// With web history, the back key navigates the page and the activity stays open. Without
		// history, the back button finishes it.
		shadowOf(ad.web).setCanGoBack(true);
		ad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(ad.isFinishing());
		shadowOf(ad.web).setCanGoBack(false);
		ad.back.performClick();
		assertTrue(ad.isFinishing());

		ADDisplay other = open("0", true);
		click(other, "cmd://|CLOSE_CAD|");
		assertTrue(other.isFinishing());
	}

	@Test
	public void theTimedCloseWaitsForNoTouch() throws Exception {
		ADDisplay untouched = open("1", false);
		ADDisplay touched = open("1", true);
		shadowOf(untouched.web).getWebViewClient().onPageFinished(untouched.web, AD);
		shadowOf(touched.web).getWebViewClient().onPageFinished(touched.web, AD);
		assertEquals(View.GONE, untouched.close.getVisibility());
		assertEquals(View.GONE, touched.close.getVisibility());
		long t = SystemClock.uptimeMillis();
		touched.web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.VISIBLE, touched.close.getVisibility());
		// Polls for up to 10 s.
		assertTrue(TestSupport.await(() -> untouched.isFinishing()));
		// Gives the touched page time to finish if its timer were still running.
		Thread.sleep(300);
		assertFalse(touched.isFinishing());
	}

	@Test
	public void thePageTurnsOnSensorsAndPlaysSound() throws Exception {
		ActivityController<ADDisplay> controller = start("0", true);
		ADDisplay ad = controller.get();
		SensorManager sm = (SensorManager) ad.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		// turnOnSensor registers one listener. Accelerometer values reach the page as a
		// javascript: call, and starting a new page unregisters the listener.
		callFromPage(ad, "sensor", "turnOnSensor");
		assertEquals(1, shadowOf(sm).getListeners().size());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1, 2, 3 }).build());
		assertEquals("javascript:androidAccelerationEventHandler(1.0,2.0,3.0);", shadowOf(ad.web).getLastLoadedUrl());
		shadowOf(ad.web).getWebViewClient().onPageStarted(ad.web, AD, null);
		assertTrue(shadowOf(sm).getListeners().isEmpty());

		String sound = "http://adserver.example/landing/sound.mp3";
		// Registers the sound with a 5000 ms duration and no preparation delay, so playSound can
		// prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ad, Uri.parse(sound)), new ShadowMediaPlayer.MediaInfo(5000, 0));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		callFromPage(ad, "audio", "playSound", sound);
		assertTrue(players.get(0).isPlaying());
		callFromPage(ad, "audio", "stopSound");
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(players.get(0)).getState());
		// Playing a URL with no media info ends the earlier player.
		callFromPage(ad, "audio", "playSound", "http://adserver.example/landing/missing.mp3");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		callFromPage(ad, "audio", "playSound", sound);
		MediaPlayer last = players.get(players.size() - 1);
		assertTrue(last.isPlaying());
		// Destroying the activity releases the player that was still playing.
		controller.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
	}
}
