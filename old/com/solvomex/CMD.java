package com.solvomex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.solvomex.tool.Tool;
import com.solvomex.tool.kuLog;

import java.net.URLDecoder;
import java.util.Vector;

public class CMD {
	
	/**
	 * Used both to start activities and to build the alert dialog, so it must be an activity
	 * context for the dialog to show.
	 */
	Context context;
	
	public CMD(Context context) {
		this.context = context;
	}
	
	

	public void alert(String str1, String strB)
	{
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(str1);
		ad.setMessage(strB);
		ad.setPositiveButton("OK", new AlertDialog.OnClickListener() {

			public void onClick(DialogInterface dialog, int i) {

				dialog.dismiss();
			}
		});
		ad.show();
	}
	
	public boolean cmd(String cmd) {
		boolean isok = false;

		Vector<String> vec = Tool.splitString(cmd, "|");
		// A string with no "|" gives an empty name, which matches no branch and returns false.
		String kucmd = vec.size() > 1 ? vec.elementAt(1) : "";

		kuLog.d("cmd", "vec="  +vec);
		kuLog.d("cmd", "kucmd="  +kucmd);
		
		String path = "";
		if (vec.size() > 2) {
			path = vec.elementAt(2);
		}

		try {
			if (kucmd.equals("SHOW_CAD")) {// 播放廣告

				Intent intent = new Intent(context, ADDisplay.class);
				intent.putExtra("path", vec.elementAt(3));
				intent.putExtra("sec", vec.elementAt(2));

				context.startActivity(intent);

				isok = true;
			} else if (kucmd.equals("SHOW_KUAD")) {
				Intent intent = new Intent(context, ADDisplay.class);
				intent.putExtra("path", path);
				// "0" disables the auto-close timer in ADDisplay.
				intent.putExtra("sec", "0");
				context.startActivity(intent);

				isok = true;
			} else if (kucmd.equals("LINK")) {
				Uri uri = Uri.parse(path);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);

				isok = true;
			} else if (kucmd.equals("VIDEO")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(path);
				intent.setDataAndType(uri, "video/*");
				context.startActivity(intent);
				isok = true;

			} else if (kucmd.equals("EMAIL")) {

				Intent intent = new Intent(Intent.ACTION_SEND);
				// The address comes from the third field; the optional subject and body come from
				// the fourth and fifth and are URL-decoded, so "%20" or "+" becomes a space.
				String[] tos = { path };
				intent.putExtra(Intent.EXTRA_EMAIL, tos);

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
				context.startActivity(Intent.createChooser(intent,
						"mail程式"));
				isok = true;
			} else if (kucmd.equals("TEL")) {
				// Uses ACTION_DIAL, which opens the dialer with the number filled in and does not
				// place the call.
				Uri uri = Uri.parse("tel:" + path);
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				context.startActivity(intent);

				isok = true;
			} else if (kucmd.equals("ALERT")) {
				// Both fields are required: an ALERT with no message field throws and returns
				// false.
				String title = URLDecoder.decode(vec.elementAt(2));
				String msg = URLDecoder.decode(vec.elementAt(3));

				alert(title, msg );

				isok = true;
			} 
			else if (kucmd.equals("SMS")) {
				String number = vec.elementAt(2);

				Uri uri = Uri.parse("smsto:" + number);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

				// The body is optional; without a fourth field the SMS screen opens with only the
				// number.
				if (vec.size() > 3) {
					String content = URLDecoder.decode(vec.elementAt(3));
					intent.putExtra("sms_body", content);
				}

				context.startActivity(intent);
				isok = true;
			} 
			else {
				isok = false;
			}
		} catch (Exception e) {
			kuLog.e("web", "cmd e:" + e);
			isok = false;
		}

		return isok;
	}
	
}
