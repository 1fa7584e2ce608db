/*
 * Keeps the application context in a static field from onCreate and turns error maps into user
 * messages through a static handler. sendErrorMsg reads "error_code" and, for "010", the type of
 * the stored exception, then sends a code to mHandler. mHandler shows the matching toast or, for a
 * session time-out, reopens MainActivity.
 */
package com.zx.xrsa;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.zx.xrs.http.HttpException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class MyApp extends Application{
	
	/**
	 * Null until onCreate runs; the handler's toasts and startActivity use it, so no message may
	 * be handled before then.
	 */
	public static Context context = null; //获取全局的上下文
	
	//窗口布局参数
	private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

	public WindowManager.LayoutParams getWindowParams() {
		return windowParams;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}
	
	public static Context getContext(){
		return context;
	}
	
	/**
	 * 根据错误代码显示指定提示
	 * */
	@SuppressLint("HandlerLeak")
	public static Handler mHandler=new Handler(){
		@SuppressLint("ShowToast")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				Toast.makeText(context, "网络出错,请重新尝试", 500).show();
				break;
			case 200:
				Toast.makeText(context, "连接超时,请重新尝试", 500).show();
				break;
			case 300:
				Toast.makeText(context, "读取文件超时,请重新尝试", 500).show();
				break;
			case 400:
				Toast.makeText(context, "读写数据错误,清重新尝试", 500).show();
				break;
			case 500:
				Toast.makeText(context, "连接错误,请重新尝试", 500).show();
				break;	
			case 600:
				Intent intent = new Intent(context,MainActivity.class); 
				// MainActivity's handler maps msg 400 to tab 0; NEW_TASK is needed because an
				// application context, not an activity, starts it.
				intent.putExtra("msg", 400);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				context.startActivity(intent);
				Toast.makeText(context, "登录异常，请重新登录", 500).show();
				break;	
			case 700:
				Toast.makeText(context, "链接错误,请重新尝试", 500).show();
				break;	
			}
		};
	};

	public static void sendErrorMsg(Map<String, Object> map){
		Message message = new Message();
		// The map must hold "error_code"; calling toString on a missing key throws. Codes other
		// than "020" and "010" send nothing.
		String error_code = map.get("error_code").toString();
		if("020".equals(error_code)) {
			message.what = 100;
			mHandler.sendMessage(message);
		}
		if ("010".equals(error_code)) {
			Exception exception = (Exception) map.get("error_exception");
			// The specific timeout and connect exceptions are IOException subclasses, so they must
			// be tested before the IOException branch or they would all get code 400.
			if (exception instanceof ConnectTimeoutException) {
				message.what = 200;
				mHandler.sendMessage(message);
			} else if (exception instanceof SocketTimeoutException) {
				message.what = 300;
				mHandler.sendMessage(message);
			} else if (exception instanceof HttpHostConnectException) {
				message.what = 500;
				mHandler.sendMessage(message);
			}else if(exception instanceof IOException){
				message.what = 400;
				mHandler.sendMessage(message);
			} else if(exception instanceof HttpException && "seesion_out".equals(((HttpException)exception).getException_type())){
				message.what = 600;
				mHandler.sendMessage(message);
			}
			else {
				message.what = 700;
				mHandler.sendMessage(message);
			}
		}
	}
}
