package com.solvomex.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.solvomex.KuBanner;
import com.solvomex.kuADListener;

/**
 * The README's example host: KuBanner at the bottom of its layout, started as the javadoc of
 * KuBanner shows, with the Activity's touches passed on to it.
 */
public class HostActivity extends Activity implements kuADListener {
	KuBanner kuBanner;
	String received;
	String failed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		float density = getResources().getDisplayMetrics().density;
		RelativeLayout layout = new RelativeLayout(this);
		// 320 by 48 dp converted to pixels; at density 2.0 that is 640 by 96 px. The cast drops
		// any fraction.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (320 * density),
				(int) (48 * density));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		kuBanner = new KuBanner(this);
		layout.addView(kuBanner, lp);
		setContentView(layout);

		// The listener and APID are set before appStart, the order the KuBanner javadoc shows.
		kuBanner.setkuADListener(this);
		kuBanner.setAPID("EXAMPLE-APID");
		kuBanner.appStart();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on the Activity reaches the banner first. The return value still comes from
		// the default handling.
		kuBanner.AppOnTouch(event);
		return super.onTouchEvent(event);
	}

	public void onRecevie(String gDataT) {
		received = gDataT;
	}

	public void onFailedRecevie(String gCode) {
		failed = gCode;
	}
}
