/*
 * Plays queued raw audio through an AudioTrack as 8 kHz mono 16-bit PCM. Producers call enqueue()
 * from any thread, and the thread writes frames in arrival order until stopPlayback(), then drops
 * what is left and releases the track. initTrack() has to succeed before start(), since run() uses
 * the track directly.
 */
package alranix.ufo.sdk.pipeline;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AudioPlayThread extends Thread {

    private LinkedBlockingQueue<byte[]> frameQueue;
    private AudioTrack audioTrack;
    private volatile boolean playing;

    public AudioPlayThread(){
        frameQueue = new LinkedBlockingQueue<>();
        audioTrack = null;
        // Set before start(), so a stopPlayback() that comes before run() is kept.
        playing = true;
    }

    public void enqueue(byte[] data){
        frameQueue.offer(data);
    }

    public boolean initTrack() {
        try {
            int buffer_size = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // The buffer is the platform minimum for this format.
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, buffer_size, AudioTrack.MODE_STREAM);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void stopPlayback(){
        playing = false;
    }

    @Override
    public void run() {
        audioTrack.play();
        while (playing){
            try {
                // The 20 ms timeout bounds how long a stopPlayback() waits to be seen when no
                // frames arrive.
                byte[] frame = frameQueue.poll(20, TimeUnit.MILLISECONDS);
                if(frame != null)
                    audioTrack.write(frame, 0, frame.length);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        frameQueue.clear();
        audioTrack.stop();
        audioTrack.release();
        audioTrack = null;
    }
}
