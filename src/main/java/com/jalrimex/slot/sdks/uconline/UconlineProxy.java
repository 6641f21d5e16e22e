/*
 * Adapts the UC game SDK to the slot framework's login, payment and exit interfaces. initBase must
 * run first: it creates the main-thread handler and, on a successful init, registers
 * logoutListener. login and pay store the caller's callback in a field and start the UC flow; the
 * UC listeners later report through that stored callback. Most UC calls are posted to the UI
 * thread of the activity held by SlotMgr.
 */
package com.jalrimex.slot.sdks.uconline;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.exception.UCCallbackListenerNullException;
import cn.uc.gamesdk.exception.UCMissActivityException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.PaymentInfo;
import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.open.UCLogLevel;
import cn.uc.gamesdk.open.UCOrientation;

import com.jalrimex.slot.common.base.SlotSdkBase;
import com.jalrimex.slot.common.constant.SlotConst;
import com.jalrimex.slot.common.entry.ServerPayInfo;
import com.jalrimex.slot.common.face.ISlotCallback;
import com.jalrimex.slot.common.face.ISlotLogin;
import com.jalrimex.slot.common.face.ISlotPay;
import com.jalrimex.slot.common.mgr.SlotMgr;
import com.jalrimex.slot.common.utils.SLog;

import java.util.Map;

import org.json.JSONObject;

