/*
 * Builds the home screen of the app: a banner carousel, a rotating notice ticker, a grid of entry
 * buttons with unread dots, and a draggable red-packet button. Worker threads do the HTTP calls
 * and post message codes to msgHandler, which updates the views on the thread that created the
 * fragment. onActivityCreated sizes the banner area and sets up the image loader and database.
 * onResume then re-finds the views, checks login, reloads banner and notice data, and restarts the
 * ticker on the activity's handler. Results pass between threads through fields such as imageUrls,
 * str, re, mapsMap and redbagMap.
 */
package com.zx.xrs.phone.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zx.xrs.ActivityAndNotice.ActivityAndNoticeActivity;
import com.zx.xrs.CycleViewPager.ADInfo;
import com.zx.xrs.CycleViewPager.CycleViewPager;
import com.zx.xrs.CycleViewPager.ViewFactory;
import com.zx.xrs.SQLite.SQLiteMethod;
import com.zx.xrs.borrowmoney.BorrowMoneyActivity;
import com.zx.xrs.capture.CaptureActivity;
import com.zx.xrs.cardpacket.RedgiftActivity;
import com.zx.xrs.creditassignment.TransferListActivity;
import com.zx.xrs.fragment.AboutWe;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.phone.ui_Two.RedBag_OpenActivity;
import com.zx.xrs.phone.ui_Two.RedBag_RobList;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.MainActivity;
import com.zx.xrsa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment shown inside MainActivity; onCreate casts the host to MainActivity, so it cannot be
 * hosted by another activity.
 */
@SuppressLint("NewApi")
@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
public class FragmentMain extends Fragment {
    /**
     * Ticker position: the runnable shows str[count % noticeCount] and then increments it, and the
     * notice click reads (count - 1) % noticeCount to find the title on screen. It is never reset,
     * so it keeps growing across resumes.
     */
    public int count;

    /**
     * Notice row; it is enabled only while the ticker has titles to show.
     */
    LinearLayout LayoutButton_notice;
    /**
     * Sign-in button; it is disabled on click after login and re-enabled at every onResume.
     */
    RelativeLayout LayoutButton_sign;

    /**
     * Carousel fragment found by id in initView and removed from the fragment manager in
     * onDestroyView.
     */
    public CycleViewPager cycleViewPager;

    /**
     * Carousel pages. setBinner rebuilds this list with one extra copy of the last image at the
     * front and of the first image at the end.
     */
    public List<ImageView> views = new ArrayList<ImageView>();
    /**
     * One entry per banner URL, rebuilt in setBinner from imageUrls.
     */
    public List<ADInfo> infos = new ArrayList<ADInfo>();
    // 封装了图片的URL信息

    public String[] imageUrls = null;

    private ProgressDialog progressDialog = null;

    // 红包交互------------------
    private float x;
    /**
     * Current drag position of the red-packet button, already offset so the finger sits at the
     * button's centre.
     */
    private float y;
    /**
     * Opens the QR scanner, whose result comes back through onActivityResult with request code
     * 100.
     */
    private TextView erweima;
    // 处理手势数值
    private float mTouchX;
    private float mTouchY;
    // x轴偏移量
    private float mStartX;
    // y轴偏移量
    private float mStartY;
    // 屏幕高度
    private int screenHeight;
    // 屏幕宽度
    private int screenWidth;
    /**
     * Height of MainActivity's bottom tab bar, copied in onCreate and used to keep the dragged
     * button above the tabs.
     */
    public int Height_Tab = 0;
    // 手机状态栏高度
    private int statusBarHeight;

    /**
     * Local database handle. A non-empty result from SQLiteMethod.querys(db) is what the click
     * handler uses to choose between the target screen and LoginActivity.
     */
    public SQLiteDatabase db = null;
    /**
     * Draggable red-packet button; setStatus sets its visibility and image, and moveImage handles
     * dragging and tap detection.
     */
    private ImageView imbtn_redbag;
    // 红包id
    private String redbag_id = "";

    // 红包状态
    private Drawable dw_exist, dw_nothing;

    // 公告信息
    public String[] str = null;
    /**
     * Number of notice titles. It stays 0 until the ticker shows a title, which keeps the notice
     * click from dividing by zero.
     */
    public int noticeCount = 0;
    public TextView text_visible;
    /**
     * MainActivity's handler. The ticker runnable is posted to it, and codes 100, 200 and 300 are
     * sent to it from the button clicks.
     */
    public Handler handler;

    // 新闻资讯信息标签数据
    public String re = null;
    /**
     * User status flags from getStatus, written on a worker thread and read by setStatus after
     * message 1002.
     */
    Map<String, Object> mapsMap = null;
    /**
     * Red-packet status from the server, written on a worker thread and read by setRedBag after
     * message 1008.
     */
    Map<String, Object> redbagMap = null;

    /**
     * Unread-dot views, toggled by setStatus; item_11 is the account entry label, which switches
     * between login text and account text.
     */
    TextView item11, item21, item22, item12, item41, item_11;

