/*
 * Base binding for the export fragment's layout. It exposes seven views as final non-null fields,
 * filled once by the constructor: two cancel images, start and end date texts, a report list, a
 * tab strip and a title.
 */
package com.jalnomex.receiptcatcherevo.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;

public abstract class FragmentExportFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ImageView cancelE;

  @NonNull
  public final ImageView cancelS;

  @NonNull
  public final TextView endDate;

  @NonNull
  public final RecyclerView rvReport;

  @NonNull
  public final TextView startDate;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView title;

  /**
   * Arguments arrive in the order the subclass looks the views up, and each is assigned to the
   * field of the same name. Swapping two views of the same type would mislabel them with no error.
   */
  protected FragmentExportFragmentBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount,
      ImageView cancelE,
      ImageView cancelS,
      TextView endDate,
      RecyclerView rvReport,
      TextView startDate,
      TabLayout tabLayout,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelE = cancelE;
    this.cancelS = cancelS;
    this.endDate = endDate;
    this.rvReport = rvReport;
    this.startDate = startDate;
    this.tabLayout = tabLayout;
    this.title = title;
  }
}
