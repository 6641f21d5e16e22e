/*
 * Exposes the game-facing entry point as a lazily created singleton that forwards each call to an
 * ISdk obtained from SdkLoader. initSdk validates its arguments and then starts a worker thread.
 * That thread asks the loader for the ISdk and calls its init with a wrapping listener. The
 * wrapper marks the facade initialized on action code 0, or drops the ISdk on any other code, then
 * forwards the result and clears the in-progress flag. Every other method forwards only while an
 * ISdk is held and init has succeeded. Most methods that take a listener report -10 to it when not
 * ready, while the rest silently do nothing.
 */
package cn.uc.gamesdk;

import android.app.Activity;

import cn.uc.gamesdk.callback.IGameUserLogin;
import cn.uc.gamesdk.exception.UCCallbackListenerNullException;
import cn.uc.gamesdk.exception.UCMissActivityException;
import cn.uc.gamesdk.loader.SdkLoader;
import cn.uc.gamesdk.log.SdkLogger;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.PaymentInfo;
import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.open.UCLogLevel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 初始化SDK，调用登录，调用支付功能的类，需要先调用静态方法defaultSdk();
 * 
 */
public class UCGameSdk {

    /**
     * Log tag for the startup message written in initSdk.
     */
    private static final String TAG = UCGameSdk.class.getSimpleName();

    private static final String EMPTY = "";

    /**
     * Declared volatile so that the double-checked locking in defaultSdk never publishes a partly
     * constructed object to another thread.
     */
    private static volatile UCGameSdk instance = null;

    /**
     * Assigned on the init worker thread; null until loading returns, and set back to null after
     * any failed init.
     */
    private ISdk sdk = null;

    /**
     * True only after the wrapped init listener has received action code 0.
     */
    private volatile boolean initialized = false;

    /**
     * Set while a load is running, so that overlapping initSdk calls are ignored.
     */
    private volatile boolean initializing = false;

    private UCGameSdk() {
        // Calling getInstance forces SdkLoader's holder class to initialize, so the DexSdkLoader
        // exists before initSdk is first called.
        SdkLoader.getInstance();
    }

    private boolean isReady() {
        return isReadyOrNotify(null);
    }

