/*
 * Renders video frames through native OpenGL calls and holds hue, saturation, value and contrast
 * settings, which start at 0, 1, 1 and 0. onSurfaceChanged initialises the native side with the
 * view size, onDrawFrame draws the latest frame, and surfaceDestroyed releases the native side
 * after the base teardown.
 */
package alranix.ufo.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import javax.microedition.khronos.opengles.GL10;

public class GLSuperRGBView extends GLBaseView {
	protected long mSuperRGBContext;
	protected float mHue;
	protected float mSaturation;
	protected float mValue;
	protected float mContrast;
	
	public GLSuperRGBView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHue = 0.0f;
		mSaturation = 1.0f;
		mValue = 1.0f;
		mContrast = 0.0f;
	}
	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		// Prefers the byte array. The pointer path runs only when there is no array and the
		// pointer is positive, so a pointer zeroed by onResume draws nothing.
		if(mVideoData != null)  {
			glDraw(mVideoData, mVideoWidth, mVideoHeight);
		} else if(mDataPtr > 0) {
			glDraw2(mDataPtr, mVideoWidth, mVideoHeight);
		}
	}
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Runs on the GL thread each time the surface size changes, so the native setup can run
		// several times for one view.
		mViewWidth = width;
		mViewHeight = height;
		glInit(mViewWidth, mViewHeight);
	}
	public void setHue(float hue) {
		// Each setter stores the value and requests a render only when the value differs, so equal
		// values cause no extra render.
		if(mHue != hue) {
			mHue = hue;
			requestRender();
		}
	}
	public void setSaturation(float saturation) {
		if(mSaturation != saturation) {
			mSaturation = saturation;
			requestRender();
		}
	}
	public void setValue(float value) {
		if(mValue != value) {
			mValue = value;
			requestRender();
		}
	}
	public void setContrast(float contrast) {
		if(mContrast != contrast) {
			mContrast = contrast;
			requestRender();
		}
	}
	@Override
	public void setViewDual(boolean dual) {
		if(mViewDual != dual) {
			glDualViewport(dual);
			mViewDual = dual;
			requestRender();
		}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		glDeinit();
	}
	
	private native void glInit(int width, int height);
	private native void glDualViewport(boolean dual);
	private native void glDraw(byte[] data, int width, int height);
	private native void glDraw2(long data, int width, int height);
	private native void glDeinit();
}
