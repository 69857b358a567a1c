/*
 * Mutable holder for one settings row: a label, a value, and an external flag that starts as
 * false.
 */
package com.WellaVik.mVaccine.webs.activity;

class SettingItem {
	
	final SettingInfoActivity activity;
	
	private String label;
	private String value;
	
	/**
	 * When this is true, SettingToggleListener opens value in WebviewActivity and does not expand
	 * the row.
	 */
	boolean external;
	
	SettingItem(SettingInfoActivity activity) {
		this.activity = activity;
		this.external = false;
	}
	
	public String getValue() {
		return value;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLabel() {
		return label;
	}
}
