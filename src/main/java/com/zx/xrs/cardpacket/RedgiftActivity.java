/*
 * Shows the user's certificate list: a background thread fetches it from the server, and the
 * handler parses the JSON on the main thread and rebuilds the list with a RedgiftAdapter. The
 * fetch runs once from onCreate through init and again on each onResume, so the first display
 * issues two requests, and each response replaces the list. Parsed rows are kept in a static list
 * that always ends with one sentinel entry for the end-of-list row. A touch outside a focused
 * EditText hides the soft keyboard, and leaving opens MainActivity with a msg extra of 400.
 */
package com.zx.xrs.cardpacket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrsa.MainActivity;
import com.zx.xrsa.R;
import com.zx.xrsa.thirdLib.way.util.L;
import com.zx.xrsa.util.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedgiftActivity extends BaseActivity {
	/**
	 * Static, so all instances share it; only the handler writes it, swapping in each parsed
	 * response with the sentinel appended.
	 */
	public static List<Map<String,Object>> data = null;
	private ListView lv_redgift                 = null;
	private RedgiftAdapter adapter              = null;
	private TextView tv_nomore_msg              = null;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch the views; background
	 * fetches reach the UI only through sendMessage.
	 */
	@SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// JsonToList returns null when the text cannot be parsed; the previous list is then kept.
			List<Map<String,Object>> parsed = JsonToList(msg.obj.toString());
			if (parsed == null) return;
			data = parsed;
			// An empty response shows the separate no-more message view; any other size hides it.
			if(data != null && data.size() == 0){
				tv_nomore_msg.setVisibility(View.VISIBLE);
			}else{
				tv_nomore_msg.setVisibility(View.GONE);
			}
			// The key must match the adapter's no_moer_msg check, which renders this entry as the
			// end-of-list text instead of a card; an empty response thus becomes a one-entry list.
			Map<String,Object> map = new HashMap<String,Object>();
	        map.put("no_moer_msg", "没有更多数据信息");
	        data.add(map);
			// A new adapter is built for each response rather than updating the previous one.
			adapter = new RedgiftAdapter(RedgiftActivity.this, data);
			lv_redgift.setAdapter(adapter);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.d("activity_name", getClass().getName());
		// Window features must be requested before setContentView adds content, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_redgift);
		init();
	}

	/**
	 * The views are looked up before obtinMsg starts, since the handler that receives its result
	 * uses both fields.
	 */
	private void init() {
		lv_redgift = (ListView) findViewById(R.id.lv_redgift);
		lv_redgift.setFooterDividersEnabled(false);
		tv_nomore_msg = (TextView) findViewById(R.id.tv_nomore_msg);
		obtinMsg();
	}

	/**
	 * Returned results are ignored; the list is refreshed through onResume instead.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	
	@Override
    public void onResume() {
        super.onResume();
        // Every resume starts one more background fetch, whose result goes through mHandler.
        obtinMsg();
	}
	
	/**
	 * The request sends an empty parameter map and runs off the main thread, handing the response
	 * text to mHandler. On an exception the stack trace is printed and no message is sent, so the
	 * current list stays.
	 */
	private void obtinMsg(){
        new Thread(new Runnable() {
            public void run() {
                try {
                    Map<String, String> sendmodel = new HashMap<String, String>();
                    String str = HttpClientUtil.getMsg(getApplicationContext(), "/info/getUserCertiListForApp.app", sendmodel);
                    Log.i("Result --------->", str);
                    Message msg = new Message();
                    msg.obj = str;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
	
	/**
	 * Each array element becomes a map holding only the keys it actually has, with values stored
	 * as strings. If the text or any element fails to parse, parsing stops, and null is
	 * returned.
	 */
	private List<Map<String,Object>> JsonToList(String str){
	    List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	    try {
            JSONArray jsonArray = new JSONArray(str);
            for (int i = 0; i < jsonArray.length(); i++) {
                Map<String,Object> map= new HashMap<String,Object>();
                JSONObject obj = jsonArray.getJSONObject(i);
                if(obj.has("ptp_user_certi_id"))
                    map.put("ptp_user_certi_id", obj.getString("ptp_user_certi_id")+"");//主键
                if(obj.has("get_way"))
                    map.put("get_way", obj.getString("get_way")+"");//获取方式编码 
                if(obj.has("get_way_msg"))
                    map.put("get_way_msg", obj.getString("get_way_msg")+"");//获取方式名称
                if(obj.has("certi_type"))
                    map.put("certi_type", obj.getString("certi_type")+""); // 权益编码
                if(obj.has("certi_type_msg"))
                    map.put("certi_type_msg", obj.getString("certi_type_msg")+"");//权益名称
                if(obj.has("ava_amount"))
                    map.put("ava_amount", obj.getString("ava_amount")+""); //可用总额
                if(obj.has("valid_end_date"))
                    map.put("valid_end_date", obj.getString("valid_end_date")+"");//有效日期止
                
                list.add(map);
            }
        } catch (JSONException e) {
            Log.e("RedgiftActivity", "certificate list parse failed", e);
            return null;
        }
	    return list;
	}
	
	//点击edittext外的区域即可隐藏软键盘
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Stays false when nothing is focused or the focus is not an EditText.
        boolean isShouldHideInput = false;
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
                // Edge points count as outside because the comparisons are strict: for a box at
                // left 100 with width 200, x = 300 hides the keyboard.
                isShouldHideInput = !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return isShouldHideInput;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN checks the keyboard, and it then takes the normal activity dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev))
            return true;
        // Events that no view in the window consumes fall back to the activity's onTouchEvent.
        return onTouchEvent(ev);
    }
    
    /**
     * Opens MainActivity with msg 400 but, unlike the back key, leaves this activity running.
     */
    public void back(View v){
        Intent it = new Intent();
        it.setClass(RedgiftActivity.this, MainActivity.class);
        it.putExtra("msg", 400);
        startActivity(it);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens MainActivity with msg 400, finishes this activity and returns false;
        // other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent it = new Intent(RedgiftActivity.this, MainActivity.class);
            it.putExtra("msg", 400);
            startActivity(it);
            this.finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
