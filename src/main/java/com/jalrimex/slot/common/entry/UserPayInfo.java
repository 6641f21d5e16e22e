package com.jalrimex.slot.common.entry;

import java.io.Serializable;

/**
 * What the game asks to pay. The price is in cents.
 */
public class UserPayInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int price;

	public UserPayInfo(int price) {
		this.price = price;
	}

	public int getPrice() {
		return price;
	}
}
