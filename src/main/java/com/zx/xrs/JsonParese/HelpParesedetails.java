/*
 * Value holder for one help page entry. Parese.getHelpExList puts the JSON title into subitem_name
 * and ptp_infopage_head_id into subitem_id, using empty strings for missing keys.
 */
package com.zx.xrs.JsonParese;

/**
 * JSON 解析
 * 
 */
public class HelpParesedetails {

	private String subitem_name;
	private String subitem_id;

	public HelpParesedetails(String subitem_name, String subitem_id) {
		this.subitem_name = subitem_name;
		this.subitem_id = subitem_id;
	}

	public String getSubitem_id() {
		return subitem_id;
	}

	public void setSubitem_id(String subitem_id) {
		this.subitem_id = subitem_id;
	}

	public String getSubitem_name() {
		return subitem_name;
	}

	public void setSubitem_name(String subitem_name) {
		this.subitem_name = subitem_name;
	}
}
