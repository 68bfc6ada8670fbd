package com.velviria;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.solvomex.CMD;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ChannlView extends WebView {
	Context context;
	int bannerWidth, bannerHight;
	final int SHOW_BANNER = 9527;
	final int CLOSE_BANNER = 9528;
	final int NEXT = 9529;
	private int bannerType;
	public static int NowBanner = 0;
	private CMD cmd;

	public ChannlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public ChannlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ChannlView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public int getBannerType() {
		return bannerType;
	}

	private void init() {
		cmd = new CMD(context);
		setBackgroundColor(Color.BLACK);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		final float scale = dm.density;
		bannerWidth = (int) (320 * scale);
		bannerHight = (int) (48 * scale);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				bannerWidth, bannerHight);
		lp.gravity = Gravity.CENTER;
		setLayoutParams(lp);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setPluginsEnabled(true);
		getSettings().setSupportZoom(false);
		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				StringBuffer sb = new StringBuffer(url);
				if (sb.indexOf("cmd://") >= 0) {
					url = sb.substring(sb.indexOf("cmd://"), sb.length());
					try {
						url = URLDecoder.decode(url, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
					if (cmd.cmd(url)) {
						return true;
					}
				}
				return false;
			}
		});

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_BANNER:
				ChannlView.this.setVisibility(View.VISIBLE);
				break;
			case CLOSE_BANNER:
				ChannlView.this.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

}
