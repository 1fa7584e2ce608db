/*
 * Hosts a four-tab bottom bar: all four fragments are added to one container up front, and tabs
 * are switched by hiding and showing them. A tab change comes either from a tab click or from an
 * integer "msg" extra on the starting or a later intent, which getmsg turns into a handler message
 * that showTab acts on. currentTabIndex records the tab on screen and indexes the fragment, icon
 * and label arrays together. Creation also sets up crash reporting and the local database, starts
 * a status service that onDestroy stops, and runs an update check.
 */
package com.zx.xrsa;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;
import com.zx.xrsa.util.BaseFragmentActivity;
import com.zx.xrs.phone.ui.FragmentAccount;
import com.zx.xrs.phone.ui.FragmentFriend;
import com.zx.xrs.phone.ui.FragmentMain;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.ui.invest.ProductList_Fragment;

@SuppressLint("ResourceAsColor")
@SuppressWarnings("deprecation")
public class MainActivity extends BaseFragmentActivity{

	private LinearLayout main_bottom;
	
	private TextView unreadfriend;//好友
	private TextView unreadaccount;//账户
	
///////////////////////////////////////////////4个主页面	
	private FragmentMain  mainfragment;
	private ProductList_Fragment contactlistfragment;
	private FragmentFriend friendfragment;
	private FragmentAccount accountfragment;
	
	private OnButtonClickedListener buttonClickedListener;
	private Fragment[] fragments;
	
	/**
	 * Public static, set in initView from the measured bottom bar, so it is 0 until this activity
	 * has been created.
	 */
	public static int Height_Tab=0;//底部高度

	/**
	 * Tab chosen by onTabClicked; a view id that matches no tab leaves the previous value, so the
	 * last chosen tab is shown again.
	 */
	private int index;//点击碎片

	/**
	 * Starts at 0 to match the main tab that initView shows and highlights.
	 */
	private int currentTabIndex;//当前碎片;
 
	private ImageView[] imagebuttons;
	private TextView[] textviews;
	private SQLiteDatabase db = null;


	// 定义一个启动服务的intent

	private Intent startIntent;
	

	@Override
	@SuppressLint("NewApi")
	@TargetApi(9)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		// 启动腾讯bug收集工具
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

		//设置视图
		setContentView(R.layout.activity_maintab);
		// Allows every operation on this thread, including disk and network access, which
		// StrictMode could otherwise flag.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		//是否需要跳转（进入对应的页面）
		getmsg();
		// getmsg above only queues a handler message, which is handled after onCreate returns, so
		// by then this call has filled the arrays that showTab indexes.
		initView();
		
		// 初始化创建数据库
		db = CommonUtils.create_SQLite(getApplicationContext(), db);

		// The same intent is kept so onDestroy can stop this service.
		startIntent = new Intent(this, AppStatusService.class);
		startService(startIntent);
		