    /**
     * Banner container and the fallback view shown in its place when there is no network; both get
     * the same computed size.
     */
    private LinearLayout fgll;
    private TextView fgtv;

    //是否登录
    boolean Islogin = false;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment. Worker threads send it the codes below, and the view updates
     * happen there.
     */
    Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Login problem: toast and restart MainActivity.
                case 102:
                    goToMain();
                    break;
                // Connect timeout; the null check covers a message that arrives after the fragment
                // has left its activity.
                case 103:
                    if (getActivity() != null) {
                        Toast.makeText(getActivity().getApplicationContext(), "连接服务器超时", 500).show();
                    }
                    break;
                // Sent once the banner request ends, whether or not it succeeded; setBinner does
                // nothing when imageUrls is null or empty.
                case 1001:
                    try {
                        setBinner();
                    } catch (Exception e) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "获取首页binner数据失败！", 500).show();
                        }
                    }
                    break;
                // User status flags have been loaded into mapsMap.
                case 1002:
                    //设置首页提示内容
                    setStatus(mapsMap);
                    break;
                // The login check has set Islogin.
                case 1005:
                    //判断是否登录，然后开启线程获取红点数据
                    setHongdian();
                    break;
                // redbagMap is loaded, so open the matching red-packet screen.
                case 1008:
                    //跳转到红包界面
                    setRedBag();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Takes the activity's handler and tab height here, so both are set before onResume uses
        // them.
        MainActivity main = (MainActivity) getActivity();
        handler = main.handler;
        Height_Tab = MainActivity.Height_Tab;
        System.out.println("Height_Tab=====" + Height_Tab);
    }

    /**
     * Only inflates the layout; views are looked up later in initView, on every resume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main, container, false);

        return view;
    }

    /**
     * Runs once the host activity exists, because it looks views up through getActivity().
     */
    @SuppressLint("NewApi")
    @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

        // 获取屏幕宽度
        float width = wm.getDefaultDisplay().getWidth();

        // Gives the banner a 2.25:1 aspect ratio; for example, a display 1080 px wide gives a
        // height of 1080 / 2.25 = 480 px.
        float height = width / 2.25f;

        // Opens or reuses the local database that the click handler checks for a logged-in user.
        db = CommonUtils.create_SQLite(getActivity(), db);

        LinearLayout.LayoutParams fg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Both dimensions are set explicitly, so the MATCH_PARENT / WRAP_CONTENT values given to
        // the constructor are replaced.
        fg.height = (int) height;
        fg.width = (int) width;

        fgll = (LinearLayout) getActivity().findViewById(R.id.fg_ll);
        fgtv = (TextView) getActivity().findViewById(R.id.fg_tv);
        // The same params object is shared, so the banner and the no-network view take up exactly
        // the same area.
        fgll.setLayoutParams(fg);
        fgtv.setLayoutParams(fg);

        // Sets up the global ImageLoader before onResume's banner load creates image views.
        configImageLoader();
    }

    /**
     * Every resume reloads the whole screen: views, login state, banners and notices.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Stops any ticker still queued from an earlier resume before a new one is posted, so two
        // tickers never run at once.
        handler.removeCallbacks(runnable);
        initView();
        // Undoes the disable done by the sign-in click, so the button works again after returning
        // from the sign-in screen.
        LayoutButton_sign.setEnabled(true);

        // With no active network the banner is swapped for an error image and no banner request is
        // made; the notice thread below still runs.
        if (CommonUtils.getActiveNetworkInfo(getActivity()) == null) {
            fgll.setVisibility(View.GONE);
            fgtv.setVisibility(View.VISIBLE);
            fgtv.setBackgroundResource(R.drawable.icon_error);
            Toast.makeText(getActivity(), "网络中断，请检查网络连接状态", 500).show();

        } else {
            fgll.setVisibility(View.VISIBLE);
            fgtv.setVisibility(View.GONE);
            try {
                // Clears old banner data first, so a failed request leaves imageUrls null and
                // setBinner builds nothing.
                imageUrls = null;
                infos.clear();
                initialize();
            } catch (JSONException e) {

            }

        }

        // Fetches the notice list off the main thread; str holds the truncated titles, and the raw
        // JSON stays in re for the click handler.
        new Thread() {
            @Override
            public void run() {

                try {
                    str = getNews(1, getNewsBulletin());
                    // Starts the ticker 200 ms after the titles arrive. It is posted on the
                    // activity's handler because the runnable changes views.
                    handler.postDelayed(runnable, 200);
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    msgHandler.sendEmptyMessage(103);
                } catch (HttpException e) {
                    // Only an HttpException whose type equals "seesion_out" leads to the
                    // login-problem path; other types are only printed.
                    if (e.getException_type().equals("seesion_out")) {
                        msgHandler.sendEmptyMessage(102);
                    }
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Called on every onResume, so it re-finds all views, re-attaches the listeners and starts a
     * new login check each time.
     */
    public void initView() {

        // item_11 and text_visible are looked up through the activity, while the other views are
        // looked up in this fragment's own view.
        item_11 = (TextView) getActivity().findViewById(R.id.item_11);

        text_visible = (TextView) getActivity().findViewById(R.id.tv_visible);

        dw_exist = getResources().getDrawable(R.drawable.redbag_main_exist);
        dw_nothing = getResources().getDrawable(R.drawable.redbag_main_nothing);

        // 获取公告布局
        // text_visible控件为公告标题（用于滚动显示）
        LayoutButton_notice = (LinearLayout) getView().findViewById(R.id.notice);

        // 控制显示未读消息信息
        item11 = (TextView) getView().findViewById(R.id.item11cycle);
        item21 = (TextView) getView().findViewById(R.id.item21cycle);
        item22 = (TextView) getView().findViewById(R.id.item22cycle);
        item12 = (TextView) getView().findViewById(R.id.item12cycle);
        item41 = (TextView) getView().findViewById(R.id.item41cycle);

        imbtn_redbag = (ImageView) getView().findViewById(R.id.imbtn_redbag);


        // Checks login on a worker thread. The result picks between message 102 and message 1005.
        new Thread() {
            @Override
            public void run() {
                String iszkx = "";
                try {
                    iszkx = HttpClientUtil.checkLogin(getActivity());
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                }
                // If checkLogin times out, iszkx stays "", which does not match "erro" or "true",
                // so the user is treated as logged out and sees the login/register label.
                if (iszkx.equals("erro")) {
                    msgHandler.sendEmptyMessage(102);
                } else {
                    // Only the exact string "true" counts as logged in; any other reply except
                    // "erro" counts as logged out.
                    Islogin = iszkx.equals("true");
                    msgHandler.sendEmptyMessage(1005);
                }

            }
        }.start();


        erweima = (TextView) getView().findViewById(R.id.erweima);

        RelativeLayout LayoutButton_AboutWe = (RelativeLayout) getView().findViewById(R.id.LayoutButton_AboutWe);

        // 账户信息
        RelativeLayout LayoutButton_Account = (RelativeLayout) getView().findViewById(R.id.LayoutButton_Account);
        // 投资记录
        RelativeLayout LayoutButton_Investlist = (RelativeLayout) getView().findViewById(R.id.LayoutButton_investlist);
        // 帮助中心
        RelativeLayout LayoutButton_Help = (RelativeLayout) getView().findViewById(R.id.LayoutButton_help);
        // 网贷天眼
        RelativeLayout LayoutButton_FullMoney = (RelativeLayout) getView().findViewById(R.id.LayoutButton_FullMoney);
        // 推荐好友
        RelativeLayout LayoutButton_Friend = (RelativeLayout) getView().findViewById(R.id.LayoutButton_Friend);
        // 券包
        RelativeLayout LayoutButton_Card = (RelativeLayout) getView().findViewById(R.id.LayoutButton_card);
        // 债权转让
        RelativeLayout LayoutButton_Transfer = (RelativeLayout) getView().findViewById(R.id.LayoutButton_transfer);
        // 借款人
        RelativeLayout LayoutButton_Borrow = (RelativeLayout) getView().findViewById(R.id.LayoutButton_borrow);
        // 签到
        LayoutButton_sign = (RelativeLayout) getView().findViewById(R.id.LayoutButton_sign);
        // 福利院
        RelativeLayout LayoutButton_Welfare = (RelativeLayout) getView().findViewById(R.id.LayoutButton_welfare);
        // 活动专区
        RelativeLayout LayoutButton_Activity = (RelativeLayout) getView().findViewById(R.id.LayoutButton_activity);

        // Looked up through the fragment manager, because the carousel is a child fragment
        // declared in the layout.
        cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);

        LayoutButton_notice.setOnClickListener(click);
        LayoutButton_AboutWe.setOnClickListener(click);
        LayoutButton_Account.setOnClickListener(click);
        LayoutButton_Investlist.setOnClickListener(click);
        LayoutButton_Help.setOnClickListener(click);
        LayoutButton_FullMoney.setOnClickListener(click);
        LayoutButton_Friend.setOnClickListener(click);
        LayoutButton_Card.setOnClickListener(click);
        LayoutButton_Transfer.setOnClickListener(click);
        LayoutButton_Borrow.setOnClickListener(click);
        LayoutButton_sign.setOnClickListener(click);
        LayoutButton_Welfare.setOnClickListener(click);
        LayoutButton_Activity.setOnClickListener(click);

        imbtn_redbag.setOnClickListener(click);

        // Must run after imbtn_redbag is found, because it sets that view's touch listener.
        moveImage();

        erweima.setOnClickListener(click);
    }

    /**
     * Notice ticker. Each run slides in the next title and posts itself again 4000 ms later. When
     * str is null it shows a placeholder, disables the notice row and does not reschedule.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // handler每隔4秒调用这个方法

            AnimationSet animationSet1 = new AnimationSet(true);

            // Moves the view from one of its own heights below its place up to its normal place,
            // so each new title slides in from below.
            TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                    0.0f);

            ta.setDuration(500);
            animationSet1.addAnimation(ta);

            // Keeps the final position after the animation ends, so the title does not snap back
            // below.
            animationSet1.setFillAfter(true);
            if (str == null) {
                LayoutButton_notice.setEnabled(false);
                text_visible.setText("暂无系统公告");
            } else {
                LayoutButton_notice.setEnabled(true);
                // 公告标题的长度,动画动态显示公告标题
                noticeCount = str.length;
                // The animation starts before the text changes; the new title is the one that
                // slides in.
                text_visible.startAnimation(animationSet1);
                // count is shown and then incremented, so the visible index is (count - 1) % noticeCount.
                // For example, with 3 titles and count at 5, str[1] is visible.
                text_visible.setText(str[count % noticeCount]);
                count++;
                handler.postDelayed(this, 4000);
            }
        }
    };

    /**
     * Chooses the red-packet screen from split_status in redbagMap: "3" opens the grab list, and
     * any other value opens the open-packet screen with split_status attached. Both screens get
     * the packet id and the blessing text.
     */
    private void setRedBag() {

        String lucky_money_blessings = CommonUtils.getO(redbagMap, "lucky_money_blessings");

        String split_status = CommonUtils.getO(redbagMap, "split_status");

        Intent intent_redbag = new Intent();
        if (split_status.equals("3")) {
            intent_redbag.setClass(getActivity(), RedBag_RobList.class);
        } else {
            intent_redbag.setClass(getActivity(), RedBag_OpenActivity.class);
            intent_redbag.putExtra("split_status", split_status);
        }
        intent_redbag.putExtra("redbag_id", redbag_id);
        intent_redbag.putExtra("lucky_money_blessings", lucky_money_blessings);
        startActivity(intent_redbag);

    }

    //显示相关红点提示，已登录时开启线程获取红点数据
    private void setHongdian() {
        //是否登录判断
        if (!Islogin) {
            // Not logged in: only the label changes, and no status request is made, so the unread
            // dots keep their last state.
            item_11.setText("登录/注册");
        } else {
            //登录
            item_11.setText("账户");
            // Logged in: loads the status flags on a worker thread and hands them to setStatus
            // through message 1002.
            new Thread() {
                @Override
                public void run() {

                    try {
                        mapsMap = getStatus();
                        msgHandler.sendEmptyMessage(1002);
                    } catch (ConnectTimeoutException e) {
                        e.printStackTrace();
                    } catch (HttpException e) {
                        if (e.getException_type().equals("seesion_out")) {
                            msgHandler.sendEmptyMessage(102);
                        }
                    }

                }
            }.start();
        }
    }

    //查询首页红点信息
    private Map<String, Object> getStatus() throws ConnectTimeoutException, HttpException {
        // Checks login again on this thread. It returns null without a status request unless
        // checkLogin replies exactly "true".
        Map<String, Object> maps = null;
        String iszkx = HttpClientUtil.checkLogin(getActivity());
        boolean isLogin =false;
        if (iszkx.equals("true")) {
            isLogin = true;
        } else {
            isLogin = false;
        }

        if (isLogin) {
            String status = HttpClientUtil.getMsg(getActivity(), "/mobile/user/getUserStatus.app", null);
            System.out.println("首页红点数据更新" + status);
            // Parses the JSON reply into a generic map of flag names to values.
            maps = HttpClientUtil.handleMsg(status, Map.class);
        }
        return maps;
    }

    //设置首页提示内容
    private void setStatus(Map<String, Object> maps) {
        // Each flag shows its dot only when its value is "1"; any other value hides it. The keys
        // are spelled as the server sends them.
        if (CommonUtils.getO(maps, "account_staus").equals("1")) {
            item11.setVisibility(View.VISIBLE);
        } else {
            item11.setVisibility(View.GONE);
        }

		/*
         * 投资记录
		 */
        if (CommonUtils.getO(maps, "invest_status").equals("1")) {
            item21.setVisibility(View.VISIBLE);
        } else {
            item21.setVisibility(View.GONE);
        }
        /*
		 * 新手引导
		 */
        if (CommonUtils.getO(maps, "intro_msg_status").equals("1")) {
            item22.setVisibility(View.VISIBLE);
        } else {
            item22.setVisibility(View.GONE);
        }
        /*
		 * 债权转让
		 */

        if (CommonUtils
                .getO(maps, "invest_assign_status")
                .equals("1")) {
            item12.setVisibility(View.VISIBLE);
        } else {
            item12.setVisibility(View.GONE);
        }

		/*
		 * 券包
		 */

        if (CommonUtils.getO(maps, "certi_status").equals("1")) {
            item41.setVisibility(View.VISIBLE);
        } else {
            item41.setVisibility(View.GONE);
        }

		/*
		 * 红包
		 */
        String lucky_money_status = CommonUtils.getO(maps, "lucky_money_status");
        // Red-packet states: "0" or any unknown value hides the button. "1" and "2" show it with
        // the exist or nothing image, and both save the packet id for the click request.
        if (lucky_money_status.equals("0")) {
            imbtn_redbag.setVisibility(View.GONE);
        } else if (lucky_money_status.equals("1")) {
            // State "1": a packet is available.
            imbtn_redbag.setVisibility(View.VISIBLE);
            imbtn_redbag.setEnabled(true);
            // 获取红包id
            redbag_id = CommonUtils.getO(maps, "ptp_user_lucky_money_id");
            System.out.println("红包id--------------->"+redbag_id);
            imbtn_redbag.setImageDrawable(dw_exist);
        } else if (lucky_money_status.equals("2")) {
            // State "2": shown with the empty image; the id is still saved, so tapping still asks
            // the server for its status.
            imbtn_redbag.setVisibility(View.VISIBLE);
            imbtn_redbag.setEnabled(true);
            // 获取红包id
            redbag_id = CommonUtils.getO(maps, "ptp_user_lucky_money_id");
            imbtn_redbag.setImageDrawable(dw_nothing);

        } else {
            imbtn_redbag.setVisibility(View.GONE);
        }

    }

    // 接受返回二维码result结果点击后跳转注册页面
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the QR scan started by the erweima click; the scanned text is passed
        // to registration as the phone number.
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or one without extras returns nothing, so no screen opens.
        if (requestCode == 100 && data != null) {
            if (data.getExtras() == null) {
                return;
            }
            String str = data.getExtras().getString("msg");
            Intent in = new Intent(getActivity(), RegisterActivity.class);
            in.putExtra("user_phone", str);
            startActivity(in);
        }
    }

    /**
     * Blocking network call, so it must run off the main thread.
     */
    @SuppressLint("NewApi")
    // 获取公告信息
    public String getNewsBulletin() throws ConnectTimeoutException, HttpException {
        Map<String, String> sendmodel = new HashMap<String, String>();
        sendmodel.put("getNewsBulletin", "获取首页公告列表");
        String result = HttpClientUtil.getMsg(getActivity(), "/info/getAnnouncementlistForApp.dos", sendmodel);
        // Keeps the raw reply so the notice click can re-parse the URLs and ids without another
        // request.
        re = result;
        return result;

    }

    // cord: 1 公告标题, 2 公告网页地址, 3 公告id
    public String[] getNews(int cord, String newsData) {
        // Parses the notice JSON array and returns one column chosen by cord. Returns null for
        // null, "" or "[]" input, for a cord other than 1 to 3, and when parsing fails, because
        // res is assigned only after the loop ends.
        String[] res = null;
        try {
            // Empty input returns null, which the ticker shows as the no-notice placeholder.
            if (newsData != null && !newsData.equals("") && !newsData.equals("[]")) {
                JSONArray array = new JSONArray(newsData);
                String[] res1 = new String[array.length()];
                String[] res2 = new String[array.length()];
                String[] res3 = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    String res_ = json.get("notice_title").toString();

                    // Titles over 15 characters are cut for the ticker; for example, a
                    // 20-character title becomes its first 15 characters plus "...", 18 in all.
                    if (res_.length() > 15) {
                        res1[i] = res_.substring(0, 15) + "...";
                    } else {
                        res1[i] = res_;
                    }
                    res2[i] = json.get("notice_html_url").toString();
                    res3[i] = json.get("ptp_infopage_head_id").toString();
                }

                // All three arrays are built on every call, so the indexes line up across cords:
                // entry i in the URLs matches title i.
                if (cord == 1) {
                    res = res1;
                } else if (cord == 2) {
                    res = res2;
                } else if (cord == 3) {
                    res = res3;
                }
            } else {
                return null;
            }
        } catch (JSONException e) {
        }
        // Reached with null if a JSONException was thrown part way through.
        return res;
    }

    /**
     * Loads the banner image URLs on a worker thread into imageUrls, then sends message 1001 so
     * setBinner builds the carousel on the handler's thread.
     */
    @SuppressLint("NewApi")
    public void initialize() throws JSONException {

        new Thread() {
            @Override
            public void run() {

                try {

                    Map<String, String> sendmodel = new HashMap<String, String>();
                    sendmodel.put("getURL", "获取首页bannerURL");
                    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                    String result = HttpClientUtil.getMsg(getActivity(), "/index/getBannerList.dos", sendmodel);
                    // A null reply leaves imageUrls null, which setBinner treats as no banners.
                    if (result != null) {
                        JSONArray array = new JSONArray(result);
                        // Assigned before the loop, so the array already exists if the loop stops
                        // on a JSON error part way.
                        imageUrls = new String[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("banner_image", json.get("banner_image").toString());

                            imageUrls[i] = map.get("banner_image");
                            list.add(map);
                        }
                    }

                } catch (HttpException e) {
                    String http_status = e.getException_type();
                    if (http_status.equals("HostConnectException")) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

                // Sent after both catch blocks, so the carousel update runs whether the request
                // succeeded or failed.
                msgHandler.sendEmptyMessage(1001);

            }

            ;
        }.start();
    }

    /**
     * Builds the carousel from imageUrls. It replaces infos and views with new lists rather than
     * clearing them, and does nothing when there are no URLs.
     */
    private void setBinner() {
        infos = new ArrayList<ADInfo>();
        // Padding the pages needs at least one URL, because the first and last entries are read
        // directly.
        if (imageUrls != null && imageUrls.length > 0) {
            for (int i = 0; i < imageUrls.length; i++) {
                ADInfo info = new ADInfo();
                info.setUrl(imageUrls[i]);
                info.setContent("图片-->" + i);
                infos.add(info);
            }

            // 将最后一个ImageView添加进来
            views = new ArrayList<ImageView>();
            // Pages are padded at both ends for wrap-around scrolling; for example, with URLs A,
            // B, C the pages become C, A, B, C, A, so views holds infos.size() + 2 items.
            views.add(ViewFactory.getImageView(getActivity(), infos.get(infos.size() - 1).getUrl()));
            for (int i = 0; i < infos.size(); i++) {
                views.add(ViewFactory.getImageView(getActivity(), infos.get(i).getUrl()));
            }
            // 将第一个ImageView添加进来
            views.add(ViewFactory.getImageView(getActivity(), infos.get(0).getUrl()));

            // 设置循环，在调用setData方法前调用
            cycleViewPager.setCycle(true);

            // 加载数据
            cycleViewPager.setData(views, infos, mAdCycleViewListener);
            // 设置轮播
            cycleViewPager.setWheel(true);

            // 设置轮播时间
            cycleViewPager.setTime(2000);
            // 设置圆点指示图标组居中显示
            cycleViewPager.setIndicatorCenter();

        }
    }

    /**
     * 配置ImageLoader
     */
    public void configImageLoader() {
        // Images still loading show a stub, a missing URL shows the empty icon, and a failed load
        // shows the error icon; images are cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.icon_stub) //
                .showImageForEmptyUri(R.drawable.icon_empty) //
                .showImageOnFail(R.drawable.icon_error) //
                .cacheInMemory(true) //
                .cacheOnDisc(true) //
                .build();

        // Loader threads run two steps below normal priority. The newest request is loaded first,
        // and disk cache files are named by an MD5 hash of the image URL.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .defaultDisplayImageOptions(options).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        // Sets up the process-wide ImageLoader singleton that ViewFactory's image views load
        // through.
        ImageLoader.getInstance().init(config); // 全局初始化此配置
    }

    /**
     * Stops the ticker and removes the carousel child fragment, so the next onCreateView starts
     * without the old carousel.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The ticker is removed only when str is not null; with no titles it was never
        // rescheduled.
        if (str != null && !str.equals("")) {
            handler.removeCallbacks(runnable);
        }

        FragmentManager fg = getFragmentManager();
        FragmentTransaction fgs = fg.beginTransaction();

        fgs.remove(cycleViewPager);

        // FragmentTransaction.commit can throw IllegalStateException once the activity state has
        // been saved; here the exception is printed and not passed on.
        try {
            fgs.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a session or login error from any worker thread: shows a toast and restarts
     * MainActivity with extra msg = 400. It returns early when the fragment is already detached.
     */
    private void goToMain() {
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity().getApplicationContext(), "登录异常，请重新登录", 500).show();

        Intent intent = new Intent(getActivity(), MainActivity.class);
        // MainActivity reads this value; the handling of 400 happens there.
        intent.putExtra("msg", 400);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }


    //首页按钮点击事件
    View.OnClickListener click = new View.OnClickListener() {

        // A single listener serves every home button and picks the action by view id. Several
        // branches use the local login record to choose between the target screen and
        // LoginActivity.
        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {

                case R.id.LayoutButton_FullMoney:

                    Intent intent_full = new Intent();

                    // Logged in, which here means the local record is not empty: open the
                    // verification screen; otherwise open login.
                    if (SQLiteMethod.querys(db) != null && !"".equals(SQLiteMethod.querys(db))) {
                        intent_full.setClass(getActivity(), FullMoneyVerify.class);
                    } else {
                        intent_full.setClass(getActivity(), LoginActivity.class);
                    }

                    startActivity(intent_full);

                    break;

                case R.id.LayoutButton_AboutWe:
                    Intent intent_aboutwe = new Intent(getActivity(), AboutWe.class);
                    startActivity(intent_aboutwe);

                    break;
                case R.id.LayoutButton_Account:
                    // Codes 300, 100 and 200 go to MainActivity's handler, which switches screens;
                    // this fragment starts no activity for them.
                    handler.sendEmptyMessage(300);

                    break;
                case R.id.LayoutButton_investlist:

                    // For a logged-in user the invest-record dot is reported as read before
                    // switching screens.
                    if (SQLiteMethod.querys(db) != null && !"".equals(SQLiteMethod.querys(db))) {
                        CommonUtils.sendRedPoint(getActivity(), "invest_status");
                    }

                    handler.sendEmptyMessage(100);

                    break;

                case R.id.LayoutButton_Friend:

                    handler.sendEmptyMessage(200);
                    break;

                case R.id.LayoutButton_card:

                    Intent intent_cardpacket = new Intent();
                    if (SQLiteMethod.querys(db) != null && !"".equals(SQLiteMethod.querys(db))) {
                        CommonUtils.sendRedPoint(getActivity(), "certi_status");
                        intent_cardpacket.setClass(getActivity(), RedgiftActivity.class);
                    } else {
                        intent_cardpacket.setClass(getActivity(), LoginActivity.class);
                    }
                    startActivity(intent_cardpacket);
                    break;

                case R.id.LayoutButton_transfer:
                    // 债权转让

                    if (SQLiteMethod.querys(db) != null && !"".equals(SQLiteMethod.querys(db))) {
                        CommonUtils.sendRedPoint(getActivity(), "invest_assign_status");
                    }

                    startActivity(new Intent(getActivity(), TransferListActivity.class));
                    break;

                case R.id.LayoutButton_borrow:
                    // 借款人
                    startActivity(new Intent(getActivity(), BorrowMoneyActivity.class));
                    break;

                case R.id.LayoutButton_sign:

                    Intent intent_sign = new Intent();
                    if (SQLiteMethod.querys(db) != null && !"".equals(SQLiteMethod.querys(db))) {
                        CommonUtils.sendRedPoint(getActivity(), "certi_status");
                        // Disabled so a double tap cannot open the sign-in screen twice; onResume
                        // enables it again.
                        LayoutButton_sign.setEnabled(false);
                        intent_sign.setClass(getActivity(), SignActivity.class);
                    } else {
                        intent_sign.setClass(getActivity(), LoginActivity.class);
                    }

                    startActivity(intent_sign);
                    break;

                case R.id.LayoutButton_welfare:
                    // 福利院
                    startActivity(new Intent(getActivity(), WelfareActivity.class));
                    break;

                case R.id.LayoutButton_activity:
                    // 活动专区
                    startActivity(new Intent(getActivity(), ActivityAndNoticeActivity.class));
                    break;

                case R.id.LayoutButton_help:

                    startActivity(new Intent(getActivity(), HelpAndFeedback.class));
                    break;
                case R.id.erweima:
                    Intent QRintent = new Intent(getActivity(), CaptureActivity.class);
                    // Request code 100 must match the check in onActivityResult.
                    startActivityForResult(QRintent, 100);
                    break;

                case R.id.notice:

                    // Re-parses the stored raw notice reply to get the URL column, whose index
                    // lines up with the ticker titles.
                    String[] url_com = getNews(2, re);
                    // noticeCount stays 0 until a notice title has been shown, and the guard avoids a
                    // modulo by zero. Each entry has a URL that opens a web page, or an empty URL
                    // that opens the notice detail by id.
                    if (noticeCount != 0) {
                        // Index of the title on screen, because the ticker increments count right
                        // after showing a title.
                        int _count = (count - 1) % noticeCount;// 当前显示的公告下标

                        Intent intent_notice = new Intent();
                        // 判断点击公告标题跳转网页 or 跳转公告详情
                        if (url_com[_count] != null && !"".equals(url_com[_count])) {// 公告url，跳转内部网页
                            intent_notice.setClass(getActivity(), AgreeMentActivity.class);

                            intent_notice.putExtra("type", 800);
                            intent_notice.putExtra("url", url_com[_count]);
                        } else {// 跳转公告详情界面

                            intent_notice.setClass(getActivity(), NoticeActivity.class);
                            // Notices without a URL open the detail screen by notice id; the value
                            // is passed under the key "type".
                            String[] id = getNews(3, re);
                            String type = id[_count];

                            intent_notice.putExtra("type", type);
                        }

                        startActivity(intent_notice);
                    }
                    break;

                case R.id.imbtn_redbag:

                    // Asks the server for the current status of the saved packet id on a worker
                    // thread, then opens the matching screen through message 1008.
                    new Thread() {

                        @Override
                        public void run() {
                            Map<String, String> sendbag = new HashMap<String, String>();
                            sendbag.put("ptp_user_lucky_money_id", redbag_id);
                            String msg = null;
                            try {
                                msg = HttpClientUtil.getMsg(getActivity(), "/user/getLuckyMoneyStatus.app", sendbag);
                                // Saved for setRedBag, which reads split_status and the blessing
                                // text from it on the handler's thread.
                                redbagMap = HttpClientUtil.handleMsg(msg, Map.class);
                                msgHandler.sendEmptyMessage(1008);

                            } catch (ConnectTimeoutException e) {
                                msgHandler.sendEmptyMessage(103);
                                e.printStackTrace();
                            } catch (HttpException e) {
                                if (e.getException_type().equals("seesion_out")) {
                                    msgHandler.sendEmptyMessage(102);
                                }
                                e.printStackTrace();
                            }
                        }
                    }.start();

                    break;

                default:
                    break;

            }
        }
    };

    /**
     * 轮播控件的监听事件
     */
    public CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        /**
         * 单击图片事件
         *
         * @param position
         * @param imageView
         */
        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
            // With cycling on, page 0 is the extra copy of the last image, so the position is
            // shifted down by one to line up with infos.
            if (cycleViewPager.isCycle()) {
                position = position - 1;
            }
        }

    };

    /**
     * Makes the red-packet button draggable inside the area between the status bar and the tab
     * bar. It snaps to the nearest edge on release and still counts a small movement as a tap.
     */
    private void moveImage() {

        // Full display size in pixels, used as the drag limits.
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        // The top of the visible window frame is the status-bar height, which is subtracted
        // because setY works in the content area below it.
        Rect frame = new Rect();
        getView().getWindowVisibleDisplayFrame(frame);
        statusBarHeight = frame.top;

        imbtn_redbag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw screen coordinates minus half the view size put the button's centre under
                // the finger.
                x = event.getRawX() - v.getWidth() / 2;
                y = event.getRawY() - v.getHeight() / 2 - statusBarHeight;

                switch (event.getAction()) {
                    // The down position is the reference for the tap check at the end.
                    case MotionEvent.ACTION_DOWN:
                        mStartX = x;
                        mStartY = y;
                        Log.i("tag", "startX" + mStartX + "====startY" + mStartY);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Keeps the button on screen horizontally, between 0 and screenWidth minus
                        // its width.
                        if (x <= 0) {
                            x = 0;
                        }
                        if (x >= screenWidth - v.getWidth()) {
                            x = screenWidth - v.getWidth();
                        }
                        if (y < 0) {
                            y = 0;
                        }
                        // Keeps the button above the tab bar; for example, a 1920 px screen with a
                        // 150 px tab bar, a 60 px status bar and a 200 px button gives a largest y
                        // of 1920 − 150 − 60 − 200 = 1510.
                        if (y > screenHeight - Height_Tab - statusBarHeight - v.getHeight()) {
                            y = screenHeight - Height_Tab - statusBarHeight - v.getHeight();
                        }
                        v.setX(x);
                        v.setY(y);
                        break;

                    case MotionEvent.ACTION_UP:
                        // The button is placed within the drag limits; y itself stays as touched
                        // for the tap check below.
                        float maxY = screenHeight - Height_Tab - statusBarHeight - v.getHeight();
                        float upY = y < 0 ? 0 : (y > maxY ? maxY : y);
                        // 松手后贴靠到最近的屏幕边缘
                        if (x < screenWidth / 2 && y < (screenHeight - Height_Tab - v.getHeight()) / 2) {
                            // The top-left quadrant is picked by comparing the centre with the
                            // half-way lines. Raw distances then choose the nearer edge; for
                            // example, raw x 100 and raw y 300 snap to the left edge, keeping the
                            // clamped height. A centre exactly on a half-way line matches no
                            // branch, and the button stays where it was last moved.
                            if (event.getRawY() > event.getRawX()) {
                                v.setX(0);
                                v.setY(upY);
                            } else {
                                v.setX(x);
                                v.setY(0);
                            }
                        } else if (x < screenWidth / 2 && y > (screenHeight - Height_Tab - v.getHeight()) / 2) {
                            // Bottom-left: compares the distance to the bottom (screenHeight minus
                            // raw y) with the distance to the left edge.
                            if (screenHeight - event.getRawY() > event.getRawX()) {
                                v.setX(0);
                                v.setY(upY);
                            } else {
                                v.setX(x);
                                v.setY(maxY);
                            }
                        } else if (x > screenWidth / 2 && y < (screenHeight - Height_Tab - v.getHeight()) / 2) {
                            // Top-right: compares the distance to the top with the distance to the
                            // right edge (screenWidth minus raw x).
                            if (event.getRawY() > screenWidth - event.getRawX()) {
                                v.setX(screenWidth - v.getWidth());
                                v.setY(upY);

                            } else {
                                v.setX(x);
                                v.setY(0);
                            }
                        } else if (x > screenWidth / 2 && y > (screenHeight - Height_Tab - v.getHeight()) / 2) {
                            // Bottom-right: snaps to the right edge or to the bottom limit above
                            // the tab bar, whichever is nearer.
                            if (screenHeight - event.getRawY() > screenWidth - event.getRawX()) {
                                v.setX(screenWidth - v.getWidth());
                                v.setY(upY);
                            } else {
                                v.setX(x);
                                v.setY(maxY);
                            }
                        }
                        break;

                    default:
                        break;
                }
                // 移动距离很小时不消费事件，视为点击
                if (((x - mStartX) < 5 && (x - mStartX) > -5) && ((y - mStartY) < 5 && (y - mStartY) > -5)) {
                    // Returning false leaves the event unconsumed, so a gesture that moved less
                    // than 5 px on both axes from the down point still reaches the click listener
                    // and opens the red packet.
                    return false;
                } else {
                    return true;
                }
            }
        });
    }



}
