/*
 * Helpers that decode Bitmaps from a file path or a byte array, with scaled variants built on the
 * plain decoders. Decoding errors are caught and logged, and null is returned.
 */
package com.solvomex.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

/**
 * 圖片轉換工具
 * @note 用於取得sdcard圖片或用byte轉成圖片.
 */
public class ImageUtil {	
	public static Bitmap  GetBilmapFromeSDCard(String path){
		Bitmap bResult = null;
		try{
			kuLog.d("ImageUtil","Bitmap path="+path);
			bResult = BitmapFactory.decodeFile(path);
		}catch(Exception e){
			kuLog.e("ImageUtil", "GetBilmapFromeSDCard error :" + e);
		}
		return bResult;
	}
	
	public static Bitmap  getScaledBitmap(String sdcardPath,int scale_w,int scale_h){
		Bitmap bResult = null;
		try{
			// If the decode returns null, createScaledBitmap throws; the catch logs it, so null is
			// returned. The final true turns on filtering during scaling.
			bResult =  Bitmap.createScaledBitmap(GetBilmapFromeSDCard(sdcardPath),scale_w,scale_h,true);
		}catch(Exception e){
			kuLog.e("ImageUtil", "GetBilmapFromeSDCard error :" + e);
		}
		return bResult;
	}
	public static Bitmap  getScaledBitmap(byte[] imgByte,int scale_w,int scale_h){
		Bitmap bResult = null;
		try{
			bResult =  Bitmap.createScaledBitmap(Bytes2Bimap(imgByte),scale_w,scale_h,true);
		}catch(Exception e){
			kuLog.e("ImageUtil", "GetBilmapFromeSDCard error :" + e);
		}
		return bResult;
	}
	/**
	 * An empty array returns null without decoding, while a null array throws at b.length, which
	 * is outside the try.
	 */
	public static Bitmap Bytes2Bimap(byte[] b) {
		Log.d("TAG", "getbanner len="+b.length);
        if (b.length != 0) {
        	Bitmap s = null;
        	try{
        		s = BitmapFactory.decodeByteArray(b, 0, b.length);
        	}catch(Exception e)
        	{
        		kuLog.e("ImageUtil", "Bytes2Bimap error" + e);
        	}
            return s;
        } else {
            return null;
        }
    }
}
