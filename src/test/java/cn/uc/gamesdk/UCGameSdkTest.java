/*
 * Checks the game SDK entry point under Robolectric, where the platform SDK cannot load. A
 * Recorder listener collects each callback's code and value. With hold set, it blocks the callback
 * thread, which keeps an init in progress while the test starts more. The tests cover four
 * behaviours: init failing with -100, a second init being dropped while one is still running, null
 * arguments throwing at once, and every call made before init answering -10 with null data.
 */
package cn.uc.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import cn.uc.gamesdk.exception.UCCallbackListenerNullException;
import cn.uc.gamesdk.exception.UCMissActivityException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.open.UCLogLevel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UCGameSdkTest {

    /** Records each callback; the first one may hold the loader thread until released. */
    static class Recorder<T> implements UCCallbackListener<T> {
        final List<Integer> codes = new ArrayList<Integer>();
        final List<T> data = new ArrayList<T>();
        /**
         * Opens on the first callback, so a test can wait on it instead of polling codes.
         */
        final CountDownLatch called = new CountDownLatch(1);
        /**
         * Lets a held callback return. If nobody opens it, the await below times out after 10
         * seconds and the callback returns anyway.
         */
        final CountDownLatch release = new CountDownLatch(1);
        /**
         * Must be set before the Recorder is handed to initSdk, because the callback reads it as
         * soon as it arrives.
         */
        boolean hold;

        /**
         * The method is synchronized, so both lists grow together. The hold wait runs inside that
         * lock, so a second callback on the same Recorder blocks until release opens.
         */
        @Override
        public synchronized void callback(int code, T value) {
            codes.add(code);
            data.add(value);
            called.countDown();
            if (hold) {
                try {
                    // The boolean result is ignored, so a timeout simply lets the callback return.
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Joins the UTF-8 text of every file in dir, in listFiles order. A missing folder gives an
     * empty string, because listFiles then returns null.
     */
    private static String readAll(File dir) throws Exception {
        StringBuilder sb = new StringBuilder();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                sb.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    @Test
    public void initWithoutPlatformSdkReportsMinus100AndLogsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UCGameSdk sdk = UCGameSdk.defaultSdk();
        Recorder<String> first = new Recorder<String>();
        // Holding the first callback keeps the first init unfinished while the second initSdk is
        // made.
        first.hold = true;
        sdk.initSdk(activity, UCLogLevel.DEBUG, false, new GameParamInfo(), first);
        assertTrue(first.called.await(10, TimeUnit.SECONDS));

        // Still initializing: a second init starts nothing.
        Recorder<String> second = new Recorder<String>();
        sdk.initSdk(activity, UCLogLevel.DEBUG, false, new GameParamInfo(), second);
        // Release only after the second call, so that call certainly arrived while the first init
        // was still held. The first code was recorded before the hold.
        first.release.countDown();
        assertEquals(-100, (int) first.codes.get(0));

        // Once the first has finished, init runs again.
        Recorder<String> third = new Recorder<String>();
        // Retries for up to 100 rounds of 100 ms. The first init may still be finishing after its
        // callback returns, and initSdk calls made during that time start nothing.
        for (int i = 0; i < 100 && third.codes.isEmpty(); i++) {
            sdk.initSdk(activity, UCLogLevel.DEBUG, false, new GameParamInfo(), third);
            third.called.await(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(-100, (int) third.codes.get(0));
        // The init made during the hold never calls back, even after later inits have run.
        assertTrue(second.codes.isEmpty());

        // The error log is read from the app's files folder and the debug log from external
        // storage, the layout LogRecorderTest expects when no card is mounted.
        String errors = readAll(new File(activity.getFilesDir(), "errlog"));
        assertTrue(errors, errors.contains("list文件读取失败"));
        String info = readAll(new File(android.os.Environment.getExternalStorageDirectory(),
                "ucgamesdk/0/logs/debuglog"));
        assertTrue(info, info.contains("UCGameSdk"));
    }

    @Test
    public void initRejectsMissingListenerOrActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each bad call must throw before any callback; fail() catches a call that returns
        // instead.
        try {
            UCGameSdk.defaultSdk().initSdk(activity, UCLogLevel.DEBUG, false, new GameParamInfo(), null);
            fail();
        } catch (UCCallbackListenerNullException expected) {
        }
        try {
            UCGameSdk.defaultSdk().initSdk(null, UCLogLevel.DEBUG, false, new GameParamInfo(),
                    new Recorder<String>());
            fail();
        } catch (UCMissActivityException expected) {
        }
    }

    @Test
    public void callsBeforeInitAnswerMinus10() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UCGameSdk sdk = UCGameSdk.defaultSdk();
        Recorder<String> listener = new Recorder<String>();
        Recorder<OrderInfo> payListener = new Recorder<OrderInfo>();
        // Six uses of listener yield exactly five -10 codes, as asserted below, so one of these
        // calls adds no code.
        sdk.login(listener);
        sdk.login(listener, null, "");
        sdk.enterUI("ui", listener);
        sdk.enterUserCenter(listener);
        sdk.exitSDK(activity, listener);
        // A null order still answers -10 through payListener instead of throwing.
        sdk.pay(null, payListener);
        sdk.setLogoutNotifyListener(listener);
        sdk.logout();
        sdk.createFloatButton(activity);

        assertEquals("[-10, -10, -10, -10, -10]", listener.codes.toString());
        for (String value : listener.data) {
            assertNull(value);
        }
        assertEquals("[-10]", payListener.codes.toString());
        assertNull(payListener.data.get(0));
        // Before login the sid is an empty string, not null.
        assertEquals("", sdk.getSid());
    }
}
