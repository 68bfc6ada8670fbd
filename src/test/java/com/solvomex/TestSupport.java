package com.solvomex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/** Starts the stand-in server on the stubs/ files and waits on the library's threads. */
public class TestSupport {
	public static final File WWW = new File("stubs/www");

	public static void startStub(File root, File uploads) throws Exception {
		StubServer.start(root, uploads);
	}

	/** Runs what background threads post to the main looper until cond holds (10 s at most). */
	public static boolean await(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}
}
