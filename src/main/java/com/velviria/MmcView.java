package com.velviria;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.solvomex.CMD;
import com.solvomex.PublicBean;
import com.solvomex.tool.Tool;
import com.solvomex.tool.kuLog;

import java.util.Vector;

/**
 * Flips between banner children on a horizontal fling. Child 0 is the default view. Children 1..n
 * pair with dataVector and childOnTouch entries 0..n-1, so every index into those vectors is the
 * displayed child minus one.
 */
public class MmcView extends ViewFlipper implements GestureDetector.OnGestureListener,
		View.OnTouchListener {
	private final Context context;
	private GestureDetector gestureDetector;
	private Vector<ChannlData> dataVector;
	private static final int FLING_MIN_DISTANCE = 100;
	private static final int FLING_MIN_VELOCITY = 200;
	private Vector<Boolean> childOnTouch;
	/**
	 * The message code telling the handler that dataVector has been filled on the worker thread.
	 */
	private final int SHOW_BANNER = 9587;

	private CMD cmd;

	public MmcView(Context context) {
		super(context);
		this.context = context;
		gestureDetector = new GestureDetector(this);
		this.setOnTouchListener(this);
		setLongClickable(true);
		cmd = new CMD(this.context);
	}

	public MmcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		gestureDetector = new GestureDetector(this);
		this.setOnTouchListener(this);
		setLongClickable(true);
		cmd = new CMD(this.context);

	}

	/**
	 * Fetches the banner list on a new thread only when there is internet. Without internet it
	 * only logs, and no channel views are ever added.
	 */
	public void MMCStart() {
		this.setBackgroundColor(Color.BLACK);
		PublicBean.isMMC = true;
		// Reset before the fetch so the handler builds exactly one touch flag per banner it adds.
		childOnTouch = new Vector<Boolean>();
		if (Tool.haveInternet(context)) {
			new Thread() {

				public void run() {
					MMC_InitXml xml = new MMC_InitXml(
							PublicBean.getRegisterURL());
					// The network fetch runs here, off the main thread. dataVector is written by
					// this worker thread and read by the handler.
					dataVector = xml.getDataVector();
					// A null vector means nothing was fetched, so no message is sent and no banner
					// is shown.
					if (dataVector != null) {
						Message m = new Message();
						m.what = SHOW_BANNER;
						handler.sendMessage(m);
					}

				};

			}.start();
		} else {
			Log.d("mmc", "No Internet!");
		}
	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * view, and addView runs on that thread.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			final float scale = dm.density;
			// A 320 x 48 dp slot in pixels, for example density 1.5 gives 480 x 72.
			int bannerWidth = (int) (320 * scale);
			int bannerHight = (int) (48 * scale);
			switch (msg.what) {

			case SHOW_BANNER:
				for (int i = 0; i < dataVector.size(); i++) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bannerWidth, bannerHight);
					lp.gravity = Gravity.CENTER;
					ChannlView channlView = new ChannlView(context);
					channlView
							.loadUrl(dataVector.elementAt(i).banner_url);

					// Added in the same order as dataVector so childOnTouch[i] belongs to
					// dataVector[i].
					childOnTouch.add(false);
					addView(channlView, lp);
				}
				break;

			default:
				break;
			}

		}

	};

	public void setDefaultView(View v) {
		this.addView(v, 0);
	}

	/**
	 * After the displayed child changes, waits openSec seconds and opens that banner's landing
	 * page unless the banner was touched meanwhile. A negative openSec means never. The default
	 * view (index 0) has no landing page.
	 */
	final private void showLandingPage() {
		int nowIndex = this.getDisplayedChild();
		if (nowIndex > 0) {
			final int sec = dataVector.elementAt(nowIndex - 1).openSec;
			final String landingPageUrl = dataVector.elementAt(nowIndex - 1).landingPage_url;
			if (sec >= 0) {
				new Thread() {

					public void run() {
						try {
							// Cleared at the start of each wait, so only touches during this wait
							// cancel the page.
							childOnTouch.setElementAt(false, nowIndex-1);
							// Seconds to milliseconds, for example openSec 5 sleeps 5000 ms.
							sleep(sec * 1000);
							if (!childOnTouch.elementAt(nowIndex-1)) {
								cmd.cmd("cmd://|SHOW_KUAD|" + landingPageUrl);
							}
						} catch (Exception e) {
							kuLog.e("mmc", "showLandingPage e=" + e);
						}
					}
				}.start();
			}
		}
	}

	/**
	 * The host forwards touches here. Marking the displayed banner as touched cancels its pending
	 * landing page.
	 */
	public void AppOnTouch(MotionEvent event) {
		int nowIndex = this.getDisplayedChild();
		if (nowIndex > 0) {
			childOnTouch.setElementAt(true, nowIndex-1);
		}

	}

	/**
	 * Left fling (finger moves left over 100 px, faster than 200 px/s) shows the next child. Right
	 * fling shows the previous one. The landing page timer is restarted even when neither
	 * threshold is met.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		kuLog.i("mmc", "onFling");

		// Distances and velocities are raw pixels, not dp. A positive difference means the finger
		// moved left.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {

			// 向左滑动
			this.setInAnimation(inFromRightAnimation());
			this.setOutAnimation(outToLeftAnimation());
			this.showNext();
		}

		else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {

			// 向右滑动
			this.setInAnimation(inFromLeftAnimation());
			this.setOutAnimation(outToRightAnimation());
			this.showPrevious();
		}
		kuLog.i("mmc", "Child:" + this.getDisplayedChild());
		showLandingPage();
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	GestureDetector mGestureDetector;

	/**
	 * Every event reaches the detector before the children, so flings register even over child
	 * views. Events still pass on unless the detector reports them handled.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			if (gestureDetector.onTouchEvent(ev)) {
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	protected Animation inFromRightAnimation() {

		// RELATIVE_TO_PARENT 1.0 is one parent width. The view slides in from one width to the
		// right and stops at its own place in 500 ms, speeding up.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);

		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;

	}

	protected Animation outToLeftAnimation() {

		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);

		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;

	}

	protected Animation inFromLeftAnimation() {

		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);

		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;

	}

	protected Animation outToRightAnimation() {

		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);

		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;

	}

}
