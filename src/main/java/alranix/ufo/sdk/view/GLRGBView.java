/*
 * Renders video frames through native OpenGL calls. The surface size goes to glInit, each
 * requested render draws the stored array or pointer, and surfaceDestroyed runs the base teardown
 * before glDeinit.
 */
package alranix.ufo.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import javax.microedition.khronos.opengles.GL10;

public class GLRGBView extends GLBaseView {	
	protected long mRGBContext;
	
	public GLRGBView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		if(mVideoData != null)  {
			glDraw(mVideoData, mVideoWidth, mVideoHeight);
		} else if(mDataPtr > 0) {
			glDraw2(mDataPtr, mVideoWidth, mVideoHeight);
		}
	}
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mViewWidth = width;
		mViewHeight = height;
		glInit(mViewWidth, mViewHeight);
	}
	@Override
	public void setViewDual(boolean dual) {
		// The native viewport is switched before the flag is stored and a redraw is requested.
		// Calling with the current value does nothing.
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
