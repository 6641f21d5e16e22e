/*
 * Holds an implementation of ISdk in which every method does nothing and getSid returns null.
 * DexSdkLoader creates one and passes it as the target object to the loaded delegate's
 * constructor. The loader also reads this class's declared interfaces, which is only ISdk, to
 * choose what the dynamic proxy implements.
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

public class EmptySdk implements ISdk {

    public void createFloatButton(Activity activity) {
    }

    public void destoryFloatButton(Activity activity) {
    }

    public void enterUI(String uiName, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
    }

    public void enterUserCenter(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
    }

    public void exitSDK(Activity activity, UCCallbackListener<String> listener) throws UCCallbackListenerNullException,
            UCMissActivityException {
    }

    public String getSid() {
        // Returns null. This differs from UCGameSdk.getSid, which falls back to its EMPTY constant
        // when the SDK is not ready.
        return null;
    }

    public void hideFloatButton(Activity activity) {
    }

    /**
     * Never invokes the listener, so a caller that depended on this object alone to finish init
     * would never get a callback.
     */
    public void init(Activity activity, UCLogLevel level, boolean debug, GameParamInfo paramInfo, String name,
            UCCallbackListener<String> listener) {
    }

    public void login(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
    }

    public void login(UCCallbackListener<String> listener, IGameUserLogin userLogin, String channelParams)
            throws UCCallbackListenerNullException {
    }

    public void logout() {
    }

    public void notifyZone(String zoneId, String zoneName, String zoneType) {
    }

    public void pay(PaymentInfo paymentInfo, UCCallbackListener<OrderInfo> data)
            throws UCCallbackListenerNullException {
    }

    public void setLogoutNotifyListener(UCCallbackListener<String> callback) throws UCCallbackListenerNullException {
    }

    public void showFloatButton(Activity activity, double x, double y) {
    }

    public void submitExtendData(String dateType, JSONObject jsonData) {
    }

    @Override
    public void submitExtendData(JSONArray data) {
    }
}
