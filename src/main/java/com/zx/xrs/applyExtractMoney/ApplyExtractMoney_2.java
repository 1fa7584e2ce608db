/*
 * Runs a withdrawal application form. On start it synchronously fetches three things before any
 * view is filled: the province list, the bank-name list, and the user's withdrawal info (balance,
 * fee-free status and fee tiers). The withdrawal amount watcher uses the balance and the fee tiers
 * to set the fee and actual-amount fields, and it clamps amounts that are too large. The bank and
 * province/city fields open popup lists that store dictionary ids, and picking a province fetches
 * its cities and opens a second popup. Every edit or selection re-runs setClick, which enables
 * submit only when the form is complete; submitting posts everything and a success dialog closes
 * the activity.
 */
package com.zx.xrs.applyExtractMoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.phone.ui.JiaoYiPasswordUpdate;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrs.setting.TimeCount;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 申请提现页面
 */
public class ApplyExtractMoney_2 extends Activity implements View.OnClickListener,TextWatcher{

    private EditText nameEditText,idEntityEditText,cordEditText,zhEditText,smsEditText,tradingPassword;

    private EditText applyEditText;

    private TextView bankNameText,bankCityText,actualMoneyText,dateText,free,msg;

    /**
     * The three dictionary lists hold entries read by "value_meaning" (shown text) and
     * "sys_dict_data_id" (stored id); withdraw holds fee tiers read by "min_money", "max_money"
     * and "fee_money".
     */
    private List<Map<String, Object>> bankNameList,bankShengList,bankCityList,list,withdraw;

    private PopupWindow popupWindow;

    private InputMethodManager imm;

    /**
     * Text of the latest popup selection; a province pick stores the province name plus "|" so the
     * city pick can append its name, giving e.g. "Province|City" in bankCityText.
     */
    private String string = null;

    private Button smsButton,button,chongzhiButton;

    /**
     * -1 means not chosen yet; setClick keeps the submit button disabled while any of the three is
     * negative.
     */
    private int  bankNameId = -1,bankShengId = -1,bankCityId = -1;

    /**
     * Account balance parsed from "user_account"; stays null when the withdrawal-info fetch yields
     * no map.
     */
    private Double user;

   /**
    * Response of the withdrawal-info request; null when that request failed or returned nothing,
    * in which case the amount watcher returns early.
    */
   private Map<String, Object> map = null;

    /**
     * tiMoneyText is the fee posted as withdraw_cost; freeType is posted as privilege_type and is
     * assigned only in the fee-free branches, so it stays null when a fee applies.
     */
    private String tiMoneyText,freeType;

