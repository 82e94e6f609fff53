/*
 * A TextureView that shows frames by drawing each bitmap straight onto its locked canvas, scaled
 * to fill the view. Non-opaque, so whatever lies beneath shows through.
 */
package alranix.ufo.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TextureView;

public class VTextureView extends TextureView {
    public VTextureView(Context context) {
        super(context);
        setOpaque(false);
    }

    public VTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOpaque(false);
    }

    public VTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOpaque(false);
    }

    Rect bitmapRect;

    public void setImageBitmap(Bitmap bitmap) {
        // lockCanvas returns null when the surface is not available, and the bitmap is then
        // dropped.
        Canvas canvas = lockCanvas();
        if (canvas != null) {
            if (bitmapRect == null) {
                // The target rectangle is sized from the first successful draw and is not updated
                // if the view is resized later.
                bitmapRect = new Rect(0, 0, getWidth(), getHeight());
            }
            canvas.drawBitmap(bitmap, null, bitmapRect, null);
            unlockCanvasAndPost(canvas);
        }
    }
}
