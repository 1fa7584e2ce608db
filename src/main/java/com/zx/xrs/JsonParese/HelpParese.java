/*
 * Value holder for one help-center module built by Parese.getHelpExList: item_name receives the
 * JSON module_name, and subitems holds one entry per element of that module's infopages array.
 */
package com.zx.xrs.JsonParese;

import java.util.List;

/**
 * JSON 解析
 * 
 */
@SuppressWarnings("all")
public class HelpParese {

	private String item_name;
	private List<HelpParesedetails> subitems;

	public HelpParese(String item_name, List<HelpParesedetails> subitems) {
		this.item_name = item_name;
		this.subitems = subitems;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public List<HelpParesedetails> getSubitems() {
		return subitems;
	}

	public void setSubitems(List<HelpParesedetails> subitems) {
		this.subitems = subitems;
	}
}
