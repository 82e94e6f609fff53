/*
 * Draws video frames through native OpenGL calls and keeps bright, beauty and tone values that
 * request a redraw when they change. onSurfaceChanged sets up the native renderer with the view
 * size, onDrawFrame passes it the latest frame, and surfaceDestroyed releases it.
 */
package alranix.ufo.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import javax.microedition.khronos.opengles.GL10;

public class GLBeautyRGBView extends GLBaseView {
	protected long mBeautyRGBContext;
	protected float mBright;
	protected float mBeauty;
	protected float mTone;
	
	public GLBeautyRGBView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBright = 0.0f;
		mBeauty = 0.0f;
		mTone = 0.0f;
	}
	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		// The byte array takes priority. The pointer is drawn only when no array is set and the
		// pointer is positive; the base class resets it to 0 on resume.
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
	public void setBright(float bright) {
		// An equal value is ignored, so repeated calls don't queue extra renders.
		if(mBright != bright) {
			mBright = bright;
			requestRender();
		}
	}
	/**设置美颜*/
	public void setBeauty(float beauty) {
		if(mBeauty != beauty) {
			mBeauty = beauty;
			requestRender();
		}
	}
	/**设置美白*/
	public void setTone(float tone) {
		if(mTone != tone) {
			mTone = tone;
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
