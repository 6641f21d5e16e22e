/*
 * Drives SlotMgr and its UconlineProxy against a local SlotServer, with the platform SDK unable to
 * load. Every init therefore fails with -100 and logs a failure line under the tag SlotSdk. Before
 * each test, init runs through mgr: it shows a progress dialog, logs the first failure and
 * dismisses the dialog. The tests then check which calls start init again, how pay and login
 * checks use the server, how platform result codes map onto the game's callbacks, and how
 * application start is forwarded. Log counts and main-looper idling are the only way the tests
 * observe progress.
 */
package com.jalrimex.slot.sdks.uconline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.jalrimex.slot.common.constant.SlotConst;
import com.jalrimex.slot.common.entry.UserPayInfo;
import com.jalrimex.slot.common.face.ISlotCallback;
import com.jalrimex.slot.common.mgr.SlotMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import slotserver.SlotServer;

@RunWith(RobolectricTestRunner.class)
public class SlotMgrTest {

    /**
     * Stores each callback as code|data|msg. A null data would print as the word null, so an
     * expected "||" means an empty string.
     */
    static class Calls implements ISlotCallback {
        final List<String> seen = new ArrayList<String>();

        @Override
        public synchronized void onCallback(int code, String data, String msg) {
            seen.add(code + "|" + data + "|" + msg);
        }

        synchronized String last() {
            return seen.isEmpty() ? null : seen.get(seen.size() - 1);
        }
    }

    private final SlotMgr mgr = SlotMgr.getInstance();
    /**
     * Passed to init; receives the logout notices in logoutNoticesReachTheGame.
     */
    private final Calls logout = new Calls();
    private SlotServer server;
    private Activity activity;

