/*
 * Base binding for the advance-filter dialog's layout, which exposes no views and only hands the
 * root and binding component to ViewDataBinding.
 */
package com.jalnomex.receiptcatcherevo.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class DialogAdvanceFilterBinding extends ViewDataBinding {
  protected DialogAdvanceFilterBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
