package com.jalrimex.slot.common.mgr;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.jalrimex.slot.common.base.ApplicationBase;
import com.jalrimex.slot.common.base.SlotSdkBase;
import com.jalrimex.slot.common.constant.SlotConst;
import com.jalrimex.slot.common.constant.SlotMsgConst;
import com.jalrimex.slot.common.entry.ServerPayInfo;
import com.jalrimex.slot.common.entry.UserPayInfo;
import com.jalrimex.slot.common.face.ISlotCallback;
import com.jalrimex.slot.common.face.ISlotLogin;
import com.jalrimex.slot.common.face.ISlotPay;
import com.jalrimex.slot.common.param.SdkParam;
import com.jalrimex.slot.common.param.SdkParamItem;
import com.jalrimex.slot.common.utils.SLog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The class that a game calls. It reads the SDK settings that the game ships in its assets
 * (SETTINGS_FILE: the param class, each item's value by item name, and the slot server's
 * address), and starts the SDK's application and proxy classes that the param registers.
 */
public class SlotMgr implements SlotMsgConst {

	public static final String SETTINGS_FILE = "slot_settings.properties";

	private static final SlotMgr INSTANCE = new SlotMgr();

	private Activity ctx;
	private String serverUrl;
	private ApplicationBase<?> sdkApp;
	private SlotSdkBase<?> sdk;

	private SlotMgr() {
	}

	public static SlotMgr getInstance() {
		return INSTANCE;
	}

	public Activity getCtx() {
		return ctx;
	}

	public SlotSdkBase<?> getSdk() {
		return sdk;
	}

	String getServerUrl() {
		return serverUrl;
	}

	private SdkParam loadParam(Context context) throws Exception {
		Properties settings = new Properties();
		InputStream in = context.getAssets().open(SETTINGS_FILE);
		try {
			settings.load(new InputStreamReader(in, "UTF-8"));
		} finally {
			in.close();
		}
		serverUrl = settings.getProperty("server");
		SdkParam param = (SdkParam) Class.forName(settings.getProperty("param")).newInstance();
		for (SdkParamItem item : param.getItems()) {
			item.setValue(settings.getProperty(item.getName(), item.getValue()));
		}
		return param;
	}

	/** From the game's Application.attachBaseContext. */
	public void attachBaseContext(Application application, Context base) throws Exception {
		SdkParam param = loadParam(base);
		sdkApp = (ApplicationBase<?>) Class.forName(param.getSdkAppliClass()).newInstance();
		sdkApp.attachBaseContext(application, base);
	}

	/** From the game's Application.onCreate. */
	public void onCreate(Application application) {
		sdkApp.onCreate(application);
	}

	/** From the game's Activity: creates the SDK's proxy and starts its init. */
	public void init(Activity activity, ISlotCallback logoutCallback) throws Exception {
		ctx = activity;
		SdkParam param = loadParam(activity);
		sdk = (SlotSdkBase<?>) Class.forName(param.getSdkProxyClass()).newInstance();
		sdk.setParam(param);
		sdk.setLogoutCallback(logoutCallback);
		sdk.initBase();
	}

	public void login(ISlotCallback loginCallback) {
		((ISlotLogin) sdk).login(loginCallback);
	}

	public void pay(UserPayInfo payInfo, final ISlotCallback payCallback) {
		if (!sdk.checkCanPay()) {
			return;
		}
		AsyncTaskProxy.asyncTask(payInfo, sdk.getParam().getSdkId(), (ISlotPay) sdk, sdk,
				new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what != MSG_SLOT_ORDER) {
							return;
						}
						Object[] result = (Object[]) msg.obj;
						if ((Boolean) result[0]) {
							((ISlotPay) result[2]).pay((ServerPayInfo) result[3], payCallback);
						} else {
							payCallback.onCallback(SlotConst.PayRet.PAY_FAIL, "", (String) result[1]);
						}
					}
				});
	}

	/** @return true when the SDK handles the exit */
	public boolean exit() {
		return sdk.onExit();
	}

	public void onDestroy() {
		sdk.onDestroy();
	}

	/**
	 * Sends the SDK's login json to the slot server's login check and calls back on the main thread
	 * with the user id, or with the server's or the connection's message.
	 */
	public void checkLogin(final String json, final String sid, final ISlotCallback callback) {
		SLog.i("checkLogin sid:" + sid);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code;
				String data = "";
				String msg;
				try {
					JSONObject answer = SlotPayHelper.post(SlotPayHelper.LOGIN_PATH, json);
					code = SlotConst.LoginRet.LOGIN_SUC;
					data = answer.getString("userId");
					msg = "登录成功";
				} catch (Exception e) {
					code = SlotConst.LoginRet.LOGIN_FAIL;
					msg = e.getMessage();
				}
				final int retCode = code;
				final String retData = data;
				final String retMsg = msg;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onCallback(retCode, retData, retMsg);
					}
				});
			}
		}).start();
	}
}
