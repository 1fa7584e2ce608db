/*
 * Shows a single page in one container, chosen by the integer "msg" extra: 100 gives the product
 * list, 200 the friend page and 300 the account page. getmsg runs at creation and again for each
 * new intent, building a fresh fragment constructed with true and replacing whatever the container
 * holds. The fields keep the most recently created fragment of each kind.
 */
package com.zx.xrsa;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.zx.xrsa.util.BaseFragmentActivity;
import com.zx.xrs.phone.ui.FragmentAccount;
import com.zx.xrs.phone.ui.FragmentFriend;
import com.zx.xrsa.ui.invest.ProductList_Fragment;

@SuppressLint("ResourceAsColor")
@SuppressWarnings("deprecation")
public class SecondActivity extends BaseFragmentActivity{

	
	
///////////////////////////////////////////////3个页面	
	
	private ProductList_Fragment contactlistfragment;
	private FragmentFriend friendfragment;
	private FragmentAccount accountfragment;
	
	private OnButtonClickedListener buttonClickedListener;
	
	@Override
	@SuppressLint("NewApi")
	@TargetApi(9)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		setContentView(R.layout.activity_second);
		// Allows every operation on this thread, including disk and network access.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		//是否需要跳转（进入对应的页面）
		getmsg();

		
	}
	
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes getmsg read the new intent's "msg" extra.
		setIntent(intent);
		getmsg();
	}

	
	public void getmsg() {
		// A missing or unknown value matches no case, so an empty transaction is committed and the
		// current page stays.
		int msg = this.getIntent().getIntExtra("msg", 0);
		FragmentManager fragmentManager = getSupportFragmentManager();  
        FragmentTransaction transaction = fragmentManager.beginTransaction();
				switch (msg) {
				case 100:
					contactlistfragment = new ProductList_Fragment(true);
					// replace removes any fragment already in the container, so repeated intents
					// do not stack pages.
					transaction.replace(R.id.fragment_container, contactlistfragment);
					break;
				case 200:
					friendfragment = new FragmentFriend(true);
					transaction.replace(R.id.fragment_container, friendfragment);
					break;
				case 300:
					accountfragment = new FragmentAccount(true);
					transaction.replace(R.id.fragment_container, accountfragment);
					break;
				}
		transaction.commit();
	}
	
	public void setButtonClickedListener(OnButtonClickedListener buttonClickedListener) {
		this.buttonClickedListener = buttonClickedListener;
	}



	public interface OnButtonClickedListener {

		void onclicked ();
		
	}

	
	
}
