/*
 * onCreate fills images from the media store once, shows them in a grid, and lets each tap toggle
 * a path in selected. The adapter reads both lists on every getView, so the check boxes stay in
 * step only because each toggle is followed by notifyDataSetChanged. Done returns selected only
 * when it is non-empty; the back button leaves without setting a result.
 */
package com.jalnomex.receiptcatcherevo.gallery;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.jalnomex.receiptcatcherevo.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks several images from the device. The checked images' absolute file paths are returned, in
 * the order they were checked, as the String array-list extra "data".
 */
public class GalleryActivity extends AppCompatActivity {
    GridView gv_gallery;
    TextView tv_empty;
    Button btn_done;
    /**
     * Paths of the device's images in the query's order. Grid positions index into this list.
     */
    ArrayList<String> images = new ArrayList<>();
    /**
     * Checked paths in tap order. It never holds duplicates, because a second tap removes the path
     * instead of adding it again.
     */
    ArrayList<String> selected = new ArrayList<>();
    GalleryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        gv_gallery = findViewById(R.id.gv_gallery);
        tv_empty = findViewById(R.id.tv_empty);
        btn_done = findViewById(R.id.btn_done);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loadImages();
        // Set once here. images is not reloaded while the activity is open, so the empty message
        // never changes afterwards.
        tv_empty.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        adapter = new GalleryAdapter();
        gv_gallery.setAdapter(adapter);
        gv_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                // contains and remove compare strings with equals and scan the list, so each tap
                // costs time in proportion to the number of selected paths.
                if (selected.contains(path)) {
                    selected.remove(path);
                } else {
                    selected.add(path);
                }
                // Redraws the visible cells, so getView sets each check box from selected again.
                adapter.notifyDataSetChanged();
            }
        });
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.isEmpty()) {
                    Toast.makeText(GalleryActivity.this, "Select at least one image", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                // The selected list goes into the intent in tap order: checking A, then C, then B
                // returns [A, C, B].
                intent.putStringArrayListExtra("data", selected);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /** The device's images, newest first. */
    private void loadImages() {
        images.clear();
        Cursor cursor = null;
        try {
            // Only the DATA column is requested, so getString(0) is the file path. Sorting by
            // DATE_ADDED DESC puts the newest images first.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows whose file is missing are skipped, so the grid lists only paths that
                    // existed at load time.
                    if (path != null && new File(path).exists()) {
                        images.add(path);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed even if the query or a read throws. After a failure, images
            // keeps whatever had been added up to that point.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    class GalleryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as it is, so both its image and its check state must be
            // set again below for the new position.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false);
            ImageView iv_image = view.findViewById(R.id.iv_image);
            CheckBox cb_select = view.findViewById(R.id.cb_select);
            String path = images.get(position);
            Glide.with(GalleryActivity.this).load(new File(path)).into(iv_image);
            cb_select.setChecked(selected.contains(path));
            return view;
        }
    }
}
