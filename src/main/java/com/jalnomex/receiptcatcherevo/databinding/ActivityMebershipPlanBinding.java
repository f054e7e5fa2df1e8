/*
 * Holds the membership-plan screen's back button and list view as final fields, so screen code
 * reaches the list directly, for example to attach its adapter; the subclass finds both views in
 * the inflated root.
 */
package com.jalnomex.receiptcatcherevo.databinding;

import android.view.View;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ActivityMebershipPlanBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final RecyclerView recyclerView;

  protected ActivityMebershipPlanBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount,
      ImageView backBtn,
      RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backBtn = backBtn;
    this.recyclerView = recyclerView;
  }
}
