package alranix.ufo.sdk.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLBaseView extends GLSurfaceView implements GLSurfaceView.Renderer {
	protected byte[] mVideoData;
	protected int mVideoWidth;
	protected int mVideoHeight;
	protected int mViewWidth;
	protected int mViewHeight;
	protected boolean mViewDual;
	
	/**
	 * Native frame pointer. It is drawn only while mVideoData is null and the pointer is above
	 * zero.
	 */
	protected long mDataPtr;
	
	public GLBaseView(Context context) {
		this(context, null);
	}
	public GLBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	private void init() {
		setEGLContextClientVersion(2);
		getHolder().setFormat(PixelFormat.TRANSPARENT); 
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		setRenderer(this);
		// Frames are drawn only after requestRender, so every input change below must call it.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}
	public boolean isViewDual() {
		return mViewDual;
	}
	public abstract void setViewDual(boolean enable);
	/**
	 * The pointer path is used only while no byte array has been given, because subclasses check
	 * mVideoData first. Both setters and the subclasses' onDrawFrame hold the view's lock, so a
	 * frame is drawn with its own size.
	 */
	public synchronized void displayVideo(long dataPtr, int width, int height) {
		mDataPtr = dataPtr;
		mVideoWidth = width;
		mVideoHeight = height;
		requestRender();
	}
	public synchronized void displayVideo(byte[] data, int width, int height) {
		mVideoData = data;
		mVideoWidth = width;
		mVideoHeight = height;
		requestRender();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Zeroed on resume so a pointer from before the pause is not drawn. mVideoData is kept.
		mDataPtr = 0;
	}
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}
}
