/*
 * Value holder for one element of a subitems array in the audit JSON. Parese.getExList fills its
 * four text fields from the subitem_name, subitem_id, verify_user and verify_time keys, and puts
 * an empty string in any field whose key was missing.
 */
package com.zx.xrs.JsonParese;

/**
 * JSON 解析
 * 
 */
public class AuditInformationParesedetails {

	private String subitem_name;
	private String subitem_id;
	private String verify_user;
	private String verify_time;

	/**
	 * Arguments go in the order name, id, user, time, which is the order Parese passes them.
	 */
	public AuditInformationParesedetails(String subitem_name,
			String subitem_id, String verify_user, String verify_time) {
		this.subitem_name = subitem_name;
		this.subitem_id = subitem_id;
		this.verify_user = verify_user;
		this.verify_time = verify_time;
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

	public String getVerify_user() {
		return verify_user;
	}

	public void setVerify_user(String verify_user) {
		this.verify_user = verify_user;
	}

	public String getVerify_time() {
		return verify_time;
	}

	public void setVerify_time(String verify_time) {
		this.verify_time = verify_time;
	}
}
