/*
 * Runs ad commands encoded as pipe-separated strings, where field 1 names the action and later
 * fields carry its arguments. cmd splits the string and dispatches on the action to launch an ad
 * activity, a system intent, a vibration, an alert, a background download or the Expandol ad
 * through the KuBanner. It returns true only for actions it carried out itself. Downloads run on
 * their own thread and report progress through a Handler bound to the thread that built the CMD.
 * Every call first clears PublicBean.isExpeadoAd, and only EXPEADO sets it again.
 */
package com.solvomex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.widget.Toast;

import com.solvomex.tool.Tool;
import com.solvomex.tool.kuLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Vector;

public class CMD {
	/**
	 * Needed by every branch of cmd to start intents or get services, and by alert and the toast
	 * handler.
	 */
	Context context;
	/**
	 * Null when the one-argument constructor is used. Only EXPEADO and the fallback branch of cmd
	 * touch it, and any exception there is caught and reported as false.
	 */
	private KuBanner kuBanner;

	public CMD(Context context) {
		this.context = context;
	}

	public CMD(Context context, KuBanner kuBanner) {
		this.context = context;
		this.kuBanner = kuBanner;
	}

	public void alert(String title, String msg) {

		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(title);
		ad.setMessage(msg);
		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
			}
		});
		ad.show();
	}

	// Shows the download thread's toasts on the UI thread
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Fetches path with GET and streams it in 1 KB chunks into download/fileName under external
	 * storage, posting a start toast and then either a completion or a failure toast. The file is
	 * created if absent and otherwise overwritten. Any exception ends in the failure toast.
	 */
	private void download(String path, String fileName) {
		try {
			handler.sendMessage(handler.obtainMessage(0, "檔案下載中..."));
			URL u = new URL(path);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setDoOutput(false);
			c.connect();
			String PATH_op = Environment.getExternalStorageDirectory()
					+ "/download/" + fileName;
			File file = new File(PATH_op);
			File downloadDir = new File(Environment.getExternalStorageDirectory(), "download");
			// Canonical paths resolve ".." segments, so a name such as "../x" is rejected. Only
			// names that stay strictly inside the download directory pass; the directory itself
			// fails because of the trailing separator.
			if (!file.getCanonicalPath().startsWith(
					downloadDir.getCanonicalPath() + File.separator)) {
				throw new IOException("invalid file name: " + fileName);
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream f = new FileOutputStream(file);

			InputStream in = c.getInputStream();

			byte[] buffer = new byte[1024];
			int len1 = 0;
			// read returns -1 at end of stream; the loop also stops on a 0 return.
			while ((len1 = in.read(buffer)) > 0) {
				f.write(buffer, 0, len1);
			}
			f.close();
			in.close();
			c.disconnect();
			handler.sendMessage(handler.obtainMessage(0, "下載完成..\n路徑:/download/" + fileName));
		} catch (Exception e) {
			kuLog.e("cmd", "download=" + e);
			handler.sendMessage(handler.obtainMessage(0, "下載失敗..."));
		}
	}

	/**
	 * For "x|VIBRATOR|500" the fields are x, VIBRATOR and 500, so kucmd is VIBRATOR and path is
	 * 500. Fewer than two fields leaves kucmd empty, which falls to the last branch. If a branch
	 * reads a field that is not there, the exception is caught inside the try and the call returns
	 * false.
	 */
	public boolean cmd(String cmd) {
		boolean isok = false;
		Vector<String> vec = Tool.splitString(cmd, "|");
		String kucmd = vec.size() > 1 ? vec.elementAt(1) : "";

		kuLog.d("cmd", "vec=" + vec);
		kuLog.d("cmd", "kucmd=" + kucmd);
		PublicBean.isExpeadoAd = false;

		String path = "";
		if (vec.size() > 2) {
			path = vec.elementAt(2);
			kuLog.d("cmd", "path=" + path);
		}
		try {
			// SHOW_CAD reads sec from field 2, path from field 3 and the exit-button flag from
			// field 4. parseBoolean gives false for anything except "true", ignoring case.
			if (kucmd.equals("SHOW_CAD")) {
				Intent intent = new Intent(context, ADDisplay.class);
				intent.putExtra("showBtnExit",
						Boolean.parseBoolean(vec.elementAt(4)));
				intent.putExtra("path", vec.elementAt(3));
				intent.putExtra("sec", vec.elementAt(2));
				context.startActivity(intent);
				isok = true;
			} else if (kucmd.equals("SHOW_KUAD")) {
				Intent intent = new Intent(context, ADDisplay.class);
				intent.putExtra("path", path);
				intent.putExtra("sec", "0"); // cmd 的廣告要直接出現
				context.startActivity(intent);
				isok = true;

			} else if (kucmd.equals("LINK")) {

				Uri uri = Uri.parse(path);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);

				context.startActivity(intent);
				isok = true;
			}

			else if (kucmd.equals("VIDEO")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(path);
				intent.setDataAndType(uri, "video/*");
				context.startActivity(intent);
				isok = true;
			} else if (kucmd.equals("AUDIO")) {
				Intent it = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(path);
				it.setDataAndType(uri, "audio/*");
				context.startActivity(it);
				isok = true;
			} else if (kucmd.equals("DOWNLOAD")) {
				// Field 3 is the file name. The download runs off the calling thread, and the
				// method returns true before it finishes.
				final String url = path, fileName = vec.elementAt(3);
				new Thread() {
					public void run() {
						download(url, fileName);
					}
				}.start();
				isok = true;
			} else if (kucmd.equals("VIBRATOR")) {
				int vibratorSec = 300;
				// An empty field 2 keeps the default 300 ms. A non-numeric value throws
				// NumberFormatException, and the call returns false.
				if (vec.elementAt(2).length() == 0) {
					vibratorSec = 300;
				} else {
					vibratorSec = Integer.parseInt(vec.elementAt(2).trim());
				}

				Vibrator vibrator = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(vibratorSec);

				isok = true;
			}
			// asp?cmd=EMAIL|address|subject|content
			else if (kucmd.equals("EMAIL")) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				String[] tos = { path };
				intent.putExtra(Intent.EXTRA_EMAIL, tos);
				// Subject and body are optional and URL-decoded. The chooser lets the user pick
				// the mail app.
				if (vec.size() > 3 && vec.elementAt(3).length() > 0) {
					String subject = URLDecoder.decode(vec.elementAt(3));
					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				}
				if (vec.size() > 4 && vec.elementAt(4).length() > 0) {
					String content = URLDecoder.decode(vec.elementAt(4));
					intent.putExtra(Intent.EXTRA_TEXT, content);
					kuLog.d("web", "EXTRA_TEXT=" + content);
				}

				intent.setType("message/rfc822");
				context.startActivity(Intent.createChooser(intent, "mail程式"));
				isok = true;
			}

			else if (kucmd.equals("TEL")) {

				Uri uri = Uri.parse("tel:" + path); // 跳入撥號鍵盤
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);

				context.startActivity(intent);
				isok = true;
			} else if (kucmd.equals("ALERT")) {
				String title = URLDecoder.decode(vec.elementAt(2));
				String msg = URLDecoder.decode(vec.elementAt(3));
				alert(title, msg);
				isok = true;
			} else if (kucmd.equals("SMS")) {
				String number = vec.elementAt(2);
				Uri uri = Uri.parse("smsto:" + number);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				// sms_body is URL-decoded from field 3 when that field is present.
				if (vec.size() > 3) {
					String content = URLDecoder.decode(vec.elementAt(3));
					intent.putExtra("sms_body", content);
				}
				context.startActivity(intent);
				isok = true;
			} else if (kucmd.equals("EXPEADO")) {
				String img_url = vec.elementAt(2);
				String movie_url = vec.elementAt(3);
				
				PublicBean.movieUrl = movie_url;
				PublicBean.movieImgUrl = img_url;
				PublicBean.isExpeadoAd = true;
				// Returns false even though the ad is started, so callers treat EXPEADO like an
				// unhandled command.
				kuBanner.startExpandolAD(PublicBean.movieUrl, PublicBean.movieImgUrl);
				isok = false;
			}else {
				// Any other action hides the replay button and reports false.
				kuBanner.hideBtnReplay();
				isok = false;
			}

		} catch (Exception e) {
			kuLog.e("web", "cmd e:" + e);
			isok = false;
		}

		return isok;
	}
}
