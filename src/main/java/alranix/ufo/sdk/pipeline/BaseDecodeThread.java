/*
 * Holds the state shared by the video decode threads: frame size, codec type, callbacks and the
 * running flag, which stopDecoding() clears. Decode subclasses create frameQueue and override
 * deliverFrame(), saveSnapshot() and run(). The base deliverFrame() passes raw data straight to
 * the SDK callback with a zero pointer.
 */
package alranix.ufo.sdk.pipeline;

import alranix.ufo.sdk.UFOSDK;

import java.util.concurrent.LinkedBlockingQueue;

public class BaseDecodeThread extends Thread {

    public interface BeautyCallback {
        void onCreateBeautyImage(String path);
    }

    public interface ImageSaveListener {
        void onImageSaved(String path);
    }

    protected LinkedBlockingQueue<byte[]> frameQueue = null;
    protected UFOSDK.UFOSDKCallback callback;
    protected int width;
    protected int height;
    protected boolean dropBacklog;
    protected int codecType;
    protected boolean receivedKeyframe;
    protected ImageSaveListener imageListener;
    BeautyCallback beautyListener;
    protected boolean running;

    public BaseDecodeThread(int codec, int width, int height) {
        this.width = width;
        this.height = height;
        codecType = codec;

        // Codec 0 turns on dropBacklog and starts with receivedKeyframe set, so no frames are held
        // back while waiting.
        dropBacklog = codec == 0;
        receivedKeyframe = dropBacklog;

        running = true;
    }

    public void stopDecoding() {
        running = false;
    }

    public void setCallback(UFOSDK.UFOSDKCallback callback) {
        this.callback = callback;
    }

    public void setBeautyListener(BeautyCallback beautyListener) {
        this.beautyListener = beautyListener;
    }

    public void setImageListener(ImageSaveListener listener) {
        imageListener = listener;
    }

    public void saveSnapshot(String path) {

    }

    public void deliverFrame(byte[] data) {
        if (callback != null)
            callback.onVideoData(0, data, width, height);
    }
}
