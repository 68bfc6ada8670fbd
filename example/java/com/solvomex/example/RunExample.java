package com.solvomex.example;

import com.solvomex.TestSupport;
import com.velviria.ChannlView;
import com.velviria.MmcView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs HostActivity under Robolectric against the stand-in server of stubs/ and prints what its
 * listener received and how many channel banners the carousel holds.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
	@Test
	public void run() throws Exception {
		TestSupport.startStub(TestSupport.WWW, null);
		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		// The cast assumes the banner's first child is the MmcView carousel.
		MmcView carousel = (MmcView) host.kuBanner.getChildAt(0);
		// Waits for either listener outcome and for the carousel to hold more than one child.
		TestSupport.await(() -> (host.received != null || host.failed != null) && carousel.getChildCount() > 1);
		// Only ChannlView children are counted, so other carousel children are left out of the
		// total.
		int channels = 0;
		for (int i = 0; i < carousel.getChildCount(); i++) {
			if (carousel.getChildAt(i) instanceof ChannlView)
				channels++;
		}
		System.out.println("onRecevie: " + host.received);
		System.out.println("onFailedRecevie: " + host.failed);
		System.out.println("channel banners: " + channels);
	}
}
