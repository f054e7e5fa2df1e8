/*
 * Holds direct references to the storage-plan screen's back ImageView and its strogeRecyclerView
 * list, so callers can reach both views without looking them up again.
 */
package com.jalnomex.receiptcatcherevo.databinding;

import android.view.View;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ActivityStoragePlanBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final RecyclerView strogeRecyclerView;

  /**
   * The subclass looks the views up and passes them in, and each is stored once in a final field.
   */
  protected ActivityStoragePlanBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount,
      ImageView backBtn,
      RecyclerView strogeRecyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backBtn = backBtn;
    this.strogeRecyclerView = strogeRecyclerView;
  }
}
