package com.solvomex;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvomex.tool.Tool;
import com.solvomex.tool.kuLog;

import java.util.Vector;

public class ADDisplay extends Activity {
	final String URL_BUNDLE_KEY = "";
	RelativeLayout layout;
	WebView web;
	ImageView back;
	ImageView close;
	String path;
	String sec;
	/**
	 * Supplies the close and go-back bitmaps used for the two buttons built in onCreate.
	 */
	private Button64 buttonImages;

	/**
	 * Set by the WebView touch listener and never cleared, so one touch cancels every auto-close
	 * timer for the life of this activity.
	 */
	private boolean isTouch = false;

	private CMD cmd;

	ProgressBar Pbar;
	TextView text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);

		// 動態設置按鈕背景start
		buttonImages = new Button64();
		close = new ImageButton(this);
		close.setBackgroundDrawable(null);
		close.setPadding(2, 10, 0, 0);// 左上右下
		Bitmap bitmap = buttonImages.getClosedBitmap();
		Matrix mtx = new Matrix();
		// Enlarges the close bitmap by half in both directions, for example 40x40 to 60x60, before
		// it is shown.
		mtx.postScale(1.5f, 1.5f);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), mtx, true);
		close.setImageBitmap(bitmap);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				kuLog.d("ADDisplay", "close onClick");
				finish();
			}
		});

		back = new ImageButton(this);
		back.setBackgroundDrawable(null);
		back.setImageBitmap(buttonImages.getGoBackBitmap());
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				kuLog.d("ADDisplay", "goBack onClick");
				if (web.canGoBack()) {
					web.goBack();
				} else {
					finish();
				}
			}
		});

		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// The back button stays hidden until a page sends SHOW_TOOLBAR.
		back.setVisibility(View.GONE);

		/* 進度條 */
		Pbar = new ProgressBar(this);
		// The id only gives the percentage label something to refer to in its BELOW rule.
		Pbar.setId(5);
		// 首先取得螢幕解析度
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		// 50 dp 換算成像素
		final int BWidth = (int) (50.0f * metrics.density);
		final int BHight = (int) (50.0f * metrics.density);
		// 設定進度條顯示位置為畫面正中央
		RelativeLayout.LayoutParams PbarParams = new RelativeLayout.LayoutParams(
				BWidth, BHight);
		PbarParams.addRule(RelativeLayout.CENTER_VERTICAL);
		PbarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		text = new TextView(this);
		text.setText("0%");
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textParams.addRule(RelativeLayout.BELOW, Pbar.getId());

		cmd = new CMD(this);

		layout = new RelativeLayout(this);
		layout.setLayoutParams(new AbsoluteLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, 0, 0));
		// The views are added to the layout after it is set as content; the WebView goes first so
		// the close button, back button and progress views are drawn over it.
		setContentView(layout);
		web = new WebView(this);

		layout.addView(web);
		layout.addView(close);
		layout.addView(back, backParams);

		layout.addView(Pbar, PbarParams);
		layout.addView(text, textParams);

		path = getIntent().getStringExtra("path");

		kuLog.d("ADDisplay", "path=" + path);

		sec = getIntent().getStringExtra("sec");

		final WebSettings setting = web.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setPluginsEnabled(true);
		setting.setLoadWithOverviewMode(true);
		web.setVerticalScrollBarEnabled(false);
		web.setHorizontalScrollBarEnabled(false);

		web.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the WebView still handle the touch for scrolling and
				// clicks.
				isTouch = true;

				if (close.getVisibility() == View.GONE) {
					close.setVisibility(View.VISIBLE);
				}

				return false;
			}
		});

		web.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Shows the bar again when a new load starts after an earlier load hid it at 100.
				if (progress < 100
						&& Pbar.getVisibility() == ProgressBar.GONE) {
					Pbar.setVisibility(ProgressBar.VISIBLE);
					text.setVisibility(View.VISIBLE);
				}
				Pbar.setProgress(progress);

				text.setText(progress + "%");

				if (progress == 100) {
					Pbar.setVisibility(ProgressBar.GONE);
					text.setVisibility(View.GONE);
				}

			}

		});

		
		web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				StringBuffer sb = new StringBuffer(url);
				// A COMB URL carries several commands joined by "^". The text from the scheme
				// onward is split and stored in PublicBeen.comVec, which onCreate also replays in
				// any ADDisplay created later.
				if ((url.indexOf("cmd://|COMB") >= 0)
						|| (url.indexOf("cmd//|COMB") >= 0)) {
					int cmdStart = sb.indexOf("cmd://");
					if (cmdStart < 0) {
						cmdStart = sb.indexOf("cmd//");
					}
					String co = sb.substring(cmdStart, sb.length());
					PublicBeen.comVec = Tool.splitString(co, "^");

					if (PublicBeen.comVec != null) {

						for (int i = 0; i < PublicBeen.comVec.size(); i++) {
							if (ADDisplayCMD(PublicBeen.comVec.elementAt(i))) {
								ADDisplayCMD(co);
							}
						}
						// A COMB URL is always consumed, even when the split gives null, so the
						// WebView never loads it.
						return true;
					}
					return true;

				} else if (sb.indexOf("cmd://") >= 0) {
					String cmdStr = sb.substring(sb.indexOf("cmd://"),
							sb.length());

					// Returning false, as after CLOSE_CAD or a command that throws, lets the
					// WebView load the cmd URL itself.
					if (ADDisplayCMD(cmdStr)) {
						return true;
					}
					return false;
				} else if (sb.indexOf("cmd//") >= 0) {
					String cmdStr = sb
							.substring(sb.indexOf("cmd//"), sb.length());

					if (ADDisplayCMD(cmdStr)) {
						return true;
					}
					return false;
				}

				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				kuLog.i("ADDisplay", "onPageStarted url=" + url);

				// Sensor updates stop on each navigation, so a new page must call turnOnSensor
				// again to receive readings.
				try {
					if (sensorOn) {
						kuLog.i("ADDisplay", "unregisterListener");
						mSensorManager.unregisterListener(mListener);
						sensorOn = false;
					}

				} catch (Exception e) {
					kuLog.i("ADDisplay", "e" + e);
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				try {
					// Runs after every finished page load, so each navigation can start one more
					// timer.
					CrazyADTimmer();
				} catch (Exception e) {
					kuLog.i("ADDisplay", "e" + e);
				}
			}

		});
			
		
			// Replays the commands stored from the last COMB link, for example a SHOW_TOOLBAR that
			// makes the back button visible in this new activity.
			if(PublicBeen.comVec!=null)
			{
				for(int i=0;i<PublicBeen.comVec.size();i++)
				{
					ADDisplayCMD(PublicBeen.comVec.elementAt(i));
				}
			}


			
		// JavaScript bridge that lets the page turn on the sensors
		web.addJavascriptInterface(new CompassJavaScriptInterface(),
				"sensor");
		kuLog.i("ADDisplay","path"+path);
		// Loads only after the bridge is in place, so the page's first scripts can reach it. The
		// bridge constructor has already set mSensorManager, which onPageStarted and onDestroy
		// depend on.
		web.loadUrl(path);
	}

	/**
	 * Treats the second "|"-separated field as the command name. The return value tells
	 * shouldOverrideUrlLoading whether the URL was consumed. Toolbar commands return true.
	 * CLOSE_CAD and CLOSE_KUAD finish the activity and return false. All other commands go to
	 * CMD.cmd and return true whatever CMD reports. An input with fewer than two fields throws
	 * inside the try and returns false.
	 */
	public boolean ADDisplayCMD(String cmdStr) {
		boolean result = false;
		kuLog.d("ADDisplay", "ADDisplayCMD=" + cmdStr);
		try {
			Vector<String> vec = Tool.splitString(cmdStr,
					"|");
			String kucmd = vec.elementAt(1);
			if (kucmd.equals("CLOSE_TOOLBAR")) {
				back.setVisibility(View.GONE);
				return true;
			} else if (kucmd.equals("SHOW_TOOLBAR")) {
				back.setVisibility(View.VISIBLE);
				return true;
			} else {
				if (kucmd.equals("CLOSE_CAD")) {
					finish();
					return result;
				} else if (kucmd.equals("CLOSE_KUAD")) {
					finish();
					return result;
				} else {
					kuLog.d("ADDisplay", "do cmdStr=" + cmdStr);
					cmd.cmd(cmdStr);
					return true;
				}
			}
		} catch (Exception e) {
			kuLog.d("ADDisplay", "ADDisplayCMD=" + e);
		}
		return result;
	}

	private void CrazyADTimmer() {
		// A "0" value, as sent by SHOW_KUAD, means no timer. A null extra throws here, and
		// onPageFinished catches and logs the exception.
		if (!sec.equals("0")) {
			// Hides the close button while the timer runs; the first touch on the page shows it
			// again.
			close.setVisibility(View.GONE);
			kuLog.d("ADDisplay", "sec=" + sec);
			final int sleepSec = Integer.parseInt(sec);
			Thread splashThread = new Thread() {
				public void run() {
					try {
						// Converts seconds to milliseconds: a value of "5" sleeps 5000 ms before
						// the isTouch check.
						sleep(sleepSec * 1000); // 以毫秒為單位
						if (!isTouch) {
							finish();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
			splashThread.start();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// The hardware back key goes back through page history first and leaves the
				// activity only when there is no history left.
				if (web.canGoBack()) {
					web.goBack();
				} else {
					this.finish();
				}
				return true;
			}
		} catch (Exception ex) {
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Unregisters here as well, in case the activity is destroyed while a page still has
		// sensors on.
		if (sensorOn) {
			mSensorManager.unregisterListener(mListener);
		}
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	private boolean sensorOn = false;
	private SensorManager mSensorManager;
	private float[] mValues;
	/**
	 * Turns each reading into a javascript: URL that calls a handler in the page with the three
	 * axis values, for example androidOrientationHandler(90.0,0.5,-1.2). Events from the
	 * gyroscope, which turnOnSensor also registers, match no case and are dropped.
	 */
	private final SensorEventListener mListener = new SensorEventListener() {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			mValues = event.values;
			String targetUrl = "";

			kuLog.d("ADDisplay",
					"event.sensor.getType()＝" + event.sensor.getType());
			switch (event.sensor.getType()) {
			// 重力
			case Sensor.TYPE_ACCELEROMETER:
				targetUrl = "javascript:androidAccelerationEventHandler("
						+ mValues[0] + "," + mValues[1] + "," + mValues[2]
						+ ");";
				web.loadUrl(targetUrl);
				break;
			// 方位
			case Sensor.TYPE_ORIENTATION:
				targetUrl = "javascript:androidOrientationHandler("
						+ mValues[0] + "," + mValues[1] + "," + mValues[2]
						+ ");";
				web.loadUrl(targetUrl);
				break;

			}
		}
	};
	/**
	 * Exposed to page scripts as "sensor". Only turnOnSensor is annotated, so it is the only
	 * method pages can call.
	 */
	final class CompassJavaScriptInterface {
		CompassJavaScriptInterface() {
			kuLog.d("ADDisplay", "CompassJavaScriptInterface");
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		}

		@JavascriptInterface
		public void turnOnSensor() {
			kuLog.d("ADDisplay", "turnOnSensor");
			Sensor mOrientation = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			Sensor mAccelerometer = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			Sensor mGyroscope = mSensorManager
					.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
			if (mOrientation != null) {
				mSensorManager.registerListener(mListener, mOrientation,
						SensorManager.SENSOR_DELAY_UI);
				sensorOn = true;
			}
			if (mAccelerometer != null) {
				mSensorManager.registerListener(mListener, mAccelerometer,
						SensorManager.SENSOR_DELAY_UI);
				sensorOn = true;
			}
			if (mGyroscope != null) {
				mSensorManager.registerListener(mListener, mGyroscope,
						SensorManager.SENSOR_DELAY_UI);
				sensorOn = true;
			}
		}

	}
}
