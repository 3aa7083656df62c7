package br.com.ralvalio.connectemm;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import br.com.ralvalio.connectemm.databinding.ActivityBluetoothManagerBindingImpl;
import br.com.ralvalio.connectemm.databinding.ItemBluetoothBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps the two data-bound layouts and their view tags to generated binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYBLUETOOTHMANAGER = 1;

  private static final int LAYOUT_ITEMBLUETOOTH = 2;

  /**
   * SparseIntArray returns 0 for unknown keys, so the local layout constants start at 1.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.ralvalio.connectemm.R.layout.activity_bluetooth_manager, LAYOUT_ACTIVITYBLUETOOTHMANAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.ralvalio.connectemm.R.layout.item_bluetooth, LAYOUT_ITEMBLUETOOTH);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // 0 means the layout is not from this module; returning null lets other mappers try.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYBLUETOOTHMANAGER: {
          // The root tag must be exactly "layout/<name>_0"; anything else throws.
          if ("layout/activity_bluetooth_manager_0".equals(tag)) {
            return new ActivityBluetoothManagerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_bluetooth_manager is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMBLUETOOTH: {
          if ("layout/item_bluetooth_0".equals(tag)) {
            return new ItemBluetoothBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_bluetooth is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No layout here has multiple roots, so the empty switch always falls through to null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Delegates ids it does not know to the base adapters mapper.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "bluetoothDevice");
      sKeys.put(2, "bluetoothManagerViewModel");
    }
  }

  /**
   * Reverse lookup from tag to layout id; a null or unknown tag gives 0.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/activity_bluetooth_manager_0", br.com.ralvalio.connectemm.R.layout.activity_bluetooth_manager);
      sKeys.put("layout/item_bluetooth_0", br.com.ralvalio.connectemm.R.layout.item_bluetooth);
    }
  }
}
