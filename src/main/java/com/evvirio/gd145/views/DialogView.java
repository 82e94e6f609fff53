/*
 * Static helpers for a loading dialog, a text dialog with a button, and a shared toast. The
 * constructor stores the context and screen size in static fields. It must run with an Activity
 * before either show method, or inflation fails on a null context. Both show methods put their new
 * dialog in loadingDialog, so dimssLoadingDialog closes whichever was shown last. The text dialog
 * is also kept in tipDialog for dimssTipDialog.
 */
package com.evvirio.gd145.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.gd145.R;
import com.evvirio.gd145.utils.Log;

public class DialogView {
	private static final String TAG = "DialogView";
	private static Context context;
	private static DialogView dialogView;

	private static View loadingView;
	private static Dialog loadingDialog;
	private static Toast mToast;
	private static FrameLayout loadingLayout;
	private static LoadView loadImg;
	private static int width;
	private static int height;
	private static TextView tipTextView;
	private static Button submit;
	private static Dialog tipDialog;

	public DialogView(Context context) {
		// The fields are static, so each new DialogView replaces the context and screen size for
		// every caller. The cast below throws ClassCastException if the context is not an
		// Activity.
		this.context = context;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// 屏幕宽度（像素）
		width = dm.widthPixels;
		// 屏幕高度（像素）
		height = dm.heightPixels;
	}

	public static void showLoadingDialog(String msg,
			final SumbitOnClickListener sumbitOnClickListener) {
		loadingView = LayoutInflater.from(context).inflate(
				R.layout.dialog_load_view, null);
		loadingLayout = (FrameLayout) loadingView
				.findViewById(R.id.dialog_view);
		loadImg = (LoadView) loadingView.findViewById(R.id.load_img);
		// 创建自定义样式dialog
		loadingDialog = new Dialog(context, R.style.loading_dialog);

		// Back cancels the dialog and reaches sumbitOnClickListener.onCancel; a touch outside does
		// nothing. A null listener throws NullPointerException only at cancel time.
		loadingDialog.setCancelable(true);// 点击返回取消
		loadingDialog.setCanceledOnTouchOutside(false);// 点击外面不取消
		// Sized to the full screen in pixels, as measured when the constructor ran.
		loadingDialog.setContentView(loadingLayout, new LinearLayout.LayoutParams(
				width, height));
		
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				sumbitOnClickListener.onCancel(dialog);
			}
		});
		loadingDialog.show();
	}
	
	public static void showTextDialog(String msg,
			final SumbitOnClickListener sumbitOnClickListener) {
		loadingView = LayoutInflater.from(context).inflate(
				R.layout.dialog_view, null);
		loadingLayout = (FrameLayout) loadingView
				.findViewById(R.id.dialog_view);
		tipTextView = (TextView) loadingView.findViewById(R.id.content_tv);
		submit=(Button) loadingView.findViewById(R.id.submit_btn);
		// 创建自定义样式dialog
		loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(true);// 点击返回取消
		loadingDialog.setCanceledOnTouchOutside(false);// 点击外面不取消
		// -1 is MATCH_PARENT for both dimensions.
		loadingDialog.setContentView(loadingLayout, new LinearLayout.LayoutParams(-1,
				-1));
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				sumbitOnClickListener.onCancel(dialog);
			}
		});
		tipTextView.setText(msg);
		// dimssTipDialog dismisses it through tipDialog.
		tipDialog = loadingDialog;
		tipDialog.show();
	}
	
	public static void showToast(Context context, CharSequence text,
			int duration) {
		// One Toast is reused, so a new message replaces the one on screen instead of queueing
		// behind it. The context from the first call stays with it.
		if (mToast == null) {
			mToast = Toast.makeText(context, text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}

	public static void dimssTipDialog() {
		// Only a dialog that is showing is dismissed and cleared. One that is not showing keeps
		// its reference.
		if (tipDialog != null&&tipDialog.isShowing()) {
			tipDialog.dismiss();
			tipDialog = null;
		}
	}

	public static void dimssLoadingDialog() {
		if (loadingDialog != null) {
			Log.d(TAG, "dimssLoadingDialog is showing");
			loadingDialog.dismiss();
			// Clearing the field makes a second call harmless.
			loadingDialog = null;
		}
		Log.d(TAG, "dimssLoadingDialog end");
	}

	// 回调接口,在调用时实现
	public interface SumbitOnClickListener {
		public void onCancel(DialogInterface dialog);
	}

}