public class UconlineProxy extends SlotSdkBase<UconlineParam> implements
		ISlotPay, ISlotLogin {
	/**
	 * Assigned only in initBase on the main looper. login's success path posts to it, so it is
	 * null until initBase has run.
	 */
	private Handler handler;
	/**
	 * Set by login and reused by logoutListener and the retry paths, so a re-login after a logout
	 * reports to the callback from the last login call.
	 */
	private ISlotCallback loginCallback;
	/**
	 * Set by each pay call and read by payResultListener when the UC SDK reports the result.
	 */
	private ISlotCallback payCallback;

	/**
	 * Registered only after a successful init. Code -10 reruns init and -11 restarts login. Code 0
	 * removes the float button, reports logout success and starts a fresh login. Code -2 logs out
	 * of the UC SDK and reports logout failure. Other codes only log.
	 */
	UCCallbackListener<String> logoutListener = new UCCallbackListener<String>() {
		@Override
		public void callback(int code, String msg) {
			Log.e("UCGameSdk", "游戏接收到用户退出通知。" + msg + code);
			if (code == -10) {
				initBase();
			}
			if (code == -11) {
				login(loginCallback);
			}
			if (code == 0) {
				ucSdkDestoryFloatButton();
				getLogoutCallback().onCallback(
						SlotConst.LogoutRetType.LOGOUT_SUC, "", "注销成功");
				login(loginCallback);
				Log.e("UCGameSdk", "注销成功");
			}
			if (code == -2) {
				ucSdkLogout();
				getLogoutCallback().onCallback(
						SlotConst.LogoutRetType.LOGOUT_FAIL, "", "注销失败");
			}
		}
	};

	/**
	 * Maps the UC pay result onto the stored payCallback. Code -10 reports failure and reruns
	 * init, 0 reports success and -500 reports cancel; any other code leaves the callback
	 * uncalled.
	 */
	final UCCallbackListener<OrderInfo> payResultListener = new UCCallbackListener<OrderInfo>() {
		@Override
		public void callback(int code, OrderInfo orderInfo) {
			if (code == -10) {
				SLog.i("未初始化");
				payCallback.onCallback(SlotConst.PayRet.PAY_FAIL, "", "充值失败");
				initBase();
			}
			if (code == 0) {
				// Order details are only printed to standard output, and success is reported even
				// when orderInfo is null.
				if (orderInfo != null) {
					String orderId = orderInfo.getOrderId();
					float orderAmount = orderInfo.getOrderAmount();
					int payWay = orderInfo.getPayWay();
					String payWayName = orderInfo.getPayWayName();
					System.out.print(orderId + "," + orderAmount + "," + payWay
							+ "," + payWayName);
				}
				payCallback.onCallback(SlotConst.PayRet.PAY_SUC, "", "充值成功");
			}
			if (code == -500) {
				payCallback.onCallback(SlotConst.PayRet.PAY_CANCEL, "", "充值取消");
			}
		}
	};

	/**
	 * Float-button calls are posted to the UI thread of the SlotMgr activity, so these helpers can
	 * be called from any thread.
	 */
	private void ucSdkCreateFloatButton() {
		SlotMgr.getInstance().getCtx().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UCGameSdk.defaultSdk().createFloatButton(
						SlotMgr.getInstance().getCtx());
			}
		});
	}

	private void ucSdkDestoryFloatButton() {
		SlotMgr.getInstance().getCtx().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UCGameSdk.defaultSdk().destoryFloatButton(
						SlotMgr.getInstance().getCtx());
			}
		});
	}

	/**
	 * Code -702 removes the float button, finishes the activity, shows the home screen and kills
	 * the process. Code -10 only finishes the activity, and other codes leave the game running.
	 * Listener and activity exceptions are printed and swallowed.
	 */
	private void ucSdkExit() {
		try {
			UCCallbackListener<String> ucExitCallBack = new UCCallbackListener<String>() {

				@Override
				public void callback(int statuscode, String data) {
					switch (statuscode) {
					case -702:
						UCGameSdk
								.defaultSdk()
								.destoryFloatButton(
										SlotMgr.getInstance().getCtx());
						SlotMgr.getInstance().getCtx().finish();
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						SlotMgr.getInstance().getCtx().startActivity(startMain);
						android.os.Process.killProcess(android.os.Process.myPid());
						break;
					case -10:
						SlotMgr.getInstance().getCtx().finish();
						break;
					default:
						break;
					}
				}
			};
			UCGameSdk.defaultSdk().exitSDK(SlotMgr.getInstance().getCtx(),
					ucExitCallBack);
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		} catch (UCMissActivityException e) {
			e.printStackTrace();
		}
	}

	private void ucSdkLogout() {
		UCGameSdk.defaultSdk().logout();
	}

	private void ucSdkShowFloatButton() {
		SlotMgr.getInstance().getCtx().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UCGameSdk.defaultSdk().showFloatButton(
						SlotMgr.getInstance().getCtx(), 100.0, 50.0);
			}
		});
	}

	/**
	 * Submits role data under the loginGameRole key. Both time fields hold the current time in
	 * whole seconds, so 12,345 ms becomes 12. Any exception is printed and ignored, so the login
	 * flow goes on.
	 */
	private void ucSdkSubmitExtendData() {
		try {
			JSONObject gameRoleData = new JSONObject();
			gameRoleData.put("roleId", "123");
			gameRoleData.put("roleName", "捕鱼");
			gameRoleData.put("roleLevel", "1");
			gameRoleData.put("zoneId", 111);
			gameRoleData.put("zoneName", "商务测试服");
			gameRoleData.put("roleCTime",
					System.currentTimeMillis() / 1000);
			gameRoleData.put("roleLevelMTime",
					System.currentTimeMillis() / 1000);
			UCGameSdk.defaultSdk().submitExtendData("loginGameRole",
					gameRoleData);
			Log.e("UCGameSDK", "提交游戏扩展数据功能调用成功");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean checkCanPay() {
		return true;
	}

	@Override
	public Class<UconlineParam> getParamClass() {
		return UconlineParam.class;
	}

	@Override
	public void initBase() {
		// Runs on the UI thread because it shows a modal ProgressDialog. The init callback
		// dismisses that dialog whatever code arrives.
		SlotMgr.getInstance().getCtx().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					handler = new Handler(Looper.getMainLooper());
					final ProgressDialog dialog = ProgressDialog.show(
							SlotMgr.getInstance().getCtx(), "", "正在初始化",
							true);
					dialog.setCancelable(false);
					GameParamInfo gpi = new GameParamInfo();
					// parseInt throws NumberFormatException on an empty or non-numeric setting;
					// the generic catch below prints it, and initSdk is then never called.
					gpi.setCpId(Integer.parseInt(getParam().getCpId()
							.getValue()));
					gpi.setGameId(Integer.parseInt(getParam().getGameId()
							.getValue()));
					gpi.setServerId(Integer.parseInt(getParam().getServerId()
							.getValue()));
					gpi.setEnablePayHistory(true);
					gpi.setEnableUserChange(false);
					gpi.setOrientation(UCOrientation.LANDSCAPE);
					UCGameSdk.defaultSdk().initSdk(
							SlotMgr.getInstance().getCtx(), UCLogLevel.DEBUG,
							false, gpi, new UCCallbackListener<String>() {
								@Override
								public void callback(int code, String msg) {
									dialog.dismiss();
									Log.e("UCGameSdk",
											"UCGameSdk初始化接口返回数据 msg:"
													+ msg + ",code:" + code
													+ ",debug:" + false + "\n");
									// Only code 0 registers the logout listener; -100 just logs,
									// and other codes are ignored.
									switch (code) {
									case 0:
										try {
											UCGameSdk
													.defaultSdk()
													.setLogoutNotifyListener(
															logoutListener);
										} catch (UCCallbackListenerNullException e) {
											e.printStackTrace();
										}
										handler.post(new Runnable() {
											@Override
											public void run() {
												SLog.i("初始化成功");
											}
										});
										break;

									case -100:
										SLog.i("初始化失败");
										break;
									}
								}
							});
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	@Override
	public void login(ISlotCallback loginCallback) {
		this.loginCallback = loginCallback;
		SlotMgr.getInstance().getCtx().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					UCCallbackListener<String> loginListener = new UCCallbackListener<String>() {

						@Override
						public void callback(int code, String msg) {
							Log.e("UCGameSdk", "UCGameSdk登录接口返回数据:code="
									+ code + ",msg=" + msg);
							// On success the session id, gameId and apiKey are packed into a
							// fastjson object. Its string form and the sid go to
							// SlotMgr.checkLogin together with the stored callback, which this
							// listener never calls directly. The float button and role data
							// follow.
							if (code == 0) {
								String sid = UCGameSdk.defaultSdk().getSid();

								String gameId = getParam().getGameId()
										.getValue();
								String apiKey = getParam().getApiKey()
										.getValue();

								com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();

								json.put("sid", sid);
								json.put("gameid", gameId);
								json.put("apikey", apiKey);

								SlotMgr.getInstance().checkLogin(
										json.toString(), sid, UconlineProxy.this.loginCallback);

								handler.post(new Runnable() {
									@Override
									public void run() {
									}
								});
								ucSdkCreateFloatButton();
								ucSdkShowFloatButton();
								ucSdkSubmitExtendData();
							}
							// Code -10 reruns init without retrying login, while -11 starts login
							// again with the stored callback.
							if (code == -10) {
								initBase();
							}
							if (code == -11) {
								login(UconlineProxy.this.loginCallback);
							}
						}
					};

					UCGameSdk.defaultSdk().login(loginListener);
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void logout() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ucSdkDestoryFloatButton();
	}

	@Override
	public boolean onExit() {
		// Returns true at once; the exit result arrives later in ucSdkExit's listener.
		SlotMgr.getInstance().getCtx().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ucSdkExit();
			}
		});
		return true;
	}

	@Override
	public void pay(ServerPayInfo info, ISlotCallback payCallback) {
		this.payCallback = payCallback;


		PaymentInfo paymentInfo = new PaymentInfo();
		paymentInfo.setCustomInfo("");
		paymentInfo.setRoleId("102");
		paymentInfo.setRoleName("游戏角色名");
		paymentInfo.setGrade("12");
		// The price is divided by 100 as a float, so 650 becomes 6.5. The slot order number is set
		// as the CP transaction number, which ties the UC payment to that order.
		paymentInfo.setAmount(info.getUserPayReq().getPrice() / 100f);
		paymentInfo.setTransactionNumCP(info.getSlotOrderNum());

		try {
			UCGameSdk.defaultSdk().pay(paymentInfo, payResultListener);
		} catch (UCCallbackListenerNullException e) {
		}
	}

	@Override
	public Map<String, String> prePayOtherParam() {
		// AsyncTaskProxy passes this value to SlotPayHelper.getSlotOrder, so this channel supplies
		// null there instead of extra pre-pay parameters.
		return null;
	}

	@Override
	public boolean supportLogout() {
		return false;
	}

}
