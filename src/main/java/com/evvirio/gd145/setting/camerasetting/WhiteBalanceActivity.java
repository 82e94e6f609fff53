/*
 * Lets the user pick one of six white-balance presets and highlights the chosen preset's icon. A
 * click stores the index in currentPosition and re-highlights at once, while oldPosition keeps the
 * last value the handler confirmed. The handler commits or rolls back that choice: success copies
 * currentPosition into oldPosition, failure redraws oldPosition, and both re-enable the six option
 * rows. onCreate must run initView before initLayoutData, because the icon array is filled from
 * fields that initView sets.
 */
package com.evvirio.gd145.setting.camerasetting;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvirio.TachApplication;
import com.evvirio.gd145.R;
import com.evvirio.gd145.utils.LayoutParamsUtil;
import com.evvirio.gd145.utils.Log;
import com.evvirio.gd145.utils.WakeLockUtil;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class WhiteBalanceActivity extends HandlerActivity implements View.OnClickListener {
    private static final String TAG = WhiteBalanceActivity.class.getSimpleName();
    private LinearLayout backLayout;
    private FrameLayout mainLayout;
    private LinearLayout autoLayout, sunshineLayout, cloudyLayout, nightLayout, lightLayout, candleLayout;
    private ImageView autoImg, sunshineImg, cloudyImg, nightImg, lightImg, candleImg;
    /**
     * Icons ordered by preset index 0 to 5, matching the indexes that onClick passes to
     * selectWbType.
     */
    private ImageView[] wbTypeImgs = new ImageView[6];

    /**
     * Last confirmed preset index; it starts at 0, so the auto icon is highlighted when the screen
     * opens.
     */
    private int oldPosition;
    /**
     * Preset index picked by the latest click, not yet confirmed by a handler message.
     */
    private int currentPosition;

    private TachApplication tachApp;
    protected static final int MSG_CMD_REQ_SETTING_SUCCESS = 1;
    protected static final int MSG_CMD_REQ_SETTING_FAIL = 2;

    /**
     * Created without a Looper argument, so it is bound to the thread that builds the activity,
     * which is the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Commit the pending choice: after this, oldPosition and currentPosition agree and
                // only that icon stays highlighted.
                case MSG_CMD_REQ_SETTING_SUCCESS:
                    setLayoutEnabled(true);
                    oldPosition = currentPosition;
                    changeLayoutSelect(oldPosition);
                    break;
                // Roll back the display to the last confirmed preset; arg1 is appended to the
                // toast text as a code.
                case MSG_CMD_REQ_SETTING_FAIL:
                    setLayoutEnabled(true);
                    changeLayoutSelect(oldPosition);
                    Toast.makeText(WhiteBalanceActivity.this, "Set fail" + msg.arg1, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_balance);
        tachApp = TachApplication.getInstance();
        tachApp.addActivity(this);
        initView();
        initLayoutData();
        // Highlights the icon of the initial oldPosition, which is 0 (auto) on a fresh activity.
        changeLayoutSelect(oldPosition);
    }

    public void initLayoutData() {
        wbTypeImgs[0] = autoImg;
        wbTypeImgs[1] = sunshineImg;
        wbTypeImgs[2] = cloudyImg;
        wbTypeImgs[3] = nightImg;
        wbTypeImgs[4] = lightImg;
        wbTypeImgs[5] = candleImg;
    }

    /**
     * Sets selected on exactly the icon whose index equals pos and clears the rest; for example
     * pos 2 selects only cloudyImg, while a pos outside 0 to 5 clears all six.
     */
    public void changeLayoutSelect(int pos) {
        for (int i = 0; i < wbTypeImgs.length; i++) {
            wbTypeImgs[i].setSelected(pos == i);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The wake lock taken here is paired with the release in onPause, so it is held only while
        // the screen is in the foreground.
        WakeLockUtil.acquire(getApplicationContext());
        setLayoutEnabled(true);
        Log.d(TAG,"updateViews");

    }

    @Override
    protected void onPause() {
        super.onPause();
        WakeLockUtil.release();
    }

    /**
     * Covers only the six preset rows; the back row stays clickable whatever value is passed.
     */
    public void setLayoutEnabled(boolean enabled) {
        autoLayout.setEnabled(enabled);
        sunshineLayout.setEnabled(enabled);
        cloudyLayout.setEnabled(enabled);
        nightLayout.setEnabled(enabled);
        lightLayout.setEnabled(enabled);
        candleLayout.setEnabled(enabled);
    }


    private void initView() {
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);

        mainLayout = (FrameLayout) findViewById(R.id.main_layout);
        // The main container's size is replaced by params computed from the context and the layout
        // itself.
        mainLayout.setLayoutParams(LayoutParamsUtil.setSDLWindowSize(getContext(), mainLayout));
        autoLayout = (LinearLayout) findViewById(R.id.awb_layout);
        autoLayout.setOnClickListener(this);
        sunshineLayout = (LinearLayout) findViewById(R.id.sunshine_layout);
        sunshineLayout.setOnClickListener(this);
        cloudyLayout = (LinearLayout) findViewById(R.id.cloudy_layout);
        cloudyLayout.setOnClickListener(this);
        nightLayout = (LinearLayout) findViewById(R.id.night_layout);
        nightLayout.setOnClickListener(this);
        lightLayout = (LinearLayout) findViewById(R.id.light_layout);
        lightLayout.setOnClickListener(this);
        candleLayout = (LinearLayout) findViewById(R.id.candle_layout);
        candleLayout.setOnClickListener(this);
        autoImg = (ImageView) findViewById(R.id.awb_img);
        sunshineImg = (ImageView) findViewById(R.id.sunshine_img);
        cloudyImg = (ImageView) findViewById(R.id.cloudy_img);
        nightImg = (ImageView) findViewById(R.id.night_img);
        lightImg = (ImageView) findViewById(R.id.light_img);
        candleImg = (ImageView) findViewById(R.id.candle_img);

    }

    @Override
    public void onClick(View v) {
        // The back row leaves the screen; each preset row maps to its fixed index in wbTypeImgs.
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.awb_layout:
                selectWbType(0);
                break;
            case R.id.sunshine_layout:
                selectWbType(1);
                break;
            case R.id.cloudy_layout:
                selectWbType(2);
                break;
            case R.id.night_layout:
                selectWbType(3);
                break;
            case R.id.light_layout:
                selectWbType(4);
                break;
            case R.id.candle_layout:
                selectWbType(5);
                break;
            default:
                break;
        }
    }

    /**
     * Updates only the pending index and the highlight; oldPosition is left unchanged until a
     * success message arrives.
     */
    public void selectWbType(int pos) {
        currentPosition = pos;
        changeLayoutSelect(pos);

    }
}
