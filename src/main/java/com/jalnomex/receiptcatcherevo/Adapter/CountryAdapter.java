/*
 * Lists countries in a RecyclerView, each row showing the name, code and currency symbol from a
 * CountryModel plus a flag image that Glide loads from the model's image address. The adapter
 * reads list by position and never changes it, so whoever changes the list must notify the
 * adapter. A tap on a row passes its position to the hosting CuurencyConverterActivity through
 * setData, so the context given to the constructor must be that activity.
 */
package com.jalnomex.receiptcatcherevo.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.Utills.Editimage;
import com.jalnomex.receiptcatcherevo.activity.CuurencyConverterActivity;
import com.jalnomex.receiptcatcherevo.modal.CountryModel;

import java.util.ArrayList;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.MyViewHolder> {

    ArrayList<Boolean> checklist;
    Editimage editimage;
    int checkPos = 0;
    ArrayList<CountryModel> list;
    Context context;

    public CountryAdapter(Context context, ArrayList<CountryModel> list) {
        this.context = context;
        this.list = list;
    }

    public static final int VIEW_TYPE_IMAGE = 1;
    public static final int VIEW_TYPE_ICON = 0;

    public CountryAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.country_adapter, viewGroup, false);
        return new CountryAdapter.MyViewHolder(row);

    }

    public void onBindViewHolder(final CountryAdapter.MyViewHolder holder, final int position) {
        holder.tv_name.setText(list.get(position).getName());
        holder.tv_code.setText(list.get(position).getCode());
        holder.tv_symbol.setText(list.get(position).getSymbol());

        list.get(position).getImage();
        // Caches the flag on disk in both fetched and decoded form and keeps the memory cache on,
        // so rows scrolled back into view need not fetch the image again.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false);

        // Spaces in the address are encoded before loading, so "flags/new zealand.png" becomes
        // "flags/new%20zealand.png"; getImage must not return null here.
        Glide
                .with(context)
                .load(list.get(position).getImage().replaceAll(" ", "%20"))
                .apply(options)
                .listener(new RequestListener<Drawable>() {

                    // Returning false leaves Glide's own failure handling in place, so the target
                    // still gets its normal failure callback.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {


                        return false;
                    }


                    // Returning false lets Glide set the loaded drawable into iv_flag as usual.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(holder.iv_flag);

        // The listener captures the position at bind time, and the cast throws ClassCastException
        // if the adapter was built with any other context.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CuurencyConverterActivity)context).setData(position);
            }
        });

    }

    public int getItemCount() {
        return this.list.size();
    }

    /**
     * Holds the four views found in country_adapter so each bind reuses them instead of searching
     * the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_flag;
        TextView tv_name,tv_code,tv_symbol;

        public MyViewHolder(View view) {
            super(view);
            this.iv_flag = view.findViewById(R.id.iv_flag);
            this.tv_name = view.findViewById(R.id.tv_name);
            this.tv_code = view.findViewById(R.id.tv_code);
            this.tv_symbol = view.findViewById(R.id.tv_symbol);
        }
    }


}
