/*
 * Shows a monthly sign-in calendar: a fixed row of seven weekday labels above a grid of day cells
 * built from a server response. Each onResume registers an accelerometer listener and starts a
 * worker thread that stores the response in responseMsg. The handler's message 100 then parses it
 * on the main thread and installs a new DateAdapter. A strong shake sends message 200 only while
 * flag is true; that vibrates and opens Sign_Dialog. Returning from the dialog re-arms flag, and
 * onPause unregisters the listener and drops the pending animation start.
 */
package com.zx.xrs.phone.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zx.xrs.bindview.BindView;
import com.zx.xrs.bindview.BindViewM;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签到页面
 */
public class SignActivity extends Activity implements SensorEventListener{
    
    @BindView(id = R.id.gridView1)
    private GridView gridView1;  //星期部分
    @BindView(id = R.id.gridView2)
    private GridView gridView2; //签到部分
    @BindView(id = R.id.month_sign_in_time)
    private TextView month_sign_in_time; //月签到次数
    @BindView(id = R.id.user_integral)
    private TextView user_integral; //用户积分
    @BindView(id = R.id.left_times)
    private TextView left_times; //本月活动摇奖次数
    @BindView(id = R.id.income_context)
    private TextView income_content; //当日签到获得物品
    @BindView(id = R.id.loadingIv)
    private ImageView loadingIv; //转圈图片
    @BindView(id = R.id.date)
    private TextView date; //年月显示框

    @BindView(id = R.id.iv_detail)
    private ImageView iv_detail; //活动详情
 
    /**
     * Written twice per fetch: the worker thread sets it to an empty HashMap, then updateUI
     * replaces it with the parsed response.
     */
    private Map<String, Object> map;
    /**
     * Rows for the weekday grid, each a map holding one label under the key "text".
     */
    private List<Map<String, Object>> date_list;
    /**
     * Days already signed this month, taken from "curmonth_sign"; DateAdapter parses each entry as
     * a day number string.
     */
    private List<Object> date_lists;
    private SimpleAdapter sim_adapter;
    private DateAdapter adapter;
    private int window_width = 0;
    /**
     * Sunday comes first, which matches updateUI mapping a first weekday of 7 to zero leading
     * blanks.
     */
    private String[] iconDate ={"周日","周一","周二","周三","周四","周五","周六"};
    
    /**
     * Written by the worker thread in setGridview2 and read by updateUI after message 100 reaches
     * the main thread.
     */
    private String responseMsg="";
    
    SensorManager sensorManager = null;
    Vibrator vibrator = null;
    
