/*
 * Shows a PDF bundled in the app's assets. The caller supplies the asset file name and the title
 * through the PDF_FILE_NAME and TITLE_NAME extras, as HelpActivity does. Loading is configured and
 * started once in onCreate. Any load error shows a toast and closes the screen.
 */
package com.evvirio.gd145.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.gd145.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;

public class PdfActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Intent extra keys; callers must put both before starting this activity.
     */
    public static final String PDF_FILE_NAME = "pdf.filename";
    public static final String TITLE_NAME = "title.name";

    private PDFView pdfView;
    private TextView titleTextView;
    private LinearLayout backLayout;

    /**
     * 當PDF打開出現錯誤的时候調用
     */
    private OnErrorListener onErrorListener = new OnErrorListener() {

        @Override
        public void onError(Throwable t) {

            Toast.makeText(PdfActivity.this, R.string.pdf_open_failed, Toast.LENGTH_LONG).show();
            // Closing the screen after the toast keeps the user from being left on an empty
            // viewer.
            onBackPressed();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        titleTextView = (TextView) findViewById(R.id.titleView);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        // getStringExtra returns null when the caller set no title.
        String title = getIntent().getStringExtra(TITLE_NAME);
        titleTextView.setText(title);

        String pdfFileName = getIntent().getStringExtra(PDF_FILE_NAME);
        // The builder is configured first and load() starts the work: vertical swiping, double-tap
        // zoom, first page shown, no password, no scroll handle. Failures go to onErrorListener.
        pdfView.fromAsset(pdfFileName).enableSwipe(true)
                .swipeHorizontal(false).enableDoubletap(true).defaultPage(0).onError(onErrorListener)
                .enableAnnotationRendering(false).password(null).scrollHandle(null)
                // improve rendering a little bit on low-res screens
                .enableAntialiasing(true)
                // spacing between pages in dp
                .spacing(0).load();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_layout:
            onBackPressed();
            break;
        }
    }
}
