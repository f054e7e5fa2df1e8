/*
 * Binds the settings layout and routes its events to a SettingsActivity model. The constructor
 * finds twenty views by id, creates one click listener and four text watchers each tagged with a
 * source id, and invalidates; the first binding pass then attaches the click listener to six rows
 * and a watcher to each of four text fields. Each listener reads mModel when it fires, so setModel
 * only needs to store the model. Clicks go straight to model.onClick with the tapped view, while
 * text changes are dispatched by source id to one of four model methods.
 */
package com.jalnomex.receiptcatcherevo.databinding;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.BR;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

public class ActivitySettingsBindingImpl extends ActivitySettingsBinding  {
    // listeners: the rows' android:onClick="@{(v) -> model.onClick(v)}" and the fields'
    // android:onTextChanged="@{(s, st, b, c) -> model.onXxxChanged(s)}"
    @NonNull
    private final android.view.View.OnClickListener mCallback1;
    /**
     * The four watchers hold source ids 2 to 5 for the name, contact, company and symbol fields,
     * in that order.
     */
    @NonNull
    private final android.text.TextWatcher mCallback2;
    @NonNull
    private final android.text.TextWatcher mCallback3;
    @NonNull
    private final android.text.TextWatcher mCallback4;
    @NonNull
    private final android.text.TextWatcher mCallback5;

