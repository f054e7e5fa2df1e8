/*
 * Fills a membership-plan item from its MebershipModel.Data. Calling setModel, or setVariable with
 * BR.model, stores the model and sets dirty bit 0x1. The next executeBindings pass then copies the
 * title and price into their text views. Bit 0x2 stands for invalidateAll. description and proceed
 * are only looked up and are never written here.
 */
package com.jalnomex.receiptcatcherevo.databinding;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.BR;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

public class ItemMebershipPlanBindingImpl extends ItemMebershipPlanBinding  {

    public ItemMebershipPlanBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) root.findViewById(R.id.description)
            , (android.widget.TextView) root.findViewById(R.id.price)
            , (android.widget.TextView) root.findViewById(R.id.proceed)
            , (android.widget.TextView) root.findViewById(R.id.title)
            );
        // the tag "layout/item_mebership_plan_0" only told the mapper which layout this root is
        root.setTag(null);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the whole-item bit. Together with 0x1 it makes up the 0x3 mask that
                // executeBindings tests.
                mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        // Any other id returns false, which tells the caller the variable does not belong to this
        // layout.
        if (BR.model == variableId) {
            setModel((com.jalnomex.receiptcatcherevo.modal.MebershipModel.Data) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable com.jalnomex.receiptcatcherevo.modal.MebershipModel.Data Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The model is read once into a local, so a single pass works from a single object.
        com.jalnomex.receiptcatcherevo.modal.MebershipModel.Data model = mModel;
        java.lang.String modelTitle = null;
        java.lang.String stringValueOfModelPrice = null;

        if ((dirtyFlags & 0x3L) != 0) {
                // read model.title, String.valueOf(model.price)
                if (model != null) {
                    modelTitle = model.getTitle();
                    // The price goes through String.valueOf before it is shown. The storage item,
                    // by contrast, sets its price text as getPrice returns it.
                    stringValueOfModelPrice = java.lang.String.valueOf(model.getPrice());
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // android:text="@{model.title}", android:text="@{String.valueOf(model.price)}"
            this.title.setText(modelTitle);
            this.price.setText(stringValueOfModelPrice);
        }
    }

    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): null
    flag mapping end*/
}
