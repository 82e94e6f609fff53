/*
 * Splash screen that registers itself with the application and then hands off to MainActivity2
 * through a Handler message. On the first setup it shows the launch picture, clears the
 * first-setup flag and posts MSG_START_SDL after 1200 ms; on later starts it posts the message at
 * once. The handler starts MainActivity2 and finishes this activity, and onDestroy drops any
 * still-pending message.
 */
package com.evvirio.gd145;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evvirio.TachApplication;

public class StartUpActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "StartUpActivity";
	
	private static final int MSG_START_SDL = 0;
	
	private SkipHandler skipHandler;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_up);
        TachApplication.getInstance().addActivity(this);
        
        // A new activity instance always starts with a null field, so the handler is created here
        // on each onCreate.
        if(skipHandler == null){
			skipHandler = new SkipHandler();
		}
        
        // Show the launch picture for a moment only on the first start
        if(TachApplication.getInstance().isFirstSetup()){
        	findViewById(R.id.start_up_img).setBackgroundResource(R.drawable.rd_launch_picture);
        	TachApplication.getInstance().setFirstSetup(false);
        	// The first start waits 1200 ms so the launch picture stays visible before switching
        	// screens.
        	skipHandler.sendEmptyMessageDelayed(MSG_START_SDL, 1200);
        }else{
        	skipHandler.sendEmptyMessage(MSG_START_SDL);
        }
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		findViewById(R.id.start_up_img).setBackgroundResource(R.drawable.rd_launch_picture);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without removing the queued message, a destroyed splash could still start MainActivity2
		// when the delay expires.
		if(skipHandler.hasMessages(MSG_START_SDL)){
			skipHandler.removeMessages(MSG_START_SDL);
		}
	}
	private void initView() {
		
	}
	class SkipHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			// Only MSG_START_SDL triggers navigation; other message codes are ignored.
			if (msg.what == MSG_START_SDL) {
				startActivity(new Intent(StartUpActivity.this, MainActivity2.class));
				StartUpActivity.this.finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		
	}
	
}
