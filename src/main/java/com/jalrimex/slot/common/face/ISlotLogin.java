/*
 * SlotMgr.login casts the SDK proxy to this interface, so a proxy class used for login must
 * implement it.
 */
package com.jalrimex.slot.common.face;

public interface ISlotLogin {

	void login(ISlotCallback loginCallback);

	void logout();
}
