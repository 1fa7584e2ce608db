/*
 * Callback pair for one HTTP call: onSuccess receives the result map and onError the error map.
 */
package com.zx.xrs.http;

import java.util.Map;

public interface HttpListener {
	
	/**
	 * 
	 * 调用http接口-成功时候执行
	 */
	public void onSuccess(Map<String,Object> retMap);

	
	/**
	 * 
	 * 调用http接口-异常时执行
	 */
	public void onError(Map<String,Object> retMap);
}
