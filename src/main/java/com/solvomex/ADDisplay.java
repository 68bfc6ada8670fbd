package com.solvomex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.solvomex.tool.Tool;
import com.solvomex.tool.kuLog;

import java.util.Vector;

public class ADDisplay extends Activity {

	final String URL_BUNDLE_KEY = "";
	String      path;
	String      sec; 

	private CMD			cmd;

	private Button64    buttonImages;
	WebView	    web;
	ImageView   close;
	ProgressBar Pbar;
	TextView  text;
	boolean   showBtnExit;  // show Exit Btn
	RelativeLayout layout;
	ImageView   back;

	private MediaPlayer player = null;


	@SuppressLint("SetJavaScriptEnabled")
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content is set, which happens later
		// with setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);

		buttonImages = new Button64();
		close    = new ImageButton(this);
		close.setBackgroundDrawable(null);
		close.setPadding(2, 10, 0, 0);
		Bitmap bitmap = buttonImages.getClosedBitmap();
		Matrix mtx = new Matrix();
		// The close image is scaled by 1.5 on both axes with filtering, so a 20x20 bitmap becomes
		// 30x30.
		mtx.postScale(1.5f, 1.5f);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(),
				mtx, true);
		close.setImageBitmap(bitmap);

		close.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				kuLog.d("ADDisplay", "close onClick");
				finish();
			}		
		});
		// The close button stays hidden unless showBtnExit is true, and CrazyADTimmer hides it
		// again while its countdown runs.
		close.setVisibility(View.GONE);

		back  = new ImageButton(this);
		back.setBackgroundDrawable(null);
		back.setImageBitmap(buttonImages.getGoBackBitmap());
		back.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				kuLog.d("ADDisplay", "goBack onClick");
				if (web.canGoBack()) {
					web.goBack();
				} else {
					finish();
				}
			}		
		});
		LayoutParams backParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Only a SHOW_TOOLBAR command makes the back button visible.
		back.setVisibility(View.GONE);

		Pbar = new ProgressBar(this);
		// The fixed id lets the percentage label be placed BELOW the bar through textParams.
		Pbar.setId(0X5);
		// BAR Hight Width
		final float scale = getResources().getDisplayMetrics().density;
		// 50 dp is converted to pixels, so a density of 2.0 gives a 100x100 px spinner.
		int BWidth  = (int)(50 * scale);
		int BHight  = (int)(50 * scale);
		LayoutParams PbarParams = new RelativeLayout.LayoutParams(BWidth, BHight);
		PbarParams.addRule(RelativeLayout.CENTER_VERTICAL);
		PbarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);		

		text = new TextView(this);
		text.setText("0%");
		LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textParams.addRule(RelativeLayout.BELOW, Pbar.getId());

		cmd	= new CMD(this);

		layout = new RelativeLayout(this);
		layout.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,0,0));
		setContentView(layout);

		web = new WebView(this);
		web.setBackgroundColor(Color.TRANSPARENT);	

		// The WebView is added first so the buttons and the progress views added after it are
		// drawn on top.
		layout.addView(web);

		layout.addView(close);
		layout.addView(back, backParams);
		layout.addView(Pbar, PbarParams);
		layout.addView(text, textParams);	

		path   = getIntent().getStringExtra("path");
		kuLog.d("ADDisplay", "path="+path);
		// sec is later parsed by CrazyADTimmer as a whole number of seconds, where "0" means no
		// auto-close.
		sec    = getIntent().getStringExtra("sec");

		WebSettings setting = web.getSettings();

		// Exit Button
		showBtnExit = this.getIntent().getBooleanExtra("showBtnExit", true);
		kuLog.d("ADDisplay", "showBtnExit="+showBtnExit);

		setting.setJavaScriptEnabled(true);
		setting.setPluginsEnabled(true);

		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);

		setting.setLoadWithOverviewMode(true);
		web.setVerticalScrollBarEnabled(false);
		web.setHorizontalScrollBarEnabled(false);

		if (showBtnExit) {
			close.setVisibility(View.VISIBLE);
			web.setOnTouchListener(
					new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Any touch marks the ad as touched, which stops the timer from
							// closing it, and brings back a hidden close button. Returning false
							// lets the WebView still handle the touch.
							isTouch = true;
							if (close.getVisibility() == View.GONE)
								close.setVisibility(View.VISIBLE);
							return false;
						}
					}
					);
		}

		web.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// The spinner and label reappear whenever a new load reports less than 100 and are
				// hidden again at exactly 100.
				if (progress < 100 && Pbar.getVisibility() == View.GONE) {
					Pbar.setVisibility(View.VISIBLE);
					text.setVisibility(View.VISIBLE);
				}
				Pbar.setProgress(progress);
				text.setText(progress+"%");
				if (progress == 100)	{
					Pbar.setVisibility(View.GONE);
					text.setVisibility(View.GONE);
				}
			}
		});		

		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				kuLog.d("ADDisplay","shouldOverrideUrlLoading url="+url);
				StringBuffer sb = new StringBuffer(url);
				//check cmd://|COMB
				if ( (url.indexOf("cmd://|COMB") >= 0) ||
						(url.indexOf("cmd//|COMB") >= 0) ) {
					// In a COMB link, the text from the command prefix onward is split on "^" into
					// the shared PublicBean.comVec, and each part is run. Whenever a part returns
					// true, the whole string is also passed to ADDisplayCMD. This branch returns
					// true in both cases, so the WebView never navigates to the link.
					int cmdStart = sb.indexOf("cmd://");
					if (cmdStart < 0) {
						cmdStart = sb.indexOf("cmd//");
					}
					String cmdStr = sb.substring(cmdStart, sb.length());
					PublicBean.comVec = Tool.splitString(cmdStr,"^");
					if (PublicBean.comVec != null) {
						for (int i=0;i<PublicBean.comVec.size();i++) {
							if (ADDisplayCMD(PublicBean.comVec.elementAt(i))) {
								ADDisplayCMD(cmdStr);
							}
						}
						return true;
					} else {
						return true;
					}	
				} else {
					//other Cmds
					if (sb.indexOf("cmd://") >= 0) {
						String cmdStr = sb.substring( sb.indexOf("cmd://"), sb.length());
						if (ADDisplayCMD(cmdStr)) {
							return true;
						}
					} else  if (sb.indexOf("cmd//") >= 0) {
						String cmdStr = sb.substring( sb.indexOf("cmd//"), sb.length());
						if (ADDisplayCMD(cmdStr)) {
							return true;
						}
					}

					// Returning false lets the WebView load the URL itself. This also happens when
					// ADDisplayCMD returned false, for example for RELOAD or CLOSE_KUAD.
					return false;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) 
			{
				super.onPageStarted(view, url, favicon);
				kuLog.d("ADDisplay", "onPageStarted url=" + url);
	             try {
	                	// Sensor updates stop on every new page, so each page has to call
	                	// turnOnSensor again to get them.
	                	if (sensorOn) {
	           				kuLog.i("ADDisplay", "unregisterListener");
	           				mSensorManager.unregisterListener(mListener);
	           				sensorOn = false;
	            		}
	             } catch (Exception e) {
	             	kuLog.i("ADDisplay", "e"+e);
	             }
			}


			@Override
			public void onPageFinished(WebView view, String url) 
			{
				super.onPageFinished(view, url);
				// CrazyAD Timmer
				try {
					// The catch keeps a failing timer start, for example a non-numeric sec, from
					// escaping the page callback.
					CrazyADTimmer();
				} catch (Exception e) {
					kuLog.i("ADDisplay", "e"+e);
				}
			}

		});

		// run commands queued before this activity started
		if (PublicBean.comVec != null) {
			// The loop runs any commands left in PublicBean.comVec before the first page loads.
			for (int i=0;i<PublicBean.comVec.size();i++) {
				ADDisplayCMD(PublicBean.comVec.elementAt(i));					
			}
		}

		// Both bridges are registered before loadUrl, so the first page can already call
		// sensor.turnOnSensor and the audio methods.
		web.addJavascriptInterface(new CompassJavaScriptInterface(), "sensor");
		web.addJavascriptInterface(new AudioJavaScriptInterface(), "audio");
		web.loadUrl(path);
	}

	/**
	 * The command name is the second element of the split on "|". The method returns true for the
	 * toolbar commands and for commands passed on to CMD. It returns false for close, reload, and
	 * any exception, such as a string with no second element. In shouldOverrideUrlLoading, false
	 * lets the URL load normally.
	 */
	public boolean ADDisplayCMD(String cmdStr) {
		kuLog.d("ADDisplay", "ADDisplayCMD="+cmdStr);
		try {
			Vector<String> vec = Tool.splitString(cmdStr, "|");
			String kucmd = vec.elementAt(1);
			if (kucmd.equals("CLOSE_TOOLBAR")) {
				back.setVisibility(View.GONE);
				return true;
			} else if (kucmd.equals("SHOW_TOOLBAR")) {
				back.setVisibility(View.VISIBLE);
				return true;
			} else if (kucmd.equals("CLOSE_CAD")) {
				finish();
				return false;
			} else if (kucmd.equals("CLOSE_KUAD")) {
				finish();
				return false;
			} else if (kucmd.equals("RELOAD")) {
				web.reload();
				return false;				
			} else { //do cmd
				kuLog.d("ADDisplay", "do cmdStr="+cmdStr);
				cmd.cmd(cmdStr);
				return true;
			}	
		} catch (Exception e) {
			kuLog.d("ADDisplay", "ADDisplayCMD="+e);
		}
		return false;
	}

	/**
	 * isTouch is set on the UI thread by the touch listener and read by the timer thread.
	 */
	private boolean isTouch = false;
	private void CrazyADTimmer() {
		
		if(!sec.equals("0")) { //CrazyAD Timmer: close after sec seconds unless touched
			close.setVisibility(View.GONE);
			kuLog.d("ADDisplay", "sec="+sec);
			// A sec value of "5", for example, makes the thread sleep 5000 ms and then close the
			// activity unless the page was touched.
			final int sleepSec = Integer.parseInt(sec);
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(sleepSec * 1000);
						if (!isTouch) {
							finish();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			.start();	
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// Back first walks the WebView history and closes the activity only when there is
			// nothing to go back to. The key is consumed in both cases.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if(web.canGoBack()) {
					web.goBack();
				}				
				else {
					finish();
				}
				return true;
			}
		} catch(Exception e) {
		}
		return super.onKeyDown(keyCode, event);		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		try {
			if (web != null) {
				// The WebView, the sensor listener and the media player are each released here if
				// they were created.
				web.destroy();
			}
			if (sensorOn) {
				mSensorManager.unregisterListener(mListener);
			}
			if (player != null) {
				player.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	//--------------------Sensor ---------------------------

	private boolean sensorOn = false;
	private SensorManager mSensorManager;
	private float[] mValues;

	@Override
	public void finish() {
		// Unregistering here stops sensor events from pushing javascript: calls into the page
		// after closing has begun.
		if (sensorOn) {
			mSensorManager.unregisterListener(mListener);
		}
		super.finish();
	}
	
	private final SensorEventListener mListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			// Each event calls a page-defined handler with the first three values. For the
			// accelerometer these are the x, y and z accelerations. For orientation they are
			// azimuth, pitch and roll.
			mValues = event.values;
			String url = "";
			switch(event.sensor.getType()){
			case Sensor.TYPE_ACCELEROMETER:
				url="javascript:androidAccelerationEventHandler("+mValues[0]+","+mValues[1]+","+mValues[2]+");";
				web.loadUrl(url);
				break;
			case Sensor.TYPE_ORIENTATION:
				url="javascript:androidOrientationHandler("+mValues[0]+","+mValues[1]+","+mValues[2]+");";
				web.loadUrl(url);
				break;
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	final class CompassJavaScriptInterface {

        CompassJavaScriptInterface() {
        	kuLog.d("ADDisplay", "CompassJavaScriptInterface");
        }

        @JavascriptInterface
        public void turnOnSensor() {
        	kuLog.d("ADDisplay", "turnOnSensor");

    		// The listener is registered for each of the two sensors the device has. sensorOn
    		// becomes true if at least one of them is registered.
    		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
    		Sensor mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    		Sensor mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    		if (mOrientation != null){
    			mSensorManager.registerListener(mListener, mOrientation, SensorManager.SENSOR_DELAY_NORMAL);
    			sensorOn = true;
    		}
    		
    		if (mAccelerometer != null) {
    			mSensorManager.registerListener(mListener, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    			sensorOn = true;
    		}
        }

	}

	final class AudioJavaScriptInterface {    
		AudioJavaScriptInterface() {
			kuLog.d("ADDisplay", "AudioJavaScriptInterface");
		}	

		@JavascriptInterface
		public void playSound(String path) {
			kuLog.d("ADDisplay", "playSound");
			Uri uri = Uri.parse(path);
			// Any earlier player is released before a new one is created. MediaPlayer.create
			// returns null when the URI can't be played, and in that case nothing starts.
			if (player != null) {
				player.release();
			}
			player = MediaPlayer.create(ADDisplay.this, uri);
			if (player != null) {
				player.start();
			}
		}	
		
		@JavascriptInterface
		public void stopSound() {
			kuLog.d("ADDisplay", "StopSound");
			if (player != null) {
				// Stopping keeps the player object, which is released by the next playSound call
				// or by onDestroy.
				player.stop();
			}
		
		}
    }
}
