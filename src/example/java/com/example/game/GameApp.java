/*
 * Forwards the Application's two start steps to SlotMgr. attachBaseContext reads the settings
 * asset and creates the SDK's application class, and onCreate then calls that class, so the two
 * must run in this order.
 */
package com.example.game;

import android.app.Application;
import android.content.Context;

import com.jalrimex.slot.common.mgr.SlotMgr;

/** The game's Application: hands its start to the slot SDK. */
public class GameApp extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            SlotMgr.getInstance().attachBaseContext(this, base);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SlotMgr.getInstance().onCreate(this);
    }
}
