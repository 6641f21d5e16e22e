package com.jalrimex.slot.common.base;

import android.app.Application;
import android.content.Context;

import com.jalrimex.slot.common.param.SdkParam;
import com.jalrimex.slot.common.utils.SLog;

/**
 * An SDK's part of the game's Application start, created by the slot manager from the class name
 * that its param registers.
 */
public abstract class ApplicationBase<T extends SdkParam> {

	public void attachBaseContext(Application application, Context base) {
		SLog.i(getClass().getSimpleName() + " attachBaseContext");
	}

	public void onCreate(Application application) {
		T param;
		try {
			param = getParamClass().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		SLog.i(getClass().getSimpleName() + " onCreate: " + param.getSdkName());
	}

	public abstract Class<T> getParamClass();
}
