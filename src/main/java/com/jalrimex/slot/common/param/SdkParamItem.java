package com.jalrimex.slot.common.param;

/**
 * One named setting of an SDK, with its value, its description and how the slot backend treats it.
 */
public class SdkParamItem {

	private String name;
	private String value;
	private String desc;
	private boolean optional;
	private boolean fixed;

	public SdkParamItem(String name, String value, String desc, boolean optional) {
		this(name, value, desc, optional, false);
	}

	public SdkParamItem(String name, String value, String desc, boolean optional, boolean fixed) {
		this.name = name;
		this.value = value;
		this.desc = desc;
		this.optional = optional;
		this.fixed = fixed;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
