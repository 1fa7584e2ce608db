/*
 * Shows one web page picked by the integer "type" extra (fixed agreement pages, a chat page, or a
 * URL and title passed in the intent) and sets the header text to match. The same choice decides
 * whether the page gets the WebAppInterface bridge as "Android". The bridge is only meant for http
 * or https pages on the host of the url constant, as checked by isPlatformUrl. The WebViewClient
 * re-checks each link the page follows, so later pages gain or lose the bridge. The back key walks
 * the WebView history before closing the activity.
 */
package com.zx.xrs.phone.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zx.xrs.setting.WebAppInterface;
import com.zx.xrsa.R;

@SuppressLint("SetJavaScriptEnabled")
public class AgreeMentActivity extends Activity{
	private WebView webview;
	private  static final String url = "http://www.lending-platform.example/PTP";
	private TextView tv;
	/**
	 * 网站服务协议
	 */
	private static final String urlweb = "http://www.lending-platform.example/PTP/resources/html/protoc/register.htm";
	/**
	 * 债权转让与受让协议
	 */
	private static final String transferurl = "http://www.lending-platform.example/PTP/resources/html/protoc/inve_assign.html";
	/**
	 * 借款及三方服务协议书
	 */
	private static final String url261 = "http://www.lending-platform.example/PTP/resources/html/protoc/person_inve_buy_261.html";
	private static final String url262 = "http://www.lending-platform.example/PTP/resources/html/protoc/person_inve_buy_262.html";
	private static final String url263 = "http://www.lending-platform.example/PTP/resources/html/protoc/person_inve_buy_263.html";
	/**
	 * 债权转让及三方服务协议书
	 */
	private static final String url1 = "http://www.lending-platform.example/PTP/resources/html/protoc/supp_inve_buy_261.html";
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.agreement);
		webview = (WebView) findViewById(R.id.webView1);
		tv = (TextView)findViewById(R.id.web_tv);
		// Missing extra gives 0, which no case matches, so nothing is loaded, the header keeps its
		// layout text and withBridge stays true.
		int type = getIntent().getIntExtra("type", 0);
		boolean withBridge = true;
		switch (type) {
		case 666:
			webview.loadUrl(urlweb);
			tv.setText("网站服务协议");
			break;
		case 700:  // 服务
			withBridge = false;
			webview.loadUrl("http://webim.qiao.baidu.com//im/index?siteid=YOUR_SITE_ID&ucid=YOUR_UCID");
			tv.setText("联系人工客服");
			break;
		case 800:
			String strUrl = getIntent().getStringExtra("url");
			// A null or off-host URL yields false, so an external page loaded through 800, 101 or
			// 600 never gets the bridge.
			withBridge = isPlatformUrl(strUrl);
			webview.loadUrl(strUrl);
			tv.setText("详情");
			break;
		case 900:
			webview.loadUrl(transferurl);
			tv.setText("债权转让与受让协议");
			break;
		case 101:
			withBridge = isPlatformUrl(getIntent().getStringExtra("url"));
			webview.loadUrl(getIntent().getStringExtra("url"));
			tv.setText(getIntent().getStringExtra("title"));
			break;
		case 600:
			withBridge = isPlatformUrl(getIntent().getStringExtra("url"));
			webview.loadUrl(getIntent().getStringExtra("url"));
			tv.setText(getIntent().getStringExtra("title"));
			break;
		case 261:
		webview.loadUrl(url261);
		tv.setText("借款及三方服务协议书");
		break;
		case 262:
		webview.loadUrl(url262);
		tv.setText("借款及三方服务协议书");
		break;
		case 263:
		webview.loadUrl(url263);
		tv.setText("借款及三方服务协议书");
		break;
		case 1:
		webview.loadUrl(url1);
		tv.setText("债权转让及三方服务协议书");
		break;
		}
		 
		 // Copied into a final local because the anonymous WebViewClient below can only capture
		 // effectively final variables.
		 final boolean bridge = withBridge;
		 webview.setWebViewClient(new WebViewClient() {
			 @Override
			 public boolean shouldOverrideUrlLoading(WebView view, String target) {
				 if (bridge && isPlatformUrl(target)) {
					 view.addJavascriptInterface(new WebAppInterface(AgreeMentActivity.this), "Android");
				 } else {
					 view.removeJavascriptInterface("Android");
				 }
				 // Returning false lets the WebView load the target itself rather than handing it
				 // to another app.
				 return false;
			 }
		 }); 
		 WebSettings ws = webview.getSettings();   
		 ws.setJavaScriptEnabled(true);
		 ws.setUseWideViewPort(true);
		 ws.setLoadWithOverviewMode(true);
		 ws.setJavaScriptEnabled(true);
		 ws.setBuiltInZoomControls(true);
		 ws.setSupportZoom(true);  
		 // 允许js
		 if (withBridge) {
			 // Covers the first page, which is loaded before any shouldOverrideUrlLoading call
			 // happens.
			 webview.addJavascriptInterface(new WebAppInterface(this), "Android");
		 }
	}
	
	/**
	 * Scheme is matched without case to http or https, and the host must equal the url constant's
	 * host ignoring case; null input or a URI without a host (such as "mailto:x") gives false.
	 */
	private static boolean isPlatformUrl(String target) {
		if (target == null) {
			return false;
		}
		Uri uri = Uri.parse(target);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
	}
	
	public void back(View view){
		finish();
	}
	
	/**
	 * Closes the activity, like back(View), for any view it is set on.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	 // Only consumes the key when there is web history; otherwise the default handling finishes
	 // the activity.
	 if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
	  //按返回键时，如Webview可以返回，则网页返回上个页面
	  webview.goBack();
	  return true;
	 }
	 return super.onKeyDown(keyCode, event);
	}
	
}
