/*
 * Quotes the ssid from the command data and removes that network through WifiConfigUtil, then
 * removes the same quoted ssid from the stored policy network set, so an entry in that set matches
 * only if it is stored quoted.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.util.WifiConfigUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Removes the Wi-Fi network that CommandAddWifiConfiguration saved under ssid.
 */
public class CommandRemoveWifiConfiguration extends CommandBase {

    @Override
    protected void internalRun(Context context) {
        String ssid = WifiConfigUtil.getQuotedString(getData().get(WifiConfigUtil.KEY_SSID));
        WifiConfigUtil.removeCommandWifiConfiguration(context, ssid);
        Set<String> policyNetworks = SharedPreferencesUtil.needWifiNetWorks(context);
        // A null set means nothing is stored, so nothing is written. Otherwise the removal works
        // on a HashSet copy, and the copy is saved back with setWifiNetWorks.
        if (policyNetworks != null) {
            policyNetworks = new HashSet<>(policyNetworks);
            policyNetworks.remove(ssid);
            SharedPreferencesUtil.setWifiNetWorks(context, policyNetworks);
        }
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
