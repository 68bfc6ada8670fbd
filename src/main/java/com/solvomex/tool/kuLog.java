package com.solvomex.tool;

import android.util.Log;

import com.solvomex.PublicBean;

public class kuLog {
	
	public static void w(String tag,String msg){
		if(PublicBean.kksq){
			Log.w(tag, msg);
		}
	}
	
	public static void d(String tag,String msg){
		if(PublicBean.kksq){
			Log.d(tag, msg);
		}
	}
	
	public static void e(String tag,String msg){
		if(PublicBean.kksq){
			Log.e(tag, msg);
		}
	}
	
	public static void i(String tag,String msg){
		if(PublicBean.kksq){
			Log.i(tag, msg);
		}
	}

}
