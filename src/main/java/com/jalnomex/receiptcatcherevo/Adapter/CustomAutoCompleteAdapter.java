/*
 * Backs an AutoCompleteTextView with a list of names that narrows to the entries containing the
 * typed text. The constructor copies the starting names into tempItems, which every search scans,
 * while nameList, the list the base ArrayAdapter was built on, is cleared and refilled with each
 * result. Because searches always start from the full copy, an earlier narrow result never hides
 * names from a later search. Touching a dropdown row hides the soft keyboard for the text field.
 */
package com.jalnomex.receiptcatcherevo.Adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters a fixed copy of names into the list the dropdown shows, using a case-insensitive
 * substring match.
 */
public class CustomAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    Context context;
    /**
     * This is the same list object the caller passed in, so each filter result also rewrites the
     * caller's list.
     */
    private ArrayList<String> nameList;
    private AutoCompleteTextView autoCompleteTextView;
    /**
     * Full set of names, copied once in the constructor and never changed afterwards.
     */
    private List<String> tempItems;

    public CustomAutoCompleteAdapter(Context context, int textViewResourceId, ArrayList<String> objects, AutoCompleteTextView autoCompleteTextView) {
        super(context, textViewResourceId, objects);
        this.context=context;
        nameList = objects;
        this.autoCompleteTextView=autoCompleteTextView;
        tempItems = new ArrayList<>();
        tempItems.addAll(nameList);
    }

    @Override
    public int getCount() {
        // Count and items come from nameList, so the dropdown reflects the latest filter result.
        return nameList.size();
    }

    @Override
    public String getItem(int position) {
        return nameList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press hides the keyboard, and returning false leaves the touch
                // unconsumed, so the row's normal selection still happens.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);

                }
                return false;
            }
        });

        return view;
    }

    @Override
    public Filter getFilter() {
        return namefilter;
    }

    /**
     * With caseSensitive false both strings are lowercased first, so containsString("Paris", "AR",
     * false) returns true.
     */
    public boolean containsString(String whole, String substr, boolean caseSensitive) {
        if (caseSensitive) {
            return whole.contains(substr);
        }
        else {
            return whole.toLowerCase().contains(substr.toLowerCase());
        }
    }

    /**
     * Custom Filter implementation for custom suggestions we provide.
     */
    Filter namefilter = new Filter() {

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            // Runs on the filter's background thread: the matches go into a list of their own,
            // which publishResults puts into nameList on the UI thread.
            final FilterResults filterResults = new FilterResults();
            final ArrayList<String> suggestions = new ArrayList<>();
            try {
                // The result starts as an empty list, so no match gives count 0 with a non-null
                // list; typing "an" against [Anna, Bob, Dan] gives [Anna, Dan].
                if (constraint != null) {
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();

                    for (int i = 0; i < tempItems.size(); i++) {
                        String name = tempItems.get(i);
                        Log.e("names", name);
                        if (name.toLowerCase().contains(String.valueOf(constraint).toLowerCase())) {
                            suggestions.add(name);
                            filterResults.values = suggestions;
                            filterResults.count = suggestions.size();
                        }
                    }
                } else {
                    // With no constraint an empty result is set only while the field holds fewer
                    // than three characters; otherwise values stays null.
                    if (autoCompleteTextView.getText().toString().length() < 3) {
                        filterResults.values = suggestions;
                        filterResults.count = suggestions.size();
                    }
                }
            }catch (Exception e)
            {

            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            Log.e("results", String.valueOf(results.count));
            Log.e("resultscharSequence", String.valueOf(charSequence));
            // No values means the shown names stay as they are.
            if (results.values != null) {
                nameList.clear();
                nameList.addAll((List<String>) results.values);
                notifyDataSetChanged();
            }

            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A second refresh is posted 50 ms later on the main thread's handler; the
                        // cast above requires context to be an AppCompatActivity.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        }, 50);
                    }catch (Exception e)
                    {

                    }

                }
            });
        }
    };
}
