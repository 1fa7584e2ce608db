/*
 * Static helpers that turn JSON array text into lists of this package's value holders. Each public
 * method walks the outer array, reads scalar fields through getString, walks one nested array per
 * object and builds one holder per element. A JSONException from the outer or nested arrays ends
 * parsing and returns whatever was built so far. So an empty or shortened list can mean the text
 * was not valid JSON, or that an element lacked its nested array.
 */
package com.zx.xrs.JsonParese;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parese {

	/**
	 * 主动审核--JSON 解析
	 * 
	 * @return
	 */
	public static List<AuditInformationParese> getExList(String str) {

		List<AuditInformationParese> ExList = new ArrayList<AuditInformationParese>();

		try {
			JSONArray Jsonarray = new JSONArray(str);

			for (int j = 0; j < Jsonarray.length(); j++) {
				JSONObject jsonObject = Jsonarray.getJSONObject(j);

				String item_name = getString(jsonObject, "item_name");
				String verify_count = getString(jsonObject, "verify_count");

				List<AuditInformationParesedetails> List1 = new ArrayList<AuditInformationParesedetails>();

				// getJSONArray throws if subitems is missing or is not an array. That ends the
				// whole parse, dropping this entry and every later one, while entries already
				// added are kept.
				JSONArray jsonarray = jsonObject.getJSONArray("subitems");

				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject obj = jsonarray.getJSONObject(i);

					String subitem_name = getString(obj, "subitem_name");
					// The subitem_id value is passed as the holder's id argument.
					String subitem_url = getString(obj, "subitem_id");
					String verify_user = getString(obj, "verify_user");
					String verify_time = getString(obj, "verify_time");

					AuditInformationParesedetails data = new AuditInformationParesedetails(subitem_name, subitem_url, verify_user, verify_time);

					List1.add(data);
				}

				AuditInformationParese Exdata = new AuditInformationParese(item_name, verify_count, List1);

				ExList.add(Exdata);
			}

		} catch (JSONException e) {
		}

		return ExList;
	}

	/**
	 * 帮助中心--JSON 解析
	 * 
	 * @return
	 */
	public static List<HelpParese> getHelpExList(String str) {

		List<HelpParese> ExList = new ArrayList<HelpParese>();

		try {
			JSONArray Jsonarray = new JSONArray(str);

			for (int j = 0; j < Jsonarray.length(); j++) {
				JSONObject jsonObject = Jsonarray.getJSONObject(j);

				// The module_name key fills the holder's item_name field, so both holder types
				// share one field name.
				String item_name = getString(jsonObject, "module_name");

				List<HelpParesedetails> List1 = new ArrayList<HelpParesedetails>();

				// A missing infopages array ends the remaining parse, in the same way as subitems
				// above.
				JSONArray jsonarray = jsonObject.getJSONArray("infopages");

				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject obj = jsonarray.getJSONObject(i);

					String subitem_name = getString(obj, "title");
					// The ptp_infopage_head_id value is stored as text in subitem_id.
					String subitem_num = getString(obj, "ptp_infopage_head_id");

					HelpParesedetails data = new HelpParesedetails(subitem_name, subitem_num);

					List1.add(data);
				}

				HelpParese Exdata = new HelpParese(item_name, List1);

				ExList.add(Exdata);
			}

		} catch (JSONException e) {
		}

		return ExList;
	}

	/**
	 * JSON 解析基本数据类型
	 * 
	 * @param json
	 * @param key
	 * @return
	 */
	private static String getString(JSONObject json, String key) {
		try {
			String o = "";
			// A missing key makes getString throw JSONException. The catch below then returns the
			// empty string, so callers get "" rather than an exception for absent fields.
			if (json.getString(key) == null) {
				o = "";
			} else {
				o = json.getString(key);
			}
			return o;
		} catch (JSONException e) {
			return "";
		}
	}
}
