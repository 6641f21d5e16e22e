/*
 * Describes the settings this SDK channel needs, each as an SdkParamItem with a key, a default
 * value and a description. The constructor registers with the base class the channel's id, name
 * and version, two support types, and the class names of UconlineApp and UconlineProxy.
 * UconlineProxy reads these items at run time.
 */
package com.jalrimex.slot.sdks.uconline;

import com.jalrimex.slot.common.param.SdkParam;
import com.jalrimex.slot.common.param.SdkParamItem;

public class UconlineParam extends SdkParam {
	/**
	 * UconlineProxy passes cpId, gameId and serverId through Integer.parseInt during init, so they
	 * must hold whole numbers. gameId and apiKey are also sent for the login check.
	 */
	private SdkParamItem gameId = new SdkParamItem("gameId", "", "UC网游gameId，后台获取", false);
	private SdkParamItem cpId = new SdkParamItem("cpId", "", "UC网游cpid，后台获取", false);
	private SdkParamItem serverId = new SdkParamItem("serverId", "", "UC网游serverId，后台获取", true);
	private SdkParamItem apiKey = new SdkParamItem("apiKey", "", "UC后台获取", true);
	private SdkParamItem callback = new SdkParamItem("回调地址", "/order/ucOnlineCallback", "", true, true);

	public UconlineParam() {
		super(69, "UC网游", "V5.2.3.5", "3");
		addSupportType(2);
		addSupportType(1);
		setSdkAppliClass(UconlineApp.class.getName());
		setSdkProxyClass(UconlineProxy.class.getName());

	}

	public SdkParamItem getApiKey() {
		return apiKey;
	}

	public SdkParamItem getCallback() {
		return callback;
	}

	public SdkParamItem getCpId() {
		return cpId;
	}

	public SdkParamItem getGameId() {
		return gameId;
	}

	public SdkParamItem getServerId() {
		return serverId;
	}

	public void setApiKey(SdkParamItem apiKey) {
		this.apiKey = apiKey;
	}

	public void setCallback(SdkParamItem callback) {
		this.callback = callback;
	}

	public void setCpId(SdkParamItem cpId) {
		this.cpId = cpId;
	}

	public void setGameId(SdkParamItem gameId) {
		this.gameId = gameId;
	}

	public void setServerId(SdkParamItem serverId) {
		this.serverId = serverId;
	}

}
