/*
 * Stand-in for Google's dpcsupport library (not served by any registry): only the members the app
 * calls. Enabling managed configurations grants this admin the app-restrictions delegation, the
 * part of it that a device policy controller can do itself.
 */
package com.google.android.apps.work.dpcsupport;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.Collections;

public class ManagedConfigurationsSupport {

    private final Context context;
    private final ComponentName admin;

    public ManagedConfigurationsSupport(Context context, ComponentName admin) {
        this.context = context;
        this.admin = admin;
    }

    public void enableManagedConfigurations() {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm.isDeviceOwnerApp(context.getPackageName()) || dpm.isProfileOwnerApp(context.getPackageName())) {
            dpm.setDelegatedScopes(admin, context.getPackageName(),
                    Collections.singletonList(DevicePolicyManager.DELEGATION_APP_RESTRICTIONS));
        }
    }
}
