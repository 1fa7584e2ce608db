/*
 * Shows five loan fragments in a ViewPager beneath a row of five text tabs, with a cursor image
 * that slides under the selected tab. onCreate inflates the layout, and initView then reads the
 * two tab colours and runs three initialisers in order on the calling thread: cursor, then tabs,
 * then pager. Tapping a tab recolours the tabs and moves the pager. Selecting a page slides the
 * cursor from the slot in currentpager to the new slot and recolours the tabs again. The
 * page-change listener reads offset and bmpWidth when it is constructed, so InitImageView must run
 * before InitViewPager.
 */
package com.zx.xrs.borrowmoney;

import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import com.zx.xrsa.ui.transfer.TransferActivity.myPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zx.xrsa.R;

import java.util.ArrayList;
import java.util.List;

public class BorrowMoneyActivity extends FragmentActivity {

    /**
     * The number of tabs; the screen width is split into this many equal slots, one per tab.
     */
    private static final int pageSize = 5;
    private ViewPager viewpager;
    private List<Fragment> fragments;
    private int SelectedColor, unSelectedColor;
    private TextView tab_ying, tab_shang, tab_xue, tab_li, tab_gong;
    private ImageView imageview;
    /**
     * The left margin, in pixels, that centres the cursor bitmap inside the first slot;
     * InitImageView computes it.
     */
    private int offset = 0;
    // 动画图片宽度
    private int bmpWidth;
    /**
     * The index of the page the cursor sits under; onPageSelected uses it as the start of each
     * slide and then replaces it.
     */
    private int currentpager = 0;
    // 初始化管理器
    private Thread thread = new Thread() {
        // The order matters: InitTextView needs the colours read in initView, and the page
        // listener built in InitViewPager captures offset and bmpWidth from InitImageView. The tab
        // listeners read viewpager only when a tab is clicked, so assigning viewpager after them
        // is fine.
        @Override public void run() {
            // 动画初始化
            InitImageView();
            // 设置点击选项初始化
            InitTextView();
            // 初始化view页面管理
            InitViewPager();
        }

    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.new_borrow);
        initView();
    }

    private void initView() {
        SelectedColor = getResources().getColor(R.color.bg_white);
        unSelectedColor = getResources().getColor(R.color.bg_gray);
        // The initialisers touch views, so they run here on the UI thread. The colours are read
        // first so the initialisers find them set.
        thread.run();
    }

    // 初始化动画
    private void InitImageView() {
        imageview = (ImageView) findViewById(R.id.cursor);
        // The whole bitmap is decoded just to read its pixel width, which sizes the cursor and its
        // slot.
        bmpWidth = BitmapFactory.decodeResource(getResources(),
                R.drawable.tab_selected_bg).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screen = dm.widthPixels;

        // 计算偏移量
        offset = (screen / pageSize - bmpWidth) / 2;
        // For example, a 1080-pixel screen and a 120-pixel bitmap give 1080/5 = 216 and (216 -
        // 120)/2 = 48, so the cursor image is shifted 48 pixels right. Both divisions are integer
        // divisions, and a bitmap wider than a slot gives a negative offset.
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        imageview.setImageMatrix(matrix);
    }

    // 初始化按钮id控件并绑定事件
    private void InitTextView() {
        tab_ying = (TextView) findViewById(R.id.tab_1);
        tab_shang = (TextView) findViewById(R.id.tab_2);
        tab_xue = (TextView) findViewById(R.id.tab_3);
        tab_li = (TextView) findViewById(R.id.tab_4);
        tab_gong = (TextView) findViewById(R.id.tab_5);
        tab_ying.setTextColor(SelectedColor);
        tab_shang.setTextColor(unSelectedColor);
        tab_xue.setTextColor(unSelectedColor);
        tab_li.setTextColor(unSelectedColor);
        tab_gong.setTextColor(unSelectedColor);
        tab_ying.setText("新英贷");
        tab_shang.setText("新商贷");
        tab_xue.setText("新学贷");
        tab_li.setText("新丽贷");
        tab_gong.setText("新公贷");

        // Each listener holds a fixed index from 0 to 4, which matches the order in which
        // InitViewPager adds the fragments.
        tab_ying.setOnClickListener(new MyOnClickListener(0));
        tab_shang.setOnClickListener(new MyOnClickListener(1));
        tab_xue.setOnClickListener(new MyOnClickListener(2));
        tab_li.setOnClickListener(new MyOnClickListener(3));
        tab_gong.setOnClickListener(new MyOnClickListener(4));
    }

    // 初始化ViewPager
    private void InitViewPager() {
        viewpager = (ViewPager) findViewById(R.id.vPager);
        fragments = new ArrayList<Fragment>();
        // The order of these adds sets the page indices, which must line up with the tab indices
        // and with the cases in both switches.
        fragments.add(new NewYingLoanActivity());
        fragments.add(new NewShangLoanActivity());
        fragments.add(new NewXueLoanActivity());
        fragments.add(new NewLiLoanActivity());
        fragments.add(new NewGongLoanActivity());
        viewpager.setAdapter(new myPagerAdapter(getSupportFragmentManager(),
                fragments));
        // The page listener is registered only after this call, so selecting the first page does
        // not start a cursor animation.
        viewpager.setCurrentItem(0);
        viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int position) {
            index = position;
        }

        /**
         * Once the tab colours are set, setCurrentItem changes the page, and ViewPager then calls
         * onPageSelected, which recolours the tabs again and slides the cursor. Clicking the tab
         * that is already selected only recolours it.
         */
        @Override public void onClick(View v) {
            switch (index) {
                case 0:
                    tab_ying.setTextColor(SelectedColor);
                    tab_shang.setTextColor(unSelectedColor);
                    tab_xue.setTextColor(unSelectedColor);
                    tab_li.setTextColor(unSelectedColor);
                    tab_gong.setTextColor(unSelectedColor);
                    break;

                case 1:
                    tab_ying.setTextColor(unSelectedColor);
                    tab_shang.setTextColor(SelectedColor);
                    tab_xue.setTextColor(unSelectedColor);
                    tab_li.setTextColor(unSelectedColor);
                    tab_gong.setTextColor(unSelectedColor);
                    break;

                case 2:
                    tab_ying.setTextColor(unSelectedColor);
                    tab_shang.setTextColor(unSelectedColor);
                    tab_xue.setTextColor(SelectedColor);
                    tab_li.setTextColor(unSelectedColor);
                    tab_gong.setTextColor(unSelectedColor);
                    break;
				
				
                case 3:
                    tab_ying.setTextColor(unSelectedColor);
                    tab_shang.setTextColor(unSelectedColor);
                    tab_xue.setTextColor(unSelectedColor);
                    tab_li.setTextColor(SelectedColor);
                    tab_gong.setTextColor(unSelectedColor);
                    break;
                case 4:
                    tab_ying.setTextColor(unSelectedColor);
                    tab_shang.setTextColor(unSelectedColor);
                    tab_xue.setTextColor(unSelectedColor);
                    tab_li.setTextColor(unSelectedColor);
                    tab_gong.setTextColor(SelectedColor);
                    break;

                // No listener is constructed outside 0 to 4, but any other index would still be
                // passed to setCurrentItem with the colours left unchanged.
                default:
                    break;
            }
            viewpager.setCurrentItem(index);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * The width of one slot: the margins on both sides plus the bitmap. With the numbers
         * above, 48 * 2 + 120 = 216, which equals screen / pageSize when the divisions are exact.
         * It is computed once, when the listener is constructed in InitViewPager.
         */
        int one = offset * 2 + bmpWidth;
        int two = one * 2;

        @Override public void onPageScrollStateChanged(int arg0) {
        }

        @Override public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override public void onPageSelected(int index) {
            // The slide runs from the old slot's x to the new one's. For example, moving from page
            // 1 to page 3 goes from 216 to 648 pixels, relative to the image's layout position.
            Animation animation = new TranslateAnimation(one * currentpager, one
                    * index, 0, 0);
            // currentpager is updated right away, so the next selection starts from this page even
            // if it arrives while this animation is still running.
            currentpager = index;
            // A TranslateAnimation does not move the view's layout, so fill-after keeps the cursor
            // drawn at the end point. Each slide therefore starts from an absolute slot position
            // rather than from the layout position.
            animation.setFillAfter(true);
            animation.setDuration(300);
            imageview.startAnimation(animation);
            switch (index) {
                case 0:
                    tab_ying.setTextColor(SelectedColor);
                    tab_shang.setTextColor(unSelectedColor);
                    tab_xue.setTextColor(unSelectedColor);
                    tab_li.setTextColor(unSelectedColor);
                    tab_gong.setTextColor(unSelectedColor);
                    break;

                case 1:
                    tab_ying.setTextColor(unSelectedColor);
                    tab_shang.setTextColor(SelectedColor);
                    tab_xue.setTextColor(unSelectedColor);
                    tab_li.setTextColor(unSelectedColor);
                    tab_gong.setTextColor(unSelectedColor);
                    break;

                case 2:
                    tab_ying.setTextColor(unSelectedColor);
                    tab_shang.setTextColor(unSelectedColor);
                    tab_xue.setTextColor(SelectedColor);
                    tab_li.setTextColor(unSelectedColor);
                    tab_gong.setTextColor(unSelectedColor);
                    break;
                case 3:
                    tab_ying.setTextColor(unSelectedColor);
                    tab_shang.setTextColor(unSelectedColor);
                    tab_xue.setTextColor(unSelectedColor);
                    tab_li.setTextColor(SelectedColor);
                    tab_gong.setTextColor(unSelectedColor);
                    break;
                case 4:
                    tab_ying.setTextColor(unSelectedColor);
                    tab_shang.setTextColor(unSelectedColor);
                    tab_xue.setTextColor(unSelectedColor);
                    tab_li.setTextColor(unSelectedColor);
                    tab_gong.setTextColor(SelectedColor);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Public, void, and taking a View, which is the signature Android requires for a handler named
     * in a layout's onClick attribute. It closes this activity.
     */
    public void back(View v) {
        finish();
    }

}
