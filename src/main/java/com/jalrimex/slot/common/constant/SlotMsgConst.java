package com.jalrimex.slot.common.constant;

/**
 * Message codes posted to the slot manager's main-thread handler.
 */
public interface SlotMsgConst {

	/** The slot order request has finished; obj is {success, errorMsg, payInst, info, iSdkId}. */
	int MSG_SLOT_ORDER = 4;
}
