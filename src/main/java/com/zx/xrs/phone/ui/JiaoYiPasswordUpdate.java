/*
 * Screen for changing a password: the user gives the old password, a new one entered twice and a
 * four-character captcha, and each is checked against the server as it is completed. Focus-loss
 * listeners check the old and new passwords, and the shared TextWatcher checks the captcha once
 * four characters are typed. Each check stores its result in a Boolean flag and shows a tick or
 * cross icon on its field. setClick combines those flags with local length and equality checks to
 * enable or disable the submit button, and sendMessage posts the values when it is pressed.
 */
package com.zx.xrs.phone.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrs.setting.TimeCount;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Acts as the click listener for both buttons and as the single TextWatcher on all four input
 * fields, so an edit in any field runs afterTextChanged and, through it, setClick.
 */
public class JiaoYiPasswordUpdate extends Activity implements View.OnClickListener, TextWatcher {

    private EditText oldEditText, editNewLogin, editQueRen, duanPwdEditText;
    private Button btn_message, btn_queding;
    private InputMethodManager imm;
    private TimeCount timeCount;
    /**
     * Server verdicts, each false until a reply with ret_code 000: isDuan for the captcha, isPwdS
     * for the new password, isPwd for the old password. Refocusing a password field or retyping
     * the captcha clears the matching flag, so an earlier success cannot outlive a changed value.
     */
    private Boolean isDuan = false;
    private Boolean isPwdS = false;
    private Boolean isPwd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiaoyi_update);
        inIt();
    }

    private void inIt() {
        oldEditText = (EditText) findViewById(R.id.set_jiaoyi_password_edit);
        editNewLogin = (EditText) findViewById(R.id.set_jiaoyi_new_password_edit);
        editQueRen = (EditText) findViewById(R.id.set_jiaoyi_new_password1_edit);
        duanPwdEditText = (EditText) findViewById(R.id.set_jiaoyi_duanxin_edit);
        btn_message = (Button) findViewById(R.id.set_jiaoyi_duanxin_button);
        btn_queding = (Button) findViewById(R.id.update_jiaoyi_password_button);

        btn_message.setOnClickListener(this);
        btn_queding.setOnClickListener(this);

        // 设置文本改变事件
        oldEditText.addTextChangedListener(this);
        editNewLogin.addTextChangedListener(this);
        editQueRen.addTextChangedListener(this);
        duanPwdEditText.addTextChangedListener(this);

        // Loads the first captcha image before any input; setBitmap also empties the captcha
        // field.
        setBitmap();

        // Starts disabled; from here only setClick turns it on, once every check passes.
        btn_queding.setBackgroundResource(R.drawable.gray_stroke);
        btn_queding.setEnabled(false);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        timeCount = new TimeCount(180000, 1000, btn_message);

        setClick();

        // Leaving the field sends the old password for server validation. Entering it again clears
        // isPwd and the icon, because the value may change before the next check.
        oldEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("old_pwd", oldEditText.getText().toString());
                    map.put("pwd_type", "2");
                    try {
                        String string = HttpClientUtil.postMsg(JiaoYiPasswordUpdate.this, "/mobile/user/validateUserOldpwd.app",
                                map);
                        Map<String, String> tempMap = HttpClientUtil.handleMsg(string, Map.class);
                        // A null parsed reply is reported as a server timeout and leaves isPwd and
                        // the icon as they were.
                        if (tempMap == null) {
                            setToast("连接服务器超时");
                        } else if (tempMap.get("ret_code").equals("000")) {
                            isPwd = true;
                            Drawable drawable = getResources().getDrawable(R.drawable.duihao);
                            drawable.setBounds(0, 0, 30, 30);
                            oldEditText.setCompoundDrawables(null, null, drawable, null);
                            setClick();
                        } else {
                            isPwd = false;
                            Drawable drawable = getResources().getDrawable(R.drawable.chahao);
                            drawable.setBounds(0, 0, 30, 30);
                            oldEditText.setCompoundDrawables(null, null, drawable, null);
                            setClick();
                        }
                    } catch (HttpException e) {
                        setToast("错误！");
                        e.printStackTrace();
                    }
                } else {
                    isPwd = false;
                    oldEditText.setCompoundDrawables(null, null, null, null);
                    setClick();
                }

            }
        });

        editNewLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    // Only the six-character lower bound is checked locally. For example, "abc12"
                    // gets a cross and the toast with no request, while "abc123" is sent and the
                    // server's ret_code and ret_msg decide the icon and isPwdS.
                    if (editNewLogin.getText().length() >= 6) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("passwd", editNewLogin.getText().toString());
                        map.put("passwd_type", "2");
                        try {
                            String string = HttpClientUtil.postMsg(JiaoYiPasswordUpdate.this, "/index/checkUserPwd.app", map);
                            Map<String, String> tempMap = HttpClientUtil.handleMsg(string, Map.class);
                            if (tempMap == null) {
                                setToast("连接服务器超时");
                            } else if (tempMap.get("ret_code").equals("000")) {
                                isPwdS = true;
                                Drawable drawable = getResources().getDrawable(R.drawable.duihao);
                                drawable.setBounds(0, 0, 30, 30);
                                editNewLogin.setCompoundDrawables(null, null, drawable, null);
                                setClick();
                            } else {
                                isPwdS = false;
                                Drawable drawable = getResources().getDrawable(R.drawable.chahao);
                                drawable.setBounds(0, 0, 30, 30);
                                editNewLogin.setCompoundDrawables(null, null, drawable, null);
                                setToast(CommonUtils.getV(tempMap, "ret_msg"));
                                setClick();
                            }
                        } catch (HttpException e) {
                            e.printStackTrace();
                        }
                    } else {
                        isPwdS = false;
                        Drawable drawable = getResources().getDrawable(R.drawable.chahao);
                        drawable.setBounds(0, 0, 30, 30);
                        editNewLogin.setCompoundDrawables(null, null, drawable, null);
                        setToast("交易密码应在6~18位之间");
                        setClick();
                    }

                } else {
                    isPwdS = false;
                    editNewLogin.setCompoundDrawables(null, null, null, null);
                    setClick();
                }
            }
        });

        // Shows only a tick or cross for the confirmation and sets no flag, because setClick
        // compares the two new-password fields itself on every call.
        editQueRen.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    if (editNewLogin.getText().toString().equals(editQueRen.getText().toString())) {
                        Drawable drawable = getResources().getDrawable(R.drawable.duihao);
                        drawable.setBounds(0, 0, 30, 30);
                        editQueRen.setCompoundDrawables(null, null, drawable, null);
                    } else {
                        setToast("两次输入密码不一致！");
                        Drawable drawable = getResources().getDrawable(R.drawable.chahao);
                        drawable.setBounds(0, 0, 30, 30);
                        editQueRen.setCompoundDrawables(null, null, drawable, null);
                    }
                }
            }
        });
    }

    /**
     * A touch-down that reaches the activity rather than a child view hides the soft keyboard; the
     * null checks skip the call when nothing holds focus or the focused view has no window.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    public void back(View view) {

        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Fetches a new captcha image, which also empties any typed code.
            case R.id.set_jiaoyi_duanxin_button:
                setBitmap();
                break;
            case R.id.update_jiaoyi_password_button:
                sendMessage();
                break;
            default:
                break;
        }

    }

    /**
     * Requests the captcha image with argument "4" and shows it as the captcha button's
     * background. On an HttpException or a null bitmap the old image and the typed code stay.
     * Emptying the text fires afterTextChanged, which removes the captcha icon because the length
     * is no longer four.
     */
    private void setBitmap() {
        Bitmap bitmap = null;
        try {
            bitmap = HttpClientUtil.getHttpBitmap(this, "/mobile/captcha/sendCaptcha.dos", "4");
        } catch (HttpException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            duanPwdEditText.setText("");
            btn_message.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }

    /**
     * Sends the old password, the new password and the captcha in one request; the confirmation
     * field is not sent, since setClick already required it to equal the new password.
     */
    private void sendMessage() {
        // The button is disabled before the request so it cannot be sent twice. Only setClick
        // enables it again, on the next edit or focus result, or after a failed request.
        btn_queding.setBackgroundResource(R.drawable.gray_stroke);
        btn_queding.setEnabled(false);

        Map<String, String> map = new HashMap<String, String>();
        map.put("account_passwd_old", oldEditText.getText().toString());
        map.put("account_passwd", editNewLogin.getText().toString());
        map.put("captcha", duanPwdEditText.getText().toString());
        try {
            String string = HttpClientUtil.postMsg(this, "/index/updateAccountPwd.app", map);
            Map<String, String> tempMap = HttpClientUtil.handleMsg(string, Map.class);
            // On 000 a toast with the server message is followed by a dialog whose button closes
            // the screen. On any other code only the message is shown and the button stays
            // disabled until an edit or focus change runs setClick again.
            if (tempMap == null) {
                setToast("连接服务器超时");
                setClick();
            } else if (tempMap.get("ret_code").equals("000")) {
                setToast(tempMap.get("ret_msg"));
                setDialog("修改成功", "修改交易密码成功！");
            } else {
                setToast(tempMap.get("ret_msg"));
            }
        } catch (HttpException e) {
            setToast("错误！");
            setClick();
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows a dialog with a single button that finishes the activity, so a successful
     * change ends the screen only when the user confirms it.
     */
    private void setDialog(String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        }).create().show();

    }

    private void setToast(String string) {
        Toast.makeText(this, string, 500).show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after an edit in any of the four fields. It first refreshes the button, then validates
     * the captcha only when it has exactly four characters and none of the three password fields
     * has focus. So typing a password while the captcha already holds four characters does not
     * send the captcha again.
     */
    @Override
    public void afterTextChanged(Editable s) {

        setClick();
        if (duanPwdEditText.getText().length() == 4 && !editNewLogin.isFocused() && !editQueRen.isFocused()
                && !oldEditText.isFocused()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("captcha", duanPwdEditText.getText().toString());
            map.put("oper_type", "4");
            // Clearing isDuan and refreshing the button before the request keeps an earlier
            // accepted code from enabling submission while this one is being checked.
            isDuan = false;
            setClick();
            try {
                String string = HttpClientUtil.getMsg(this, "/mobile/captcha/validateCaptcha.dos", map);
                Map<String, String> tempMap = HttpClientUtil.handleMsg(string, Map.class);
                // As with the password checks, a null reply shows the timeout toast and leaves
                // isDuan false.
                if (tempMap == null) {
                    setToast("连接服务器超时");
                } else if (tempMap.get("ret_code").equals("000")) {
                    // 表示验证码正确
                    Drawable drawable = getResources().getDrawable(R.drawable.duihao);
                    drawable.setBounds(0, 0, 30, 30);
                    duanPwdEditText.setCompoundDrawables(null, null, drawable, null);
                    isDuan = true;
                    setToast("验证码验证成功");
                    setClick();
                } else {
                    isDuan = false;
                    Drawable drawable = getResources().getDrawable(R.drawable.chahao);
                    drawable.setBounds(0, 0, 30, 30);
                    duanPwdEditText.setCompoundDrawables(null, null, drawable, null);
                    setClick();
                    setToast(tempMap.get("ret_msg"));

                }
            } catch (HttpException e) {
                e.printStackTrace();
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
            }
        } else {
            // A length other than four removes the tick or cross. With four characters while a
            // password field is focused, the previous icon is kept.
            if (duanPwdEditText.getText().length() != 4) {
                duanPwdEditText.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    /**
     * Every condition must hold. For example, old password verified, new "abc123" accepted by the
     * server, confirmation "abc123" and verified captcha "1234" enable the button. Changing the
     * confirmation to "abc124", or a new password of five characters, disables it.
     */
    private void setClick() {
        if (duanPwdEditText.getText().length() == 4 && isDuan && isPwdS && isPwd && editNewLogin.getText().length()>=6 && editQueRen.getText().length()>=6
                && editNewLogin.getText().toString().equals(editQueRen.getText().toString())
                ) {
            btn_queding.setBackgroundResource(R.drawable.blue_stroke);
            btn_queding.setEnabled(true);
        } else {
            btn_queding.setBackgroundResource(R.drawable.gray_stroke);
            btn_queding.setEnabled(false);
        }
    }
}
