/*
 * Lets the user give part of a certificate to a friend named by nickname. The adapter passes cid,
 * amount and type as arguments, which init reads; for type 1 the shared amount moves in steps of 5
 * between 5 and the available amount, and other types always send 1. Confirm posts cid, nickname
 * and amount on a background thread, and mHandler, on the main thread, shows the outcome. A
 * ret_code of "000" opens RedgiftActivity and dismisses the dialog; any other code shows the
 * server's ret_msg.
 */
package com.zx.xrs.cardpacket;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrsa.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressLint({"NewApi", "ValidFragment", "ShowToast"})
public class ShareRedgiftDialog extends DialogFragment {
    private ImageView im_share_down                 = null;
    private ImageView im_share_up                   = null;
    private TextView btv_share_confirm              = null;
    private TextView btv_share_cancel               = null;
    private TextView tv_share_money                 = null;
    private EditText et_share_firendname            = null;
    private String cid                              = null;
    private String amount                           = null;
    // Starts at 5 to match the 5.00 shown for type 1; the arrows change it only in steps of 5, so
    // it stays a whole multiple of 5.
    private double shareMoney                       = 5;
    private int type                                = 0;
    private String nickname                         = null;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // HttpClientUtil converts the response into a map. A missing ret_code becomes the text
            // "null" through the concatenation and takes the failure branch.
            Map<String, Object> info = HttpClientUtil.handleMsg(msg.obj.toString(), Map.class);
            String ret_code = "" + info.get("ret_code");
            if ("000".equals(ret_code)) {
                Toast.makeText(context, "分享成功", 2000).show();
                Intent intent = new Intent();
                intent.setClass(context, RedgiftActivity.class);
                startActivityForResult(intent, 0);
                dismiss();
            }else{
                Toast.makeText(context, info.get("ret_msg")+"", 2000).show();
            }
        }
    };
    // Used by the toasts and the success intent; onCreateView replaces it with the host activity.
    private Context context;
    
    // The framework calls this when it builds the dialog again (after a rotation); onCreateView
    // then takes the activity as the context.
    public ShareRedgiftDialog() {
    }
    
    // The adapter uses this form, though onCreateView overwrites the context either way.
    public ShareRedgiftDialog(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Taken from getActivity so the field is also set when the framework built the dialog
        // through the no-argument constructor.
        context = getActivity();
        
        // No title bar and a transparent window background, so only the inflated layout is
        // visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        View view = inflater.inflate(R.layout.dialog_share_redgift, container, false);
        init(view);
        return view;
    }

    // The arguments must be set before the dialog is shown; a missing type reads as 0 and shows
    // the fixed 1.
    private void init(View view) {
        cid = getArguments().getString("cid");
        amount = getArguments().getString("amount");
        type = getArguments().getInt("type");
        
        btv_share_confirm = (TextView) view.findViewById(R.id.btv_share_confirm);
        btv_share_cancel = (TextView) view.findViewById(R.id.btv_share_cancel);
        im_share_down = (ImageView) view.findViewById(R.id.im_share_down);
        im_share_up = (ImageView) view.findViewById(R.id.im_share_up);
        
        tv_share_money = (TextView) view.findViewById(R.id.tv_share_money);
        et_share_firendname = (EditText) view.findViewById(R.id.et_share_firendname);
        
        // Both arrow icons are the source images rotated by setPic.
        setPic(im_share_down, R.drawable.gray_down);
        setPic(im_share_up, R.drawable.gray_up);
        if(type == 1) tv_share_money.setText("5.00"); else tv_share_money.setText("1"); 
        setListener();
    }
    
    private void setListener(){
        im_share_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Down stops at 5. From 15 it goes to 10, shown as formatNum(10) = 10.0 plus "0",
                // which gives "10.00".
                if(type == 1 && shareMoney > 5){
                    shareMoney -= 5.00;
                    tv_share_money.setText(formatNum(shareMoney)+"0");
                }
            }
        });
        
        im_share_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up stops at the available amount, parsed from its string on each click. With
                // amount 12.5, 5 goes to 10, but 10 + 5 = 15 is refused.
                if(type == 1 && shareMoney + 5.00 <= Double.valueOf(amount)){
                    shareMoney += 5.00;
                    tv_share_money.setText(formatNum(shareMoney)+"0");
                }
            }
        });
        
        btv_share_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShare();
            }
        });
        
        btv_share_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    
    private void doShare(){
        // An empty nickname ends here with a toast, and no request is sent.
        nickname = et_share_firendname.getText().toString();
        if("".equals(nickname) || nickname == null){
            Toast.makeText(context, "请输入好友昵称", 2000).show();
            return;
        }
        
        new Thread(new Runnable() {
            public void run() {
                try {
                    Map<String, String> sendmodel = new HashMap<String, String>();
                    sendmodel.put("cid", cid);
                    sendmodel.put("nickname", nickname);
                    String str = null;
                    // The type-1 amount is sent as the double's string form, for example "10.0".
                    if(type == 1){
                        str = shareMoney + "";
                    }else{
                        str =  "1";
                    }
                    sendmodel.put("amount", str);
                    Log.i("Param value ---------->", "cid:"+cid+"  nickname:"+nickname+"  amount:"+str);
                    // The response is handled in mHandler on the main thread. If the request
                    // throws, a failure toast is shown and the dialog stays open.
                    str = HttpClientUtil.postMsg(context, "/info/shareUserCerti.app", sendmodel);
                    Log.i("Result --------->", str);
                    Message msg = new Message();
                    msg.obj = str;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Posting through mHandler keeps the failure toast on the main thread.
                    mHandler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(context, "分享失败", 2000).show();
                        }
                    });
                }
            }
        }).start();
    }
    
    // Decodes the resource, rotates it 90 degrees clockwise with filtering and sets it as the view
    // background; width and height swap, so a 40 by 20 image becomes 20 by 40.
    private void setPic(ImageView pic_view, int pic_id){
        //获得原图片
        Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), pic_id);
        //获得图片的宽高
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        //创建用于旋转图片的矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(90);  //顺时针旋转90度
        //生成旋转后的新bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
        BitmapDrawable bmd = new BitmapDrawable( resizedBitmap );
        pic_view.setBackground(bmd);
    }
    
    // Rounds to two decimals with US symbols, so the text always uses a dot and Double.valueOf can
    // read it back. The result is a double, so trailing zeros drop: 10 formats as "10.00" but
    // returns 10.0.
    private double formatNum(double param){
        DecimalFormat   decimalFormat= new DecimalFormat("###0.00", new DecimalFormatSymbols(Locale.US));//构造方法的字符格式这里如果小数不足2位,会以0补足
        return Double.valueOf(decimalFormat.format(param));
    }
}
