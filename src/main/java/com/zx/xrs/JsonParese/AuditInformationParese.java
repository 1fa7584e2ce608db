/*
 * Value holder for one top-level entry of the audit JSON array: a name, a count kept as text, and
 * its list of detail rows. Parese.getExList fills it through the constructor, and the setters let
 * callers replace any field later.
 */
package com.zx.xrs.JsonParese;

import java.util.List;

/**
 * JSON 解析
 * 
 */
@SuppressWarnings("all")
public class AuditInformationParese {

	private String item_name;
	private String verify_count;
	/**
	 * The constructor stores the caller's list reference, so later changes to that list show
	 * through here.
	 */
	private List<AuditInformationParesedetails> subitems;

	public AuditInformationParese(String item_name, String verify_count,
			List<AuditInformationParesedetails> subitems) {
		this.item_name = item_name;
		this.verify_count = verify_count;
		this.subitems = subitems;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public String getVerify_count() {
		return verify_count;
	}

	public void setVerify_count(String verify_count) {
		this.verify_count = verify_count;
	}

	public List<AuditInformationParesedetails> getSubitems() {
		return subitems;
	}

	public void setSubitems(List<AuditInformationParesedetails> subitems) {
		this.subitems = subitems;
	}
}
