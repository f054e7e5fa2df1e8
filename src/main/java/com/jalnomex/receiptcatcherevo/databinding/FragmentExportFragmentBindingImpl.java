/*
 * Builds the export fragment's binding by finding each view by id in the inflated root and passing
 * it to the base class. The layout has no variables or expressions, so invalidateAll,
 * hasPendingBindings and executeBindings only set, report and clear a single dirty bit.
 */
package com.jalnomex.receiptcatcherevo.databinding;
import com.jalnomex.receiptcatcherevo.R;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

public class FragmentExportFragmentBindingImpl extends FragmentExportFragmentBinding  {

    public FragmentExportFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // A local field count of zero means no observable fields are watched. Each findViewById
        // result is cast to its field's declared type, so an id that sits on a view of another
        // type fails here with a ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) root.findViewById(R.id.cancel_e)
            , (android.widget.ImageView) root.findViewById(R.id.cancel_s)
            , (android.widget.TextView) root.findViewById(R.id.end_date)
            , (androidx.recyclerview.widget.RecyclerView) root.findViewById(R.id.rv_report)
            , (android.widget.TextView) root.findViewById(R.id.start_date)
            , (com.google.android.material.tabs.TabLayout) root.findViewById(R.id.tab_layout)
            , (android.widget.TextView) root.findViewById(R.id.title)
            );
        // the tag "layout/fragment_export_fragment_0" only told the mapper which layout this root is
        root.setTag(null);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // the layout declares no variables
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // the layout has no expressions
    }

    /**
     * Starts with every bit set, but invalidateAll in the constructor replaces it with 0x1 before
     * any binding pass runs.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