    /**
     * Built with 60000*3 = 180000 ms total, a 1000 ms step and the SMS button; started only after
     * a successful SMS send.
     */
    private TimeCount  timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_extract_money_2);
        Init();
    }

    private void Init() {
        // These requests complete before the views are looked up, so map, user and the lists are
        // already set when the fee block below and the click handlers read them.
        getShengFen();
        getBankName();
        getApplyMessage();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        nameEditText = (EditText) findViewById(R.id.apply_extract_2_ET_name);
        idEntityEditText = (EditText) findViewById(R.id.apply_extract_2_ET_identity);
        cordEditText = (EditText) findViewById(R.id.apply_extract_2_ET_cord);
        bankNameText = (TextView) findViewById(R.id.apply_extract_2_ET_bank);
        bankCityText = (TextView) findViewById(R.id.apply_extract_2_ET_city);
        zhEditText = (EditText) findViewById(R.id.apply_extract_2_ET_bank_name);
        smsEditText = (EditText) findViewById(R.id.apply_extract_2_ET_bank_msg_cord);
        smsButton = (Button) findViewById(R.id.apply_extract_2_BTN_msg_cord);
        free = (TextView) findViewById(R.id.apply_extract_2_ET_apply21); // 提现费用金额
        msg = (TextView) findViewById(R.id.apply_extract_2_ET_apply22_msg); // 提现费用的提示
        applyEditText = (EditText) findViewById(R.id.apply_extract_2_ET_apply1); // 申请提现
        actualMoneyText = (TextView) findViewById(R.id.apply_extract_2_ET_apply3); // 实际到账
        dateText = (TextView) findViewById(R.id.apply_extract_2_ET_apply4); // 预计到账日期
        tradingPassword = (EditText) findViewById(R.id.apply_extract_2_ET_extract_sum); // 交易密码
        button = (Button) findViewById(R.id.apply_extract_2_button_topup);
        chongzhiButton = (Button) findViewById(R.id.apply_extract_2_BTN_reset);


        // 60000*3 = 180000 ms.
        timeCount = new TimeCount(60000*3, 1000,smsButton );

        // Without map the fee, hint and date fields keep their layout defaults and user stays
        // null.
        if(map!=null){
			user = Double.parseDouble(map.get("user_account").toString());
            String _free = map.get("is_free").toString(); // 是否免费
            // is_free "0" means a fee applies: the fee starts at 0.00 until an amount falls into a
            // tier; "1" means fee-free, split by privilege_type; any other value leaves the fields
            // untouched.
            if ("0".equals(_free)){ // 收费
                msg.setVisibility(View.GONE);
                free.setText("0.00");
                tiMoneyText = "0.00";
            }  else if ("1".equals(_free)){ // 免费
                String _type = map.get("privilege_type").toString();
                if ("1".equals(_type)){ // 本月首次提现免费
                    free.setText("本月首次提现免费");
                    freeType = "1";
                    tiMoneyText="0.00";
                    msg.setVisibility(View.GONE);
                } else if ("2".equals(_type)){ // 充值券免费
                    String _num = map.get("certi_num").toString();
                    msg.setVisibility(View.VISIBLE);
                    msg.setText("(您还有"+_num+"次免费机会)");
                    free.setText("充值券免费");
                    tiMoneyText = "0.00";
                    freeType = "2";
               }

            }
            dateText.setText(CommonUtils.getO(map, "expect_date"));
       }

        // Both this watcher and the activity itself listen on applyEditText; the fee logic runs in
        // onTextChanged, so it finishes before afterTextChanged calls setClick.
        MoneyChange(applyEditText);
        // With no balance loaded the range is built from 0.
        applyEditText.setHint("提现范围:0~"+CommonUtils.m2((user == null ? 0 : user)+"")+"之间");
        nameEditText.addTextChangedListener(this);
        idEntityEditText.addTextChangedListener(this);
        cordEditText.addTextChangedListener(this);
        zhEditText.addTextChangedListener(this);
        smsEditText.addTextChangedListener(this);
        applyEditText.addTextChangedListener(this);
        tradingPassword.addTextChangedListener(this);
        chongzhiButton.setOnClickListener(this);
        bankNameText.setOnClickListener(this);
        bankCityText.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        button.setOnClickListener(this);
        // The submit button starts disabled and gray; only setClick turns it blue and enabled.
        button.setBackgroundResource(R.drawable.gray_stroke);
        button.setEnabled(false);
    }

    /*
     * 获取申请提现信息
     */
    private void getApplyMessage(){
        Map<String, String> sendmodel = new HashMap<String, String>();
        try {
            String string = HttpClientUtil.getMsg(ApplyExtractMoney_2.this, "index/checkUserInfo4Withdraw.app", sendmodel);
            map = HttpClientUtil.handleMsg(string, Map.class);
            if (map == null) {
                return;
            }
            // Fee tiers read later by MoneyChange; on an HTTP error or timeout the exception is
            // only printed and map keeps its previous value.
            withdraw = (List<Map<String, Object>>) map.get("withdraw_standard");
            System.out.println(map.get("withdraw_standard"));
        } catch (HttpException e1) {
            e1.printStackTrace();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        }
    }

    /*
     * 监听提现金额
     */
    public void MoneyChange( final  EditText etrange){
        // Every setText on applyEditText below re-enters this watcher, so a clamped amount is
        // recomputed on the next pass.
        etrange.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String ranges = getTexts(etrange.getText().toString());

                // A lone "." can't be parsed as a number, and without map there is no balance, fee
                // status or tier list to use.
                if (".".equals(ranges) || map == null){
                    return;
                }

                // Trace with balance 1000 and a tier covering the amounts below with fee 5: typing
                // 1200 exceeds the balance, so the field becomes 1000; the next pass finds
                // 1000-5-1000 < 0, so it becomes 995; the third pass fits and shows actual 995.
                if ("0".equals(map.get("is_free").toString())){ // 收费
                    if (!"".equals(ranges)){
                        double d = Double.parseDouble(ranges);
                        boolean matched = false;
                        for (Map<String, Object> maps : withdraw){
                            // Tiers are half-open, [min_money, max_money). An amount matching no
                            // tier resets the fee and actual amount to 0.00 after the loop.
                            if (d >= Double.parseDouble(maps.get("min_money").toString()) && d <  Double.parseDouble(maps.get("max_money").toString())){
                                matched = true;
                                double f = Double.parseDouble(maps.get("fee_money").toString());
                                free.setText(maps.get("fee_money").toString());
                                tiMoneyText =maps.get("fee_money").toString();
                                // The field is cleared when the balance can't even cover the fee.
                                if (d > user ){ // 当申请的金额大于账面金额 申请金额等于账面余额
                                    if (user-f <= 0){
                                        setToast("账户余额不足");
                                        applyEditText.setText("");
                                    } else {
                                        applyEditText.setText(CommonUtils.m2(user-0+""));
                                    }
                                } else {
                                    // The amount plus the fee exceeds the balance, so the amount
                                    // is cut to the balance minus the fee; it is cleared when
                                    // nothing is left after the fee.
                                    if (user- f- d <0){
                                        if (user- f  <= 0){
                                            setToast("账户余额不够支付提现金额+提现费用");
                                            applyEditText.setText("");
                                        } else {
                                            applyEditText.setText(CommonUtils.m2((user-f)+""));
                                        }
                                    } else {
                                            // Here the amount plus the fee fits the balance;
                                            // actual shows d, or the balance minus the fee when d
                                            // + f exceeds the balance.
                                            if (Double.parseDouble(tiMoneyText) == 0) {
                                                if (d+ f >user){
                                                    actualMoneyText.setText(CommonUtils.m2((user- f)+""));
                                                } else {
                                                    actualMoneyText.setText(CommonUtils.m2(d+""));
                                                }
                                            } else {
                                                if (d + f > user) { // 如果是收费
                                                    actualMoneyText.setText(CommonUtils.m2((user - f) + ""));
                                                } else {
                                                    actualMoneyText.setText(CommonUtils.m2(d + ""));
                                                }
                                            }
                                    }
                                }
                            }
                        }
                        if (!matched){
                            free.setText("0.00");
                            tiMoneyText = "0.00";
                            actualMoneyText.setText("0.00");
                        }
                    } else {
                        free.setText("0.00");
                        tiMoneyText = "0.00";
                        actualMoneyText.setText("0.00");
                    }
                } else { // 不收费
                    // Fee-free: an amount above the balance is replaced by the balance; with a
                    // zero or negative balance the toast appears and the text is left as typed.
                    if (!ranges.equals("")){
                        if (Double.parseDouble(ranges)>user) {
                            if (user <=0){
                                setToast("账户余额不足");
                            } else {
                                applyEditText.setText(CommonUtils.m2(user + ""));
                            }
                        } else {
                            if (!"".equals(ranges)) {

                                // With no fee the actual amount equals the typed amount.
                                actualMoneyText.setText(CommonUtils.m2(ranges));

                            } else {
                                actualMoneyText.setText("0.00");
                            }
                        }
                    } else {
                        actualMoneyText.setText("0.00");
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

    /*
     * 判断string是否为空
     */
    public String getTexts(String string)  {
        String Str;
        // Returns the input unchanged, or "" for null or empty, so callers only need to compare
        // with "".
        if(string!=null&&!"".equals(string)){
            Str = string;
        }else{
            Str = "";
        }
        return Str;
    }

    @Override
    public void onClick(View arg0) {
        // Each popup opens only when its list was loaded. The city field first shows the province
        // list, and the flag pair tells setPopupWindow which kind of list it shows.
        switch (arg0.getId()) {
            case R.id.apply_extract_2_ET_bank: // 银行
                if (bankNameList != null) {
                    setPopupWindow(bankNameList, bankNameText,true,true);
                }
                break;
            case R.id.apply_extract_2_ET_city: // 城市
                if (bankShengList != null) {
                    setPopupWindow(bankShengList, bankCityText,false,false);
                }
                break;
            case R.id.apply_extract_2_BTN_msg_cord: // 短信验证
                // Also disables the SMS button until the send result is known.
                getSms();
                break;
            case R.id.apply_extract_2_button_topup: // 确认提现
                sendMessage();
                break;

            case R.id.apply_extract_2_BTN_reset: // 重置交易密码
                // Opens the transaction-password screen; this form stays open underneath.
                Intent resetIntent = new Intent(this, JiaoYiPasswordUpdate.class);
                startActivity(resetIntent);
                break;

            default:
                break;
        }
    }

    /*
     * 从访问接口获取城市信息
     * id:所选省的id
     */

    private void getCity(int id){
        // Cleared first so a failed fetch leaves null, which the province handler checks before
        // opening the city popup.
        bankCityList = null;
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("p_sys_dict_data_id", String.valueOf(id));
            String string = HttpClientUtil.getMsg(ApplyExtractMoney_2.this,
                    "/sysmanage/getChildDictDataByPdictDataId.app", map);
            bankCityList = HttpClientUtil.handleMsg(string, List.class);

        } catch (HttpException e1) {
            e1.printStackTrace();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        }
    }


    /*
     *从接口获取省份信息
     *
     */

    private void getShengFen(){
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("sys_dict_id", "19");
            String string = HttpClientUtil.getMsg(ApplyExtractMoney_2.this, "/sysmanage/wmsSysDictdataByDictId.app", map);
            bankShengList = HttpClientUtil.handleMsg(string, List.class);

        } catch (HttpException e1) {
            e1.printStackTrace();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        }
    }

    /*
     * 从接口获取银行名称
     */

    private void getBankName(){
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("data_type", "2");
            String string = HttpClientUtil.getMsg(ApplyExtractMoney_2.this,
                    "/index/getDictDataByType.app", map);
            bankNameList = HttpClientUtil.handleMsg(string, List.class);

        } catch (HttpException e1) {
            e1.printStackTrace();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        }
    }

    /*
     * 获取短信验证码
     */
    private void getSms(){
        // The old code is cleared and the button is disabled against repeat sends; on failure it
        // is re-enabled, and on success the countdown takes over the button.
        smsEditText.setText("");
        smsButton.setEnabled(false);
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("user_phone", "");
            map.put("oper_type", "6");
            String duanxinString = HttpClientUtil.getMsg(ApplyExtractMoney_2.this,
                    "/mobile/sms/sendSmsPwd.dos", map,2);
            Map<String, String> maps = HttpClientUtil.handleMsg(
                    duanxinString, Map.class);
            // ret_code "000" is treated as sent; any other code shows the server's ret_msg.
            if (maps.get("ret_code").equals("000")){// 成功发送
                timeCount.start();
                setToast("短信码发送成功");
            } else {
                    setToast(maps.get("ret_msg"));
                    smsButton.setEnabled(true);
                }
        } catch (HttpException e1) {
            e1.printStackTrace();
            smsButton.setEnabled(true);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            smsButton.setEnabled(true);
        }
    }

    /*
     * 发送申请提现信息到接口
     */
    private void sendMessage(){

        // Disabled at the start of each submit and not re-enabled here; only a later setClick call
        // (an edit or a selection) enables it again.
        button.setBackgroundResource(R.drawable.gray_stroke);
        button.setEnabled(false);

        // Rejects exactly "0", "0.00" or an empty field before any request is made.
        if (applyEditText.getText().toString().equals("0") || applyEditText.getText().toString().equals("0.00") || applyEditText.getText().length() == 0){
            setToast("提现金额不能为0");
        } else {
            try {
                Map<String, String> map = new HashMap<String, String>();

                map.put("user_real_name", nameEditText.getText().toString()); // 用户姓名
                map.put("user_id_card", idEntityEditText.getText().toString()); // 身份证号
                map.put("bank_card_num", cordEditText.getText().toString()); // 银行卡
                // Dictionary ids from the popups, not their display text.
                map.put("bank_name", bankNameId+""); // 银行名称id
                map.put("bank_of_province", bankShengId+""); // 银行省份id
                map.put("bank_of_city", bankCityId+""); // 银行城市id
                map.put("bank_full_name", zhEditText.getText().toString()); // 银行全名
                map.put("sms_pwd", smsEditText.getText().toString()); // 验证码
                // The actual-amount text is posted as the withdrawal amount, and the fee is posted
                // separately.
                map.put("app_withdraw_amount", actualMoneyText.getText().toString()); // 提现金额
                map.put("withdraw_cost", tiMoneyText); // 提现费用
                map.put("privilege_type", freeType);  // 提现费用类型
                map.put("account_passwd", tradingPassword.getText().toString()); // 交易密码
                map.put("ptp_user_bank_card_id", ""); // 银行卡id

                String string = HttpClientUtil.postMsg(ApplyExtractMoney_2.this,
                        "/index/saveCashWithdrawal.app", map);

                Map<String, String> maps = HttpClientUtil.handleMsg(
                        string, Map.class);

                // A response that parses to null is reported as a server timeout.
                if (maps == null) {
                    setToast("连接服务器超时");
                } else if (maps.get("ret_code").equals("000")) { // 成功申请发送
                    setDialog("提现申请已成功。\n您可在【我的账户-交易记录】下查看。");
                } else {
                    setToast(maps.get("ret_msg"));
                }
            } catch (HttpException e1) {
                // The exception type "seesion_out" selects the re-login message; any other
                // HttpException shows the timeout message.
                setToast("seesion_out".equals(e1.getException_type()) ? "登录异常，请重新登录" : "连接服务器超时");
                e1.printStackTrace();
            }
        }
    }

    /*
     * 创建下拉框
     */

    private void setPopupWindow(final List<Map<String, Object>> list,final TextView textView,final Boolean isBoolean,final Boolean isBank){

        // Tapping the outer layout of the inflated popup view dismisses the popup.
        LinearLayout popUpView = (LinearLayout) LayoutInflater.from(
                ApplyExtractMoney_2.this).inflate(R.layout.spinner_list_view, null);

        LinearLayout listLayout = (LinearLayout) popUpView
                .findViewById(R.id.spinner_list_listView_layout);

        listLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });

        ListView listView = (ListView) popUpView.findViewById(R.id.spinner_list_listView);

        // Each row shows the entry's "value_meaning".
        listView.setAdapter(new SimpleAdapter(ApplyExtractMoney_2.this, list, R.layout.list_spinner,
                new String[] { "value_meaning" }, new int[] { R.id.list_spinner_text }));

        // The popup matches the anchor's width; the background drawable with outside-touchable and
        // focusable settings lets taps outside close it.
        int layoutWith = textView.getWidth();
        popupWindow = new PopupWindow(textView);
        popupWindow.setWidth(layoutWith);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(popUpView);

        popupWindow.showAsDropDown(textView, 10, 10);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                // Flag pairs: (true,true) bank, (false,false) province, (true,false) city; the
                // city popup is opened from the province branch with (true,false).
                if (isBoolean && isBank){ // 银行
                    string = list.get(arg2).get("value_meaning").toString();
                    textView.setText(string);
                    textView.setTextColor(Color.parseColor("#99b4cb"));
                    popupWindow.dismiss();
                    popupWindow = null;

                    // The bank TextView has no text watcher, so setClick is called directly after
                    // each selection.
                    bankNameId = Integer.parseInt(list.get(arg2).get("sys_dict_data_id").toString());
                    setClick();
                    Log.i("bankNameId", bankNameId+"");

                } else  if (isBoolean == false && isBank == false){ // 省份

                    // The province branch leaves the city field's text unchanged; string carries
                    // "Province|" on to the city pick.
                    popupWindow.dismiss();
                    popupWindow = null;
                    string = list.get(arg2).get("value_meaning").toString()+"|";
                    // getCity runs to completion before the next line, so the city popup opens
                    // with the list just fetched. If the fetch fails, bankCityList is null and no
                    // popup opens.
                    getCity(Integer.parseInt(list.get(arg2).get("sys_dict_data_id").toString()));
                    if (bankCityList != null) {
                        setPopupWindow(bankCityList, bankCityText, true, false);
                    }

                    // The city id is reset so a city chosen under the previous province no longer
                    // counts; this runs after the city popup opens, since that popup waits for a
                    // tap.
                    bankShengId = Integer.parseInt(list.get(arg2).get("sys_dict_data_id").toString());
                    bankCityId = -1;
                    setClick();
                    Log.i("bankShengId", bankShengId+"");

                } else { // 城市
                    // Appends the city to the stored "Province|" prefix before showing it.
                    string = string + list.get(arg2).get("value_meaning").toString();
                    textView.setText(string);
                    textView.setTextColor(Color.parseColor("#99b4cb"));
                    popupWindow.dismiss();
                    popupWindow = null;

                    bankCityId = Integer.parseInt(list.get(arg2).get("sys_dict_data_id").toString());
                    setClick();
                    Log.i("bankCityId", bankCityId+"");
                }
            }
        });

    }

    /*
     * 点击空白处键盘消失
     */

    @Override
    public boolean onTouchEvent(MotionEvent event ){
        // Activity onTouchEvent receives touches that no child view consumed, so a press on empty
        // space hides the soft keyboard of the focused view.
        if( event .getAction() == MotionEvent. ACTION_DOWN) {
            if( getCurrentFocus() != null &&
                    getCurrentFocus().getWindowToken() != null) {
                imm .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager. HIDE_NOT_ALWAYS) ;
            }
        }
        return super .onTouchEvent(event );
    }


    /*
     * 返回点击事件
     */

    public void back(View view) {
        finish();
    }


    protected void setDialog(String text) {
        // The OK button closes the activity, returning to the previous screen.
        new AlertDialog.Builder(this).setTitle("提现成功").setMessage(text).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        }).create().show();
    }

    /*
     * 系统提示信息
     */
    private void setToast(String s){
        Toast.makeText(ApplyExtractMoney_2.this, s, 500).show();
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        // Registered on all seven EditTexts, so any edit re-checks whether the form is complete.
        setClick();
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {

    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

    }

    // 设置button的背景
    private void setClick() {

        // Enabled only when all seven text fields are non-empty and the bank, province and city
        // ids are all zero or greater.
        if (TextUtils.isEmpty(nameEditText.getText()) || bankNameId < 0 ||
                bankCityId < 0 || bankShengId < 0 || TextUtils.isEmpty(idEntityEditText.getText()) ||
                TextUtils.isEmpty(cordEditText.getText()) || TextUtils.isEmpty(zhEditText.getText()) ||
                TextUtils.isEmpty(smsEditText.getText()) || TextUtils.isEmpty(applyEditText.getText()) ||
                TextUtils.isEmpty(tradingPassword.getText())) {

            button.setBackgroundResource(R.drawable.gray_stroke);
            button.setEnabled(false);

        } else {

            button.setBackgroundResource(R.drawable.blue_stroke);
            button.setEnabled(true);

        }
    }

}
