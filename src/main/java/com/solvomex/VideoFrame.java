/*
 * Builds a 4:3 video ad panel that plays PublicBean.movieUrl muted, with a downloaded placeholder
 * image, close and sound buttons, and a thin decorative strip. Sizes come from the screen metrics
 * in init, then layout creates and adds the child views and starts loading the video. When the
 * player is prepared, the video view is shown and the placeholder is hidden half a second later.
 * Slide-in and slide-out animations are built only by setIsBannerAlignBottom. Closing, by button
 * or when playback completes, stops the video and slides the panel away; the end of the slide-out
 * then calls finish on the BlockADDisplay, if one was given.
 */
package com.solvomex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.solvomex.tool.BitmapDecoder;
import com.solvomex.tool.DownloadImageTask;
import com.solvomex.tool.kuLog;

public class VideoFrame extends RelativeLayout {
	Context context;	
	BlockADDisplay blockADDisplay;
	VideoView videoView;
	ImageView videoImg;
	ImageView topFrame;
	ImageView btnClose;
	ImageView btnSound;
	MediaController mediaController;
	TranslateAnimation openVideoFrame;
	TranslateAnimation closeVideoFrame;
	
	private MediaPlayer mediaPlayer;
	/**
	 * Starts true to match the zero volume applied in onPrepared, so the first tap on the sound
	 * button unmutes.
	 */
	private boolean isMute = true;
	
	private int screenWidth;
	private int screenHeight;
	private int expandolWidth  = 0;
	private int expandolHeight = 0;	
	private boolean controllerCreated = false; //decide whether controller is present (shutdown while it's on) 
	private boolean isVideoMode = true;
	
	BitmapDecoder bitmapDecoder;
	/**
	 * Volume levels passed to MediaPlayer.setVolume: 0 is silent and 1 is full volume.
	 */
	private int mute = 0; 
	private int not_mute = 1;
	Bitmap current = null;
	
	
	/**
	 * Call new VideoFrame directly from a xml
	 * @param context
	 * @param attrs
	 */
	public VideoFrame(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		init(context);
		
	}
	public VideoFrame(final Context context, BlockADDisplay blockADDisplay) {
		super(context);
		this.context = context;
		this.blockADDisplay = blockADDisplay;

		init(context);
		
	}
	private void init(final Context context){
		// With no movie URL the panel shows only the placeholder image: the sound button is not
		// added and the placeholder is never hidden.
		if (PublicBean.movieUrl.length() == 0) {
			isVideoMode = false;
		}
		
		
		screenWidth = PublicBean.metrics.widthPixels;
		screenHeight = PublicBean.metrics.heightPixels;
		int viewHeight = 0;
		int viewWidth = 0;
		// Height of the decorative strip, 10 dp converted to pixels.
		int frameHeight = (int) (10 * PublicBean.metrics.density);	

		
		// Portrait example: 1080x1920 at density 3 gives a 1080x810 view and an expandolHeight of
		// 810 + 30 = 840.
		if (screenHeight >= screenWidth) {

			viewWidth = screenWidth;
			viewHeight = (int) (viewWidth *0.75) ;

			expandolWidth = viewWidth;
			expandolHeight = viewHeight + frameHeight;			
		} else {
			// Landscape example: 1920x1080 at density 3 gives width (int)(1920 * 0.667) = 1280,
			// height 960, and expandolHeight 990.
			viewWidth = (int) (screenWidth * 0.667);
			viewHeight = (int) (viewWidth * 0.75);

			expandolWidth = viewWidth;
			expandolHeight = viewHeight + frameHeight;
		}
		
		bitmapDecoder = new BitmapDecoder(context);
		
		layout();
	}
	private void layout(){
		int playerWidth = expandolWidth;
		// The player keeps a 4:3 ratio of the panel width, which leaves the strip height spare
		// inside expandolHeight.
		int playerHeight = (int) (expandolWidth * 0.75);
		int frameHeight = (int)(10 *PublicBean.metrics.density);
		int btnWidth = (int) (25 * PublicBean.metrics.density);
		int btnHeight = (int) (25 *PublicBean.metrics.density);
		
		this.setLayoutParams(new RelativeLayout.LayoutParams(expandolWidth, expandolHeight));
		this.setBackgroundColor(Color.BLACK);
		
		///////////////////////////video view layout start
		mediaController = new MediaController(context);	//媒體播放控制器

		videoView = new VideoView(context);
		// Hidden until the player is prepared, so the placeholder image shows first.
		videoView.setVisibility(View.INVISIBLE);
		videoView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		mediaController.setAnchorView(videoView);  
		
		videoView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// The first ACTION_DOWN attaches and shows the controller; later presses are
				// consumed without showing it again, and other actions return false.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if(!controllerCreated){ //if controller isn't created, create it
					videoView.setMediaController(mediaController);
					mediaController.show();
					controllerCreated = true;
					}
					
