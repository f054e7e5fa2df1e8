/*
 * Base binding for one membership-plan list item. It keeps the item's four text views and the
 * MebershipModel.Data currently shown, which the subclass writes into the title and price.
 */
package com.jalnomex.receiptcatcherevo.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalnomex.receiptcatcherevo.modal.MebershipModel;

public abstract class ItemMebershipPlanBinding extends ViewDataBinding {
  @NonNull
  public final TextView description;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView proceed;

  @NonNull
  public final TextView title;

  /**
   * Null until setModel is called. getModel returns it exactly as stored.
   */
  @Nullable
  protected MebershipModel.Data mModel;

  protected ItemMebershipPlanBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount,
      TextView description,
      TextView price,
      TextView proceed,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.description = description;
    this.price = price;
    this.proceed = proceed;
    this.title = title;
  }

  /**
   * Implementations store the model and schedule a rebind rather than writing the views at once.
   */
  public abstract void setModel(@Nullable MebershipModel.Data model);

  @Nullable
  public MebershipModel.Data getModel() {
    return mModel;
  }
}
