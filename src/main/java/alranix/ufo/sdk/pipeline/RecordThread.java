/*
 * Writes queued video and audio packets to a file through an FFRecorder on its own thread. The
 * file is timestamped in the given directory, as .avi for codec 0 and .mp4 otherwise.
 * enqueueVideo() and enqueueAudio() accept data only while recording is true, which run() sets, so
 * packets given before the thread starts are ignored. stopRecording() ends the loop, leftover
 * packets are discarded, the recorder is closed and the listener gets the file path.
 */
package alranix.ufo.sdk.pipeline;

import android.util.Log;

import alranix.ufo.sdk.codec.FFRecorder;
import alranix.ufo.sdk.video.FileUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class RecordThread extends Thread {

    public interface VideoSaveListener{
        void onVideoSaved(String path);
    }

    /**
     * Keeps a reference to the caller's array, so the caller must not reuse it before the packet
     * is written.
     */
    private class RecordPacket{
        byte[] data;
        boolean isAudio;

        public RecordPacket(byte[] data, boolean isAudio){
            this.data = data;
            this.isAudio = isAudio;
        }
    }

    private LinkedBlockingQueue<RecordPacket> packetQueue;
    private volatile boolean recording;
    private String directory;
    private int codecType;
    private String filePath;
    private int width;
    private int height;
    private boolean withAudio;
    FFRecorder recorder;
    protected VideoSaveListener listener;
    private boolean receivedKeyframe;

    public RecordThread(String directory, int codec, int width, int height, boolean withAudio){
        packetQueue = new LinkedBlockingQueue<>();
        codecType = codec;
        this.directory = directory;
        this.width = width;
        this.height = height;
        this.withAudio = withAudio;

        // Codec 0 starts with receivedKeyframe set, so enqueueVideo() skips its index-4 check from
        // the first frame.
        if (codecType == 0) {
            receivedKeyframe = true;
            filePath = FileUtils.newTimestampedPath(this.directory, FileUtils.videoDir, ".avi");
        } else {
            filePath = FileUtils.newTimestampedPath(this.directory, FileUtils.videoDir, ".mp4");
        }

        recorder = new FFRecorder();
    }

    public void stopRecording(){
        recording = false;
    }

    public void setVideoFrame(int vfps){
        recorder.setVideoFrame(vfps);
    }

    public void setListener(VideoSaveListener listener){
        this.listener = listener;
    }
    public void enqueueVideo(byte[] data){
        // The queue is taken once: run() nulls the field when recording ends.
        LinkedBlockingQueue<RecordPacket> queue = packetQueue;
        if(recording && queue != null){
            if(!receivedKeyframe){
                // force I frame rather than P frame
                if(data[4] == 0x41){
                    return;
                }
                receivedKeyframe = true;
            }
            RecordPacket packet = new RecordPacket(data, false);
            queue.offer(packet);
        }
    }

    public void enqueueAudio(byte[] data){
        LinkedBlockingQueue<RecordPacket> queue = packetQueue;
        if(recording && queue != null){
            RecordPacket packet = new RecordPacket(data, true);
            queue.offer(packet);
        }
    }

    public boolean hasAudio(){
        return withAudio;
    }

    public String getThumbnailPath(){
        // Drops the four-character extension: a path ending in .mp4 becomes the same path ending
        // in .jpg.
        return filePath.substring(0, filePath.length() - 4) + ".jpg";
    }

    @Override
    public void run() {
        recording = true;
        Log.e("SDK_LOG_TAG: ", "start recording audio state: "+ withAudio
            + "codec: "
            + codecType
            + "path: "
            + filePath
            + " width: "
            + width
        );
        // A result of 0 or less skips the loop, but the recorder is still deinitialized and the
        // path is still reported to the listener below.
        recording = recorder.initRecorder(filePath, codecType, width, height, withAudio) > 0;
        while (recording) {
            try {
                // The 20 ms timeout lets stopRecording() take effect within about 20 ms when no
                // packets arrive.
                RecordPacket packet = packetQueue.poll(20, TimeUnit.MILLISECONDS);
                if(packet == null)
                    continue;
                if(packet.isAudio){
                    recorder.recordAudio(packet.data, packet.data.length);
                } else {
                    recorder.recordVideo(packet.data, packet.data.length);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // recording is already false here; an enqueue call that has already taken the queue offers
        // to the cleared one.
        packetQueue.clear();
        packetQueue = null;
        recorder.deinitRecorder();
        if(listener != null){
            listener.onVideoSaved(filePath);
        }
        Log.e("SDK_LOG_TAG: ", "end recording!!!");
    }
}
