/*
 * Holds direct references to the acknowledgement screen's back button and text view, so callers
 * reach them without looking them up; the constructor receives both views from the subclass, which
 * finds them in the inflated root.
 */
package com.jalnomex.receiptcatcherevo.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityAcknowledgementBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final TextView tvAck;

  protected ActivityAcknowledgementBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount,
      ImageView backBtn,
      TextView tvAck) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backBtn = backBtn;
    this.tvAck = tvAck;
  }
}
