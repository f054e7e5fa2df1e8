/*
 * Has no layout of its own: onCreate at once launches either the camera, writing to a timestamped
 * file through the app's FileProvider, or the gallery picker. onActivityResult turns whichever
 * image came back into a processed JPEG and finishes. Processing decodes with a power-of-two
 * subsample, centre-crops to the requested ratio if asked, scales down to the maximum size if
 * asked, and writes the result. Any failure or cancel ends with RESULT_CANCELED.
 * showImagePickerOptions lets a caller ask the user for the source before starting this activity.
 */
package com.jalnomex.receiptcatcherevo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Takes a photo or picks one from the gallery (extra image_picker_option), crops it to the
 * requested aspect ratio and caps its size when asked, writes it to the cache directory and
 * returns its Uri in the extra "path".
 */
public class ImagePickerActivity extends AppCompatActivity {
    /**
     * Extra keys for the starting intent; an extra that is not supplied falls back to the default
     * read in onCreate or process.
     */
    public static final String INTENT_IMAGE_PICKER_OPTION = "image_picker_option";
    public static final String INTENT_LOCK_ASPECT_RATIO = "lock_aspect_ratio";
    public static final String INTENT_ASPECT_RATIO_X = "aspect_ratio_x";
    public static final String INTENT_ASPECT_RATIO_Y = "aspect_ratio_Y";
    public static final String INTENT_SET_BITMAP_MAX_WIDTH_HEIGHT = "set_bitmap_max_width_height";
    public static final String INTENT_BITMAP_MAX_WIDTH = "max_width";
    public static final String INTENT_BITMAP_MAX_HEIGHT = "max_height";
    /**
     * The request codes double as the values of image_picker_option: 0 starts the camera, 1 the
     * gallery, and any other value also opens the gallery.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 0;
    public static final int REQUEST_GALLERY_IMAGE = 1;

    public interface PickerOptionListener {
        void onTakeCameraSelected();

        void onChooseGallerySelected();
    }

    /** Asks whether to take a photo or choose one from the gallery. */
    public static void showImagePickerOptions(Context context, final PickerOptionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Set image");
        builder.setItems(new String[]{"Take a picture", "Choose from gallery"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into the items array, so 0 is the camera and every other
                // index the gallery.
                if (which == 0) {
                    listener.onTakeCameraSelected();
                } else {
                    listener.onChooseGallerySelected();
                }
            }
        });
        builder.create().show();
    }

    /** Where the camera writes its photo. */
    File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no option extra the camera is used.
        if (getIntent().getIntExtra(INTENT_IMAGE_PICKER_OPTION, REQUEST_IMAGE_CAPTURE) == REQUEST_IMAGE_CAPTURE) {
            // The folder the app's other captures use, which the FileProvider shares.
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Receipt Catcher");
            // mkdirs returns false when the folder already exists; the result is not checked, so
            // an existing folder is fine.
            dir.mkdirs();
            cameraFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
            // The authority is the package name plus ".provider" and must match the declared
            // provider. getUriForFile throws IllegalArgumentException for a file outside the
            // provider's configured paths.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", cameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The camera app needs write access to the content Uri to save the photo there.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_GALLERY_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri source = null;
        // A cancelled pick, or a camera result with no file, leaves source null and ends as
        // RESULT_CANCELED.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_CAPTURE && cameraFile != null) {
                // A file Uri of the photo the camera wrote; process reads it back through the
                // content resolver.
                source = Uri.fromFile(cameraFile);
            } else if (requestCode == REQUEST_GALLERY_IMAGE && data != null) {
                source = data.getData();
            }
        }
        Uri result = source == null ? null : process(source);
        // cameraFile stays null for gallery picks. For camera picks the photo is deleted whatever
        // the outcome, including a cancel.
        if (cameraFile != null) {
            // The processed copy is in the cache dir; the full-size photo is not kept.
            cameraFile.delete();
        }
        if (result == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent intent = new Intent();
            // The extra holds a Uri, which is Parcelable, so callers read it with
            // getParcelableExtra and not as a string.
            intent.putExtra("path", result);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /** Crops and scales the picked image as the extras ask and writes it to the cache dir. */
    Uri process(Uri source) {
        Intent intent = getIntent();
        // The 1000 defaults matter only when limit is true, both for the decode bound and for the
        // final scale.
        int maxWidth = intent.getIntExtra(INTENT_BITMAP_MAX_WIDTH, 1000);
        int maxHeight = intent.getIntExtra(INTENT_BITMAP_MAX_HEIGHT, 1000);
        boolean limit = intent.getBooleanExtra(INTENT_SET_BITMAP_MAX_WIDTH_HEIGHT, false);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass reads only the size. The stream is then closed and opened again
            // because the first decode consumed it.
            InputStream in = getContentResolver().openInputStream(source);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            // Decoding at a reduced size keeps large photos from running out of memory.
            int bound = limit ? 2 * Math.max(maxWidth, maxHeight) : 4096;
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= bound || options.outHeight / (options.inSampleSize * 2) >= bound) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(source);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            // null means the stream held no decodable image; the caller turns that into
            // RESULT_CANCELED.
            if (bitmap == null) {
                return null;
            }

            if (intent.getBooleanExtra(INTENT_LOCK_ASPECT_RATIO, false)) {
                // Clamping to at least 1 keeps the divisions below away from zero.
                int x = Math.max(1, intent.getIntExtra(INTENT_ASPECT_RATIO_X, 1));
                int y = Math.max(1, intent.getIntExtra(INTENT_ASPECT_RATIO_Y, 1));
                int w = bitmap.getWidth(), h = bitmap.getHeight();
                // The largest centred rectangle of ratio x:y inside the image.
                int cw = w, ch = (int) ((long) w * y / x);
                if (ch > h) {
                    ch = h;
                    cw = (int) ((long) h * x / y);
                }
                // The sizes are clamped to 1 because createBitmap rejects a zero width or height,
                // which an extreme ratio on a tiny image could produce.
                bitmap = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
            }
            if (limit && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
                // Taking the smaller of the two ratios fits both sides inside the limits and keeps
                // the aspect ratio. Example: 1512×1512 with a 1000×1000 limit scales by about
                // 0.661 to 1000×1000.
                float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }

            // The timestamped name gives each pick its own cache file; this class never deletes
            // these files.
            File out = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            return Uri.fromFile(out);
        } catch (Exception e) {
            // Any exception, from opening the stream to writing the file, returns null, and the
            // caller reports RESULT_CANCELED.
            e.printStackTrace();
            return null;
        }
    }
}
