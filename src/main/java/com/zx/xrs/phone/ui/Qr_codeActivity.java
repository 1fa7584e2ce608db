/*
 * Activity that asks the server for the user's QR code text, encodes it locally into a 400×400
 * black-and-white bitmap and shows it. A worker thread fetches and encodes, storing the image in
 * qrBitmap before sending message 1. Failures become message 2, carrying the server's text or an
 * empty string; 102 marks an expired session and 103 a timeout. The handler then updates the image
 * and hint text, or redirects to the main screen.
 */
package com.zx.xrs.phone.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.MainActivity;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 我的二维码：从服务器取得二维码内容（用户手机号，好友注册时扫码即填为推荐人），生成二维码图片显示
 */
@SuppressLint("HandlerLeak")
public class Qr_codeActivity extends Activity {

	/**
	 * Width and height in pixels of both the encoded matrix and the bitmap.
	 */
	private static final int QR_SIZE = 400;

	private ImageView qrImage;
	private TextView hintText;
	private Bitmap qrBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_qr_code);

		qrImage = (ImageView) findViewById(R.id.qr_code_image);
		hintText = (TextView) findViewById(R.id.qr_code_hint_text);

		new Thread() {
			public void run() {
				try {
					String str = HttpClientUtil.getMsg(Qr_codeActivity.this, "/index/genQRcode.app", null);
					@SuppressWarnings("unchecked")
					Map<String, Object> map = HttpClientUtil.handleMsg(str, Map.class);
					if ("000".equals(CommonUtils.getO(map, "ret_code"))) {
						// Encoding runs on the worker thread, so the main thread only has to set
						// the finished bitmap.
						qrBitmap = createQRCode(CommonUtils.getO(map, "qr_code"));
						handler.sendEmptyMessage(1);
					} else {
						handler.obtainMessage(2, CommonUtils.getO(map, "ret_msg")).sendToTarget();
					}
				} catch (ConnectTimeoutException e) {
					handler.sendEmptyMessage(103);
				} catch (HttpException e) {
					if ("seesion_out".equals(e.getException_type())) {
						handler.sendEmptyMessage(102);
					} else {
						handler.obtainMessage(2, "").sendToTarget();
					}
				} catch (Exception e) {
					// 内容为空或无法编码
					e.printStackTrace();
					handler.obtainMessage(2, "").sendToTarget();
				}
			}
		}.start();
	}

	// 把文本编码成黑白二维码图片
	private Bitmap createQRCode(String text) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8 lets content beyond ASCII be encoded.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
		// Pixels are stored row by row at index y * 400 + x, so pixel (x = 3, y = 2) lands at 803.
		int[] pixels = new int[QR_SIZE * QR_SIZE];
		for (int y = 0; y < QR_SIZE; y++) {
			for (int x = 0; x < QR_SIZE; x++) {
				pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
		// The stride equals the width because the array has no padding between rows.
		bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
		return bitmap;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				qrImage.setImageBitmap(qrBitmap);
				hintText.setText("好友注册时扫描此二维码，即可成为您推荐的好友");
				break;
			case 2:
				String ret_msg = msg.obj.toString();
				// Errors appear in the hint line instead of a toast, and the image stays empty.
				hintText.setText("".equals(ret_msg) ? "二维码获取失败" : ret_msg);
				break;
			case 102:
				goToMain();
				break;
			case 103:
				Toast.makeText(Qr_codeActivity.this, "连接服务器超时", 500).show();
				break;
			default:
				break;
			}
		}
	};

	private void goToMain() {
		Toast.makeText(this, "登录异常，请重新登录", Toast.LENGTH_LONG).show();
		Intent intent = new Intent(this, MainActivity.class);
		// 400 selects the home page in MainActivity, and this screen is not finished.
		intent.putExtra("msg", 400);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(intent);
	}

	public void back(View view) {
		finish();
	}
}