    public ActivitySettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) root.findViewById(R.id.back_btn)
            , (android.widget.EditText) root.findViewById(R.id.c_symbol)
            , (android.widget.TextView) root.findViewById(R.id.colum_num)
            , (android.widget.EditText) root.findViewById(R.id.company)
            , (android.widget.EditText) root.findViewById(R.id.contact)
            , (android.widget.LinearLayout) root.findViewById(R.id.ll_ack)
            , (android.widget.LinearLayout) root.findViewById(R.id.llImageQuality)
            , (android.widget.LinearLayout) root.findViewById(R.id.llPaperSize)
            , (android.widget.LinearLayout) root.findViewById(R.id.llReceiptColoms)
            , (android.widget.LinearLayout) root.findViewById(R.id.llReceiptLayout)
            , (android.widget.LinearLayout) root.findViewById(R.id.llSortBy)
            , (android.widget.LinearLayout) root.findViewById(R.id.llSymbol)
            , (android.widget.EditText) root.findViewById(R.id.name)
            , (android.widget.TextView) root.findViewById(R.id.page_size_value)
            , (android.widget.TextView) root.findViewById(R.id.receipt_orientation)
            , (android.widget.TextView) root.findViewById(R.id.sort_by)
            , (androidx.appcompat.widget.SwitchCompat) root.findViewById(R.id.switch_notes)
            , (androidx.appcompat.widget.SwitchCompat) root.findViewById(R.id.switch_tax)
            , (androidx.appcompat.widget.SwitchCompat) root.findViewById(R.id.switch_tip)
            , (android.widget.TextView) root.findViewById(R.id.symbol_pos)
            );
        // the tag "layout/activity_settings_0" only told the mapper which layout this root is
        root.setTag(null);
        // Source id 1 feeds the click dispatcher and ids 2 to 5 the text dispatcher; the text ids
        // must match the switch cases below.
        mCallback1 = new OnClickListener(1);
        mCallback2 = new OnTextChanged(2);
        mCallback3 = new OnTextChanged(3);
        mCallback4 = new OnTextChanged(4);
        mCallback5 = new OnTextChanged(5);
        // Sets bit 0x2, the only bit executeBindings tests, so the first pass attaches all the
        // listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The model bit 0x1 is not needed here, because no pass reads the model value
                // itself.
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
        // Only the id of the layout's model variable is accepted; any other id returns false and
        // changes nothing.
        if (BR.model == variableId) {
            // The cast throws ClassCastException if the object is not a SettingsActivity.
            setModel((com.jalnomex.receiptcatcherevo.activity.SettingsActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable com.jalnomex.receiptcatcherevo.activity.SettingsActivity Model) {
        this.mModel = Model;
        synchronized(this) {
            // Marks the model bit, which executeBindings never tests, so a new model does not
            // rewire anything; the existing listeners read mModel when they fire.
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Example: after setModel alone the flags are 0x1, and 0x1 & 0x2 is 0, so the wiring is
        // skipped; after invalidateAll they hold 0x2 and the wiring runs again.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
        if ((dirtyFlags & 0x2L) != 0) {
            // the lambdas read the model when they run, so they are set once
            this.llPaperSize.setOnClickListener(mCallback1);
            // The acknowledgement row llAck is not wired here, so its taps never reach
            // model.onClick through this binding.
            this.llImageQuality.setOnClickListener(mCallback1);
            this.llReceiptLayout.setOnClickListener(mCallback1);
            this.llReceiptColoms.setOnClickListener(mCallback1);
            this.llSortBy.setOnClickListener(mCallback1);
            this.llSymbol.setOnClickListener(mCallback1);
            // Watcher 2 goes on name, 3 on contact, 4 on company and 5 on cSymbol, matching the
            // dispatch cases.
            setTextWatcher(this.name, mCallback2);
            setTextWatcher(this.contact, mCallback3);
            setTextWatcher(this.company, mCallback4);
            setTextWatcher(this.cSymbol, mCallback5);
        }
    }

    /**
     * Removing before adding keeps exactly one copy of each watcher when the wiring runs again
     * after invalidateAll, so a keystroke never reaches the model twice.
     */
    private static void setTextWatcher(android.widget.TextView view, android.text.TextWatcher watcher) {
        view.removeTextChangedListener(watcher);
        view.addTextChangedListener(watcher);
    }

    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // model
        com.jalnomex.receiptcatcherevo.activity.SettingsActivity model = mModel;
        // The source id is ignored here; the tapped view is passed on so the model can tell the
        // six rows apart.
        if (model != null) {
            model.onClick(callbackArg_0);
        }
    }

    public final void _internalCallbackOnTextChanged(int sourceId , java.lang.CharSequence callbackArg_0) {
        // model
        com.jalnomex.receiptcatcherevo.activity.SettingsActivity model = mModel;
        // With no model set, edits are dropped, not queued.
        if (model == null) {
            return;
        }
        // Ids 2 to 5 select the name, contact, company or symbol handler; any other id does
        // nothing.
        switch(sourceId) {
            case 2: {
                model.onNameChanged(callbackArg_0);
                break;
            }
            case 3: {
                model.onContactChanged(callbackArg_0);
                break;
            }
            case 4: {
                model.onCompanyChanged(callbackArg_0);
                break;
            }
            case 5: {
                model.onSymbolChanged(callbackArg_0);
                break;
            }
        }
    }

    /**
     * A single instance serves all six rows, so it always forwards id 1.
     */
    private final class OnClickListener implements android.view.View.OnClickListener {
        private final int mSourceId;

        OnClickListener(int sourceId) {
            mSourceId = sourceId;
        }

        @Override
        public void onClick(android.view.View callbackArg_0) {
            _internalCallbackOnClick(mSourceId , callbackArg_0);
        }
    }

    private final class OnTextChanged implements android.text.TextWatcher {
        private final int mSourceId;

        OnTextChanged(int sourceId) {
            mSourceId = sourceId;
        }

        /**
         * Only onTextChanged forwards anything; the before and after hooks stay empty.
         */
        @Override
        public void beforeTextChanged(java.lang.CharSequence s, int start, int count, int after) {
        }

        /**
         * Passes the field's full current text, not just the changed span, and it also fires for
         * text set from code.
         */
        @Override
        public void onTextChanged(java.lang.CharSequence s, int start, int before, int count) {
            _internalCallbackOnTextChanged(mSourceId , s);
        }

        @Override
        public void afterTextChanged(android.text.Editable s) {
        }
    }

    /**
     * All ones when the object initialises; the constructor's invalidateAll narrows it to 0x2, and
     * each pass resets it to 0.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): null
    flag mapping end*/
}
