package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import slotserver.SlotServer;

/** Runs the example game under Robolectric against the slot server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApp.class)
public class GameExample {

    @Test
    public void slotGame() throws Exception {
        SlotServer server = new SlotServer().start();
        try {
            GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
            for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("activity finished: " + activity.isFinishing());
        } finally {
            server.stop();
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SlotSdk")) {
            System.out.println("SLog: " + item.msg);
        }
    }
}
