/*
 * Declares the typed binding for the activity_bluetooth_manager layout. It holds final references
 * to that layout's views and one bindable view-model slot, and offers static factories that
 * inflate or bind the layout. Each overload without a component argument forwards to its sibling
 * with DataBindingUtil.getDefaultComponent(). That sibling hands
 * R.layout.activity_bluetooth_manager to ViewDataBinding, so callers receive the concrete subclass
 * the library maps to that layout. The setter is left abstract so the subclass can mark its own
 * dirty bit and schedule a rebind, while the getter only reads the stored field back.
 */
package br.com.ralvalio.connectemm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.view.activities.bluetooth.BluetoothManagerViewModel;

import com.google.android.material.switchmaterial.SwitchMaterial;

public abstract class ActivityBluetoothManagerBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clButtonAddNewBluetoothDevice;

  @NonNull
  public final ConstraintLayout clButtonMakeDiscoverable;

  @NonNull
  public final LinearLayout llBluetoothSwitch;

  @NonNull
  public final ProgressBar pbBluetoothDeviceSearch;

  @NonNull
  public final ProgressBar pbMakeDiscoverable;

  @NonNull
  public final RecyclerView rvBluetoothDevices;

  @NonNull
  public final SwitchMaterial swBluetooth;

  @NonNull
  public final TextView tvAddNewBluetoothDeviceLabel;

  @NonNull
  public final TextView tvAvailableDevicesLabel;

  @NonNull
  public final TextView tvBluetoothLabel;

  @NonNull
  public final TextView tvBluetoothStatusLabel;

  @NonNull
  public final TextView tvConfigurationLabel;

  @NonNull
  public final TextView tvEmptyList;

  @NonNull
  public final TextView tvMakeDiscoverableLabel;

  /**
   * Protected so the concrete setter can assign it; it stays null, and the getter returns null,
   * until a view model is set.
   */
  @Bindable
  protected BluetoothManagerViewModel mBluetoothManagerViewModel;

  /**
   * Receives views the subclass has already located in the inflated tree. _localFieldCount tells
   * ViewDataBinding how many observable slots the subclass tracks, for example 3 for the three
   * LiveData values in ActivityBluetoothManagerBindingImpl.
   */
  protected ActivityBluetoothManagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clButtonAddNewBluetoothDevice, ConstraintLayout clButtonMakeDiscoverable,
      LinearLayout llBluetoothSwitch, ProgressBar pbBluetoothDeviceSearch,
      ProgressBar pbMakeDiscoverable, RecyclerView rvBluetoothDevices, SwitchMaterial swBluetooth,
      TextView tvAddNewBluetoothDeviceLabel, TextView tvAvailableDevicesLabel,
      TextView tvBluetoothLabel, TextView tvBluetoothStatusLabel, TextView tvConfigurationLabel,
      TextView tvEmptyList, TextView tvMakeDiscoverableLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clButtonAddNewBluetoothDevice = clButtonAddNewBluetoothDevice;
    this.clButtonMakeDiscoverable = clButtonMakeDiscoverable;
    this.llBluetoothSwitch = llBluetoothSwitch;
    this.pbBluetoothDeviceSearch = pbBluetoothDeviceSearch;
    this.pbMakeDiscoverable = pbMakeDiscoverable;
    this.rvBluetoothDevices = rvBluetoothDevices;
    this.swBluetooth = swBluetooth;
    this.tvAddNewBluetoothDeviceLabel = tvAddNewBluetoothDeviceLabel;
    this.tvAvailableDevicesLabel = tvAvailableDevicesLabel;
    this.tvBluetoothLabel = tvBluetoothLabel;
    this.tvBluetoothStatusLabel = tvBluetoothStatusLabel;
    this.tvConfigurationLabel = tvConfigurationLabel;
    this.tvEmptyList = tvEmptyList;
    this.tvMakeDiscoverableLabel = tvMakeDiscoverableLabel;
  }

  /**
   * Implementations store the view model, flag it dirty and request a rebind, so its LiveData is
   * read on the next binding pass.
   */
  public abstract void setBluetoothManagerViewModel(@Nullable
      BluetoothManagerViewModel bluetoothManagerViewModel);

  @Nullable
  public BluetoothManagerViewModel getBluetoothManagerViewModel() {
    return mBluetoothManagerViewModel;
  }

  @NonNull
  public static ActivityBluetoothManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot follows LayoutInflater rules: with true the inflated view is added to root, and
    // with false root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBluetoothManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityBluetoothManagerBinding>inflateInternal(inflater, R.layout.activity_bluetooth_manager, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityBluetoothManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBluetoothManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the returned root view is detached and gets no parent-derived
    // layout parameters.
    return ViewDataBinding.<ActivityBluetoothManagerBinding>inflateInternal(inflater, R.layout.activity_bluetooth_manager, null, false, component);
  }

  @NonNull
  public static ActivityBluetoothManagerBinding bind(@NonNull View view) {
    // Binds an already inflated view instead of inflating a new one; the default component is
    // supplied as in the inflate overloads.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityBluetoothManagerBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view was inflated from activity_bluetooth_manager, since that layout id
    // is what the inherited bind resolves against.
    return (ActivityBluetoothManagerBinding)bind(component, view, R.layout.activity_bluetooth_manager);
  }
}
