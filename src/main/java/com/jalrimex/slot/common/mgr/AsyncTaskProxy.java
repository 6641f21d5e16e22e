/*
 * Requests a server order for a payment off the main thread and hands the outcome back through a
 * Handler. The order call runs inside AsyncTask.execute, and its exceptions are caught, so a
 * result message is sent whether the call succeeds or throws.
 */
package com.jalrimex.slot.common.mgr;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalrimex.slot.common.base.SlotSdkBase;
import com.jalrimex.slot.common.constant.SlotMsgConst;
import com.jalrimex.slot.common.entry.ServerPayInfo;
import com.jalrimex.slot.common.entry.UserPayInfo;
import com.jalrimex.slot.common.face.ISlotPay;

public class AsyncTaskProxy implements SlotMsgConst {

	public static void asyncTask(final UserPayInfo payInfo, final int iSdkId,
			final ISlotPay payInst, final SlotSdkBase<?> baseInst,
			final Handler mHandler) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				ServerPayInfo info = null;
				boolean success = false;
				String errorMsg = "";

				// On failure info stays null and errorMsg is the exception message, which can
				// itself be null.
				try {
					info = SlotPayHelper.getSlotOrder(payInfo, iSdkId,
							payInst.prePayOtherParam(), baseInst.getParam());
					success = true;
				} catch (Exception e) {
					e.printStackTrace();
					errorMsg = e.getMessage();
					success = false;
				}

				Message message = new Message();
				message.what = MSG_SLOT_ORDER;
				// The receiver reads this array by position: success, errorMsg, payInst, info,
				// iSdkId. Keep the order in step with the handler for MSG_SLOT_ORDER.
				message.obj = new Object[] { success, errorMsg, payInst, info,
						iSdkId };
				mHandler.sendMessage(message);
			}
		});
	}
}