    /**
     * Created with the activity, so handleMessage runs on the main thread; 100 comes from the
     * fetch thread and 200 from onSensorChanged.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {  
            switch(msg.what) {
            case 100:
                updateUI();
                break;
            case 200: // 每日签到摇一摇
                vibrator.vibrate(500); 
                Intent intent = new Intent(getApplicationContext(), Sign_Dialog.class);
                // Request code 0 is the one onActivityResult checks to set flag back to true.
                startActivityForResult(intent, 0);
                break;
            }
        }
    };
    
    /**
     * True means a shake may open the dialog; it is cleared on the first qualifying reading, so a
     * shake lasting several sensor events sends only one message 200.
     */
    private boolean  flag = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.sign);
        BindViewM.initBindView(this);
        initView();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so closing the dialog any way, including the back key,
        // re-arms shaking.
        if(requestCode == 0) {
             flag = true;
        }
    }
    
    
    @Override
    protected void onPause() {
        // Pairs with onResume: shakes are not read while paused, and removing the runnable only
        // cancels the animation start if it has not run yet.
        super.onPause();
        //解除传感器注册  
        sensorManager.unregisterListener(this);
        //停止加载动画
        loadingIv.removeCallbacks(runnable);
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
        // Runs on every resume, so coming back from Sign_Dialog refetches and redraws the signed
        // days.
        setGridview2();
        
    }
    
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

     public void onSensorChanged(SensorEvent event) {
            int sensorType = event.sensor.getType();
            //values[0]:X轴，values[1]：Y轴，values[2]：Z轴
            float[] values = event.values;
            if(sensorType == Sensor.TYPE_ACCELEROMETER){
                // Any single axis above 14 m/s² in absolute value counts as a shake; a phone lying
                // flat reads about 9.8 on z and stays below the limit.
                if((Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14 || Math.abs(values[2]) > 14)){
                    Log.d("sensor x ", "============ values[0] = " + values[0]);
                    Log.d("sensor y ", "============ values[1] = " + values[1]);
                    Log.d("sensor z ", "============ values[2] = " + values[2]);
                    if(flag) {
                        flag = false;
                        handler.sendEmptyMessage(200);
                    }
                    
                }
            }        
     }
    
    public void initView() {
        
        // 获取屏幕宽度
        WindowManager wm = this.getWindowManager();
        window_width = wm.getDefaultDisplay().getWidth();
        
        //初始化sensorManager
        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE); 
        vibrator = (Vibrator) this.getSystemService(Service.VIBRATOR_SERVICE);
        
        //开始转圈加载动画
        loadingIv.setBackgroundResource(R.anim.sign_animation);
        // The background set from R.anim.sign_animation is an AnimationDrawable; posting start()
        // to the view's queue defers it until the view is attached, where a direct call in
        // onCreate may not animate.
        mAnimation = (AnimationDrawable) loadingIv.getBackground();
        runnable = new Runnable() {
            @Override
            public void run() {
                mAnimation.start();
            }
        };
        loadingIv.post(runnable);
        
        //活动详情
        iv_detail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SignActivity.this)  
                .setTitle("活动规则")  
                .setMessage("累计签到规则：\n1.除活动日外其他日期均为每日1积分；\n2.累计签到5天，当天发放5积分；" + 
                "\n3.累计签到10天，当天发放1积分+现金红包5元；\n4.累计签到15天，当天发放1积分+提现劵1张；\n5.累计签到20天，当天发放1积分+抽奖券1张；" + 
                "\n6.累计签到25天，当天发放1积分+充值券1张；\n7.累计签到30天，当天发放1积分+现金红包10元；")    
                .setPositiveButton("确定", null)  
                .show(); 
            }
        });
        
        // The weekday grid is built once here; the day grid is built in onResume because it
        // depends on the server response.
        setGridview1();
        
    }
 
    /**
     * 设置第一部分星期
     */
    public void setGridview1() {
        // A fresh list on each call keeps getData, which appends, from duplicating the seven
        // labels.
        date_list = new ArrayList<Map<String, Object>>();
        getData();
        String[] from = { "text"};
        //装配器与动态数组相关联
        int[] to = { R.id.tv};
        // Binds each row's "text" value to R.id.tv inside R.layout.sign_d.
        sim_adapter = new SimpleAdapter(this, date_list,
                R.layout.sign_d, from, to);
        gridView1.setAdapter(sim_adapter);
    }
    
    /**
     *  设置第二部分日期
     */
    public void setGridview2() {
        new Thread() {
            public void run() {
                map = new HashMap<String, Object>();
                try {
                    // On HttpException no message is sent, so the grid keeps its previous content
                    // and the loading animation keeps running.
                    responseMsg = HttpClientUtil.postMsg(getApplicationContext(), "/info/userSignin.app", null,1);
                    //判断状态
                    handler.sendEmptyMessage(100);
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    
    private void updateUI(){
        // An empty or null response leaves every view unchanged.
        if(responseMsg!=null && !responseMsg.equals("")){
            map = HttpClientUtil.handleMsg(responseMsg, Map.class); 
            date_lists = new ArrayList<Object>();
            // The new ArrayList is discarded at once; the list stored under "curmonth_sign" is
            // used as is.
            date_lists = (List<Object>) map.get("curmonth_sign");  //本月签到的日期
            
            //赋值
            income_content.setText(CommonUtils.getO(map, "income_context")); //当日签到获得物品
            month_sign_in_time.setText(CommonUtils.getO(map, "month_sign_in_time")); //累计签到次数
            user_integral.setText("可用积分："+CommonUtils.getO(map, "user_integral")); //可用积分
            left_times.setText(CommonUtils.getO(map, "left_times")); //本月活动摇奖次数

            String month = CommonUtils.getO(map, "cur_month"); //当前月份
            // Expects the year in the first four characters and the month from index 5 on, with
            // one separator between them.
            date.setText(month.substring(0,4)+"年"+ month.substring(5)+"月");
            
            // 1 2 3 4 5 6 7
            int  monthFirstWeek = (Integer)map.get("mon_fir_we"); //当月第一天是周几
            int count;
            // mon_fir_we runs 1 to 7 with 7 for Sunday, and count is the number of blank cells
            // before day 1; a month starting on Wednesday gives 3, so day 1 sits under 周三 at
            // position 3.
            if(monthFirstWeek == 7) { //当前月第一天是周日
                count = 0;
            } else {
                count = monthFirstWeek;
            }
            System.out.println("当月第一天是周几："+count);
            
            int number = (Integer)map.get("all_days"); //当月总天数
            // cur_day arrives as a string while mon_fir_we and all_days are cast as Integer.
            int today = Integer.parseInt((String)map.get("cur_day")); //默认选中的日期是当天
            adapter = new DateAdapter(getApplicationContext(), date_lists, count, number, today);
            gridView2.setAdapter(adapter );
        }
    }
    
    
    /**
     * Cells are count leading blanks followed by number days; position p at or after count shows
     * day p - count + 1.
     */
    class DateAdapter extends BaseAdapter {  
        Context context;   
        List<Object> data = null;
        int count;  // 从第几个开始
        int number; // 总共有几天
        int today; // 当天日期
        
        public DateAdapter(Context context, List<Object> data, int count, int number, int today) {  
            this.context = context;  
            this.data = data;
            this.count = count;
            this.number = number;
            this.today = today;
        }  
        @Override
        public int getCount() {
            // With count 3 and a 31-day month the grid holds 34 cells.
            return count + number;  
        }  
  
        @Override
        public Object getItem(int postion) {
            // Returns the day number even for blank cells, where it is zero or negative; with
            // count 3, position 0 gives -2.
            return postion-count+1;  
        }  
  
        @Override
        public long getItemId(int postion) {
            return postion;  
        }  
  
        @Override
        public View getView(int postion, View convertView, ViewGroup parent) {
            
            // A new view is inflated for every cell; convertView is never reused.
            View view = getLayoutInflater().inflate(R.layout.sign_details, null); 
            TextView tv = (TextView) view.findViewById(R.id.tv);  //用于覆盖在上面的白色数字
            TextView tv2 = (TextView) view.findViewById(R.id.tv2);  //用于显示背景色
            tv.setGravity(Gravity.CENTER); 
            if(postion >= count) {  //显示该天为数字  否则为空白
                tv.setText(String.valueOf(postion-count+1));
                int day = postion-count+1;
                
                //已经签到的日期,显示为选中的样式
                for(int i = 0; i < data.size(); i ++) {
                    String str = (String)data.get(i);
                    int d= Integer.parseInt(str);
                    if(day == d){
                        tv2.setBackgroundResource(R.drawable.sign_blue_circle);
                        break;
                    } 
                }
                //代表当前日期
                if(day == today) tv2.setBackgroundResource(R.drawable.sign_blue);
                
            } else 
                tv.setText("");  //先设置空
            
            view.setTag(tv);
            return view;
        }  
       
    }  
    
    /**
     * 计算grid_viewitem中文件名称TextView的宽
     */
    public int GetWidth(TextView tv) {
        // UNSPECIFIED specs with size 0 let the TextView report its natural width for its current
        // text.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        tv.measure(w, h);
        int width = tv.getMeasuredWidth();
        return width;
    }
    
    /**
     * 星期数据
     */
    public List<Map<String, Object>> getData() {
        // Builds one map per label in Sunday-to-Saturday order, matching the seven columns of the
        // day grid.
        for (int i = 0; i < iconDate.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();// 每个gridview 的子项
            map.put("text", iconDate[i]);
            date_list.add(map);
        }
        return date_list;
    }

    public void back(View v){
        finish();
    }

    /**
     * Both are assigned in initView; onPause uses runnable to remove the pending start.
     */
    private AnimationDrawable mAnimation;
    private Runnable runnable;
    

}
