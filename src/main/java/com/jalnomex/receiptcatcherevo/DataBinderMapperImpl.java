/*
 * Maps this app's layout resources to their data binding classes for the androidx data binding
 * library. A layout resource id is first turned into a small local number through
 * INTERNAL_LAYOUT_ID_LOOKUP; getDataBinder then checks that the root view's tag names the same
 * layout and builds the matching BindingImpl, throwing when the tag is missing or differs.
 * getLayoutId goes the opposite way, from a tag string to a resource id, and convertBrIdToString
 * turns a binding property id into its name. Unknown layouts give null or 0, and
 * collectDependencies returns the base adapters mapper.
 */
package com.jalnomex.receiptcatcherevo;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalnomex.receiptcatcherevo.databinding.ActivityAcknowledgementBindingImpl;
import com.jalnomex.receiptcatcherevo.databinding.ActivityEditLogoBindingImpl;
import com.jalnomex.receiptcatcherevo.databinding.ActivityMebershipPlanBindingImpl;
import com.jalnomex.receiptcatcherevo.databinding.ActivitySettingsBindingImpl;
import com.jalnomex.receiptcatcherevo.databinding.ActivityStoragePlanBindingImpl;
import com.jalnomex.receiptcatcherevo.databinding.DialogAdvanceFilterBindingImpl;
import com.jalnomex.receiptcatcherevo.databinding.FragmentExportFragmentBindingImpl;
import com.jalnomex.receiptcatcherevo.databinding.ItemMebershipPlanBindingImpl;
import com.jalnomex.receiptcatcherevo.databinding.ItemStroagePlanBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for an absent key, which leaves
   * 0 free to mean an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYACKNOWLEDGEMENT = 1;

  private static final int LAYOUT_ACTIVITYEDITLOGO = 2;

  private static final int LAYOUT_ACTIVITYMEBERSHIPPLAN = 3;

  private static final int LAYOUT_ACTIVITYSETTINGS = 4;

  private static final int LAYOUT_ACTIVITYSTORAGEPLAN = 5;

  private static final int LAYOUT_DIALOGADVANCEFILTER = 6;

  private static final int LAYOUT_FRAGMENTEXPORTFRAGMENT = 7;

  private static final int LAYOUT_ITEMMEBERSHIPPLAN = 8;

  private static final int LAYOUT_ITEMSTROAGEPLAN = 9;

  /**
   * Nine entries, one for each layout this mapper can bind, keyed by resource id.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_acknowledgement, LAYOUT_ACTIVITYACKNOWLEDGEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_edit_logo, LAYOUT_ACTIVITYEDITLOGO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_mebership_plan, LAYOUT_ACTIVITYMEBERSHIPPLAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_settings, LAYOUT_ACTIVITYSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_storage_plan, LAYOUT_ACTIVITYSTORAGEPLAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_advance_filter, LAYOUT_DIALOGADVANCEFILTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_export_fragment, LAYOUT_FRAGMENTEXPORTFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_mebership_plan, LAYOUT_ITEMMEBERSHIPPLAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_stroage_plan, LAYOUT_ITEMSTROAGEPLAN);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // R.layout.activity_settings maps to 4 and reaches the activity_settings case; an id missing
    // from the table gives 0 and falls through to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // For a known layout, a root view without a tag is an error rather than an unknown layout,
      // so this throws instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYACKNOWLEDGEMENT: {
          // The tag must match this exact string, including the _0 suffix; any other tag throws,
          // so a view is never bound with another layout's class.
          if ("layout/activity_acknowledgement_0".equals(tag)) {
            return new ActivityAcknowledgementBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_acknowledgement is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEDITLOGO: {
          if ("layout/activity_edit_logo_0".equals(tag)) {
            return new ActivityEditLogoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_edit_logo is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMEBERSHIPPLAN: {
          if ("layout/activity_mebership_plan_0".equals(tag)) {
            return new ActivityMebershipPlanBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_mebership_plan is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGS: {
          if ("layout/activity_settings_0".equals(tag)) {
            return new ActivitySettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSTORAGEPLAN: {
          if ("layout/activity_storage_plan_0".equals(tag)) {
            return new ActivityStoragePlanBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_storage_plan is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGADVANCEFILTER: {
          if ("layout/dialog_advance_filter_0".equals(tag)) {
            return new DialogAdvanceFilterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_advance_filter is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEXPORTFRAGMENT: {
          if ("layout/fragment_export_fragment_0".equals(tag)) {
            return new FragmentExportFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_export_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMEBERSHIPPLAN: {
          if ("layout/item_mebership_plan_0".equals(tag)) {
            return new ItemMebershipPlanBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_mebership_plan is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSTROAGEPLAN: {
          if ("layout/item_stroage_plan_0".equals(tag)) {
            return new ItemStroagePlanBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_stroage_plan is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array gives null. For a known layout only the first view's tag is checked,
    // and a tagged view still reaches the null return because no case builds a binding here.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same as an unknown tag: "layout/activity_settings_0" yields
    // R.layout.activity_settings, while "layout/other_0" yields 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an absent key, so any id other than 0 or 1 gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base adapters mapper from the data binding library is the only dependency returned.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * These nested holders are initialized on first use, so the string tables are built only when a
   * name or tag lookup first runs.
   */
  private static class InnerBrLookup {
    /**
     * Holds the names for BR's two ids, 0 and 1.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "model");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Reverses INTERNAL_LAYOUT_ID_LOOKUP: each expected root tag string maps to its layout
     * resource id.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(9);

    static {
      sKeys.put("layout/activity_acknowledgement_0", R.layout.activity_acknowledgement);
      sKeys.put("layout/activity_edit_logo_0", R.layout.activity_edit_logo);
      sKeys.put("layout/activity_mebership_plan_0", R.layout.activity_mebership_plan);
      sKeys.put("layout/activity_settings_0", R.layout.activity_settings);
      sKeys.put("layout/activity_storage_plan_0", R.layout.activity_storage_plan);
      sKeys.put("layout/dialog_advance_filter_0", R.layout.dialog_advance_filter);
      sKeys.put("layout/fragment_export_fragment_0", R.layout.fragment_export_fragment);
      sKeys.put("layout/item_mebership_plan_0", R.layout.item_mebership_plan);
      sKeys.put("layout/item_stroage_plan_0", R.layout.item_stroage_plan);
    }
  }
}
