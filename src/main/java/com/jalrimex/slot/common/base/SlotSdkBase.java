package com.jalrimex.slot.common.base;

import com.jalrimex.slot.common.face.ISlotCallback;
import com.jalrimex.slot.common.param.SdkParam;

/**
 * An SDK's proxy, created by the slot manager from the class name that its param registers.
 */
public abstract class SlotSdkBase<T extends SdkParam> {

	private T param;
	private ISlotCallback logoutCallback;

	public T getParam() {
		return param;
	}

	public void setParam(SdkParam param) {
		this.param = getParamClass().cast(param);
	}

	public ISlotCallback getLogoutCallback() {
		return logoutCallback;
	}

	public void setLogoutCallback(ISlotCallback logoutCallback) {
		this.logoutCallback = logoutCallback;
	}

	public void onDestroy() {
	}

	public abstract Class<T> getParamClass();

	public abstract void initBase();

	public abstract boolean checkCanPay();

	/**
	 * @return true when the SDK handles the exit itself
	 */
	public abstract boolean onExit();

	public abstract boolean supportLogout();
}