						return true;
					}else{
						return false;
					}
					
			}

		});
		videoView.requestFocus();

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning false leaves the error to VideoView's default handling.
				return false;
			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				
				mediaPlayer = mp;
				// Playback always starts muted, whatever isMute holds.
				mediaPlayer.setVolume(mute, mute);
				
				mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						return false;
					}

				});

				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}

				});
				
				// The sound button becomes clickable only once a player exists.
				btnSound.setClickable(true);
				videoView.setVisibility(View.VISIBLE);
				
			     // Hides the placeholder half a second after preparation, which gives
			     // the video surface time to show a frame.
			     new Handler().postDelayed(new Runnable() {  
			         public void run() {  
			        	 if(isVideoMode) videoImg.setVisibility(View.GONE);  	        	 
			         }  
			     }, 500);  
				
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// Reaching the end of the video closes the panel just as the close button does.
				closeVideoFrame();

			}
		});

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(playerWidth, playerHeight);
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The 10 dp top margin matches the strip height, so the player sits clear of the strip.
		rl.setMargins(0, (int) (10 * PublicBean.metrics.density), 0, 0);
		videoView.setLayoutParams(rl);

		///////////////////////////video view layout end

		videoImg = new ImageView(context);
		videoImg.setBackgroundColor(Color.BLACK);
		
		// The placeholder image loads asynchronously, so the view starts out black.
		new DownloadImageTask(videoImg).execute(PublicBean.movieImgUrl);
		
		videoImg.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams videoImgParams = new RelativeLayout.LayoutParams(
				playerWidth, playerHeight);
		videoImgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoImgParams.setMargins(0, (int) (10 * PublicBean.metrics.density), 0, 0);
		videoImg.setLayoutParams(videoImgParams);

		this.addView(videoView);
		// Added after videoView, so the placeholder draws above the video until it is hidden.
		this.addView(videoImg);

		///////////////////////////close button layout start
		btnClose = new ImageView(context);
		
		new DownloadImageTask(btnClose).execute(PublicBean.imgSourceUrl+"btn_close.png");
		
		RelativeLayout.LayoutParams btnCloseParams = new LayoutParams(
				btnWidth, btnHeight);
		btnCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);	
		btnCloseParams.addRule(RelativeLayout.ALIGN_TOP, videoView.getId());
		btnCloseParams.setMargins(0,(int)(10 * PublicBean.metrics.density), 0, 0);
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				closeVideoFrame();		
			}
		});
		btnClose.setLayoutParams(btnCloseParams);
		btnClose.bringToFront();
		this.addView(btnClose);
		///////////////////////////close button layout end
		
		btnSound = new ImageView(context);
		//first mute is true
		new DownloadImageTask(btnSound).execute(PublicBean.imgSourceUrl+"btn_mute.png");   //first is mute
		
		RelativeLayout.LayoutParams btnSoundParams = new LayoutParams(
				btnWidth, btnHeight);
		btnSoundParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btnSoundParams.addRule(RelativeLayout.ALIGN_TOP, videoView.getId());
		btnSoundParams.setMargins(0,(int)(10 * PublicBean.metrics.density), 0, 0);
		
		btnSound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The flag flips even when no player exists yet; the icon and volume change only
				// once the player is prepared.
				isMute = !isMute;	
				
				if(mediaPlayer != null){
					
					if(isMute){
						new DownloadImageTask(btnSound).execute(PublicBean.imgSourceUrl+"btn_mute.png");
						mediaPlayer.setVolume(mute, mute);
					}else{
						new DownloadImageTask(btnSound).execute(PublicBean.imgSourceUrl+"btn_sound.png");
						mediaPlayer.setVolume(not_mute, not_mute);
					}
				}  
				
				
			}
		});
		
		btnSound.setLayoutParams(btnSoundParams);
		btnSound.bringToFront();
		// In image-only mode the sound button is built but never added to the panel.
		if(isVideoMode){this.addView(btnSound);}
		
		
		topFrame = new ImageView(context);
		
		new DownloadImageTask(topFrame).execute(PublicBean.imgSourceUrl+"topframe.jpg");
		
		
		topFrame.setScaleType(ImageView.ScaleType.FIT_XY);
		
		RelativeLayout.LayoutParams topFrameParams = new RelativeLayout.LayoutParams(
		playerWidth, frameHeight);
		// The strip goes on the opposite edge to the banner alignment.
		if(PublicBean.isAlignBottom){
			topFrameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}else{
			topFrameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		
		topFrame.setLayoutParams(topFrameParams);	
		
		this.addView(topFrame);
		
		// Playback is requested at once; the prepared listener above reveals the view when the
		// video is ready.
		videoView.setVideoURI(Uri.parse(PublicBean.movieUrl));
		videoView.start();
		 	kuLog.e("sony", "videoView.start()");
	
	}
	
	/**
	 * Builds both slide animations; openViewFrame and closeVideoFrame start them, so this has to
	 * run first, through setIsBannerAlignBottom.
	 */
	private void initAnimation(boolean isBannerAlignBottom){

		int from_x;
		int from_y;

		int to_x;
		int to_y;
		
		to_x = 0;
		to_y = 0;
		
		from_x = 0;
		// Offset of one full panel height, so the panel starts or ends fully off its own edge.
		from_y = expandolHeight ;
		
		if(isBannerAlignBottom){
			// Bottom-aligned: opening slides up from expandolHeight below to 0, and closing slides
			// back down by the same amount.
			openVideoFrame = new TranslateAnimation(from_x,to_x,from_y,to_y);
			closeVideoFrame = new TranslateAnimation(from_x,to_x,to_y,from_y);
		}else{
			// Top-aligned: the offset is negated, so the panel slides in from above and back out
			// upward.
			from_y = expandolHeight * -1;
			closeVideoFrame = new TranslateAnimation(to_x,from_x,to_y,from_y);
			openVideoFrame = new TranslateAnimation(from_x,to_x,from_y,to_y);
		}
		
		openVideoFrame.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				videoView.setVisibility(View.VISIBLE);
				
				
			}

		});
		
		openVideoFrame.setFillEnabled(true);
		// Fill-after keeps the panel at the animation's final position once it ends.
		openVideoFrame.setFillAfter(true);
		openVideoFrame.setDuration(PublicBean.TRANSLATE_ANIMATION_TIME);
		
		closeVideoFrame.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// The host display is finished only after the slide-out ends, so the panel is seen
				// leaving.
				if (blockADDisplay != null) {
					blockADDisplay.finish();
				}
			}

		});
		
		closeVideoFrame.setFillAfter(true);
		closeVideoFrame.setFillEnabled(true);
		closeVideoFrame.setDuration(PublicBean.TRANSLATE_ANIMATION_TIME);
		
		
	}
	public void closeVideoFrame(){

		if(videoView != null){
			
			videoView.stopPlayback();

		}
		// Hidden before the slide so only the panel background and buttons move.
		videoView.setVisibility(View.INVISIBLE);
		this.startAnimation(closeVideoFrame);
		
	}
	
	public void openViewFrame(){
		this.startAnimation(openVideoFrame);
	}
	public void setIsBannerAlignBottom(Boolean isBannerAlignBottom){
		initAnimation(isBannerAlignBottom);	
	}

	
}
