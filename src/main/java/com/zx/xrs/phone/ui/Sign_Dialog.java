/*
 * Shows the result of one shake draw: as soon as it is created it posts to the turn-over-card
 * endpoint on a worker thread, parses the reply into maps and sends message 200. The handler then
 * shows "income_context" when "ret_code" equals "000", otherwise "ret_msg". The finish button
 * closes it, which lets SignActivity's onActivityResult re-arm shaking.
 */
package com.zx.xrs.phone.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.Map;

public class Sign_Dialog extends Activity {
    private TextView tv;
    private Button btn;
    private Map<String, Object> maps;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.sign_dialog);
        tv = (TextView) findViewById(R.id.zi);
        btn = (Button) findViewById(R.id.finish);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        new Thread() {
            public void run() {
                maps = new HashMap<String,Object>();
                try {
                    String responseMsg = HttpClientUtil.postMsg(getApplicationContext(), "/info/doTurnOverCardApp.app", null,1);
                    // Parsing runs on the worker thread, so the handler reads an already-filled
                    // map.
                    maps = HttpClientUtil.handleMsg(responseMsg, Map.class); 
                    //判断状态
                    handler.sendEmptyMessage(200);
                    
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        
    }
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
            case 200:
                yyyupdateUI(); // 每日签到摇一摇
                break;
            }
        }
    };
    //连接服务器成功  更新UI
    private void yyyupdateUI(){
        // "000" is the code this screen treats as a successful draw; any other code shows the
        // server's message instead.
        if(((String)maps.get("ret_code")).equals("000")){
            String str = "摇一摇结果：" + (String)maps.get("income_context");
            tv.setText(str);
        } else {
            tv.setText((String)maps.get("ret_msg"));
        }
    }
}
