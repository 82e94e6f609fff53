package alranix.ufo.sdk.pipeline;

import android.util.Log;

import alranix.ufo.sdk.codec.FFDecoder;
import alranix.ufo.sdk.video.FileUtils;

import java.util.concurrent.LinkedBlockingQueue;

public class FFDecodeThread extends BaseDecodeThread {

    FFDecoder decoder;
    protected String snapshotPath;

    public FFDecodeThread(int codec, int mode, int width, int height) {
        super(codec, width, height);

        frameQueue = new LinkedBlockingQueue<>();
        decoder = FFDecoder.getDecoder(codec, mode, width, height);
        // A null decoder clears running, so deliverFrame queues nothing.
        running = decoder != null;
    }

    @Override
    public void saveSnapshot(String path) {
        snapshotPath = path;
    }

    @Override
    public void deliverFrame(byte[] data) {
        Log.e("FFDecodeThread", "doDecode: " + data.length+" queueSize="+frameQueue.size());
        for(int i=0; i<5 && i<data.length; ++i)
            Log.e("FFDecodeThread", "doDecode: " + data[i]);
        if(running){
            // Frames with 0x41 at index 4 are dropped until another frame arrives; a shorter frame
            // counts as another. Codec 0 starts with receivedKeyframe set and skips this check.
            if(!receivedKeyframe){
                if(data.length > 4 && data[4] == 0x41){
                    return;
                }
                receivedKeyframe = true;
            }
            frameQueue.offer(data);
        }
    }

    protected byte[] pollFrame(){
        byte[] data = frameQueue.poll();
        int qs = frameQueue.size();
        // With more than 20 frames left after taking one, the backlog is cut. Codec 0 discards all
        // of it and decodes the frame already taken. Other codecs keep the last frame not marked
        // 0x41 and then wait again for such a frame.
        if(qs > 20){
            if(dropBacklog){
                frameQueue.clear();
            } else {
                // drain the backlog, keeping only the last frame whose header byte is not 0x41
                while (frameQueue.size() > 0) {
                    byte[] frame = frameQueue.poll();
                    if (frame != null && (frame.length <= 4 || frame[4] != 0x41)) {
                        data = frame;
                    }
                }
                receivedKeyframe = false;
            }
        }
        return data;
    }

    @Override
    public void run() {
        // The callback gets this native pointer, with null data, after each successful decode.
        // Without a decoder running is false and the loop is skipped.
        long dataPtr = decoder != null ? decoder.getDecodedDataPtr() : 0;
        while (running){
            byte[] data = pollFrame();
            if(data == null)
                continue;
            if (decoder.decode(data, data.length) > 0){
                if(callback != null){
                    callback.onVideoData(dataPtr, null, width, height);
                }
                // The first frame decoded after saveSnapshot() is saved. Codec 0 writes the raw
                // frame bytes, while other codecs ask the decoder.
                if(snapshotPath != null) {
                    if(dropBacklog){
                        FileUtils.saveBytes(snapshotPath, data);
                    } else {
                        decoder.snapshot(snapshotPath);
                    }
                    if (imageListener != null) {
                        imageListener.onImageSaved(snapshotPath);
                    }
                    if(beautyListener != null) {
                        beautyListener.onCreateBeautyImage(snapshotPath);
                    }
                    snapshotPath = null;
                }
            }
        }
        if(decoder != null) {
            decoder.deinitDecoder();
            decoder = null;
        }
        frameQueue.clear();
    }
}
