/*
 * Saves each frequency found in the command data through SharedPreferencesUtil, then calls
 * WorkManagerUtil.setupWorkers. setupWorkers is called last, after every save, and it runs even
 * when the data holds none of the three keys.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.util.WorkManagerUtil;

import java.util.Map;

/**
 * Sets how often the installation, location and inventory workers run, and schedules them again.
 * Absent keys keep their values.
 */
public class CommandSetValueFrequency extends CommandBase {

    /**
     * The unit is part of each key name: minutes for installation, and hours for location and
     * inventory.
     */
    private static final String KEY_INSTALLATION_MINUTES = "installationFrequencyInMinutes";
    private static final String KEY_LOCATION_HOURS = "locationFrequencyInHours";
    private static final String KEY_INVENTORY_HOURS = "inventoryFrequencyInHours";

    @Override
    protected void internalRun(Context context) {
        Map<String, String> data = getData();
        if (data.containsKey(KEY_INSTALLATION_MINUTES)) {
            // Integer.valueOf throws NumberFormatException on text that is not a whole number,
            // such as "15.5", and also on a key present with a null value. Any save made before
            // the throw is kept, and setupWorkers is not reached.
            SharedPreferencesUtil.setFrequencyInMinutesInstallationNeedRun(context, Integer.valueOf(data.get(KEY_INSTALLATION_MINUTES)));
        }
        if (data.containsKey(KEY_LOCATION_HOURS)) {
            SharedPreferencesUtil.setFrequencyInHoursLocationNeedRun(context, Integer.valueOf(data.get(KEY_LOCATION_HOURS)));
        }
        if (data.containsKey(KEY_INVENTORY_HOURS)) {
            SharedPreferencesUtil.setFrequencyInHoursInventoryNeedRun(context, Integer.valueOf(data.get(KEY_INVENTORY_HOURS)));
        }
        WorkManagerUtil.setupWorkers(context);
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
