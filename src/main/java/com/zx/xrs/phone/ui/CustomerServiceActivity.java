/*
 * Opens the fixed customer-service chat URL in a WebView with JavaScript on and WebAppInterface
 * always bound as "Android". The back key steps back through the page history before closing the
 * activity.
 */
package com.zx.xrs.phone.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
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

public class CustomerServiceActivity extends Activity{
    private WebView webview;
    private  static final String URL = "http://webim.qiao.baidu.com//im/index?siteid=YOUR_SITE_ID&ucid=YOUR_UCID";
    private TextView tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.agreement);
        webview = (WebView) findViewById(R.id.webView1);
        tv = (TextView)findViewById(R.id.web_tv);
        webview.loadUrl(URL);
        tv.setText("联系人工客服");
         // A plain WebViewClient keeps followed links inside this WebView instead of opening them
         // in a browser.
         webview.setWebViewClient(new WebViewClient());
         WebSettings ws = webview.getSettings();   
         ws.setJavaScriptEnabled(true);
         ws.setUseWideViewPort(true);
         ws.setLoadWithOverviewMode(true);
         // 允许js
         webview.addJavascriptInterface(new WebAppInterface(this), "Android");
    }
     
    public void back(View view){
        finish();
    }
     
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
     // Consumes the back key only while the WebView has history; otherwise the default handling
     // finishes the activity.
     if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
      //按返回键时，如Webview可以返回，则网页返回上个页面
      webview.goBack();
      return true;
     }
     return super.onKeyDown(keyCode, event);
    }
}
