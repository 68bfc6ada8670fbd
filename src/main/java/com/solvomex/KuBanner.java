/*
 * Hosts the 320x48 dp banner: a BannerView and a replay button inside a BannerFrame, which is
 * handed to an MmcView as its default view. The constructor hides the banner, stores display
 * metrics in PublicBean, builds the views and starts the MmcView. Enable and Disable from
 * InsideListener then show or hide it. startExpandolAD launches BlockADDisplay and fades the
 * banner out and back in around it. The replay button reruns that sequence with the URLs last
 * stored in PublicBean, and the public setters mostly forward to the BannerView.
 */
package com.solvomex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvomex.tool.BitmapDecoder;
import com.solvomex.tool.DownloadImageTask;
import com.solvomex.tool.kuLog;
import com.velviria.InsideListener;
import com.velviria.MmcView;

/**
 * 
 * Banner Controller
 | <Declare over> |
 | <?xml version="1.0" encoding="utf-8"?> |
 + 
 |<com.solvomex.KuBanner android:id="@+id/kuBanner" android:layout_height="48dp"
 
 *
 | android:layout_alignParentBottom="true" android:layout_width="320dp" |
 
 *
 | android:layout_centerHorizontal="true" android:layout_marginBottom="10px" |
 
 *
 | android:focusable="true" android:focusableInTouchMode="true" />
 
 *
 | </Declare over>|
 * 
 | <Initinal over>| 
 | KuBanner kuBanner= (KuBanner) findViewById(R.id.kuBanner); |
 | kuBanner.setkuADListener(this); |
 * 
 | </Initinal over>|
 * 
 | 
 */
public class KuBanner extends LinearLayout implements InsideListener{
	private BannerView bannerView;// KU 廣告
	private MmcView mmcView;// mmc 廣告
	private BannerFrame bannerFrame;

	/**
	 * Recomputed from density in both setKuADParams and onMeasure as 320x48 dp, e.g. 640x96 px at
	 * density 2.
	 */
	private int bannerWidth;
	private int bannerHight;

	/**
	 * Both fades use ALPHA_ANIMATION_TIME. Their listeners toggle the whole banner's visibility:
	 * the fade-in starts by making it visible, and the fade-out ends by removing it from layout.
	 */
	private AlphaAnimation alphaUp;// fade to visible
	private AlphaAnimation alphaDown;// fade to invisible

	private ImageView btnReplay;
	BitmapDecoder bitmapDecoder;
	private Context context;

	public static final boolean TOP = false;
	public static final boolean BOTTOM = true;

