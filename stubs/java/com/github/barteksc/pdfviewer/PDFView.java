// Stand-in for the PDF viewer library, which no registry serves here; it renders no page. It opens
// the asset, checks that it is a PDF and counts its pages, shows the file name and page count, and
// reports a missing or broken file through onError. Only the members that PdfActivity calls.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String fileName;
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextSize(18 * getResources().getDisplayMetrics().density);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public int getPageCount() {
        return pageCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (fileName != null) {
            canvas.drawText(fileName + " - " + pageCount + " page(s)", 24, 48, paint);
        }
    }

    public class Configurator {
        private final String assetName;
        private OnErrorListener onErrorListener;

        Configurator(String assetName) {
            this.assetName = assetName;
        }

        /**
         * This and the other option setters ignore their argument, where the library applies it to
         * swiping, double-tap, start page, password, scroll handle and spacing.
         */
        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onErrorListener = listener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator password(String password) {
            return this;
        }

        public Configurator scrollHandle(Object handle) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        /**
         * Loads on the calling thread, where the library decodes in the background; pages are
         * counted from /Type /Page markers in the raw bytes, so pages held in compressed object
         * streams go uncounted.
         */
        public void load() {
            try {
                if (assetName == null) {
                    throw new IOException("no document named");
                }
                String text = readAsset(assetName);
                if (!text.startsWith("%PDF-")) {
                    throw new IOException(assetName + " is not a PDF file");
                }
                Matcher page = Pattern.compile("/Type\\s*/Page(?![s\\w])").matcher(text);
                int pages = 0;
                while (page.find()) {
                    pages++;
                }
                if (pages == 0) {
                    throw new IOException(assetName + " has no pages");
                }
                fileName = assetName;
                pageCount = pages;
                invalidate();
            } catch (IOException e) {
                if (onErrorListener != null) {
                    onErrorListener.onError(e);
                }
            }
        }
    }

    private String readAsset(String name) throws IOException {
        InputStream in = getContext().getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        } finally {
            in.close();
        }
    }
}
