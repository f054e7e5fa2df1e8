/*
 * Displays a remote PDF whose URL arrives in the "pdfurl" intent extra, by loading a hosted viewer
 * page in a WebView, and lets the user save the same file to the Download folder. onCreate opens a
 * modal progress dialog before the first load, and the nested WebViewClient shows that same dialog
 * again whenever it takes over a link and dismisses it when a page finishes. The download button
 * goes through requestPermission: below API 23 it calls downloadpdf directly, and from API 23 on
 * the download starts in onRequestPermissionsResult once write access is granted. The path field
 * feeds the viewer load, the download and the view intent that follows it.
 */
package com.jalnomex.receiptcatcherevo.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.jalnomex.receiptcatcherevo.R;
import com.github.barteksc.pdfviewer.PDFView;

public class PdfViewActivity extends AppCompatActivity {

    WebView myWebView;
    /**
     * Remote URL read from the "pdfurl" extra in onCreate, or null when the extra is absent.
     */
    String path;
    ImageView download;
    public static final String SAMPLE_FILE = "User_Manual_New.pdf";
    PDFView pdfView;
    Integer pageNumber = 0;
    String pdfFileName;
    /**
     * Created and shown in onCreate and shared with xWebViewClient, so onDestroy and the client
     * callbacks need onCreate to have set it first.
     */
    ProgressDialog pd;
    private static final String TAG = PdfViewActivity.class.getSimpleName();
    String filePath = "";
    TextView title;
    /**
     * Request code sent with the permission request; results that carry any other code fall into
     * the toast branch of onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_PERMISSION = 786;
    @Override
    protected void onResume() {
        super.onResume();
        // Installs a fresh client each time the activity resumes; on first start this replaces the
        // one set in onCreate straight away, since onResume follows onCreate.
        myWebView.setWebViewClient(new xWebViewClient());
    }

    /** Closes the progress dialog that a page still loading leaves open. */
    @Override
    protected void onDestroy() {
        pd.dismiss();
        super.onDestroy();
    }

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
        download=findViewById(R.id.downlaod);
        myWebView = findViewById(R.id.webview);
        pdfView = findViewById(R.id.pdfView);
        path=getIntent().getStringExtra("pdfurl");
        // The networking library is initialized with the application context here, before
        // downloadpdf can run.
        AndroidNetworking.initialize(getApplicationContext());
         // The four-argument show builds a non-cancelable, indeterminate dialog; it stays up until
         // onPageFinished or onDestroy dismisses it.
         pd = ProgressDialog.show(this, "", "Please Wait", true);
        myWebView.getSettings().setLoadsImagesAutomatically(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        // JavaScript and DOM storage are switched on for the hosted viewer page that renders the
        // PDF.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        myWebView.setWebViewClient(new xWebViewClient());
        // The extra is encoded as the value of the viewer's url parameter, so its own query and
        // reserved characters stay in it. If the extra is absent, the query ends in the text null.
        myWebView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(path));
        Log.e("pdfpath","https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(path));
       download.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               requestPermission();
           }
       });

    }
    /**
     * Saves the file at path as SAMPLE_FILE under Download on external storage. On completion it
     * opens the remote URL with ACTION_VIEW, not the saved file. Progress produces no feedback;
     * a failed download shows a toast.
     */
    public void downloadpdf() {
        // Target folder is the Download directory under the external storage root, with a trailing
        // slash before the file name is added.
        String dirPath = Environment.getExternalStorageDirectory().toString()+"/Download/";
        AndroidNetworking.download(path,dirPath,SAMPLE_FILE)
                .setTag("downloadTest")
                .setPriority(Priority.MEDIUM)
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        Toast.makeText(PdfViewActivity.this, "Download Successfully", Toast.LENGTH_SHORT).show();
                        Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse(path));
                        startActivity(i);
                    }
                    @Override
                    public void onError(ANError error) {
                        Toast.makeText(PdfViewActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
                    }
                });
    }
    private  void requestPermission(){
        // From API 23 the grant arrives asynchronously in onRequestPermissionsResult; on older
        // platforms the manifest permission already applies, so the download starts at once.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
                    } else {
            downloadpdf();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked because a single permission is requested; an empty
        // result array, as on an interrupted request, counts as a refusal and shows the toast.
        if (requestCode == REQUEST_WRITE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadpdf();
        } else {
            Toast.makeText(this, "Please allow permission", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Inner class, so it reaches the activity's pd dialog directly.
     */
    private class xWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each link followed inside the page shows the dialog again and loads in this same
            // WebView; returning true tells the WebView that the host has handled the navigation.
            pd.show();
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for every page that finishes, including those loaded through
            // shouldOverrideUrlLoading, and closes whichever showing of pd is open.
            pd.dismiss();
        }

        public void onPageStarted(WebView view, String url) {
            url.equalsIgnoreCase("https://pay-dev.pulpal.az/payment-status");
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Load errors are only logged; the user sees nothing beyond what the page itself
            // shows.
            super.onReceivedError(view, request, error);
            Log.e("error", "Error   Unexpected error occurred.Reload page again.");
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Log.e("error", "HttpError Unexpected error occurred.Reload page again.");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The base implementation cancels the request, so a page with a certificate error does
            // not load; the log line is the only added effect.
            super.onReceivedSslError(view, handler, error);
            Log.e("error", "Unexpected SSL error occurred.Reload page again.");
        }
    }
}
