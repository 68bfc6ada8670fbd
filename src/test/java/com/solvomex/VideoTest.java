package com.solvomex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/** The expandable video ad, started by an EXPEADO link in the banner. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	static final String IMAGES = "http://imagehost.example/share/clientTest/image/";
	static final String MOVIE = "http://adserver.example/video/movie.mp4";
	Activity host;
	KuBanner banner;
	BannerView bannerView;

	@Before
	public void setUp() throws Exception {
		TestSupport.startStub(TestSupport.WWW, null);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		banner = new KuBanner(host);
		host.setContentView(banner);
		banner.Enable();
		bannerView = TestSupport.bannerView(banner);
	}

	static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Clicks an EXPEADO link and waits 400 ms for the activity start. It then builds that activity
	 * and waits out the start delay.
	 */
	BlockADDisplay expand(String link) {
		shadowOf(bannerView).getWebViewClient().shouldOverrideUrlLoading(bannerView, link);
		idle(400);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(BlockADDisplay.class.getName(), intent.getComponent().getClassName());
		BlockADDisplay block = Robolectric.buildActivity(BlockADDisplay.class, intent).setup().get();
		idle(PublicBean.EXPEADO_START_DELAY_TIME);
		return block;
	}

	@Test
	public void theVideoPanelPlaysMutedAndTheBannerComesBackWithReplay() throws Exception {
		BlockADDisplay block = expand("cmd://|EXPEADO|" + IMAGES + "preview.png|" + MOVIE);
		assertTrue(PublicBean.isExpeadoAd);
		assertEquals(MOVIE, PublicBean.movieUrl);
		VideoFrame frame = (VideoFrame) ((ViewGroup) block.findViewById(android.R.id.content)).getChildAt(0);
		WindowManager.LayoutParams window = block.getWindow().getAttributes();
		DisplayMetrics metrics = PublicBean.metrics;
		assertEquals(metrics.widthPixels, window.width);
		// Height is 3/4 of the width plus 10 dp, for example width 480 at density 1.5 gives 360 +
		// 15 = 375.
		assertEquals((int) (metrics.widthPixels * 0.75) + (int) (10 * metrics.density), window.height);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, window.gravity);
		assertEquals(MOVIE, shadowOf(frame.videoView).getVideoURIString());
		assertTrue(TestSupport.await(() -> frame.videoImg.getDrawable() != null));
		assertTrue(StubServer.requests.contains("imagehost.example/share/clientTest/image/preview.png"));

		MediaPlayer player = new MediaPlayer();
		shadowOf(frame.videoView).getOnPreparedListener().onPrepared(player);
		// The video starts muted.
		assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
		idle(500);
		// The preview image hides 500 ms after the video is prepared.
		assertEquals(View.GONE, frame.videoImg.getVisibility());
		frame.btnSound.performClick();
		// The sound button toggles the volume between 1 and 0.
		assertEquals(1f, shadowOf(player).getLeftVolume(), 0);
		assertTrue(TestSupport.await(() -> StubServer.requests.contains("imagehost.example/share/clientTest/image/btn_sound.png")));
		frame.btnSound.performClick();
		assertEquals(0f, shadowOf(player).getLeftVolume(), 0);

		// On completion the panel closes after the slide animation. The banner stays hidden until
		// the fade-in delay passes, then comes back with the replay button.
		shadowOf(frame.videoView).getOnCompletionListener().onCompletion(player);
		idle(PublicBean.TRANSLATE_ANIMATION_TIME + 100);
		assertTrue(block.isFinishing());
		assertEquals(View.GONE, banner.getVisibility());

		idle(PublicBean.FADE_IN_DELAY_TIME);
		assertEquals(View.VISIBLE, banner.getVisibility());
		View replay = TestSupport.replayButton(banner);
		assertEquals(View.VISIBLE, replay.getVisibility());
		replay.performClick();
		idle(400);
		assertEquals(BlockADDisplay.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEmptyMovieGivesTheImageOnlyPanelAtTheTopInLandscape() throws Exception {
		banner.setBannerPosition(KuBanner.TOP);
		DisplayMetrics landscape = new DisplayMetrics();
		landscape.setTo(PublicBean.metrics);
		landscape.widthPixels = 800;
		landscape.heightPixels = 480;
		landscape.density = 1;
		PublicBean.metrics = landscape;
		BlockADDisplay block = expand("cmd://|EXPEADO|" + IMAGES + "preview.png|");
		VideoFrame frame = (VideoFrame) ((ViewGroup) block.findViewById(android.R.id.content)).getChildAt(0);
		WindowManager.LayoutParams window = block.getWindow().getAttributes();
		// Landscape width is 2/3 of 800, giving 533. Height is (int)(533 * 0.75) = 399 plus 10 dp
		// at density 1, giving 409.
		assertEquals(533, window.width);
		assertEquals(409, window.height);
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, window.gravity);
		// With no movie URL, no sound button is added, and the preview stays visible after
		// prepare.
		assertEquals(-1, frame.indexOfChild(frame.btnSound));
		shadowOf(frame.videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
		idle(500);
		assertEquals(View.VISIBLE, frame.videoImg.getVisibility());
		frame.btnClose.performClick();
		idle(PublicBean.TRANSLATE_ANIMATION_TIME + 100);
		assertTrue(block.isFinishing());

		// Closing still animates when the frame is not hosted by BlockADDisplay.
		VideoFrame inflated = new VideoFrame(host, (AttributeSet) null); // as from a layout, with no BlockADDisplay
		host.addContentView(inflated, inflated.getLayoutParams());
		inflated.setIsBannerAlignBottom(false);
		inflated.closeVideoFrame();
		idle(PublicBean.TRANSLATE_ANIMATION_TIME + 100);
		assertTrue(inflated.getAnimation().hasEnded());
		// Restores the static alignment so later tests start from BOTTOM.
		PublicBean.isAlignBottom = KuBanner.BOTTOM;
	}
}
