/*
 * Shows the Expandol ad as a floating window sized from the shared display metrics and anchored to
 * the top or bottom of the screen, following PublicBean.isAlignBottom. onCreate works out the
 * window size and builds a VideoFrame that reports back through playVideoAnimation. After
 * PublicBean.EXPEADO_START_DELAY_TIME it installs and opens that frame. PublicBean.metrics must
 * already be set, which KuBanner does in its constructor.
 */
package com.solvomex;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.solvomex.listener.VideoAnimationListener;

/**
 * 遮罩廣告(Expandol)
 * */
public class BlockADDisplay extends Activity implements VideoAnimationListener {

	private VideoFrame videoFrame;

	@Override
	protected void onPause() {
		// Finishing here closes the ad as soon as the activity loses the foreground, so it is
		// never resumed later.
		finish();
		super.onPause();
	}

	// 全螢幕廣告寬度與高度
	private int expandolWidth = 0;
	private int expandolHeight = 0;

	//暫停執行緒
	private Thread pauseThread = null;

	/**
	 * Message code set just before the frame is opened after the banner wait.
	 */
	private int startOpenAnimation = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Portrait keeps the full width and landscape takes two thirds of it. Height is three
		// quarters of the width plus 10 dp. For 1080x1920 at density 3 this gives 1080x840; for
		// 1920x1080 it gives 1280x990.
		int screenWidth = PublicBean.metrics.widthPixels;
		int screenHeight = PublicBean.metrics.heightPixels;
		if (screenHeight >= screenWidth) {
			expandolWidth = screenWidth;
			expandolHeight = (int) (expandolWidth * 0.75) + (int) (10 * PublicBean.metrics.density);
		} else {
			expandolWidth = (int) (screenWidth * 0.667);
			expandolHeight = (int) (expandolWidth * 0.75) + (int) (10 * PublicBean.metrics.density);
		}
		if (videoFrame != null) {
			if (videoFrame.getParent() != null) {
				ViewGroup parentView = (ViewGroup) videoFrame.getParent();
				videoFrame.removeAllViews();
				parentView.removeAllViews();
			}
		}

		// The activity is both the context and the animation listener, so the frame calls
		// playVideoAnimation on it.
		videoFrame = new VideoFrame(this, this);
		videoFrame.setIsBannerAlignBottom(PublicBean.isAlignBottom);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				setContentView(videoFrame);
				WindowManager.LayoutParams attributes = getWindow().getAttributes();
				if (PublicBean.isAlignBottom)
					attributes.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				else
					attributes.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				// Sizes the window to the values computed in onCreate, so the ad covers only part
				// of the screen.
				getWindow().setLayout(expandolWidth, expandolHeight);
				// Let touches outside the window reach the windows behind it
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				// Get notified of touches outside the window
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
						WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
				videoFrame.openViewFrame();
			}

		}, PublicBean.EXPEADO_START_DELAY_TIME);

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void playVideoAnimation(boolean waitBanner) {
		// With waitBanner set, the open is delayed 500 ms on a separate thread. Otherwise the
		// frame opens at once on the caller's thread.
		if (waitBanner) {
			pauseThread = new Thread() {

				@Override
				public void run() {
					try {
						int threadWait = 500;
						Thread.sleep(threadWait);
						Message msg = new Message();
						msg.what = startOpenAnimation;
						if (msg.what == startOpenAnimation) {
							videoFrame.openViewFrame();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
			pauseThread.start();
		} else {
			videoFrame.openViewFrame();
		}
		
	}
}