		// 监测更新
				UpdateManager mUpdateManager;
				mUpdateManager = new UpdateManager(MainActivity.this);
				mUpdateManager.checkUpdate();
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes getmsg read the extra of the new intent, not the one
		// that first created the activity.
		setIntent(intent);
		getmsg();
	}

	
	public void getmsg() {
		// Defaults to 0, which matches no case, so a plain launch queues no tab change.
		int msg = this.getIntent().getIntExtra("msg", 0);
				switch (msg) {
				case 100:
					handler.sendEmptyMessage(100);
					break;
				case 200:
					handler.sendEmptyMessage(200);
					break;
				case 300:
					handler.sendEmptyMessage(300);
					break;
				case 400:
					handler.sendEmptyMessage(400);
					break;
				case 500:
					handler.sendEmptyMessage(500);
					break;
				}
	}
	

	private void initView(){
		
		unreadfriend = (TextView) findViewById(R.id.friend_msg_number);
		unreadaccount = (TextView) findViewById(R.id.account_msg_number);
		
		unreadfriend.setVisibility(View.INVISIBLE);
		unreadaccount.setVisibility(View.INVISIBLE);
		
		
		main_bottom = (LinearLayout) findViewById(R.id.main_bottom);
		Height_Tab = CommonUtils.GetMeasured(main_bottom, 0);
	
		mainfragment =new FragmentMain();
		contactlistfragment = new ProductList_Fragment(false);
		friendfragment = new FragmentFriend(false);
		accountfragment = new FragmentAccount(false);

		// The order here must match imagebuttons and textviews, since showTab uses one index for
		// all three: 0 main, 1 product list, 2 friend, 3 account.
		fragments = new Fragment[] { mainfragment, contactlistfragment,
								     friendfragment, accountfragment};
		imagebuttons = new ImageView[4];
		imagebuttons[0] = (ImageView) findViewById(R.id.ib_main);
		imagebuttons[1] = (ImageView) findViewById(R.id.ib_contact_list);
		imagebuttons[2] = (ImageView) findViewById(R.id.ib_friend);
		imagebuttons[3] = (ImageView) findViewById(R.id.ib_account);
		imagebuttons[0].setSelected(true);

		textviews = new TextView[4];
		textviews[0] = (TextView) findViewById(R.id.tv_main);
		textviews[1] = (TextView) findViewById(R.id.tv_contact_list);
		textviews[2] = (TextView) findViewById(R.id.tv_friend);
		textviews[3] = (TextView) findViewById(R.id.tv_account);
		textviews[0].setTextColor(getResources().getColor(R.color.main_text_blue));

		// 添加显示第一个fragment
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.fragment_container, mainfragment)
				.add(R.id.fragment_container, contactlistfragment)
				.add(R.id.fragment_container, friendfragment)
				.add(R.id.fragment_container, accountfragment)
				.hide(contactlistfragment).hide(friendfragment).hide(accountfragment).show(mainfragment)
				.commit();

	}
	
	/**
	 * Maps codes to tabs: 100 to 1, 200 to 2, 300 to 3, 400 to 0, and 500 to the special index
	 * 100, which reloads tab 1.
	 */
	public Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg!=null) {
				switch (msg.what) {
					case 100:
						showTab(1);
						break;
					case 200:
						showTab(2);
						break;
					case 300:
						showTab(3);
						break;
					case 400:
						showTab(0);
						break;
					case 500:
						showTab(100);
						break;
				}
			}
		};
	};
	
	public void setButtonClickedListener(OnButtonClickedListener buttonClickedListener) {
		this.buttonClickedListener = buttonClickedListener;
	}


	public void onTabClicked(View view) {
	    
		switch (view.getId()) {
		case R.id.re_main:
			index = 0;
			break;
		case R.id.re_contact_list:
			index = 1;
			break;
		case R.id.re_friend:
			index = 2;
			break;
		case R.id.re_account:
			index = 3;
			break;
		}
		
		showTab(index);


	}
	
	/**
	 * 设置碎片切换
	 * index 为100时重新加载并显示碎片1
	 */
	public void showTab(int index){
		FragmentTransaction trx = getSupportFragmentManager()
				.beginTransaction();
		// The reload case hides the current tab unless it is already tab 1, then removes and
		// re-adds fragments[1] in one transaction before selecting it.
		if (index == 100) {
			
			if (currentTabIndex != 1) {
				trx.hide(fragments[currentTabIndex]);
			}
			trx.remove(fragments[1]);
			trx.add(R.id.fragment_container, fragments[1]);
			trx.show(fragments[1]);
			trx.commit();
			imagebuttons[currentTabIndex].setSelected(false);
			imagebuttons[1].setSelected(true);
			textviews[currentTabIndex].setTextColor(0xff999999);
			textviews[1].setTextColor(0xff0e95ef);
			currentTabIndex = 1;
		}else{
			// When the tab is already shown, no transaction is committed; only the icon and label
			// state are set again.
			if (currentTabIndex != index) {
				if(currentTabIndex==0){
					// Tab 0 is removed rather than hidden when left, so the isAdded check below
					// adds it back on return.
					trx.remove(fragments[currentTabIndex]);
				}else{
					trx.hide(fragments[currentTabIndex]);
				}
				if (!fragments[index].isAdded()) {
					trx.add(R.id.fragment_container, fragments[index]);
				}
				trx.show(fragments[index]).commit();
			}
			imagebuttons[currentTabIndex].setSelected(false);
			// 把当前tab设为选中状态
			imagebuttons[index].setSelected(true);
			textviews[currentTabIndex].setTextColor(0xff999999);
			textviews[index].setTextColor(0xff0e95ef);
			currentTabIndex = index;
		}
	}
	
	public interface OnButtonClickedListener {

		void onclicked ();
		
	}
	
    /**
     * Time of the last back press that showed the prompt; starting at 0 makes the first press
     * always show it.
     */
    private long exitTime = 0;
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (((keyCode == KeyEvent.KEYCODE_BACK)) && (event.getAction() == KeyEvent.ACTION_DOWN)){
            // Example: a press at time t shows the prompt and stores t; a second press at t+1500
            // gives 1500, which is not over 2000, so the app exits; at t+2500 the prompt shows
            // again.
            if (System.currentTimeMillis() - exitTime > 2000) {
            	Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            	exitTime = System.currentTimeMillis();
            } else {
            	moveTaskToBack(false);
            	finish();
            }
            // The back key is consumed in both branches, so the default handling does not close
            // the activity on the first press.
            ret = true;      
        }else{
            ret = super.onKeyDown(keyCode, event);
        }
        
        return ret;
    }



    @Override
	protected void onDestroy() {
		this.stopService(startIntent);
		super.onDestroy();
	}
	
	
}
