package com.zx.xrs.http;

import android.os.Looper;

import com.zx.xrsa.MyApp;

import java.util.Map;

public abstract class HttpListenerImpl implements HttpListener{

	@Override
	public void onError(Map<String,Object> retErrorMap) {
		// Looper.prepare throws if this thread already has a Looper, so this cannot run on the
		// main thread. loop() then blocks until the looper quits.
		Looper.prepare();
		 MyApp app = new MyApp(); 
		app.sendErrorMsg(retErrorMap);
		Looper.loop();
	}

	
	@Override
	public abstract void onSuccess(Map<String,Object> retMap);
}
