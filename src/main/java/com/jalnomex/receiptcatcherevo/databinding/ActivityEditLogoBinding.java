/*
 * Holds the edit-logo screen's back button, camera icon, delete and done labels, logo image and
 * logo switch as final fields, so screen code uses them without lookups. The subclass finds the
 * six views in the inflated root and passes them to the constructor in this order.
 */
package com.jalnomex.receiptcatcherevo.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityEditLogoBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final ImageView camera;

  @NonNull
  public final TextView delete;

  @NonNull
  public final TextView done;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final SwitchCompat switchLogo;

  /**
   * Three of the parameters are ImageViews and two are TextViews, so swapping two of the same type
   * still compiles and silently binds the wrong view.
   */
  protected ActivityEditLogoBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount,
      ImageView backBtn,
      ImageView camera,
      TextView delete,
      TextView done,
      ImageView logo,
      SwitchCompat switchLogo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backBtn = backBtn;
    this.camera = camera;
    this.delete = delete;
    this.done = done;
    this.logo = logo;
    this.switchLogo = switchLogo;
  }
}
