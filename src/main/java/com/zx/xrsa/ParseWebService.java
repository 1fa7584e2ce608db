/*
 * Requests app version information with sys_type "1" and returns the reply parsed as a Map;
 * request failures propagate as the declared Exception.
 */
package com.zx.xrsa;

import android.content.Context;

import com.zx.xrs.http.HttpClientUtil;

import java.util.HashMap;
import java.util.Map;

public class ParseWebService {
	
	public Map<String, Object> fetchAppVersion(Context context) throws Exception{
		//请求并解析应用版本信息
		Map<String, String> sendmodel = new HashMap<String, String>();
		sendmodel.put("sys_type", "1");
		String resultString = HttpClientUtil.getMsg(context, "/user/getAppVersion.dos", sendmodel);
		Map<String, Object> map = HttpClientUtil.handleMsg(resultString, Map.class);
		return map;
	}  
}
