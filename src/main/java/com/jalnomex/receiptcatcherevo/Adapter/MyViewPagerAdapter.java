/*
 * Inflates one image_layout page per entry of the path list it is given and loads each picture
 * with Glide, from a file or from a URL. The pager calls instantiateItem to build a page; the
 * adapter adds that page to the container itself and returns it as the page's key. destroyItem
 * removes that same view, and isViewFromObject matches a page by identity. A tap on a page's
 * cancel control hands that page's position back to FullImageActivity.deleteImage.
 */
package com.jalnomex.receiptcatcherevo.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.activity.FullImageActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages of FullImageActivity: one image per page, a local file path (starting with "/") or a
 * server URL, with a delete control that asks the activity to delete that image.
 */
public class MyViewPagerAdapter extends PagerAdapter {

    private final FullImageActivity activity;
    private final ArrayList<String> images;

    public MyViewPagerAdapter(FullImageActivity activity, ArrayList<String> images) {
        this.activity = activity;
        this.images = images;
    }

    @Override
    public int getCount() {
        // The list's size is read on every call, so after the list changes the pager sees the new
        // count once notifyDataSetChanged is called.
        return images.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View page = LayoutInflater.from(activity).inflate(R.layout.image_layout, container, false);
        ImageView image = page.findViewById(R.id.image);
        String path = images.get(position);
        // A path beginning with "/" is loaded as a File, for example "/data/a.jpg"; anything else,
        // such as an http URL, goes to Glide as a string.
        if (path.startsWith("/")) {
            Glide.with(activity).load(new File(path)).into(image);
        } else {
            Glide.with(activity).load(path).into(image);
        }
        page.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when this page was built, and the activity
                // decides what deleting that entry means.
                activity.deleteImage(position);
            }
        });
        // The page is added here and also returned as its key, so destroyItem can cast the key
        // back to a View and remove it.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
