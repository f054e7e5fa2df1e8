/*
 * Shows a row of image files in a RecyclerView, loading each path through Universal Image Loader
 * and giving the selected image a different border. imagelist holds file paths and checklist holds
 * one flag per image; both are the caller's lists, so they must stay the same length and
 * index-aligned. Tapping an item moves the true flag to that index, records it in checkPos, tells
 * editimage which position was chosen and redraws every row.
 */
package com.jalnomex.receiptcatcherevo.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.Utills.Editimage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class AdapterEditImages extends RecyclerView.Adapter<AdapterEditImages.MyViewHolder> {

    ArrayList<String> imagelist;
    ArrayList<Boolean> checklist;
    Context context;
    private DisplayImageOptions options;
    Editimage editimage;
    /**
     * Index of the current selection; it starts at 0 and is also set during binding whenever a
     * row's flag is true.
     */
    int checkPos=0;

    public AdapterEditImages(Context context, ArrayList<String> imagelist, ArrayList<Boolean> checklist, Editimage editimage) {
        this.context = context;
        this.imagelist = imagelist;
        this.checklist = checklist;
        this.editimage = editimage;

        // RGB_565 stores two bytes per pixel instead of four, and the exif setting lets the loader
        // apply the photo's stored orientation.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static final int VIEW_TYPE_IMAGE = 1;
    public static final int VIEW_TYPE_ICON = 0;

    public AdapterEditImages.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_layout, viewGroup, false);
        return new AdapterEditImages.MyViewHolder(row);

    }

    public void onBindViewHolder(final AdapterEditImages.MyViewHolder holder, final int position) {

        String path = "file://" + imagelist.get(position);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        ImageLoader.getInstance().displayImage(path, holder.image, options);

        // border2 marks the selected row and border3 every other row.
        if (checklist.get(position)){
            holder.image.setBackground(context.getResources().getDrawable(R.drawable.border2));
            checkPos=position;
        } else {
            holder.image.setBackground(context.getResources().getDrawable(R.drawable.border3));
        }
        holder.cancel.setVisibility(View.GONE);

        holder.cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                imagelist.remove(position);
                notifyDataSetChanged();
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the old flag at checkPos with false, then the tapped flag with true, so
                // the list length never changes; with checkPos 0 and a tap on 2,
                // [true,false,false] becomes [false,false,true].
                checklist.remove(checkPos);
                checklist.add(checkPos,false);
                checklist.remove(position);
                checklist.add(position,true);
                checkPos=position;
                editimage.changeImage(position);
                // A full refresh is needed because both the previously selected row and the tapped
                // row change border.
                notifyDataSetChanged();
            }
        });

    }

    public int getItemCount() {
        return this.imagelist.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        Button follow;
        ImageView cancel, image;

        public MyViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.image);
            this.cancel = view.findViewById(R.id.cancel);
        }
    }


}
