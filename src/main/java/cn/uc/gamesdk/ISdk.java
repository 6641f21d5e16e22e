/*
 * Declares what a loaded platform SDK offers its caller: init with a GameParamInfo, log level and
 * debug flag; login, optionally with the game's own IGameUserLogin and channel parameters; pay;
 * the user center and named UI screens; a floating button; zone and extended-data reports; and
 * exit. Results come back through UCCallbackListener, mostly with String data, while pay's
 * listener gets an OrderInfo.
 */
package cn.uc.gamesdk;

import android.app.Activity;

import cn.uc.gamesdk.callback.IGameUserLogin;
import cn.uc.gamesdk.exception.UCCallbackListenerNullException;
import cn.uc.gamesdk.exception.UCMissActivityException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.PaymentInfo;
import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.open.UCLogLevel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 平台SDK的接口，UCGameSdk通过它调用加载的平台SDK。
 */
public interface ISdk {

    void createFloatButton(Activity activity);

    void destoryFloatButton(Activity activity);

    void enterUI(String uiName, UCCallbackListener<String> listener) throws UCCallbackListenerNullException;

    void enterUserCenter(UCCallbackListener<String> listener) throws UCCallbackListenerNullException;

    /**
     * Unlike the other listener methods, exit also declares UCMissActivityException beside
     * UCCallbackListenerNullException.
     */
    void exitSDK(Activity activity, UCCallbackListener<String> listener) throws UCCallbackListenerNullException,
            UCMissActivityException;

    String getSid();

    void hideFloatButton(Activity activity);

    void init(Activity activity, UCLogLevel level, boolean debug, GameParamInfo paramInfo, String name,
            UCCallbackListener<String> listener);

    void login(UCCallbackListener<String> listener) throws UCCallbackListenerNullException;

    void login(UCCallbackListener<String> listener, IGameUserLogin userLogin, String channelParams)
            throws UCCallbackListenerNullException;

    void logout();

    void notifyZone(String zoneId, String zoneName, String zoneType);

    void pay(PaymentInfo paymentInfo, UCCallbackListener<OrderInfo> data) throws UCCallbackListenerNullException;

    void setLogoutNotifyListener(UCCallbackListener<String> callback) throws UCCallbackListenerNullException;

    void showFloatButton(Activity activity, double x, double y);

    /**
     * Extended data comes in two forms: one typed JSONObject here, or a JSONArray in the next
     * overload.
     */
    void submitExtendData(String dateType, JSONObject jsonData);

    void submitExtendData(JSONArray data);
}
