/*
 * Application-level hook for the UC online SDK: it keeps the base onCreate behaviour, does nothing
 * in attachBaseContext and names UconlineParam as its parameter type.
 */
package com.jalrimex.slot.sdks.uconline;

import android.app.Application;
import android.content.Context;

import com.jalrimex.slot.common.base.ApplicationBase;

public class UconlineApp extends ApplicationBase<UconlineParam> {

	@Override
	public void onCreate(Application application) {
		super.onCreate(application);

	}


	@Override
	public void attachBaseContext(Application application, Context base) {
	}

	@Override
	public Class<UconlineParam> getParamClass() {
		return UconlineParam.class;
	}
}
