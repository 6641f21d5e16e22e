/*
 * In every group, success is 0 and failure is 1; only pay adds a third code, 2 for cancel.
 * SlotMgr.pay sends PAY_FAIL with the server's message when no order is made.
 */
package com.jalrimex.slot.common.constant;

/**
 * Result codes handed to the game's ISlotCallback.
 */
public class SlotConst {

	public static final class LoginRet {
		public static final int LOGIN_SUC = 0;
		public static final int LOGIN_FAIL = 1;
	}

	public static final class LogoutRetType {
		public static final int LOGOUT_SUC = 0;
		public static final int LOGOUT_FAIL = 1;
	}

	public static final class PayRet {
		public static final int PAY_SUC = 0;
		public static final int PAY_FAIL = 1;
		public static final int PAY_CANCEL = 2;
	}
}
