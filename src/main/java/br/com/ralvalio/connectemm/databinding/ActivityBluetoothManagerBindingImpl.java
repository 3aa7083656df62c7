/*
 * Pushes a BluetoothManagerViewModel's LiveData into the activity's Bluetooth switch and status
 * label, and routes three clicks back to the view model. Pending work lives in mDirtyFlags, one
 * bit per source as listed in the flag mapping. Setters and LiveData callbacks set bits under the
 * object lock and call requestRebind. executeBindings later snapshots and clears the bits,
 * re-reads only the affected LiveData, re-registers their observers and writes the views. Click
 * listeners are attached only on the full-invalidate bit, and each carries a source id that
 * _internalCallbackOnClick switches on to choose the view-model action.
 */
package br.com.ralvalio.connectemm.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.generated.callback.OnClickListener;

public class ActivityBluetoothManagerBindingImpl extends ActivityBluetoothManagerBinding implements OnClickListener.Listener {

    /**
     * No included layouts are mapped for this layout.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps views located only by id to their slots in the bindings array (5 to 14). Views with
        // binding expressions, slots 0 to 4, are found by tag instead, which is why the
        // constructor clears their tags after mapping.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvConfigurationLabel, 5);
        sViewsWithIds.put(R.id.llBluetoothSwitch, 6);
        sViewsWithIds.put(R.id.tvBluetoothLabel, 7);
        sViewsWithIds.put(R.id.tvAvailableDevicesLabel, 8);
        sViewsWithIds.put(R.id.tvAddNewBluetoothDeviceLabel, 9);
        sViewsWithIds.put(R.id.pbBluetoothDeviceSearch, 10);
        sViewsWithIds.put(R.id.rvBluetoothDevices, 11);
        sViewsWithIds.put(R.id.tvEmptyList, 12);
        sViewsWithIds.put(R.id.tvMakeDiscoverableLabel, 13);
        sViewsWithIds.put(R.id.pbMakeDiscoverable, 14);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * The listeners are created once. Their field numbers differ from their source ids: mCallback3
     * is source 1 (switch), mCallback4 is source 2 (add device) and mCallback5 is source 3 (make
     * discoverable).
     */
    @NonNull
    private final android.view.View.OnClickListener mCallback4;
    @NonNull
    private final android.view.View.OnClickListener mCallback5;
    @NonNull
    private final android.view.View.OnClickListener mCallback3;

