/*
 * Declares the typed binding for one item_bluetooth row. It holds final references to the row's
 * views and two bindable slots: the BluetoothDevice shown and the BluetoothManagerViewModel that
 * receives the row's clicks. Static inflate and bind overloads hand R.layout.item_bluetooth to
 * ViewDataBinding, defaulting the component to DataBindingUtil.getDefaultComponent(). Both setters
 * are abstract so the concrete subclass can mark its dirty bits and rebind, while the getters only
 * return the stored fields.
 */
package br.com.ralvalio.connectemm.databinding;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.view.activities.bluetooth.BluetoothManagerViewModel;

public abstract class ItemBluetoothBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageView ivConnection;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final TextView tvBluetoothDeviceAddress;

  @NonNull
  public final TextView tvBluetoothDeviceName;

  @NonNull
  public final TextView tvconnectionStatus;

  /**
   * Null until set; a row bound without a device shows default values.
   */
  @Bindable
  protected BluetoothDevice mBluetoothDevice;

  /**
   * Receives row and delete clicks; it may differ in lifetime from the device, so it is set
   * separately.
   */
  @Bindable
  protected BluetoothManagerViewModel mBluetoothManagerViewModel;

  /**
   * Views arrive already located by the subclass. ItemBluetoothBindingImpl passes 0 as
   * _localFieldCount because it observes no LiveData.
   */
  protected ItemBluetoothBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout constraintLayout, ImageView ivConnection, ImageView ivDelete,
      TextView tvBluetoothDeviceAddress, TextView tvBluetoothDeviceName,
      TextView tvconnectionStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.constraintLayout = constraintLayout;
    this.ivConnection = ivConnection;
    this.ivDelete = ivDelete;
    this.tvBluetoothDeviceAddress = tvBluetoothDeviceAddress;
    this.tvBluetoothDeviceName = tvBluetoothDeviceName;
    this.tvconnectionStatus = tvconnectionStatus;
  }

  /**
   * Each call replaces the device whose bond state, address and name the row displays on the next
   * binding pass.
   */
  public abstract void setBluetoothDevice(@Nullable BluetoothDevice bluetoothDevice);

  @Nullable
  public BluetoothDevice getBluetoothDevice() {
    return mBluetoothDevice;
  }

  public abstract void setBluetoothManagerViewModel(@Nullable
      BluetoothManagerViewModel bluetoothManagerViewModel);

  @Nullable
  public BluetoothManagerViewModel getBluetoothManagerViewModel() {
    return mBluetoothManagerViewModel;
  }

  @NonNull
  public static ItemBluetoothBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot follows LayoutInflater rules: with true the view is added to root, and with
    // false root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBluetoothBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemBluetoothBinding>inflateInternal(inflater, R.layout.item_bluetooth, root, attachToRoot, component);
  }

  @NonNull
  public static ItemBluetoothBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBluetoothBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the returned row view is detached.
    return ViewDataBinding.<ItemBluetoothBinding>inflateInternal(inflater, R.layout.item_bluetooth, null, false, component);
  }

  @NonNull
  public static ItemBluetoothBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemBluetoothBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from item_bluetooth.
    return (ItemBluetoothBinding)bind(component, view, R.layout.item_bluetooth);
  }
}