    /**
     * Ready means both an ISdk is held and init has succeeded. When not ready and a listener is
     * given, the listener is called with (-10, null) and false is returned. For example, pay
     * before init never reaches the ISdk; its listener just receives -10.
     */
    private boolean isReadyOrNotify(UCCallbackListener<?> listener) {
        boolean result = (sdk != null && initialized);
        if (!result && listener != null) {
            listener.callback(-10, null);
        }
        return result;
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet, and the second
     * check stops two racing threads from both constructing one.
     */
    public static final UCGameSdk defaultSdk() {
        if (instance == null) {
            synchronized (UCGameSdk.class) {
                if (instance == null) {
                    instance = new UCGameSdk();
                }
            }
        }
        return instance;
    }

    /**
     * 创建SDK浮标
     * 
     * @param activity
     */
    public void createFloatButton(Activity activity) {
        if (isReady()) {
            sdk.createFloatButton(activity);
        }
    }

    /**
     * 销毁SDK浮标
     * 
     * @param activity
     */
    public void destoryFloatButton(Activity activity) {
        if (isReady()) {
            sdk.destoryFloatButton(activity);
        }
    }

    /**
     * SDK各个UI的入口
     * 
     * @param uiName
     * @param listener
     * @throws UCCallbackListenerNullException
     */
    public void enterUI(String uiName, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        if (isReadyOrNotify(listener)) {
            sdk.enterUI(uiName, listener);
        }
    }

    /**
     * 进入个人中心
     * 
     * @param listener
     * @throws UCCallbackListenerNullException
     */
    public void enterUserCenter(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        if (isReadyOrNotify(listener)) {
            sdk.enterUserCenter(listener);
        }
    }

    /**
     * 退出SDK
     * 
     * @param activity
     * @param listener
     * @throws UCCallbackListenerNullException
     * @throws UCMissActivityException
     */
    public void exitSDK(Activity activity, UCCallbackListener<String> listener) throws UCCallbackListenerNullException,
            UCMissActivityException {
        if (isReadyOrNotify(listener)) {
            sdk.exitSDK(activity, listener);
        }
    }

    /**
     * 获取登录之后的session id；未初始化时返回空字符串
     * 
     * @return
     */
    public String getSid() {
        return isReady() ? sdk.getSid() : EMPTY;
    }

    /**
     * 关闭SDK浮标
     * 
     * @param activity
     */
    public void hideFloatButton(Activity activity) {
        if (isReady()) {
            sdk.hideFloatButton(activity);
        }
    }

    /**
     * 初始化SDK。
     * 
     * @param activity
     * @param logLevel
     * @param debug
     * @param paramInfo
     * @param listener
     * @throws UCCallbackListenerNullException
     * @throws UCMissActivityException
     */
    public void initSdk(final Activity activity, final UCLogLevel logLevel, final boolean debug,
            final GameParamInfo paramInfo, final UCCallbackListener<String> listener)
            throws UCCallbackListenerNullException, UCMissActivityException {
        // instanceof is false for null, so a null listener throws here before any work starts.
        if (!(listener instanceof UCCallbackListener<?>)) {
            throw new UCCallbackListenerNullException(EMPTY);
        }

        // Likewise, a null activity is rejected.
        if (!(activity instanceof Activity)) {
            throw new UCMissActivityException(EMPTY);
        }

        // A call made while a load is still running is dropped without calling its listener. Once
        // a load has finished, initializing is false again, so a later call re-runs the whole
        // init.
        if (!initializing) {
            initializing = true;
            // Cleared so that facade methods refuse to forward during re-initialization.
            initialized = false;

            SdkLogger.init(activity, EMPTY);
            SdkLogger.getInstance().i(TAG, EMPTY, EMPTY);

            // Loading and init run off the caller's thread, so the listener is not called on that
            // thread.
            new Thread(new Runnable() {
                public void run() {
                    UCCallbackListener<String> proxy = new UCCallbackListener<String>() {
                        @Override
                        public void callback(int actionCode, String data) {
                            // Only code 0 counts as success; any other value is treated as a
                            // failure.
                            if (actionCode == 0) {
                                initialized = true;
                            }
                            else {
                                // Dropping the ISdk keeps isReady false until a later initSdk
                                // succeeds.
                                sdk = null;
                            }
                            // The game's listener is called before initializing is cleared. A call
                            // to initSdk from inside that listener is therefore still ignored.
                            listener.callback(actionCode, data);
                            initializing = false;
                        }
                    };

                    SdkLoader loader = SdkLoader.getInstance();
                    // The loader caches a successful result, so re-initializing reuses the same
                    // ISdk object.
                    sdk = loader.createSdk(activity.getApplication());
                    if (sdk != null) {
                        sdk.init(activity, logLevel, debug, paramInfo, EMPTY, proxy);
                    }
                    else {
                        // No ISdk could be built, so -100 is reported through the proxy, which
                        // resets the flags the same way as any other failure.
                        proxy.callback(-100, EMPTY);
                    }
                }
            }).start();
        }
    }

    /**
     * 调用渠道登录
     * 
     * @param listener
     * @throws UCCallbackListenerNullException
     */
    public void login(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        if (isReadyOrNotify(listener)) {
            sdk.login(listener);
        }
    }

    /**
     * 调用游戏自己的登录
     * 
     * @param listener
     * @param userLogin
     * @param channelParams
     * @throws UCCallbackListenerNullException
     */
    public void login(UCCallbackListener<String> listener, IGameUserLogin userLogin, String channelParams)
            throws UCCallbackListenerNullException {
        if (isReadyOrNotify(listener)) {
            sdk.login(listener, userLogin, channelParams);
        }
    }

    /**
     * 登出
     */
    public void logout() {
        // With a null listener this behaves exactly like isReady: nothing is reported when not
        // ready.
        if (isReadyOrNotify(null)) {
            sdk.logout();
        }
    }

    /**
     * 通知游戏相关的区服信息
     * 
     * @param zoneId
     * @param zoneName
     * @param roleName
     */
    public void notifyZone(String zoneId, String zoneName, String roleName) {
        if (isReady()) {
            sdk.notifyZone(zoneId, zoneName, roleName);
        }
    }

    /**
     * 发送支付请求
     * 
     * @param paymentInfo
     * @param listener
     * @throws UCCallbackListenerNullException
     */
    public void pay(PaymentInfo paymentInfo, UCCallbackListener<OrderInfo> listener)
            throws UCCallbackListenerNullException {
        if (isReadyOrNotify(listener)) {
            sdk.pay(paymentInfo, listener);
        }
    }

    /**
     * 设置登出通知的监听
     * 
     * @param listener
     * @throws UCCallbackListenerNullException
     */
    public void setLogoutNotifyListener(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        // Unlike the other methods that take a listener, this one drops the call silently when not
        // ready; the listener is never told.
        if (isReady()) {
            sdk.setLogoutNotifyListener(listener);
        }
    }

    /**
     * 创建显示SDK浮标
     * 
     * @param activity
     * @param x
     *            水平比例
     * @param y
     *            垂直比例
     */
    public void showFloatButton(Activity activity, double x, double y) {
        if (isReady()) {
            sdk.showFloatButton(activity, x, y);
        }
    }

    /**
     * 提交游戏数据。
     * 
     * @param dataType
     * @param jsonData
     *            游戏数据
     */
    public void submitExtendData(String dataType, JSONObject jsonData) {
        if (isReady()) {
            sdk.submitExtendData(dataType, jsonData);
        }
    }

    /**
     * 提交游戏数据。<br/>
     * 
     * @param dataList
     *            游戏数据列表
     */
    public void submitExtendData(JSONArray dataList) {
        if (isReady()) {
            sdk.submitExtendData(dataList);
        }
    }
}
