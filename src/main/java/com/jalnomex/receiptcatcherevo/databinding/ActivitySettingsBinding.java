/*
 * Exposes the settings screen's views as final fields: a back button, four text fields, seven
 * tappable row containers, five value labels and three switches. It also carries a nullable
 * SettingsActivity model; setModel is abstract so the subclass can both store it and schedule a
 * rebind, while getModel returns whatever was last stored. The subclass supplies every view from
 * the inflated root, in the constructor's parameter order.
 */
package com.jalnomex.receiptcatcherevo.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalnomex.receiptcatcherevo.activity.SettingsActivity;

public abstract class ActivitySettingsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final EditText cSymbol;

  @NonNull
  public final TextView columNum;

  @NonNull
  public final EditText company;

  @NonNull
  public final EditText contact;

  @NonNull
  public final LinearLayout llAck;

  @NonNull
  public final LinearLayout llImageQuality;

  @NonNull
  public final LinearLayout llPaperSize;

  @NonNull
  public final LinearLayout llReceiptColoms;

  @NonNull
  public final LinearLayout llReceiptLayout;

  @NonNull
  public final LinearLayout llSortBy;

  @NonNull
  public final LinearLayout llSymbol;

  @NonNull
  public final EditText name;

  @NonNull
  public final TextView pageSizeValue;

  @NonNull
  public final TextView receiptOrientation;

  @NonNull
  public final TextView sortBy;

  @NonNull
  public final SwitchCompat switchNotes;

  @NonNull
  public final SwitchCompat switchTax;

  @NonNull
  public final SwitchCompat switchTip;

  @NonNull
  public final TextView symbolPos;

  /**
   * Stays null until setModel runs; while it is null, the subclass's listeners drop row taps and
   * text edits.
   */
  @Nullable
  protected SettingsActivity mModel;

  /**
   * Four EditTexts, seven LinearLayouts, five TextViews and three switches share types, so
   * swapping two of the same type in a call still compiles and silently binds the wrong view.
   */
  protected ActivitySettingsBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount,
      ImageView backBtn,
      EditText cSymbol,
      TextView columNum,
      EditText company,
      EditText contact,
      LinearLayout llAck,
      LinearLayout llImageQuality,
      LinearLayout llPaperSize,
      LinearLayout llReceiptColoms,
      LinearLayout llReceiptLayout,
      LinearLayout llSortBy,
      LinearLayout llSymbol,
      EditText name,
      TextView pageSizeValue,
      TextView receiptOrientation,
      TextView sortBy,
      SwitchCompat switchNotes,
      SwitchCompat switchTax,
      SwitchCompat switchTip,
      TextView symbolPos) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backBtn = backBtn;
    this.cSymbol = cSymbol;
    this.columNum = columNum;
    this.company = company;
    this.contact = contact;
    this.llAck = llAck;
    this.llImageQuality = llImageQuality;
    this.llPaperSize = llPaperSize;
    this.llReceiptColoms = llReceiptColoms;
    this.llReceiptLayout = llReceiptLayout;
    this.llSortBy = llSortBy;
    this.llSymbol = llSymbol;
    this.name = name;
    this.pageSizeValue = pageSizeValue;
    this.receiptOrientation = receiptOrientation;
    this.sortBy = sortBy;
    this.switchNotes = switchNotes;
    this.switchTax = switchTax;
    this.switchTip = switchTip;
    this.symbolPos = symbolPos;
  }

  /**
   * Implementations store the model in mModel and schedule a rebind; passing null is allowed and
   * turns the listeners into no-ops.
   */
  public abstract void setModel(@Nullable SettingsActivity model);

  @Nullable
  public SettingsActivity getModel() {
    return mModel;
  }
}
