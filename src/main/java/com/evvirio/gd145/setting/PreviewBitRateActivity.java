/*
 * Presents two preview quality rows, high and standard definition. A tap passes mode 1 or 0 to
 * setPreviewBitRate, which updates the two check images after 50 ms through bitRateCmdResHandler.
 * The same handler also reacts to the bit-rate result codes from MsgConstans.
 */
package com.evvirio.gd145.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvirio.TachApplication;
import com.evvirio.gd145.contants.MsgConstans;
import com.evvirio.gd145.R;

public class PreviewBitRateActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "PreviewBitRateActivity";
	/**
	 * Application singleton; this screen registers itself with it in onCreate.
	 */
	private TachApplication tachApp;
	@SuppressWarnings("unused")
	private LinearLayout backLayout, r720pHighDefinitionLayout, r720pStandardDefinitionLayout;
	private ImageView highDefinitionImage, standardDefinitionImage;
	public static final int MSG_SET_PREVIEW720P_SUCCESS = 0;
	public static final int MSG_SET_PREVIEW720P_FAIL = 1;

	/**
	 * Only the bit-rate result codes are handled. Failure shows the toast. Success and any other
	 * code are ignored.
	 */
	private Handler bitRateCmdResHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MsgConstans.MSG_SET_PREVIEW_BIT_RATE_SUCCESS:
				break;
			case MsgConstans.MSG_SET_PREVIEW_BIT_RATE_FAIL:
				Toast.makeText(PreviewBitRateActivity.this, R.string.set_preview_definition_failed, Toast.LENGTH_LONG)
						.show();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_bitrate);
		tachApp = TachApplication.getInstance();
		tachApp.addActivity(this);
		initView();
		// Called after initView because the images it would update are looked up there.
		setModeImage();

	}

	private void initView() {
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		r720pHighDefinitionLayout = (LinearLayout) findViewById(R.id.high_definition_layout);
		r720pHighDefinitionLayout.setOnClickListener(this);
		r720pStandardDefinitionLayout = (LinearLayout) findViewById(R.id.standard_definition_layout);
		r720pStandardDefinitionLayout.setOnClickListener(this);
		highDefinitionImage = (ImageView) findViewById(R.id.high_definition_image);
		standardDefinitionImage = (ImageView) findViewById(R.id.standard_definition_image);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;

		case R.id.high_definition_layout:
			setPreviewBitRate(1);
			break;
		case R.id.standard_definition_layout:
			setPreviewBitRate(0);
			break;

		default:
			break;
		}
	}

	private void setModeImage() {
	}

	/**
	 * The runnable uses the handler only for its delay and runs on the thread that created the
	 * handler. After 50 ms, videoMode 1 selects the high image and clears the standard one, 0 does
	 * the reverse, and any other value clears both.
	 */
	private void setPreviewBitRate(final int videoMode) {

		bitRateCmdResHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				highDefinitionImage.setSelected(videoMode == 1);
				standardDefinitionImage.setSelected(videoMode == 0);
			}
		}, 50);
	}
}
