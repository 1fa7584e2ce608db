/*
 * Loads the transfer details for one investment, whose id comes from the launching intent, and
 * shows them in one of two layouts chosen by the response's assign_type. With "1" it shows a
 * single form with an editable coefficient that recomputes the estimated proceeds. With "3" it
 * shows a two-tab pager whose fragments receive the data in a Bundle. Any other value closes the
 * screen. Control runs from onCreate through init and sendHttp. The async response goes to
 * listener, which posts message 1001 to handler, and handler parses it and picks the layout. In
 * form mode, the confirm button opens a dialog whose positive button submits the request through
 * sendTurnMessage.
 */
package com.zx.xrsa.ui.transfer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.bindview.BindView;
import com.zx.xrs.bindview.BindViewM;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.http.HttpListenerImpl;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.MainActivity;
import com.zx.xrsa.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferActivity extends FragmentActivity {
	@BindView(id = R.id.ass_fee)
	private TextView ass_fee;
	/**
	 * Parsed from the response in setLayout and null until then; the coefficient watcher reads
	 * this and the other two BigDecimal fields to recompute the estimate.
	 */
	BigDecimal ass_fee_bd;
	@BindView(id = R.id.btn_change)
	private TextView btn_change;
	@BindView(id = R.id.btn_sure)
	private Button btn_sure;
	@BindView(id = R.id.due_principal)
	private TextView due_principal;
	BigDecimal due_principal_bd;
	
	@BindView(id = R.id.estimate)
	private TextView estimate;
	@BindView(id = R.id.icon_app)
	private ImageView icon_app;
	@BindView(id = R.id.interest)
	private TextView interest;
	BigDecimal interest_bd;
	@BindView(id = R.id.xishu)
	private EditText xishu;
	
	/**
	 * Tab text colors, loaded from resources in init and applied by the tab click listener and the
	 * page change listener.
	 */
	private int SelectedColor;
	private int unSelectedColor;
	private TextView tab_activity;
	private TextView tab_notice;
	private ImageView imageview;
	private ViewPager viewpager;
	private LinearLayout viewpager_ll;
	 private LinearLayout in;
	private int bmpWidth;// 动画图片宽度
	/**
	 * Set in InitImageView; MyOnPageChangeListener reads it together with bmpWidth when it is
	 * constructed.
	 */
	private int offset = 0;// 动画图片偏移量
	private int currentpager = 0;// 当前页卡编号
	private List<Fragment> fragments;
	/**
	 * Used as the divisor in the cursor offset formula and matches the two fragments added in
	 * InitViewPager.
	 */
	private static final int pageSize = 2;// 页卡个数
	private String product_id = "";
	/**
	 * Edit state of the coefficient field: 0 means locked, 1 means editable; btn_change toggles
	 * it.
	 */
	private int flag = 0;

	private TextView investmentAmount;// 投资额度
	private TextView annualInterestRate;// 年化利率
	private TextView residualMaturity;// 剩余期限
	private TextView titleView;
	private TextView hasInterest;// 已回收利息
	private TextView toRepay;// 待回款本息
	private TextView nextDate;// 下一到款利日


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 禁止横屏
		setContentView(R.layout.transfer_application);
		// Fills the @BindView fields; setLayout and the handler use them, so this must run before
		// any response arrives.
		BindViewM.initBindView(this);
		init();
		// Runs after init because the request needs product_id, which init reads from the intent.
		sendHttp();
	}

	/**
	 * 执行http请求
	 */
	private void sendHttp() {
		// The request carries only the investment id; the parsed reply comes back through
		// listener.onSuccess.
		Map<String, String> map = new HashMap<String, String>();
		map.put("ptp_user_invest_id", product_id);
		HttpClientUtil.getMsgNew(this, "/info/getToAssignInfo.app", map,
				new listener());
	}
	
	private void init() {
		// getStringExtra returns null when the extra is missing, and that null is what sendHttp
		// puts into the request map.
		product_id = getIntent().getStringExtra("ptp_user_invest_id");
		SelectedColor = getResources().getColor(R.color.invest_notes_blue);
		unSelectedColor = getResources().getColor(R.color.main_text_gray);

		viewpager_ll = (LinearLayout) findViewById(R.id.viewpager_ll);
		in = (LinearLayout) findViewById(R.id.in);
		titleView = (TextView) findViewById(R.id.tv_productbid_name);
		investmentAmount = (TextView) findViewById(R.id.itemtz);
		annualInterestRate = (TextView) findViewById(R.id.itemnh);
		residualMaturity = (TextView) findViewById(R.id.itemqx);
		hasInterest = (TextView) findViewById(R.id.yhbx);
		toRepay = (TextView) findViewById(R.id.dhbx);
		nextDate = (TextView) findViewById(R.id.xyhkr);
	}

	/**
	 * 提交债权转让申请
	 */
	private void sendTurnMessage() {
		// Only emptiness is checked here; the watcher has already clamped the text to the range 1
		// to 100.
		if (!TextUtils.isEmpty(xishu.getText())) {

			Map<String, String> map = new HashMap<String, String>();
			map.put("ptp_user_invest_id", product_id);
			// Requests the credit-transfer kind of assignment, the same "1" that selects the form
			// layout in handler.
			map.put("assign_type", "1");
			map.put("transfer_coef", xishu.getText().toString());
			Map<String, Object> map2 = new HashMap<String, Object>();
			Map<String, Object> resultmap;
			String str;
			try {
				// postMsg returns the raw response string directly, so the outcome is handled
				// right here rather than through a listener; a null parsed map falls through to
				// the generic server error toast.
				str = HttpClientUtil.postMsg(this, "/index/releaseCreditor.app",
						map);
				resultmap = HttpClientUtil.handleMsg(str, Map.class);
				Log.i("债权转让提交返回信息：", String.valueOf(str));
				if (resultmap != null) {
					// On ret_code "000" it opens MainActivity with extra msg 300 and finishes this
					// screen; any other code shows the server's ret_msg.
					if ("000".equals(resultmap.get("ret_code"))) {
						Toast.makeText(this, "申请成功", 500).show();
						Intent intent = new Intent(this, MainActivity.class);
						intent.putExtra("msg", 300);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(this, (String) resultmap.get("ret_msg"),
								500).show();
					}

				} else {
					Toast.makeText(this, "服务器异常，请稍后重试！", 500).show();
				}
			} catch (HttpException e) {
				Toast.makeText(this, "服务器异常，请稍后重试！", 500).show();
			}

		} else {
			Toast.makeText(this, "转让系数不能为空", 500).show();
		}
	}
	
	/**
	 * Fills the form layout, parses the principal, interest and fee, and shows the estimate for a
	 * full coefficient of 100. It then wires the confirm button, the edit toggle and the
	 * coefficient watcher. Each parsed value must be a plain decimal string, otherwise the
	 * BigDecimal constructor throws NumberFormatException.
	 */
	private void setLayout(Map<String, Object> mapStr) {
		titleView.setText(CommonUtils.getO(mapStr, "pro_name"));
		investmentAmount.setText(CommonUtils.getO(mapStr, "org_amount") + "元");
		annualInterestRate.setText(CommonUtils.getO(mapStr, "product_interest") + "%");
		
		
		residualMaturity.setText(CommonUtils.getO(mapStr, "rest_period") +"个月");
		hasInterest.setText(CommonUtils.getO(mapStr, "all_earned_amount"));
		toRepay.setText(CommonUtils.getO(mapStr, "due_amount"));
		nextDate.setText(CommonUtils.getO(mapStr, "next_eamed_date"));
		
		
		due_principal_bd = new BigDecimal(CommonUtils.getO(mapStr, "due_principal"));
		interest_bd = new BigDecimal(CommonUtils.getO(mapStr, "interest"));
		ass_fee_bd = new BigDecimal(CommonUtils.getO(mapStr,"ass_fee"));
		due_principal.setText(
				"1. 投资本金（"+CommonUtils.getO(mapStr, "due_principal_format")
				+ "元）全部转让，转让系数	");
		interest.setText("2. 差额利息：" + CommonUtils.getO(mapStr, "interest_format")+"元");
		ass_fee.setText("3. 转让管理费："+CommonUtils.getO(mapStr, "ass_fee_format")+"元");

		// Estimate equals principal plus interest minus fee; for example 10000 + 50 - 20 gives
		// 10030.
		BigDecimal est = due_principal_bd.add(interest_bd).subtract(ass_fee_bd);
		estimate.setText(CommonUtils.m2(est.toString())+"元");
		
		btn_sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		//修改
		btn_change.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Unlocks the field for editing with a highlighted border and moves the cursor to
				// the end of the current text.
				if(flag==0){
					flag = 1;
					btn_change.setText("	完成");
					xishu.setBackgroundResource(R.drawable.blue_side);
					xishu.setEnabled(true);
					xishu.setSelection(xishu.getText().length());
				}else if(flag==1){
					flag = 0;
					btn_change.setText("	修改");
					xishu.setBackgroundColor(Color.WHITE);
					xishu.setEnabled(false);
					// An emptied field becomes "0" on finish, and the watcher then turns that into
					// "1".
					if(TextUtils.isEmpty(xishu.getText())){
						xishu.setText("0");
					}
				}
			}
		});
		//系数设置监听
		xishu.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Integer.parseInt throws NumberFormatException for any text that is not an int,
				// so the field must hold only digits.
				if(!TextUtils.isEmpty(xishu.getText())){
					String gettext = xishu.getText().toString();
					int number = Integer.parseInt(gettext);
					//转让系数最大值100 否则设置成100
					if(number>100){
						xishu.setText("100");
						//修改估计收益大小
						BigDecimal due = due_principal_bd.add(interest_bd).subtract(ass_fee_bd);
						estimate.setText(CommonUtils.m2(due.toString())+"元");
					}
					else if(number>0 && number<=100){
					// The principal is scaled by the coefficient as a percentage. With principal
					// 10000, coefficient 80, interest 50 and fee 20 the result is 8000 + 50 - 20 =
					// 8030. Dividing by 100 always terminates, so divide without a scale cannot
					// throw here.
					BigDecimal due = due_principal_bd.multiply(new BigDecimal(number)).divide(new BigDecimal(100));
					BigDecimal money = due.add(interest_bd).subtract(ass_fee_bd);
					estimate.setText(CommonUtils.m4(money.toString())+"元");
					}
					else if(number <= 0){
						// A zero or negative value is replaced by 1, so the estimate uses 1% of
						// the principal: 10000 gives 100 + 50 - 20 = 130.
						xishu.setText("1");
						BigDecimal due = due_principal_bd.multiply(new BigDecimal(1)).divide(new BigDecimal(100));
						BigDecimal money = due.add(interest_bd).subtract(ass_fee_bd);
						estimate.setText(CommonUtils.m4(money.toString())+"元");
					}
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
	}
	/**
	 * 提交Alert
	 */
	private void showDialog() {
		// Asks for confirmation before submitting; only the positive button calls sendTurnMessage,
		// and the negative button just dismisses.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("申请确认");
		dialog.setMessage("确认通过[债权转让]方式提前赎回投资金额？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendTurnMessage();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog.create();
		dialog.show();
	}
	
	
	
	/**
	 * Receives the async reply and passes only its "return_msg" payload to handler, so the parsing
	 * and all view changes happen on the handler's thread.
	 */
	class listener extends HttpListenerImpl {
		@Override
		public void onSuccess(Map<String, Object> map) {
			Message msg = new Message();
			msg.what = 1001;
			// The handler calls toString on this object, so a reply without "return_msg" cannot be
			// processed.
			msg.obj = map.get("return_msg");
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Created with no Looper argument during construction of the activity, so it binds to the
	 * thread that constructs the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				System.out.println("获取转让信息：" + msg.obj.toString());
				Map<String, Object> mapStr = new HashMap<String, Object>();
				mapStr = HttpClientUtil.handleMsg(msg.obj.toString(),
						Map.class);
				System.out.println("assign_type:"+CommonUtils.getO(mapStr, "assign_type"));
				// "1" shows the single form and "3" shows the pager with the app icon.
				if (CommonUtils.getO(mapStr, "assign_type").equals("1")) {
					viewpager_ll.setVisibility(View.GONE);
					in.setVisibility(View.VISIBLE);
					icon_app.setVisibility(View.GONE);
					setLayout(mapStr);
				} else if (CommonUtils.getO(mapStr, "assign_type").equals("3")) {
					viewpager_ll.setVisibility(View.VISIBLE);
					in.setVisibility(View.GONE);
					icon_app.setVisibility(View.VISIBLE);
					setViewpager(mapStr);
				}else{
					Toast.makeText(TransferActivity.this, "数据异常！", 500).show();
					finish();
				}
				break;

			
			default:
				break;
			}
		}
	};
	/**
	 * Moves the cursor image under the selected tab. The step sizes are computed once when the
	 * listener is constructed, so offset and bmpWidth must already be set. For example, a 1080 px
	 * screen with a 200 px image gives offset 170 and one = 170 * 2 + 200 = 540, which is half the
	 * screen.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		int one = offset * 2 + bmpWidth;// 移动一页的偏移量
		int two = one * 2;// 移动两页的偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			// Slides from the previous page's position to the new one; fill-after keeps the cursor
			// where the animation ends.
			Animation animation = new TranslateAnimation(one * currentpager,
					one * index, 0, 0);
			currentpager = index;
			animation.setFillAfter(true);
			animation.setDuration(300);
			imageview.startAnimation(animation);
			switch (index) {
			case 0:
				tab_activity.setTextColor(SelectedColor);
				tab_notice.setTextColor(unSelectedColor);
				break;
			case 1:
				tab_notice.setTextColor(SelectedColor);
				tab_activity.setTextColor(unSelectedColor);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The order matters: InitImageView sets offset, InitTextView creates the tab views, and
	 * InitViewPager comes last because it builds the page listener, which reads offset and colors
	 * those tabs.
	 */
	public void setViewpager(Map<String, Object> mapStr) {
		InitImageView();
		InitTextView(mapStr);
		InitViewPager(mapStr);
	}

	private void InitImageView() {
		imageview = (ImageView) findViewById(R.id.cursors);
		bmpWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.tab_selected_bg_blue).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screen = dm.widthPixels;// 获取分辨率宽度
		// Centers the cursor within one tab's width: (1080 / 2 - 200) / 2 = 170.
		offset = (screen / (pageSize) - bmpWidth) / (pageSize);
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageview.setImageMatrix(matrix);
	}

	/**
	 * Sets up the two tab labels and fills the same summary fields that setLayout fills in form
	 * mode.
	 */
	private void InitTextView(Map<String, Object> mapStr) {
		tab_activity = (TextView) findViewById(R.id.tab_1);
		tab_notice = (TextView) findViewById(R.id.tab_2);
		tab_activity.setTextColor(SelectedColor);
		tab_notice.setTextColor(unSelectedColor);
		tab_activity.setText("债权转让");
		tab_notice.setText("平台回购");

		titleView.setText(CommonUtils.getO(mapStr, "pro_name"));
		investmentAmount.setText(CommonUtils.getO(mapStr, "org_amount") + "元");
		annualInterestRate.setText(CommonUtils.getO(mapStr, "product_interest")
				+ "%");
		residualMaturity.setText(CommonUtils.getO(mapStr, "rest_period")
				+ "个月");
		hasInterest.setText(CommonUtils.getO(mapStr, "all_earned_amount"));
		toRepay.setText(CommonUtils.getO(mapStr, "due_amount"));
		nextDate.setText(CommonUtils.getO(mapStr, "next_eamed_date"));

		tab_activity.setOnClickListener(new MyOnClickListener(0));
		tab_notice.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * Both fragments receive the same Bundle, holding the investment id and the response fields
	 * copied as strings.
	 */
	private void InitViewPager(Map<String, Object> mapStr) {
		viewpager = (ViewPager) findViewById(R.id.vPager);
		Bundle bundle = new Bundle();
		bundle.putString("ptp_user_invest_id", product_id);
		bundle.putString("pro_name", CommonUtils.getO(mapStr, "pro_name"));
		bundle.putString("org_amount", CommonUtils.getO(mapStr, "org_amount"));
		bundle.putString("product_interest",
				CommonUtils.getO(mapStr, "product_interest"));
		bundle.putString("rest_period", CommonUtils.getO(mapStr, "rest_period"));
		bundle.putString("all_earned_amount",
				CommonUtils.getO(mapStr, "all_earned_amount"));
		bundle.putString("due_amount", CommonUtils.getO(mapStr, "due_amount"));
		bundle.putString("next_eamed_date",
				CommonUtils.getO(mapStr, "next_eamed_date"));
		bundle.putString("assign_type", CommonUtils.getO(mapStr, "assign_type"));
		bundle.putString("due_principal", CommonUtils.getO(mapStr, "due_principal"));
		bundle.putString("due_principal_format", CommonUtils.getO(mapStr, "due_principal_format"));
		bundle.putString("interest", CommonUtils.getO(mapStr, "interest"));
		bundle.putString("interest_format", CommonUtils.getO(mapStr, "interest_format"));
		bundle.putString("ass_fee", CommonUtils.getO(mapStr, "ass_fee"));
		bundle.putString("ass_fee_format", CommonUtils.getO(mapStr, "ass_fee_format"));
		bundle.putString("platform_fee", CommonUtils.getO(mapStr, "platform_fee"));
		bundle.putString("platform_fee_fmt", CommonUtils.getO(mapStr, "platform_fee_fmt"));
		bundle.putString("expect_date", CommonUtils.getO(mapStr, "expect_date"));
		PeopleFragment peopleFragment = new PeopleFragment();
		PlatformFragment platformFragment = new PlatformFragment();
		peopleFragment.setArguments(bundle);
		platformFragment.setArguments(bundle);
		fragments = new ArrayList<Fragment>();
		fragments.add(peopleFragment);
		fragments.add(platformFragment);
		viewpager.setAdapter(new myPagerAdapter(getSupportFragmentManager(),
				fragments));
		viewpager.setCurrentItem(0);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * Recolors the tabs and then switches the page; the switch also triggers onPageSelected, which
	 * applies the same colors and moves the cursor.
	 */
	private class MyOnClickListener implements OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			switch (index) {
			case 0:
				tab_activity.setTextColor(SelectedColor);
				tab_notice.setTextColor(unSelectedColor);
				break;
			case 1:
				tab_notice.setTextColor(SelectedColor);
				tab_activity.setTextColor(unSelectedColor);
				break;
			default:
				break;
			}
			viewpager.setCurrentItem(index);
		}
	}

	public static class myPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragmentList;

		public myPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int arg0) {
			// Returns null only when the list is empty, and getCount then returns 0, so the pager
			// does not request an item.
			return (fragmentList == null || fragmentList.size() == 0) ? null
					: fragmentList.get(arg0);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}

	}
	/**
	 * Closes the screen; its single View parameter fits the signature of a click handler.
	 */
	public void back(View view) {
		finish();
	}
	
}
