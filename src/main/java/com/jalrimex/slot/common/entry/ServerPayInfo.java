package com.jalrimex.slot.common.entry;

import java.io.Serializable;

/**
 * The slot server's order: its order number and the pay request it was made for.
 */
public class ServerPayInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String slotOrderNum;
	private UserPayInfo userPayReq;

	public ServerPayInfo(String slotOrderNum, UserPayInfo userPayReq) {
		this.slotOrderNum = slotOrderNum;
		this.userPayReq = userPayReq;
	}

	public String getSlotOrderNum() {
		return slotOrderNum;
	}

	public UserPayInfo getUserPayReq() {
		return userPayReq;
	}
}
