/*
 * Wraps its content and holds a BannerView, plus a replay image placed at the right edge inside
 * its own padded inner layout.
 */
package com.solvomex;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class BannerFrame extends RelativeLayout{

	Context context;
	
	public BannerFrame(Context context) {
		super(context);		
		this.context = context;
		init();
	}

	private void init() {
		LayoutParams frameParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
	    										    LayoutParams.WRAP_CONTENT);
		setLayoutParams(frameParams);
	}
	
	public void addChildView(BannerView bannerView){
			addView(bannerView);
	}
	
	public void addChildView(ImageView btnReplay){
		RelativeLayout btnLayout = new RelativeLayout(context);
		LayoutParams btnLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				                                        LayoutParams.WRAP_CONTENT);
		// The right padding is 12 dp, computed with integer math from densityDpi, so 240 dpi gives
		// 12*240/160 = 18 px.
		btnLayout.setPadding(0, 0, 12 * PublicBean.metrics.densityDpi / 160, 0);
		// The button is 29x48 dp, so a density of 2.0 gives 58x96 px.
		LayoutParams btnReplayParams = new LayoutParams((int)( 29 * PublicBean.metrics.density),(int)( 48 * PublicBean.metrics.density));

		btnReplayParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnLayout.addView(btnReplay, btnReplayParams);
		addView(btnLayout, btnLayoutParams);
	}
}
