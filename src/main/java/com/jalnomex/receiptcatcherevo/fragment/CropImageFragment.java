/*
 * The photo at the argument path is decoded once, at reduced size, into preview. Every slider move
 * re-crops that same preview, so the four sliders act independently and never compound. Only done
 * touches the file: it decodes a larger copy, applies the same percentages and writes the result
 * back. It then notifies the host and pops the back stack. crop reads the sliders directly, so it
 * needs the views that onCreateView sets up.
 */
package com.jalnomex.receiptcatcherevo.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import java.io.FileOutputStream;

import com.jalnomex.receiptcatcherevo.R;

/**
 * Crops a captured photo (argument "imagePath"): four sliders trim a share of the image from each
 * side. Done writes the cropped image over the same file, hands its path to the hosting activity
 * through TextClicked.sendText and closes this fragment.
 */
public class CropImageFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    /** Implemented by the activities that host this fragment. */
    public interface TextClicked {
        void sendText(String text);
    }

    String imagePath = "";
    ImageView iv_crop;
    SeekBar sb_left, sb_top, sb_right, sb_bottom;
    Button btn_done;
    /** A reduced copy of the photo, for the preview. */
    Bitmap preview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop_image, container, false);
        if (getArguments() != null && getArguments().getString("imagePath") != null) {
            imagePath = getArguments().getString("imagePath");
        }
        iv_crop = view.findViewById(R.id.iv_crop);
        sb_left = view.findViewById(R.id.sb_left);
        sb_top = view.findViewById(R.id.sb_top);
        sb_right = view.findViewById(R.id.sb_right);
        sb_bottom = view.findViewById(R.id.sb_bottom);
        btn_done = view.findViewById(R.id.btn_done);
        sb_left.setOnSeekBarChangeListener(this);
        sb_top.setOnSeekBarChangeListener(this);
        sb_right.setOnSeekBarChangeListener(this);
        sb_bottom.setOnSeekBarChangeListener(this);

        // The preview is capped for display. done decodes the file again at 3000 rather than
        // cropping this copy, so the saved file keeps more detail.
        preview = decode(1024);
        iv_crop.setImageBitmap(preview);

        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        return view;
    }

    /** The photo decoded to at most about maxSide pixels a side; null if unreadable. */
    Bitmap decode(int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = 1;
        // inSampleSize doubles while halving once more would still leave a side at or above
        // maxSide. For a 4000×3000 photo with maxSide 1024, it stops at 2, because 4000/4 = 1000
        // and 3000/4 = 750 are below 1024. The photo is then decoded at 2000×1500.
        while (options.outWidth / (options.inSampleSize * 2) >= maxSide || options.outHeight / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    boolean isTrimmed() {
        // Any slider above zero counts as a trim. With all four at zero, done leaves the file as
        // it is.
        return sb_left.getProgress() + sb_top.getProgress() + sb_right.getProgress() + sb_bottom.getProgress() > 0;
    }

    /** The part of the bitmap left after trimming each side by its slider's percentage. */
    Bitmap crop(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Each slider is a percentage of the current bitmap's size, so the same settings cut the
        // same share from the preview and from the larger copy. For w = 2000 with left at 10 and
        // right at 25, left = 200 and right = 500, which leaves a width of 1300.
        int left = w * sb_left.getProgress() / 100, right = w * sb_right.getProgress() / 100;
        int top = h * sb_top.getProgress() / 100, bottom = h * sb_bottom.getProgress() / 100;
        // Math.max(1, …) keeps the width and height at least one pixel when the trims on opposite
        // sides use up the whole side.
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, w - left - right), Math.max(1, h - top - bottom));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (preview != null) {
            // fromUser is ignored, so progress changes made in code also update the preview.
            // preview is null when the photo could not be decoded, and then nothing is redrawn.
            iv_crop.setImageBitmap(crop(preview));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    void done() {
        // An untouched photo is passed on as it is, so the file keeps its full size and metadata.
        if (isTrimmed()) {
            // If the file cannot be decoded, nothing is written, but the path is still handed on
            // below.
            Bitmap bitmap = decode(3000);
            if (bitmap != null) {
                try {
                    FileOutputStream fos = new FileOutputStream(imagePath);
                    // The JPEG, at quality 90, is written over the same path, so the host receives
                    // an unchanged path whether or not the file was rewritten.
                    crop(bitmap).compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The path reaches the host only if its activity implements TextClicked. Otherwise it is
        // dropped without notice.
        if (getActivity() instanceof TextClicked) {
            ((TextClicked) getActivity()).sendText(imagePath);
        }
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
