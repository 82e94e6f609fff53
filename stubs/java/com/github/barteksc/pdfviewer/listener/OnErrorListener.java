// Stand-in for the PDF viewer library's listener, which no registry serves here: the member that
// PdfActivity implements.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