    /**
     * Runs up to 500 rounds, about 10 seconds. Each round idles the main looper first, because
     * callbacks posted to it only run while it is idled.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Counts exact message matches under SlotSdk across everything this test has logged.
     */
    private static int slogCount(String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SlotSdk")) {
            if (item.msg.equals(text)) {
                n++;
            }
        }
        return n;
    }

    /** Waits for the n-th failed init, and for UCGameSdk to finish it. */
    private static void awaitInitFailures(final int n) throws Exception {
        await(() -> slogCount("初始化失败") >= n);
        // An init started while the last one is still finishing starts nothing, so this pause lets
        // the next init actually run.
        Thread.sleep(100);
    }

    private static String progressMessage(Dialog dialog) {
        // getMessage returns a CharSequence, so it is turned into a String for the comparison.
        return String.valueOf(shadowOf((ProgressDialog) dialog).getMessage());
    }

    private UconlineProxy proxy() {
        // The cast holds because mgr's SDK in this setup is the UconlineProxy.
        return (UconlineProxy) mgr.getSdk();
    }

    @Before
    public void initThroughSlotMgr() throws Exception {
        server = new SlotServer().start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // logout becomes the game's logout callback for the rest of the test.
        mgr.init(activity, logout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("正在初始化", progressMessage(dialog));
        // The platform SDK can't be loaded: init reports -100.
        awaitInitFailures(1);
        // The dialog closes only after the failure has been handled.
        await(() -> !dialog.isShowing());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void nonNumberCpIdStopsInitBeforeInitSdk() throws Exception {
        // A cpId that is not a number makes initBase stop before initSdk. The new dialog therefore
        // stays up and no second failure is logged.
        proxy().getParam().getCpId().setValue("x");
        proxy().initBase();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives a failure time to appear, if any would, before counting.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals(1, slogCount("初始化失败"));
    }

    @Test
    public void loginBeforeInitStartsInitAgain() throws Exception {
        int dialogs = ShadowDialog.getShownDialogs().size();
        Calls login = new Calls();
        mgr.login(login);
        // Login before a successful init opens one more dialog and starts init again, and never
        // answers the login callback.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        awaitInitFailures(2);
        assertTrue(login.seen.isEmpty());
    }

    @Test
    public void payGetsTheOrderThenFailsBeforeInit() throws Exception {
        final Calls pay = new Calls();
        // The order is fetched from the server first; the pay then fails with empty data because
        // init never succeeded, and it starts another init.
        mgr.pay(new UserPayInfo(600), pay);
        await(() -> pay.last() != null);
        assertEquals(SlotConst.PayRet.PAY_FAIL + "||充值失败", pay.last());
        assertEquals(1, slogCount("未初始化"));
        awaitInitFailures(2);
    }

    @Test
    public void payFailsWithTheServersRefusalOrTheConnectionError() throws Exception {
        final Calls refused = new Calls();
        // The server refuses a price of 0, and its message reaches the game unchanged as msg.
        mgr.pay(new UserPayInfo(0), refused);
        await(() -> refused.last() != null);
        assertEquals(SlotConst.PayRet.PAY_FAIL + "||price must be positive", refused.last());

        // With the server down, msg starts with the connection error text.
        server.stop();
        final Calls down = new Calls();
        mgr.pay(new UserPayInfo(600), down);
        await(() -> down.last() != null);
        assertTrue(down.last(), down.last().startsWith(SlotConst.PayRet.PAY_FAIL + "||Connection refused"));
        // When the order step fails, pay never reaches the log line counted in the test above.
        assertEquals(0, slogCount("未初始化"));
        // A fresh server is started so stopServer in @After has one to stop.
        server = new SlotServer().start();
    }

    @Test
    public void exitFinishesTheActivity() throws Exception {
        // exit returns true at once; the activity finishes later on the main looper.
        assertTrue(mgr.exit());
        await(() -> activity.isFinishing());
    }

    @Test
    public void checkLoginAsksTheSlotServer() throws Exception {
        final Calls ok = new Calls();
        // Each JSON carries the sid; the server turns "abc" into user "user_abc" and refuses an
        // empty sid with its own message.
        mgr.checkLogin("{\"sid\":\"abc\",\"gameid\":\"1\",\"apikey\":\"k\"}", "abc", ok);
        final Calls empty = new Calls();
        mgr.checkLogin("{\"sid\":\"\",\"gameid\":\"1\",\"apikey\":\"k\"}", "", empty);
        await(() -> ok.last() != null && empty.last() != null);
        assertEquals(SlotConst.LoginRet.LOGIN_SUC + "|user_abc|登录成功", ok.last());
        assertEquals(SlotConst.LoginRet.LOGIN_FAIL + "||sid is empty", empty.last());
    }

    @Test
    public void payResultCodesReachTheGame() throws Exception {
        final Calls pay = new Calls();
        mgr.pay(new UserPayInfo(600), pay);
        await(() -> pay.last() != null);
        // The first entry is the pre-init failure. Code 0 adds PAY_SUC and -500 adds PAY_CANCEL,
        // while -1 adds nothing, which leaves three entries.
        proxy().payResultListener.callback(0, null);
        assertEquals(SlotConst.PayRet.PAY_SUC + "||充值成功", pay.last());
        proxy().payResultListener.callback(-500, null);
        assertEquals(SlotConst.PayRet.PAY_CANCEL + "||充值取消", pay.last());
        proxy().payResultListener.callback(-1, null);
        assertEquals(3, pay.seen.size());
    }

    @Test
    public void logoutNoticesReachTheGame() throws Exception {
        Calls login = new Calls();
        mgr.login(login);
        awaitInitFailures(2);

        // Code 0 reports LOGOUT_SUC and then logs in again with the stored callback. That login
        // answers -10 and starts the third init.
        proxy().logoutListener.callback(0, "");
        assertEquals(SlotConst.LogoutRetType.LOGOUT_SUC + "||注销成功", logout.last());
        // A new login with the stored callback: -10 before init starts init again.
        awaitInitFailures(3);

        // Code -2 reports LOGOUT_FAIL without starting init.
        proxy().logoutListener.callback(-2, "");
        assertEquals(SlotConst.LogoutRetType.LOGOUT_FAIL + "||注销失败", logout.last());

        // Codes -10 and -11 reach the game only as new inits, never as logout entries, so logout
        // keeps just two entries.
        proxy().logoutListener.callback(-10, "");
        awaitInitFailures(4);
        proxy().logoutListener.callback(-11, "");
        awaitInitFailures(5);
        assertEquals(2, logout.seen.size());
        assertTrue(login.seen.isEmpty());
    }

    @Test
    public void applicationStartReachesUconlineApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The lifecycle calls reach the uconline application class, whose onCreate logs one line.
        mgr.attachBaseContext(app, app.getBaseContext());
        mgr.onCreate(app);
        assertEquals(1, slogCount("UconlineApp onCreate: UC网游"));
        // UconlineApp does not forward attachBaseContext to its base.
        assertFalse(ShadowLog.getLogsForTag("SlotSdk").toString().contains("attachBaseContext"));
    }
}
