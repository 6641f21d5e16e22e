package com.jalrimex.slot.common.face;

import com.jalrimex.slot.common.entry.ServerPayInfo;

import java.util.Map;

public interface ISlotPay {

	void pay(ServerPayInfo info, ISlotCallback payCallback);

	/**
	 * Extra parameters that the SDK adds to the slot order request, or null.
	 */
	Map<String, String> prePayOtherParam();
}
