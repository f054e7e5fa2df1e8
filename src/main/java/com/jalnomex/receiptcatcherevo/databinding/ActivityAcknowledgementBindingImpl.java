/*
 * Binds the acknowledgement layout by finding its back button and text view by id in the root and
 * handing them to the parent constructor. The layout has no variables or expressions, so a binding
 * pass only copies and clears a single dirty bit under the lock.
 */
package com.jalnomex.receiptcatcherevo.databinding;
import com.jalnomex.receiptcatcherevo.R;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

public class ActivityAcknowledgementBindingImpl extends ActivityAcknowledgementBinding  {

    public ActivityAcknowledgementBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) root.findViewById(R.id.back_btn)
            , (android.widget.TextView) root.findViewById(R.id.tv_ack)
            );
        // the tag "layout/activity_acknowledgement_0" only told the mapper which layout this root is
        root.setTag(null);
        // Sets the one dirty bit and schedules a rebind, so a first pass runs.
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
        // Flags are copied and cleared under the lock, so a change arriving mid-pass marks a fresh
        // rebind; nothing reads the copy here.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // the layout has no expressions
    }

    /**
     * Set to all ones when the object initialises; the constructor's invalidateAll then narrows it
     * to 0x1, and executeBindings clears it to 0.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
