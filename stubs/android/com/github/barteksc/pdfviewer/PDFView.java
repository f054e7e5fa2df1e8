// Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc:android-pdf-viewer, a renderer; not served here).
// It is a WebView, so that activity_pdf_view's one `pdfView` element serves both PdfViewActivity (as PDFView)
// and PdfViewReceiptActivity (as WebView).
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The library's PDFView is a RelativeLayout, not a WebView.
 */
public class PDFView extends WebView {

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }
}
