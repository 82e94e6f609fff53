/*
 * Serves the help screen: two rows open bundled PDF guides in PdfActivity, another opens a web
 * address in an external viewer, and the about row shows a dialog with the app name and version.
 * The about row is also a hidden switch. Each tap cancels the pending dialog runnable, counts the
 * tap in clickCount and reposts the runnable 1000 ms later, so the dialog appears only once
 * tapping pauses. A fifth tap before that flips the test flag in SharedPreferencesUtil and starts
 * or stops LogToFile. The count is shared between onClick, the runnable and onResume, which all
 * reset it.
 */
package com.evvirio.gd145.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvirio.TachApplication;
import com.evvirio.gd145.R;
import com.evvirio.gd145.fragments.NotificationYesFragment;
import com.evvirio.gd145.utils.LogToFile;
import com.evvirio.gd145.utils.SharedPreferencesUtil;

public class HelpActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = "HelpActivity";

	private LinearLayout backLayout, quick_use_layout, novice_guide_layout, product_manual_layout, about_me_layout,
			html_layout;

	private static final int MSG_CONNECT_SUCCESS = 0;
	private static final int MSG_CONNECT_FAIL = 1;
	private static final int MSG_UPDATE_SUCCESS = 2;
	private static final int MSG_UPDATE_FAIL = 3;
	private static final int UPDATE_TEXT_VIEW = 4;

	/**
	 * Counts about-row taps toward the five needed to toggle test mode; it is reset on resume,
	 * when the delayed dialog runs, and after the fifth tap.
	 */
	private int clickCount;
	private String html;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		TachApplication.getInstance().addActivity(this);
		// Read once here so startUriIntent can parse it on each click without reloading it.
		html = getString(R.string.http_com);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to the screen starts a fresh sequence, so taps from an earlier visit never
		// count toward five.
		clickCount = 0;
	}

	public void initView() {

		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(HelpActivity.this);

		quick_use_layout = (LinearLayout) findViewById(R.id.quick_use_layout);
		quick_use_layout.setOnClickListener(HelpActivity.this);
		novice_guide_layout = (LinearLayout) findViewById(R.id.novice_guide_layout);
		novice_guide_layout.setOnClickListener(HelpActivity.this);
		product_manual_layout = (LinearLayout) findViewById(R.id.product_manual_layout);
		product_manual_layout.setOnClickListener(HelpActivity.this);

		about_me_layout = (LinearLayout) findViewById(R.id.about_me_layout);
		about_me_layout.setOnClickListener(HelpActivity.this);
		
		html_layout = (LinearLayout) findViewById(R.id.html_layout);
		html_layout.setOnClickListener(HelpActivity.this);

	}

	
	/**
	 * ACTION_VIEW with the parsed address lets the system pick a handling app; if none exists,
	 * startActivity throws ActivityNotFoundException.
	 */
	public void startUriIntent() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(html);
		intent.setData(content_url);
		startActivity(intent);
	}
	public void showDialog() {
		String appName = getString(R.string.app_name);
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		// Looks up this app's own package. On NameNotFoundException the info stays null and the
		// version falls back to the unknown string; otherwise versionName "1.2" becomes "V1.2".
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			packInfo = null;
		}
		String version;
		if (packInfo == null) {
			version = getString(R.string.unknown);
		} else {
			version = "V" + packInfo.versionName;
		}
		String content;
		// Test mode uses a separate template that takes two more format arguments than the normal
		// one.
		if (SharedPreferencesUtil.isTest(HelpActivity.this)) {
			content = String.format(getString(R.string.about_me_text_test), appName, version, "VVV", " a", "f");
		} else {
			content = String.format(getString(R.string.about_me_text), appName, version, "VVV");
		}
		NotificationYesFragment testFragment = new NotificationYesFragment();
		testFragment.setContent(content);
		testFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
		testFragment.show(getSupportFragmentManager(), "fix_type");

	}
	
	/**
	 * Posted on about_me_layout with a 1000 ms delay; clearing the count when it fires means a
	 * later tap sequence starts again from one.
	 */
	private Runnable showAboutMeDialog = new Runnable() {

		@Override
		public void run() {
			clickCount = 0;
			// Once the screen has been left its state is saved, and no dialog may be shown.
			if (!getSupportFragmentManager().isStateSaved()) {
				showDialog();
			}

		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;

		case R.id.quick_use_layout:
			Intent quickGuideIntent = new Intent(HelpActivity.this, PdfActivity.class);
			if (getString(R.string.app_name).contains("CS")) {
				quickGuideIntent.putExtra(PdfActivity.PDF_FILE_NAME, "guide.pdf");
			} else {
				quickGuideIntent.putExtra(PdfActivity.PDF_FILE_NAME, "guide.pdf");
			}
			quickGuideIntent.putExtra(PdfActivity.TITLE_NAME, getString(R.string.quick_start_guide));
			startActivity(quickGuideIntent);
			break;

		case R.id.product_manual_layout:
			Intent productManualIntent = new Intent(HelpActivity.this, PdfActivity.class);
			productManualIntent.putExtra(PdfActivity.PDF_FILE_NAME, "introduction.pdf");
			productManualIntent.putExtra(PdfActivity.TITLE_NAME, getString(R.string.product_manual));
			startActivity(productManualIntent);
			break;
		case R.id.html_layout:
			startUriIntent();
			break;
		case R.id.about_me_layout:
			// Five quick taps toggle test mode; a single tap shows the about dialog after a short delay
			about_me_layout.removeCallbacks(showAboutMeDialog);
			clickCount++;
			// Trace: taps one to four each cancel and repost the dialog, so taps must come within
			// a second of each other. On the fifth tap the pending dialog was already removed
			// above and nothing is reposted, so only the toggle happens.
			if(clickCount == 5){
				if (SharedPreferencesUtil.isTest(HelpActivity.this)) {
					SharedPreferencesUtil.setTest(HelpActivity.this, false);
					// Stops logging only when it is running, so turning test mode off with no
					// active log does nothing extra.
					if (LogToFile.getInstance().isRunning()) {
						LogToFile.getInstance().stop();
					}
					Toast.makeText(HelpActivity.this, R.string.test_close, Toast.LENGTH_LONG).show();
				} else {
					SharedPreferencesUtil.setTest(HelpActivity.this, true);
					// init is called with this activity before start, each time test mode is
					// switched on.
					LogToFile.getInstance().init(HelpActivity.this);
					LogToFile.getInstance().start();
					Toast.makeText(HelpActivity.this, R.string.test_start, Toast.LENGTH_LONG).show();
				}
				clickCount = 0;
			}else{
				about_me_layout.postDelayed(showAboutMeDialog, 1000);
			}
			
			
			break;
		default:
			break;
		}
	}

}
