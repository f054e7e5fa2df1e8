/*
 * Shows plain strings in a spinner, using the platform's simple layout for the closed spinner and
 * the platform's dropdown layout for the open list.
 */
package com.jalnomex.receiptcatcherevo.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter over plain strings; the first one is the "Select …" placeholder.
 */
public class CustomSpinerAdapter extends ArrayAdapter<String> {

    public CustomSpinerAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        // Without this, the open list would reuse the closed spinner's row layout.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