    public ActivityBluetoothManagerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the size of the bindings array, covering view slots 0 to 14 filled by mapBindings.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ActivityBluetoothManagerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of observable slots: 0, 1 and 2, used by updateLiveDataRegistration and
        // onFieldChange for the three LiveData values.
        super(bindingComponent, root, 3
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.ProgressBar) bindings[10]
            , (android.widget.ProgressBar) bindings[14]
            , (androidx.recyclerview.widget.RecyclerView) bindings[11]
            , (com.google.android.material.switchmaterial.SwitchMaterial) bindings[1]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            );
        // Clears the binding tags that marked these views for lookup, so the views carry no
        // leftover tag once mapped.
        this.clButtonAddNewBluetoothDevice.setTag(null);
        this.clButtonMakeDiscoverable.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.swBluetooth.setTag(null);
        this.tvBluetoothStatusLabel.setTag(null);
        // Stores this binding on the root view so it can later be looked up from that view.
        setRootTag(root);
        // listeners
        mCallback4 = new OnClickListener(this, 2);
        mCallback5 = new OnClickListener(this, 3);
        mCallback3 = new OnClickListener(this, 1);
        // Schedules the first full pass; without it no LiveData would be observed and no click
        // listener attached.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is flag 4, and every mask executeBindings tests contains it: 0x1f, 0x19,
                // 0x1a, 0x1c and 0x10. A full invalidate therefore re-reads all three LiveData
                // values and re-attaches the click listeners.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones starting value before the
            // first pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the bluetoothManagerViewModel variable id. Other ids return false, telling the
        // caller this layout has no such variable.
        if (2 == variableId) {
            setBluetoothManagerViewModel((br.com.ralvalio.connectemm.view.activities.bluetooth.BluetoothManagerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setBluetoothManagerViewModel(@Nullable br.com.ralvalio.connectemm.view.activities.bluetooth.BluetoothManagerViewModel BluetoothManagerViewModel) {
        this.mBluetoothManagerViewModel = BluetoothManagerViewModel;
        synchronized(this) {
            // 0x8 is flag 3, contained in masks 0x19, 0x1a and 0x1c. A new view model therefore
            // re-reads and re-observes all three LiveData values, but does not re-attach
            // listeners, which need 0x10.
            mDirtyFlags |= 0x8L;
        }
        // Notifies observers of this binding that bindable property 2 changed, then schedules the
        // rebind that applies it.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 is isBluetoothActive, 1
        // is bluetoothStatus and 2 is isBluetoothSupported. Any other slot returns false, so no
        // rebind is scheduled.
        switch (localFieldId) {
            case 0 :
                return onChangeBluetoothManagerViewModelIsBluetoothActive((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeBluetoothManagerViewModelBluetoothStatus((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeBluetoothManagerViewModelIsBluetoothSupported((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBluetoothManagerViewModelIsBluetoothActive(androidx.lifecycle.LiveData<java.lang.Boolean> BluetoothManagerViewModelIsBluetoothActive, int fieldId) {
        // Returning true tells the base class the change needs a rebind; the dirty bit set here
        // limits that rebind to this one value.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBluetoothManagerViewModelBluetoothStatus(androidx.lifecycle.LiveData<java.lang.String> BluetoothManagerViewModelBluetoothStatus, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBluetoothManagerViewModelIsBluetoothSupported(androidx.lifecycle.LiveData<java.lang.Boolean> BluetoothManagerViewModelIsBluetoothSupported, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshotting and clearing under the lock means a change arriving during this pass
            // sets a fresh bit and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Defaults apply when the view model or a LiveData is null: the switch ends up unchecked
        // and disabled, and the status label receives null.
        boolean bluetoothManagerViewModelIsBluetoothActiveGetValue = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> bluetoothManagerViewModelIsBluetoothActive = null;
        java.lang.String bluetoothManagerViewModelBluetoothStatusGetValue = null;
        br.com.ralvalio.connectemm.view.activities.bluetooth.BluetoothManagerViewModel bluetoothManagerViewModel = mBluetoothManagerViewModel;
        boolean bluetoothManagerViewModelIsBluetoothSupportedGetValue = false;
        androidx.lifecycle.LiveData<java.lang.String> bluetoothManagerViewModelBluetoothStatus = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> bluetoothManagerViewModelIsBluetoothSupported = null;

        // 0x1f covers flags 0 to 4, so any pending change enters this block.
        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x19 is flags 0, 3 and 4: isBluetoothActive changed, the view model was replaced, or
            // a full invalidate ran. For example, a status-only change (0x2) skips this block.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (bluetoothManagerViewModel != null) {
                        // read bluetoothManagerViewModel.isBluetoothActive()
                        bluetoothManagerViewModelIsBluetoothActive = bluetoothManagerViewModel.isBluetoothActive();
                    }
                    // Moves slot 0's observer to the current LiveData, or drops it when that is
                    // null, so a replaced view model's LiveData stops triggering rebinds.
                    updateLiveDataRegistration(0, bluetoothManagerViewModelIsBluetoothActive);


                    if (bluetoothManagerViewModelIsBluetoothActive != null) {
                        // read bluetoothManagerViewModel.isBluetoothActive().getValue()
                        bluetoothManagerViewModelIsBluetoothActiveGetValue = ViewDataBinding.safeUnbox(bluetoothManagerViewModelIsBluetoothActive.getValue());
                    }
            }
            // 0x1a is flags 1, 3 and 4: status text changed, the view model was replaced, or a
            // full invalidate ran.
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (bluetoothManagerViewModel != null) {
                        // read bluetoothManagerViewModel.getBluetoothStatus()
                        bluetoothManagerViewModelBluetoothStatus = bluetoothManagerViewModel.getBluetoothStatus();
                    }
                    updateLiveDataRegistration(1, bluetoothManagerViewModelBluetoothStatus);


                    if (bluetoothManagerViewModelBluetoothStatus != null) {
                        // read bluetoothManagerViewModel.getBluetoothStatus().getValue()
                        bluetoothManagerViewModelBluetoothStatusGetValue = bluetoothManagerViewModelBluetoothStatus.getValue();
                    }
            }
            // 0x1c is flags 2, 3 and 4: support state changed, the view model was replaced, or a
            // full invalidate ran.
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (bluetoothManagerViewModel != null) {
                        // read bluetoothManagerViewModel.isBluetoothSupported()
                        bluetoothManagerViewModelIsBluetoothSupported = bluetoothManagerViewModel.isBluetoothSupported();
                    }
                    updateLiveDataRegistration(2, bluetoothManagerViewModelIsBluetoothSupported);


                    if (bluetoothManagerViewModelIsBluetoothSupported != null) {
                        // read bluetoothManagerViewModel.isBluetoothSupported().getValue()
                        bluetoothManagerViewModelIsBluetoothSupportedGetValue = ViewDataBinding.safeUnbox(bluetoothManagerViewModelIsBluetoothSupported.getValue());
                    }
            }
        }
        // Only flag 4 attaches listeners, so setting a new view model leaves the existing
        // listeners in place; they read the field at click time.
        if ((dirtyFlags & 0x10L) != 0) {

            this.clButtonAddNewBluetoothDevice.setOnClickListener(mCallback4);
            this.clButtonMakeDiscoverable.setOnClickListener(mCallback5);
            this.swBluetooth.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // The checked state comes from isBluetoothActive, not from user taps; a tap only asks
            // the view model to change that value.
            CompoundButtonBindingAdapter.setChecked(this.swBluetooth, bluetoothManagerViewModelIsBluetoothActiveGetValue);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            // The switch is enabled only when isBluetoothSupported holds true; null or false
            // disables it.
            this.swBluetooth.setEnabled(bluetoothManagerViewModelIsBluetoothSupportedGetValue);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // Runs only under mask 0x1a, so label text is rewritten only when status, view model
            // or a full invalidate changed.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvBluetoothStatusLabel, bluetoothManagerViewModelBluetoothStatusGetValue);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // sourceId comes from the listener that fired: 1 is the switch, 2 the add-device button
        // and 3 the make-discoverable button.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // bluetoothManagerViewModel
                br.com.ralvalio.connectemm.view.activities.bluetooth.BluetoothManagerViewModel bluetoothManagerViewModel = mBluetoothManagerViewModel;
                // bluetoothManagerViewModel != null
                boolean bluetoothManagerViewModelJavaLangObjectNull = false;
                // bluetoothManagerViewModel.isBluetoothActive() != null
                boolean bluetoothManagerViewModelJavaLangObjectNull_1 = false;



                // The view model is copied to a local first, so the null check and the calls below
                // use the same instance.
                bluetoothManagerViewModelJavaLangObjectNull = (bluetoothManagerViewModel) != (null);
                if (bluetoothManagerViewModelJavaLangObjectNull) {
                    bluetoothManagerViewModelJavaLangObjectNull_1 = (bluetoothManagerViewModel.isBluetoothActive()) != (null);


                    // Requests the opposite of the current LiveData value; the switch's visible
                    // state then follows isBluetoothActive on the next rebind.
                    if (bluetoothManagerViewModelJavaLangObjectNull_1) {


                        // read bluetoothManagerViewModel.isBluetoothActive().getValue()
                        bluetoothManagerViewModel.setBluetoothActiveState(!(bluetoothManagerViewModel.isBluetoothActive().getValue()));
                    }
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // bluetoothManagerViewModel
                br.com.ralvalio.connectemm.view.activities.bluetooth.BluetoothManagerViewModel bluetoothManagerViewModel = mBluetoothManagerViewModel;
                // bluetoothManagerViewModel != null
                boolean bluetoothManagerViewModelJavaLangObjectNull = false;



                // A click with no view model set is ignored.
                bluetoothManagerViewModelJavaLangObjectNull = (bluetoothManagerViewModel) != (null);
                if (bluetoothManagerViewModelJavaLangObjectNull) {


                    bluetoothManagerViewModel.onSearchNewBluetoothDeviceClick();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // bluetoothManagerViewModel
                br.com.ralvalio.connectemm.view.activities.bluetooth.BluetoothManagerViewModel bluetoothManagerViewModel = mBluetoothManagerViewModel;
                // bluetoothManagerViewModel != null
                boolean bluetoothManagerViewModelJavaLangObjectNull = false;



                // A click with no view model set is ignored, as for the other sources.
                bluetoothManagerViewModelJavaLangObjectNull = (bluetoothManagerViewModel) != (null);
                if (bluetoothManagerViewModelJavaLangObjectNull) {


                    bluetoothManagerViewModel.onEnableDeviceDiscoverabilityClick();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): bluetoothManagerViewModel.isBluetoothActive()
        flag 1 (0x2L): bluetoothManagerViewModel.bluetoothStatus
        flag 2 (0x4L): bluetoothManagerViewModel.isBluetoothSupported
        flag 3 (0x8L): bluetoothManagerViewModel
        flag 4 (0x10L): null
    flag mapping end*/
}
