package com.solvomex.tool;

import android.content.Context;

/**
 * Keeps the context that the banner and the video panel decode their bitmaps for.
 */
public class BitmapDecoder {
	private Context context;

	public BitmapDecoder(Context context) {
		this.context = context;
	}
}
