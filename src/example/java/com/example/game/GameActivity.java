/*
 * Drives the slot SDK from an Activity's onCreate: init with a logout callback, then login, then a
 * pay whose callback calls exit, so exit runs only after a pay result has arrived. Each result is
 * printed through printer, labelled with the step it belongs to.
 */
package com.example.game;

import android.app.Activity;
import android.os.Bundle;

import com.jalrimex.slot.common.entry.UserPayInfo;
import com.jalrimex.slot.common.face.ISlotCallback;
import com.jalrimex.slot.common.mgr.SlotMgr;

/** The game's Activity: init, login, a pay of price 600, then exit, printing each callback. */
public class GameActivity extends Activity {

    /**
     * Builds a callback that prints the code, data and message under a label; the pay callback
     * reuses it and then adds the exit step.
     */
    static ISlotCallback printer(final String what) {
        return new ISlotCallback() {
            @Override
            public void onCallback(int code, String data, String msg) {
                System.out.println(what + " callback: code=" + code + ", data=" + data + ", msg=" + msg);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            SlotMgr.getInstance().init(this, printer("logout"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        SlotMgr.getInstance().login(printer("login"));
        SlotMgr.getInstance().pay(new UserPayInfo(600), new ISlotCallback() {
            @Override
            public void onCallback(int code, String data, String msg) {
                printer("pay").onCallback(code, data, msg);
                System.out.println("exit handled by the SDK: " + SlotMgr.getInstance().exit());
            }
        });
    }
}
