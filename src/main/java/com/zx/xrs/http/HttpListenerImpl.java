package com.zx.xrs.http;

import android.os.Looper;

import com.zx.xrsa.MyApp;

import java.util.Map;

public abstract class HttpListenerImpl implements HttpListener{

	@Override
	public void onError(Map<String,Object> retErrorMap) {
		// Looper.prepare throws if this thread already has a Looper, so this cannot run on the
		// main thread. The message goes to MyApp's handler on the main thread, so this looper has
		// nothing to wait for: it quits first, and loop() returns at once and the thread ends.
		Looper.prepare();
		 MyApp app = new MyApp(); 
		app.sendErrorMsg(retErrorMap);
		Looper.myLooper().quit();
		Looper.loop();
	}

	
	@Override
	public abstract void onSuccess(Map<String,Object> retMap);
}
