package com.solvomex;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvomex.tool.Tool;
import com.solvomex.tool.kuLog;
import com.velviria.InsideListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The banner: registers with the ad server, shows the page it names and runs its cmd:// links.
 */
public class BannerView extends WebView {
	Context context;
	final int SHOW_BANNER = 9537;
	final int NO_BANNER = 9538;
	final int REFRESH = 9539;
	private CMD cmd;
	private InsideListener insideListener;
	private kuADListener listener;
	private boolean autoRefresh = true;

	public BannerView(Context context, KuBanner kuBanner) {
		super(context);
		this.context = context;
		cmd = new CMD(context, kuBanner);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.indexOf("cmd://") >= 0) {
					url = url.substring(url.indexOf("cmd://"));
					try {
						// If decoding fails, the command is passed on undecoded.
						url = URLDecoder.decode(url, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
					return cmd.cmd(url);
				}
				return false;
			}
		});
	}

	public void setAPID(String apid) {
		PublicBean.apid = apid;
	}

	public void setInsideListener(InsideListener insideListener) {
		this.insideListener = insideListener;
	}

	public void setkuADListener(kuADListener listener) {
		this.listener = listener;
	}

	public void setAutoRefresh(boolean refresh) {
		autoRefresh = refresh;
	}

	public void appStart() {
		if (!Tool.haveInternet(context)) {
			kuLog.d("KuBanner", "No Internet!");
			handler.sendMessage(handler.obtainMessage(NO_BANNER, "NO_INTERNET"));
			return;
		}
		// Register makes its network call inside its constructor, so it runs here off the UI
		// thread. Its results reach the views only through handler.
		new Thread() {
			public void run() {
				Register register = new Register(PublicBean.getServerRegisterUrl()
						+ "?apid=" + PublicBean.apid);
				Message m = new Message();
				// An empty R_Url, which is the default when registration fails, is reported as
				// NO_AD.
				m.what = register.R_Url.length() > 0 ? SHOW_BANNER : NO_BANNER;
				m.obj = register.R_Url.length() > 0 ? register.R_Url : "NO_AD";
				handler.sendMessage(m);
				if (autoRefresh && register.R_Retry > 0) {
					// R_Retry is in seconds, so 30 schedules a refresh after 30000 ms. REFRESH
					// calls appStart again, so the cycle repeats for as long as the server sends a
					// positive retry.
					handler.sendEmptyMessageDelayed(REFRESH, register.R_Retry * 1000);
				}
			}
		}.start();
	}

	/**
	 * The handler is bound to the thread that constructs the view, and loadUrl and the listeners
	 * run there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_BANNER:
				loadUrl((String) msg.obj);
				if (insideListener != null)
					insideListener.Enable();
				if (listener != null)
					listener.onRecevie((String) msg.obj);
				break;
			case NO_BANNER:
				if (insideListener != null)
					insideListener.Disable();
				if (listener != null)
					listener.onFailedRecevie((String) msg.obj);
				break;
			case REFRESH:
				appStart();
				break;
			default:
				break;
			}
		}
	};
}
