package com.jalrimex.slot.common.utils;

import android.util.Log;

/**
 * The slot SDK's log, under one tag.
 */
public class SLog {

	private static final String TAG = "SlotSdk";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