	public KuBanner(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public KuBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	/**
	 * Only the BannerView is released here.
	 */
	public void destory(){
		if(bannerView!=null)
			bannerView.destroy();
	}


	/**
	 * 強制限制廣告寬與高
	 * */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Caps each dimension at the banner size when the parent offers more. At density 2, a 1080
		// px width offer becomes AT_MOST 640; smaller offers pass through unchanged.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		bannerWidth = (int) (320 * metrics.density);
		bannerHight = (int) (48 * metrics.density);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		if (bannerWidth > 0 && widthSize > bannerWidth) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(bannerWidth,
					MeasureSpec.AT_MOST);
		}
		if (bannerHight > 0 && heightSize > bannerHight) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(bannerHight,
					MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void setKuADParams() {
		// Sets the shared metrics that BlockADDisplay reads, so a KuBanner must be constructed
		// before the Expandol activity opens.
		PublicBean.metrics = context.getResources().getDisplayMetrics();
		bannerWidth = (int) (320 * PublicBean.metrics.density);
		bannerHight = (int) (48 * PublicBean.metrics.density);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(bannerWidth,
				bannerHight);
		setLayoutParams(lp);
	}

	private void init() {
		
		// Stays hidden until Enable or the fade-in shows it.
		setVisibility(View.GONE);
		setKuADParams();

		bitmapDecoder = new BitmapDecoder(context);
		mmcView = new MmcView(context);
		bannerFrame = new BannerFrame(context);
		// The BannerView gets this KuBanner both as its constructor argument and as its
		// InsideListener.
		bannerView = new BannerView(context, this);
		//監聽輸出入
		bannerView.setInsideListener(this);
		
		bannerFrame.addChildView(bannerView);

		btnReplay = new ImageView(context);
		btnReplay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replays with whatever URLs the last EXPEADO command stored; both may still be
				// null if none has run.
				startExpandolAD(PublicBean.movieUrl, PublicBean.movieImgUrl);
			}
		});

		bannerFrame.addChildView(btnReplay);
		// Hidden until alphaUP runs after the first Expandol sequence.
		btnReplay.setVisibility(View.GONE);
		kuLog.e("client", "btnReplay GONE= " + btnReplay.getVisibility());
		setAnimation();

		mmcView.setDefaultView(bannerFrame);

		setBackgroundColor(Color.BLACK);
		bannerView.setBackgroundColor(Color.BLACK);

		// The MmcView is started before it is added to this layout.
		mmcView.MMCStart();
		addView(mmcView);

	}

	private void setAnimation() {
		alphaUp = new AlphaAnimation(0, 1);
		alphaUp.setDuration(PublicBean.ALPHA_ANIMATION_TIME);
		alphaUp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				bannerVISIBLE();// 進入動畫 banner visible
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});

		alphaDown = new AlphaAnimation(1, 0);
		alphaDown.setDuration(PublicBean.ALPHA_ANIMATION_TIME);
		alphaDown.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bannerGONE();
			}
		});
	}

	private void bannerGONE() {
		setVisibility(GONE);
	}

	private void bannerVISIBLE() {
		setVisibility(VISIBLE);
	}

	public void alphaUP() {
		// Reloads the replay image from imgSourceUrl on each call, brings the button above the
		// banner content, then fades the whole banner in.
		new DownloadImageTask(btnReplay)
				.execute(PublicBean.imgSourceUrl + "btn_replay.png");
		btnReplay.setVisibility(View.VISIBLE);
		 btnReplay.bringToFront();
		startAnimation(alphaUp);
	}

	public void alphaDOWN() {
		startAnimation(alphaDown);
	}

	/**
	 * Starts the fade-out after delaytime ms, and the fade-in duringTime ms after that. Both steps
	 * use new Handlers, so this must be called on a thread with a Looper.
	 */
	public void alphaDOWNForWhileAndWithDelay(final int duringTime, int delaytime) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				alphaDOWN();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						alphaUP();

					}
				}, duringTime);

			}

		}, delaytime);

	}

	/**
	 * 啟動Expandol展開互動廣告
	 * 
	 * @param videoUrl
	 * @param videoPreviewImage
	 * */
	public void startExpandolAD(String videoUrl, String videoPreviewImage) {
		// Timeline from the call: BlockADDisplay starts at 400 ms and shows its frame 2000 ms
		// later. The banner starts fading at 2000 ms, is gone at 3000 ms, and fades back in with
		// the replay button at 7000 ms.
		alphaDOWNForWhileAndWithDelay(PublicBean.FADE_IN_DELAY_TIME, PublicBean.EXPEADO_START_DELAY_TIME);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(context, BlockADDisplay.class);

					context.startActivity(intent);
				}
			}, 400);// delay time
	}

	/**
	 * 設定輪播廣告APID
	 * */
	public void setAPID(String apid) {
		if (bannerView != null)
			bannerView.setAPID(apid);
	}

	/**
	 * 呼叫AppStart() 使後台資料可更新
	 * */
	public void appStart() {
		if (bannerView != null)
			bannerView.appStart();
	}

	/**
	 * 接收到touch 事件傳給 mmc
	 * */
	public void AppOnTouch(MotionEvent event) {
		if (mmcView != null)
			mmcView.AppOnTouch(event);
	}

	/**
	 * 廣告點選事件callback
	 * */
	public void setkuADListener(kuADListener listener) {
		if (bannerView != null)
			bannerView.setkuADListener(listener);
	}

	/**
	 * 設定廣告主動刷新，或由App自行刷新
	 * */
	public void setAutoRefresh(boolean refresh) {
		if (bannerView != null)
			bannerView.setAutoRefresh(refresh);
	}

	/**
	 * 輔助Replay Button隱藏
	 * */
	public void hideBtnReplay() {
		if (btnReplay != null)
			btnReplay.setVisibility(View.GONE);
	}

	/**
	 * Called through InsideListener; shows the banner at once, without the fade.
	 */
	@Override
	public void Enable() {
		setVisibility(View.VISIBLE);
		kuLog.e("mmc", "Enable");
	}

	@Override
	public void Disable() {
		setVisibility(View.GONE);
		kuLog.e("mmc", "Disable");
	}
	
	/**
	 * 設定廣告呈現於螢幕上或下 default is BOTTOM
	 * @param isAlignBottom true 對底邊界
	 * 			      false 對頂邊界
	 * 	<br>KuBanner.BOTTOM = true;			
	 * 	<br>KuBanner.TOP = false;	
	 * */
	public void setBannerPosition(boolean isAlignBottom) {
		// Stored globally and read when BlockADDisplay builds its window, so it must be set before
		// an Expandol ad opens. It does not move this banner itself.
		PublicBean.isAlignBottom=isAlignBottom ;
	}

}
