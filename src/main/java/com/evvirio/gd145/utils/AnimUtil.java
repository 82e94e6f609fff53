/*
 * Builds a fixed set of view animations once and hands out the same shared Animation objects
 * through getters. Nine are loaded from animation resources, and the constructor builds three in
 * code: a looping fade and two slide transitions. getInstance caches one instance, so every caller
 * of it shares these objects.
 */
package com.evvirio.gd145.utils;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.evvirio.gd145.R;

public class AnimUtil {
	private Animation backEnterAnim;
	private Animation backExitAnim;
	private Animation bottomEnterAnim;
	private Animation bottomExitAnim;
	private Animation rightEnterAnim;
	private Animation rightExitAnim;
	private Animation leftEnterAnim;
	private Animation leftExitAnim;
	private Animation rotateExitAnim;
	private Animation recordAnim;
	private Animation mHiddenAction;
	private Animation mShowAction;
	private static AnimUtil animUtil;
	/**
	 * Lazily creates the shared instance; the context is used only on the first call, and later
	 * contexts are ignored.
	 */
	public static AnimUtil getInstance(Context context) {
		if (null == animUtil) {
			animUtil = new AnimUtil(context);
		}
		return animUtil;
	}
	/**
	 * Public, so callers can also build separate instances with their own animation objects beside
	 * the cached one.
	 */
	public AnimUtil(Context context) {
		backEnterAnim=AnimationUtils.loadAnimation(context, R.anim.uptodown_enter);
		backExitAnim = AnimationUtils.loadAnimation(context, R.anim.uptodown_exit);
		bottomEnterAnim = AnimationUtils.loadAnimation(context, R.anim.downtoup_enter);
		bottomExitAnim = AnimationUtils.loadAnimation(context, R.anim.downtoup_exit);
		leftEnterAnim = AnimationUtils.loadAnimation(context, R.anim.left_enter);
		leftExitAnim = AnimationUtils.loadAnimation(context, R.anim.left_exit);
		rightEnterAnim = AnimationUtils.loadAnimation(context, R.anim.right_enter);
		rightExitAnim = AnimationUtils.loadAnimation(context, R.anim.right_exit);
		rotateExitAnim = AnimationUtils.loadAnimation(context,R.anim.scan_rotate);

		// Fades from fully opaque to fully transparent over 500 ms.
		recordAnim = new AlphaAnimation(1.0f, 0.0f);
		recordAnim.setDuration(500);
		recordAnim.setInterpolator(new LinearInterpolator());
		// Infinite repeat in REVERSE mode makes it fade out and back in, so a full blink cycle
		// lasts 1000 ms until it is cancelled.
		recordAnim.setRepeatCount(Animation.INFINITE);
		recordAnim.setRepeatMode(Animation.REVERSE);

		// Moves the view from its own position to one full view height above it (Y fraction 0 to
		// -1) in 300 ms.
		mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1f);
		mHiddenAction.setDuration(300);

		// The reverse of mHiddenAction: slides from one view height above back to the view's place
		// in 300 ms.
		mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(300);


	}
	public Animation getBackEnterAnim() {
		return backEnterAnim;
	}
	public Animation getmHiddenAction() {
		return mHiddenAction;
	}
	/**
	 * Replaces the animation that every later getmHiddenAction caller receives from this instance.
	 */
	public void setmHiddenAction(Animation mHiddenAction) {
		this.mHiddenAction = mHiddenAction;
	}
	public Animation getmShowAction() {
		return mShowAction;
	}
	public void setmShowAction(Animation mShowAction) {
		this.mShowAction = mShowAction;
	}
	public Animation getBackExitAnim() {
		return backExitAnim;
	}
	public Animation getBottomEnterAnim() {
		return bottomEnterAnim;
	}
	public Animation getBottomExitAnim() {
		return bottomExitAnim;
	}
	public Animation getLeftEnterAnim() {
		return leftEnterAnim;
	}
	public Animation getLeftExitAnim() {
		return leftExitAnim;
	}
	public Animation getRightEnterAnim() {
		return rightEnterAnim;
	}
	public Animation getRightExitAnim() {
		return rightExitAnim;
	}
	public Animation getRotateExitAnim() {
		return rotateExitAnim;
	}
	public Animation getRecordAnim() {
		return recordAnim;
	}
}
