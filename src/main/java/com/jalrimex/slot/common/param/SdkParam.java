package com.jalrimex.slot.common.param;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * An SDK's settings: its id, name and version, the classes that the slot manager starts for it,
 * and its SdkParamItem fields.
 */
public class SdkParam {

	private int sdkId;
	private String sdkName;
	private String sdkVersion;
	private String paramVersion;
	private List<Integer> supportTypes = new ArrayList<Integer>();
	private String sdkAppliClass;
	private String sdkProxyClass;

	public SdkParam(int sdkId, String sdkName, String sdkVersion, String paramVersion) {
		this.sdkId = sdkId;
		this.sdkName = sdkName;
		this.sdkVersion = sdkVersion;
		this.paramVersion = paramVersion;
	}

	public void addSupportType(int type) {
		supportTypes.add(type);
	}

	public int getSdkId() {
		return sdkId;
	}

	public String getSdkName() {
		return sdkName;
	}

	public String getSdkAppliClass() {
		return sdkAppliClass;
	}

	public void setSdkAppliClass(String sdkAppliClass) {
		this.sdkAppliClass = sdkAppliClass;
	}

	public String getSdkProxyClass() {
		return sdkProxyClass;
	}

	public void setSdkProxyClass(String sdkProxyClass) {
		this.sdkProxyClass = sdkProxyClass;
	}

	/**
	 * The SdkParamItem fields that the SDK's param class declares, in declaration order.
	 */
	public List<SdkParamItem> getItems() {
		List<SdkParamItem> items = new ArrayList<SdkParamItem>();
		for (Field field : getClass().getDeclaredFields()) {
			if (field.getType() == SdkParamItem.class) {
				field.setAccessible(true);
				try {
					items.add((SdkParamItem) field.get(this));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return items;
	}
}
