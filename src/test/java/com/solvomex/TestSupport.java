package com.solvomex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/** Starts the stand-in server on the stubs/ files and waits on the library's threads. */
public class TestSupport {
	/**
	 * Relative, so it resolves against the working directory of the test run.
	 */
	public static final File WWW = new File("stubs/www");

	public static void startStub(File root, File uploads) throws Exception {
		StubServer.start(root, uploads);
	}

	/** Runs what background threads post to the main looper until cond holds (10 s at most). */
	public static boolean await(BooleanSupplier cond) throws InterruptedException {
		// Idles before each check, so results posted by background threads are applied first. 500
		// rounds of 20 ms give the 10 s limit.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** KuBanner holds MmcView, whose first child is the BannerFrame of BannerView and the replay button. */
	static ViewGroup bannerFrame(KuBanner banner) {
		return (ViewGroup) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
	}

	public static BannerView bannerView(KuBanner banner) {
		return (BannerView) bannerFrame(banner).getChildAt(0);
	}

	public static View replayButton(KuBanner banner) {
		// The replay button is the first child of the frame's second child.
		return ((ViewGroup) bannerFrame(banner).getChildAt(1)).getChildAt(0);
	}
}
