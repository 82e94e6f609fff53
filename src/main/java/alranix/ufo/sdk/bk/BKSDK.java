/*
 * Exposes native video open and close; the constructor runs native setup, then keeps a callback
 * declaring video-data and video-size events.
 */
package alranix.ufo.sdk.bk;

public class BKSDK {

    private Callback callback;

    protected native void nativeInit();
    public native void nativeVideoOpen();
    public native void nativeVideoClose();

    public BKSDK(Callback c){
        nativeInit();
        callback = c;
    }

    public interface Callback{
        void bkVideoData(byte[] data, int length);

        void bkVideoInfo(int width, int height);
    }

}
