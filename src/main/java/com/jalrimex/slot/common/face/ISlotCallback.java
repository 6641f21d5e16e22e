package com.jalrimex.slot.common.face;

/**
 * The game's callback: a result code from SlotConst, the result's data and a message.
 */
public interface ISlotCallback {

	void onCallback(int code, String data, String msg);
}
