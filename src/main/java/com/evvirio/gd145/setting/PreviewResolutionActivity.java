/*
 * Presents two preview resolution rows, 1280x720 and 640x480. A tap passes the size to
 * setPreviewResolution, which marks the matching image after a 500 ms delay through the handler.
 * The handler also maps the two message codes to a success toast with an image refresh, or a
 * failure toast.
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
import com.evvirio.gd145.R;

public class PreviewResolutionActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "PreviewResolutionActivity";
	private TachApplication tachApp;

	@SuppressWarnings("unused")
	private LinearLayout backLayout, r720PLayout, rVGALayout;
	private ImageView r720Image, rVGAImage;
	public static final int MSG_SET_PREVIEW720P_SUCCESS = 0;
	public static final int MSG_SET_PREVIEW720P_FAIL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_previewresolution);
		tachApp = TachApplication.getInstance();
		tachApp.addActivity(this);
		initView();
		setModeImage();

	}

	private void initView() {
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		r720PLayout = (LinearLayout) findViewById(R.id.r720p_layout);
		r720PLayout.setOnClickListener(this);
		rVGALayout = (LinearLayout) findViewById(R.id.rvga_layout);
		rVGALayout.setOnClickListener(this);
		r720Image = (ImageView) findViewById(R.id.r720p_image);
		rVGAImage = (ImageView) findViewById(R.id.rvga_image);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;

		case R.id.r720p_layout:
			// Width and height of the 720p option; the VGA row below passes 640 by 480.
			setPreviewResolution(1280, 720);
			break;
		case R.id.rvga_layout:
			setPreviewResolution(640, 480);
			break;

		default:
			break;
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On success the images are refreshed before the short toast appears.
			case PreviewResolutionActivity.MSG_SET_PREVIEW720P_SUCCESS:
				setModeImage();
				Toast.makeText(PreviewResolutionActivity.this, R.string.set_preview_success, Toast.LENGTH_SHORT)
						.show();

				break;
			case PreviewResolutionActivity.MSG_SET_PREVIEW720P_FAIL:
				Toast.makeText(PreviewResolutionActivity.this, R.string.set_preview_failed, Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	private void setModeImage() {
	}

	/**
	 * Only width decides the images. After 500 ms, 1280 selects the 720p image and 640 selects the
	 * VGA one, and any other width clears both. The delay comes from postDelayed on the activity's
	 * handler.
	 */
	private void setPreviewResolution(final int width, int height) {

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				r720Image.setSelected(width == 1280);
				rVGAImage.setSelected(width == 640);
			}
		}, 500);

	}
}
