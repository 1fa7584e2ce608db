/*
 * Activity that sends the user's typed text to the server and reports the outcome. The send button
 * starts a background thread that posts the content. The thread turns the reply into handler
 * message 1 (ret_code "000") or 2, with ret_msg as obj. On the main thread, the handler shows a
 * toast and then either closes the screen or re-enables the button. From the tap until a failure
 * message arrives the button stays disabled, which blocks a second submit while one is in flight.
 */
package com.zx.xrs.phone.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zx.xrs.http.HttpClientUtil;
import com.zx.xrs.http.HttpException;
import com.zx.xrs.setting.CommonUtils;
import com.zx.xrsa.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
@SuppressLint("HandlerLeak")
public class Feedback extends Activity {

	private TextView titleText;
	private EditText contentEdit;
	private Button sendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_feedback);

		titleText = (TextView) findViewById(R.id.feedback_title_text);
		contentEdit = (EditText) findViewById(R.id.feedback_content_edit);
		sendButton = (Button) findViewById(R.id.feedback_send_button);
		// The heading comes from the "title" intent extra.
		titleText.setText(getIntent().getStringExtra("title"));
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	// 提交反馈内容
	private void send() {
		// 提交期间禁用按钮，防止重复提交
		sendButton.setEnabled(false);
		// The text is read on the main thread before the worker starts, because Android views must
		// not be touched from a background thread.
		final String content = contentEdit.getText().toString();
		new Thread() {
			@SuppressWarnings("unchecked")
			public void run() {
				Map<String, String> sendmodel = new HashMap<String, String>();
				sendmodel.put("suggestion_content", content);
				try {
					String str = HttpClientUtil.postMsg(Feedback.this, "/info/postUserSuggestion.dos", sendmodel);
					Map<String, String> maps = HttpClientUtil.handleMsg(str, Map.class);
					handler.obtainMessage("000".equals(CommonUtils.getV(maps, "ret_code")) ? 1 : 2,
							CommonUtils.getV(maps, "ret_msg")).sendToTarget();
				} catch (HttpException e) {
					// A network error sends an empty obj, so the handler falls back to its
					// built-in failure text.
					handler.obtainMessage(2, "").sendToTarget();
				}
			}
		}.start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An empty ret_msg selects the default success or failure text below.
			String ret_msg = msg.obj.toString();
			switch (msg.what) {
			case 1:
				Toast.makeText(Feedback.this, "".equals(ret_msg) ? "提交成功，感谢您的反馈" : ret_msg, 500).show();
				// On success the screen closes, so the button is left disabled.
				finish();
				break;
			case 2:
				Toast.makeText(Feedback.this, "".equals(ret_msg) ? "提交失败，请稍后再试" : ret_msg, 500).show();
				sendButton.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};

	public void back(View view) {
		finish();
	}
}
