/*
 * Decodes a video stream with an Android MediaCodec and renders it onto a TextureView's surface.
 * Producers pass frames to deliverFrame(). run() polls the queue, builds and starts the codec from
 * the first frame carrying both header blocks, then feeds in each frame and renders whatever
 * output is ready. setTextureView() has to be called before that first usable frame, and snapshots
 * come from the view's current bitmap rather than from decoded data.
 */
package alranix.ufo.sdk.pipeline;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import alranix.ufo.sdk.video.FileUtils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

public class HardwareDecodeThread extends BaseDecodeThread {

    private MediaCodec codec;
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    private MediaCodec.BufferInfo bufferInfo;
    private TextureView textureView;

    public HardwareDecodeThread(int codec, int width, int height) {
        super(codec, width, height);
        frameQueue = new LinkedBlockingQueue<>();
        // Codec 0 sets dropBacklog in the base constructor and is rejected here.
        if(dropBacklog){
            running = false;
            throw new IllegalArgumentException("AVCDecoder only support H264 or H265");
        }
    }

    private void releaseCodec() {
        try {
            codec.stop();
            codec.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        frameQueue.clear();
        codec = null;
    }

    private boolean configureCodec(byte[] data, int len) {
        MediaFormat mediaFormat = buildFormat(data, len);
        // A null format leaves codec null and still returns true, so run() skips the frame and
        // tries the next; false comes only from a failed createDecoderByType and ends the thread.
        if (mediaFormat != null) {
            try {
                codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            } catch (IOException e) {
                e.printStackTrace();
                codec = null;
                return false;
            }
            codec.configure(mediaFormat, new Surface(textureView.getSurfaceTexture()), null, 0);
            codec.start();
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
            bufferInfo = new MediaCodec.BufferInfo();
        }
        return true;
    }

    private MediaFormat buildFormat(byte[] data, int len) {
        int startCodeCount = 0;
        int csd0_index = 0;
        byte[] start_code = {0, 0, 0, 1};
        // find csd-0, csd-1 header. search pps frame position
        for (int i = 0; i < len - 4; ++i) {
            if (data[i] == start_code[0] && data[i + 1] == start_code[1] && data[i + 2] == start_code[2] && data[i + 3] == start_code[3]) {
                startCodeCount++;
                // Example: start codes at 0, 14 and 22 give csd-0 as bytes 0 to 13 and csd-1 as
                // bytes 14 to 21.
                if (startCodeCount == 2) {
                    csd0_index = i;
                } else if (startCodeCount == 3) {
                    // found one frame need parse
                    MediaFormat mediaFormat =  MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
                    mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(data, 0, csd0_index));
                    mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(data, csd0_index, i - csd0_index));
                    // Example: a 1280x720 stream allows input buffers of 921600 bytes.
                    mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, width*height);
                    return mediaFormat;
                }
                // With the loop increment, scanning resumes five bytes after the match, so a start
                // code at 0 is followed by a check at 5.
                i += 4;
            }
        }
        return null;
    }

    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    @Override
    public void saveSnapshot(String path) {
        Bitmap bitmap = textureView.getBitmap();
        FileUtils.saveScaledBitmapAsync(path, bitmap, width, height);
    }

    @Override
    public void deliverFrame(byte[] data) {
        if(running)
            frameQueue.offer(data);
    }

    public boolean decodeFrame(byte[] frame, int len) {
        ByteBuffer inputBuffer;
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        // The timeout is in microseconds; if no input buffer frees up within 20, the frame is
        // dropped and false is returned, which run() ignores.
        int index = codec.dequeueInputBuffer(20);
        if (index >= 0) {
            inputBuffer = inputBuffers[index];
            ((Buffer) inputBuffer).clear();
            inputBuffer.put(frame, 0, len);
            // Every frame is queued with the same presentation time of 5 and no flags.
            codec.queueInputBuffer(index, 0, len, 5, 0);
        } else {
            return false;
        }

        // A zero timeout takes at most one ready output per input; negative status codes are
        // skipped.
        int status = codec.dequeueOutputBuffer(bufferInfo, 0);
        if (status >= 0) {
            codec.releaseOutputBuffer(status, true);     // render to the surface
        }
        return true;
    }

    @Override
    public void run() {
        Log.e("SDK_LOG_TAG: ", "Hardware decode thread start");
        while (running){
            byte[] data = frameQueue.poll();
            if(data == null)
                continue;
            if(codec == null){
                // Until the codec exists, frames with 0x41 at index 4 are skipped. Another frame
                // without the three start codes buildFormat needs is skipped too.
                if(data[4] == 0x41){
                    continue;
                }
                running = configureCodec(data, data.length);
                if (!running) {
                    break;
                }
                if (codec == null) {
                    continue;
                }
            }
            decodeFrame(data, data.length);
        }

        // Runs whether or not a codec was made; exceptions from stop or release are logged, and
        // the queue is still cleared.
        releaseCodec();
        Log.e("SDK_LOG_TAG: ", "Hardware decode thread end");
    }
}
