/*
 * Decodes a QR code from one still image. onCreate or onActivityResult chooses a Uri or a file
 * path, and decode reads and scans the picture on a new thread. That thread posts a Message to
 * handler, which runs on the main thread. What 1 carries the text and ends the activity with
 * RESULT_OK; what 2 keeps it open so the user can pick another picture with the button.
 */
package com.zx.xrs.capture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zx.xrsa.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码扫描：识别一张图片中的二维码，识别结果放在 String extra "msg" 中以 RESULT_OK 返回。
 * 图片可由启动方在 Intent 的 data（图片 Uri）或 String extra "path"（文件路径或 content/file Uri）中给出，
 * 也可由用户点击按钮从系统相册中选择。
 */
@SuppressLint("HandlerLeak")
public class CaptureActivity extends Activity {

	/**
	 * Request code that ties the gallery result back to onActivityResult.
	 */
	private static final int REQUEST_IMAGE = 1;

	private TextView hintText;
	private Button pickButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_capture);

		hintText = (TextView) findViewById(R.id.capture_hint_text);
		pickButton = (Button) findViewById(R.id.capture_pick_button);
		pickButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_IMAGE);
			}
		});

		// 启动方已给出图片时直接识别
		String path = getIntent().getStringExtra("path");
		// Intent data wins over the path extra when both are given.
		if (getIntent().getData() != null) {
			decode(getIntent().getData(), null);
		} else if (path != null) {
			// Strings with a content: or file: scheme are opened as a Uri through the
			// ContentResolver; any other string is read as a plain file path.
			if (path.startsWith("content:") || path.startsWith("file:")) {
				decode(Uri.parse(path), null);
			} else {
				decode(null, path);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without a Uri is ignored, and the hint text stays as it
		// was.
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			decode(data.getData(), null);
		}
	}

	// 后台读取图片（uri 或文件路径）并识别其中的二维码
	private void decode(final Uri uri, final String path) {
		hintText.setText("正在识别二维码...");
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Bitmap bitmap;
					if (uri != null) {
						InputStream is = getContentResolver().openInputStream(uri);
						bitmap = BitmapFactory.decodeStream(is);
						is.close();
					} else {
						bitmap = BitmapFactory.decodeFile(path);
					}
					// A picture that cannot be decoded gives a null bitmap, which throws here and
					// ends in the catch as what 2.
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					// Copies the pixels as ARGB ints, the form RGBLuminanceSource takes; all
					// width*height values are held in memory at once.
					int[] pixels = new int[width * height];
					bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
					Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
					// TRY_HARDER makes the reader search the image more thoroughly; CHARACTER_SET
					// has the code's text read as UTF-8.
					hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
					hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
					BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
							new RGBLuminanceSource(width, height, pixels)));
					msg.obj = new QRCodeReader().decode(binaryBitmap, hints).getText();
					msg.what = 1;
				} catch (Exception e) {
					// 图片读不出或图中没有二维码
					e.printStackTrace();
					msg.what = 2;
				}
				// Results go through handler because views may only be changed on the main thread.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Created during field initialization on the main thread, so its messages run on the main
	 * looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent = new Intent();
				intent.putExtra("msg", msg.obj.toString());
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 2:
				hintText.setText("未识别到二维码，请重新选择图片");
				Toast.makeText(CaptureActivity.this, "未识别到二维码", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	// 返回时不带结果
	public void back(View view) {
		finish();
	}
}
