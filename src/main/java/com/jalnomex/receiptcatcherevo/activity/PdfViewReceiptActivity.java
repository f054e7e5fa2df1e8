/*
 * Shows a receipt whose location arrives in the "filePath" extra: the text after the last slash
 * becomes the title, and the full string is loaded into a WebView with JavaScript on. When the
 * extra is missing, the title and view are left as the layout set them.
 */
package com.jalnomex.receiptcatcherevo.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnomex.receiptcatcherevo.R;

public class PdfViewReceiptActivity extends AppCompatActivity {

    WebView pdfView;
    String pdfFileName;
    private static final String TAG = PdfViewReceiptActivity.class.getSimpleName();
    Integer pageNumber = 0;
    String filePath = "";
    TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        title=findViewById(R.id.title);
        ImageView backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        pdfView = findViewById(R.id.pdfView);
        if (getIntent().getStringExtra("filePath") != null) {
            filePath = getIntent().getStringExtra("filePath");
            // lastIndexOf returns -1 when there is no slash, so the +1 makes the whole string the
            // title; for example, "docs/r12.pdf" gives "r12.pdf".
            String filename = filePath.substring(filePath.lastIndexOf("/") + 1);
            title.setText(filename);
            pdfView.getSettings().setJavaScriptEnabled(true);
            pdfView.loadUrl(filePath);
        }
    }
}
