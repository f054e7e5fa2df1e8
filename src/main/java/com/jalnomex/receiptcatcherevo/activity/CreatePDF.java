/*
 * Holds the pieces of a PDF export screen. onCreate looks up the views, asks for camera and
 * storage permissions with request code 251, and then registers the generate button. getFile
 * prepares a download folder under the external storage root and names a test.pdf file in it.
 * MyPdfhtml carries a fixed HTML report of receipt rows with totals, and loadBitmapFromView
 * renders any view into a bitmap of a chosen size. onRequestPermissionsResult reads the user's
 * answers for request codes 251 and 252.
 */
package com.jalnomex.receiptcatcherevo.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.jalnomex.receiptcatcherevo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreatePDF extends AppCompatActivity implements View.OnClickListener {
    /**
     * REQUEST_PERMISSIONS is a public static code, but the request made in onCreate passes 251,
     * and 251 is the value that onRequestPermissionsResult matches.
     */
    public static int REQUEST_PERMISSIONS = 1;
    TextView  txt1;
    ScrollView scrollView;
    TextView tv_link;
    boolean boolean_permission;
    boolean boolean_save;
    Button btn_generate;
    ArrayList<String> colname = new ArrayList<>();
    WebView webView;
    LinearLayout ll_pdflayout;
    Bitmap bitmap;
    ImageView iv_image;
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pdf);

        init();


        // The boolean result is ignored here. The user's answer arrives later in
        // onRequestPermissionsResult under code 251, so the two numbers must stay equal.
        grantPermission(251);

        // listener uses btn_generate, so it must run after init has looked the button up.
        listener();
    }

    private void init() {

        btn_generate = findViewById(R.id.btn_generate);
        scrollView = findViewById(R.id.scrollView);
        webView = findViewById(R.id.webView);
        ll_pdflayout = findViewById(R.id.ll_pdflayout);
    }

    private void listener() {
        btn_generate.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only btn_generate is registered with this listener, in listener(), so it is the one case
        // handled.
        switch (view.getId()){
            case R.id.btn_generate:
                if (boolean_save) {

                } else {

                }
                break;
        }
    }


    /**
     * Returns a File that only names test.pdf inside the download folder. The file itself is not
     * created, and every call returns the same path.
     */
    public File getFile() {
        // If the storage root is /storage/emulated/0, path becomes
        // /storage/emulated/0/ReceiptCatcherDocs/Download/, and the returned file is that folder
        // plus test.pdf.
        String path = Environment.getExternalStorageDirectory() + "/ReceiptCatcherDocs/Download/";
        File dir = new File(path);
        // mkdirs also creates the ReceiptCatcherDocs parent when it is missing. The exists check
        // skips the call once the folder is there.
        if (!dir.exists())
            dir.mkdirs();
        return new File(path + "test.pdf");
    }

    /**
     * This is an inner, not static, class, so creating one needs a CreatePDF instance. Its only
     * content is the pdfHtml string.
     */
    public class MyPdfhtml {
        /**
         * The HTML is one outer table: a header row with an image and a badge, a heading row, then
         * a seven-column table of Date, Type, Category, Vendor, Tip, Tax and Total. Data rows
         * alternate #f1f1f1 and #e0e0e0 backgrounds. The Totals row spans the first four columns
         * with colspan 4, so its three amounts fall under Tip, Tax and Total. The last row spans
         * six columns, so its single amount sits under Total (6 + 1 = 7).
         */
        public String pdfHtml = "<!DOCTYPE html><html>\n" +
                "   <head>\n" +
                "      <meta content=\"text/html; charset=utf-8\" http-equiv=\"content-type\">\n" +
                "      <title>invoice</title>\n" +
                "   </head>\n" +
                "   <body style=\"margin:0; padding: 0; box-sizing: border-box;\">\n" +
                "   <div style=\"padding: 15px; box-sizing: border-box;\">   \n" +
                "   <table style=\"width: 100%; font-family: arial; font-size: 14px; border-collapse: collapse; border-spacing: 0; border-collapse: collapse;\">\n" +
                "    <tr>\n" +
                "     <td>\n" +
                "      <table style=\"width: 100%; border-collapse: collapse; border-spacing: 0; border-collapse: collapse;\">\n" +
                "       <tr>\n" +
                "        <img src=/storage/emulated/0/Pictures/ConnectME/IMG_20191115_193523.jpeg alt=Girl in a jacket style=width:500px;height:600px;\">     " +
                "   <td style=\"text-align: right; vertical-align: middle;\">\n" +
                "         <div style=\"display: block;\">\n" +
                "          <span style=\"background: #3d5eb2; font-size: 16px; color: #fff; font-weight: 600; padding: 11px 20px; display: inline-block; border-radius:4px;\">1 of 2</span>  \n" +
                "          <p style=\"display: inline-block; margin:0; padding: 0; font-size: 14px; padding-left: 10px;\">September,2019</p>\n" +
                "         </div>\n" +
                "\n" +
                "        </td>   \n" +
                "       </tr>  \n" +
                "      </table>  \n" +
                "     </td>   \n" +
                "    </tr> \n" +
                "\n" +
                "    <tr>\n" +
                "     <td>\n" +
                "      <table style=\"width: 100%;\">\n" +
                "       <tr>\n" +
                "         <td style=\"padding: 15px 0px;\"><b>Listed by month: September,2019</b></td>  \n" +
                "       </tr>\n" +
                "       <tr>\n" +
                "        <td>\n" +
                "         <div style=\"width: 100%; overflow: auto;\">\n" +
                "         <table style=\"width: 100%; border: solid 1px #3d5eb2;  border-collapse: collapse; border-spacing: 0; border-collapse: collapse;\">   \n" +
                "          <tr>\n" +
                "           <th style=\"background: #3d5eb2; color: #fff; padding: 15px; text-align: left;\">Date</th>\n" +
                "           <th style=\"background: #3d5eb2; color: #fff; padding: 15px; text-align: left;\">Type</th>\n" +
                "           <th style=\"background: #3d5eb2; color: #fff; padding: 15px; text-align: left;\">Category</th>\n" +
                "           <th style=\"background: #3d5eb2; color: #fff; padding: 15px; text-align: left;\">Vendor</th>\n" +
                "           <th style=\"background: #3d5eb2; color: #fff; padding: 15px; text-align: left;\">Tip</th>\n" +
                "           <th style=\"background: #3d5eb2; color: #fff; padding: 15px; text-align: left;\">Tax</th>\n" +
                "           <th style=\"background: #3d5eb2; color: #fff; padding: 15px; text-align: left;\">Total</th>\n" +
                "          </tr>  \n" +
                "          <tr>\n" +
                "           <td style=\"background: #f1f1f1; color: #272727; padding: 15px; text-align: left;\">18/09.19</td>\n" +
                "           <td style=\"background: #f1f1f1; color: #272727; padding: 15px; text-align: left;\">Untagged</td>\n" +
                "           <td style=\"background: #f1f1f1; color: #272727; padding: 15px; text-align: left;\">Untagged</td>\n" +
                "           <td style=\"background: #f1f1f1; color: #272727; padding: 15px; text-align: left;\">Untagged</td>\n" +
                "           <td style=\"background: #f1f1f1; color: #272727; padding: 15px; text-align: left;\">$0.00</td>\n" +
                "           <td style=\"background: #f1f1f1; color: #272727; padding: 15px; text-align: left;\">$0.00</td>\n" +
                "           <td style=\"background: #f1f1f1; color: #272727; padding: 15px; text-align: left;\">$0.00</td>\n" +
                "          </tr>\n" +
                "          <tr>\n" +
                "           <td style=\"background: #e0e0e0; color: #272727; padding: 15px; text-align: left;\">18/09.19</td>\n" +
                "           <td style=\"background: #e0e0e0; color: #272727; padding: 15px; text-align: left;\">Untagged</td>\n" +
                "           <td style=\"background: #e0e0e0; color: #272727; padding: 15px; text-align: left;\">Untagged</td>\n" +
                "           <td style=\"background: #e0e0e0; color: #272727; padding: 15px; text-align: left;\">Untagged</td>\n" +
                "           <td style=\"background: #e0e0e0; color: #272727; padding: 15px; text-align: left;\">$0.00</td>\n" +
                "           <td style=\"background: #e0e0e0; color: #272727; padding: 15px; text-align: left;\">$0.00</td>\n" +
                "           <td style=\"background: #e0e0e0; color: #272727; padding: 15px; text-align: left;\">$0.00</td>\n" +
                "          </tr>\n" +
                "          <tr>\n" +
                "           <td style=\"background: #f1f1f1; color: #272727; padding: 15px; text-align: left;\">18/09.19</td>\n" +
                "           <td style=\"background: #f1f1f1; color: #272727; padding: 15px; text-align: left;\">Untagged</td>\n" +
                "           <td style=\"background: #f1f1f1; color: #272727; padding: 15px; text-align: left;\">Untagged</td>\n" +
                "           <td style=\"background: #f1f1f1; color: #272727; padding: 15px; text-align: left;\">Untagged</td>\n" +
                "           <td style=\"background: #f1f1f1; color: #272727; padding: 15px; text-align: left;\">$0.00</td>\n" +
                "           <td style=\"background: #f1f1f1; color: #272727; padding: 15px; text-align: left;\">$0.00</td>\n" +
                "           <td style=\"background: #f1f1f1; color: #272727; padding: 15px; text-align: left;\">$0.00</td>\n" +
                "          </tr>\n" +
                "          <tr>\n" +
                "           <td style=\"background: #e0e0e0; color: #272727; padding: 15px; text-align: left;\">18/09.19</td>\n" +
                "           <td style=\"background: #e0e0e0; color: #272727; padding: 15px; text-align: left;\">Untagged</td>\n" +
                "           <td style=\"background: #e0e0e0; color: #272727; padding: 15px; text-align: left;\">Untagged</td>\n" +
                "           <td style=\"background: #e0e0e0; color: #272727; padding: 15px; text-align: left;\">Untagged</td>\n" +
                "           <td style=\"background: #e0e0e0; color: #272727; padding: 15px; text-align: left;\">$0.00</td>\n" +
                "           <td style=\"background: #e0e0e0; color: #272727; padding: 15px; text-align: left;\">$0.00</td>\n" +
                "           <td style=\"background: #e0e0e0; color: #272727; padding: 15px; text-align: left;\">$0.00</td>\n" +
                "          </tr>\n" +
                "          <tr>\n" +
                "           <td colspan=\"4\" style=\"background: #f1f1f1; color: #272727; padding: 15px; text-align: left;\"><b>Totals</b></td>\n" +
                "           <td style=\"background: #f1f1f1; color: #272727; padding: 15px; text-align: left;\"><b>$0.00</b></td>\n" +
                "           <td style=\"background: #f1f1f1; color: #272727; padding: 15px; text-align: left;\"><b>$0.00</b></td>\n" +
                "           <td style=\"background: #f1f1f1; color: #272727; padding: 15px; text-align: left;\"><b>$0.00</b></td>\n" +
                "          </tr>\n" +
                "          <tr>\n" +
                "           <td colspan=\"6\" style=\"background: #e0e0e0; color: #272727; padding: 15px; text-align: left;\"><b>Total Expenses Claim (Tips + Receipts Total)</b></td>\n" +
                "           <td style=\"background: #e0e0e0; color: #272727; padding: 15px; text-align: left;\"><b>$0.00</b></td>\n" +
                "          </tr>\n" +
                "         </table>\n" +
                "         </div> \n" +
                "        </td>  \n" +
                "       </tr>\n" +
                "      </table>   \n" +
                "     </td>  \n" +
                "    </tr>\n" +
                "   </table>\n" +
                "\n" +
                "   </div>\n" +
                "   </body>\n" +
                "</html>";
    }


    /**
     * Renders the view into a fresh bitmap of exactly width by height, starting from the view's
     * own top-left corner. Anything the view draws beyond that size is cut off, and a smaller view
     * leaves the rest of the bitmap transparent.
     */
    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        // ARGB_8888 uses 4 bytes per pixel, so 1080 by 1920 needs 1080 × 1920 × 4 = 8,294,400
        // bytes. createBitmap throws IllegalArgumentException if either size is zero or negative.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);

        return b;
    }


    /**
     * TargetApi only tells lint that the method targets API 23 (M). The SDK_INT check below is
     * what keeps checkSelfPermission from running on older devices.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean grantPermission(int PERMISSION_REQUEST_CODE) {
        boolean permissionsGranted;
        List<String> listPermissionsNeeded = new ArrayList<>();
        int permissionCamera = 0, writeexternalstorage = 0;

        // Below API 23, permissions are granted at install, so that branch reports true without
        // asking.
        if (Build.VERSION.SDK_INT >= 23) {
            permissionCamera = checkSelfPermission(Manifest.permission.CAMERA);
            if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA);
            }
            writeexternalstorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Read access is requested together with write access. A device missing only storage
            // access is therefore asked for two permissions, and one also missing the camera is
            // asked for three.
            if (writeexternalstorage != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }


            if (!listPermissionsNeeded.isEmpty()) {


                // The copy keeps only String entries. Since the list holds Strings, every entry
                // passes, and the array keeps the same order as listPermissionsNeeded.
                List<String> objAsString = new ArrayList<>();
                for (Object permission : listPermissionsNeeded) {
                    if (permission instanceof String) {
                        objAsString.add(permission.toString());
                    }
                }

                // requestPermissions returns at once and the answer comes back in
                // onRequestPermissionsResult with this code. So false here means the user has been
                // asked and the answer is not yet known, not that anything was denied.
                ActivityCompat.requestPermissions(this, objAsString.toArray(new String[objAsString.size()]), PERMISSION_REQUEST_CODE);
                permissionsGranted = false;
            } else {
                permissionsGranted = true;

            }
        } else {
            permissionsGranted = true;

        }


        return permissionsGranted;
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("requestCode", String.valueOf(requestCode));
        // Codes 251 and 252 get the same handling. Any other code matches no case and nothing is
        // done.
        switch (requestCode) {
            case 251:
                // An empty grantResults array, which Android sends when the request is
                // interrupted, skips the check.
                if (grantResults.length > 0) {
                    boolean writeStorage = false;

                    // The loop leaves writeStorage true only when every result is granted. For
                    // results [GRANTED, DENIED, GRANTED] it is true after index 0, turns false at
                    // index 1 and breaks, so the third entry is never read.
                    for (int i = 0; i< grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            writeStorage = true;
                        } else {
                            writeStorage = false;
                            break;
                        }
                    }
                }
                break;

            // This is the same all-granted check as 251, applied to a request made with code 252.
            case 252:
                if (grantResults.length > 0) {
                    boolean writeStorage = false;

                    for (int i = 0; i< grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            writeStorage = true;
                        } else {
                            writeStorage = false;
                            break;
                        }
                    }
                }
                break;
        }
    }
}
