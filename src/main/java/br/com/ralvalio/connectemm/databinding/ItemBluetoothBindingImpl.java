/*
 * Copies a BluetoothDevice's bond state, address and name into one row's views and forwards row
 * and delete clicks, together with that device, to the view model. It observes no LiveData, so it
 * rebinds only when setBluetoothDevice, setBluetoothManagerViewModel or invalidateAll set bits in
 * mDirtyFlags. executeBindings snapshots and clears those bits under the lock. Listeners are
 * attached on the full-invalidate bit and read the current device and view model only when
 * clicked, so replacing either needs no re-attachment.
 */
package br.com.ralvalio.connectemm.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import br.com.ralvalio.connectemm.generated.callback.OnClickListener;

public class ItemBluetoothBindingImpl extends ItemBluetoothBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No id lookup table: every view here is found by tag, which is why the constructor clears
        // tags on all six slots.
        sViewsWithIds = null;
    }
    /**
     * mCallback1 is source 1, the whole row; mCallback2 is source 2, the delete icon.
     */
    @NonNull
    private final android.view.View.OnClickListener mCallback1;
    @NonNull
    private final android.view.View.OnClickListener mCallback2;

    public ItemBluetoothBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the bindings array size, covering view slots 0 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemBluetoothBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observable slots because no LiveData is read; onFieldChange accordingly has nothing to
        // handle.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.constraintLayout.setTag(null);
        this.ivConnection.setTag(null);
        this.ivDelete.setTag(null);
        this.tvBluetoothDeviceAddress.setTag(null);
        this.tvBluetoothDeviceName.setTag(null);
        this.tvconnectionStatus.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        mCallback2 = new OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is flag 2, contained in both masks executeBindings tests (0x5 and 0x4), so
                // one invalidate rereads the device and attaches the listeners.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 1 is the device and 2 is the view model; any other id returns false.
        if (1 == variableId) {
            setBluetoothDevice((android.bluetooth.BluetoothDevice) variable);
        }
        else if (2 == variableId) {
            setBluetoothManagerViewModel((br.com.ralvalio.connectemm.view.activities.bluetooth.BluetoothManagerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setBluetoothDevice(@Nullable android.bluetooth.BluetoothDevice BluetoothDevice) {
        this.mBluetoothDevice = BluetoothDevice;
        synchronized(this) {
            // 0x1 is flag 0, which selects the 0x5 blocks that reread the device and update the
            // row's views.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setBluetoothManagerViewModel(@Nullable br.com.ralvalio.connectemm.view.activities.bluetooth.BluetoothManagerViewModel BluetoothManagerViewModel) {
        this.mBluetoothManagerViewModel = BluetoothManagerViewModel;
        synchronized(this) {
            // 0x2 is flag 1, which no mask in executeBindings tests. The scheduled pass therefore
            // updates no view, and the click handlers pick up the new view model from the field.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, since no observable fields are registered for this binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.bluetooth.BluetoothDevice bluetoothDevice = mBluetoothDevice;
        // With a null device these defaults pass through: bond state 0 and null address and name
        // go to the adapters below.
        int bluetoothDeviceGetBondState = 0;
        java.lang.String bluetoothDeviceGetAddress = null;
        java.lang.String bluetoothDeviceName = null;

        // 0x5 is flags 0 and 2: the device was replaced or a full invalidate ran.
        if ((dirtyFlags & 0x5L) != 0) {



                if (bluetoothDevice != null) {
                    // read bluetoothDevice.getBondState()
                    bluetoothDeviceGetBondState = bluetoothDevice.getBondState();
                    // read bluetoothDevice.getAddress()
                    bluetoothDeviceGetAddress = bluetoothDevice.getAddress();
                    // read bluetoothDevice.getName()
                    bluetoothDeviceName = bluetoothDevice.getName();
                }
        }
        // Only the full-invalidate bit attaches listeners, so replacing the device or view model
        // leaves them in place.
        if ((dirtyFlags & 0x4L) != 0) {

            this.constraintLayout.setOnClickListener(mCallback1);
            this.ivDelete.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // The custom adapters receive the raw bond-state int; how it maps to an icon,
            // visibility or status text is decided inside BindingAdaptersKt.
            br.com.ralvalio.connectemm.view.adapters.BindingAdaptersKt.connectionIcon(this.ivConnection, bluetoothDeviceGetBondState);
            br.com.ralvalio.connectemm.view.adapters.BindingAdaptersKt.deleteIconVisibility(this.ivDelete, bluetoothDeviceGetBondState);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvBluetoothDeviceAddress, bluetoothDeviceGetAddress);
            br.com.ralvalio.connectemm.view.adapters.BindingAdaptersKt.setDeviceName(this.tvBluetoothDeviceName, bluetoothDeviceName);
            br.com.ralvalio.connectemm.view.adapters.BindingAdaptersKt.setConnectionName(this.tvconnectionStatus, bluetoothDeviceGetBondState);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // sourceId 1 is the row itself and 2 is the delete icon.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // bluetoothDevice
                android.bluetooth.BluetoothDevice bluetoothDevice = mBluetoothDevice;
                // bluetoothManagerViewModel
                br.com.ralvalio.connectemm.view.activities.bluetooth.BluetoothManagerViewModel bluetoothManagerViewModel = mBluetoothManagerViewModel;
                // bluetoothManagerViewModel != null
                boolean bluetoothManagerViewModelJavaLangObjectNull = false;



                // Only the view model is null-checked; the device read at click time is forwarded
                // as is, even when null.
                bluetoothManagerViewModelJavaLangObjectNull = (bluetoothManagerViewModel) != (null);
                if (bluetoothManagerViewModelJavaLangObjectNull) {


                    bluetoothManagerViewModel.onBluetoothDeviceClick(bluetoothDevice);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // bluetoothManagerViewModel
                br.com.ralvalio.connectemm.view.activities.bluetooth.BluetoothManagerViewModel bluetoothManagerViewModel = mBluetoothManagerViewModel;
                // bluetoothDevice
                android.bluetooth.BluetoothDevice bluetoothDevice = mBluetoothDevice;
                // bluetoothManagerViewModel != null
                boolean bluetoothManagerViewModelJavaLangObjectNull = false;



                // Same check as for the row click; a delete click with no view model set does
                // nothing.
                bluetoothManagerViewModelJavaLangObjectNull = (bluetoothManagerViewModel) != (null);
                if (bluetoothManagerViewModelJavaLangObjectNull) {


                    bluetoothManagerViewModel.onClickDeleteButton(bluetoothDevice);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): bluetoothDevice
        flag 1 (0x2L): bluetoothManagerViewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
