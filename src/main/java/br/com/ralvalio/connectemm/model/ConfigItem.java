/*
 * Describes one row of the settings list used with ConfigItemsAdapter: an icon drawable, a label,
 * the SettingItem it stands for, and a flag that marks the row as busy.
 */
package br.com.ralvalio.connectemm.model;

import android.graphics.drawable.Drawable;

import br.com.ralvalio.connectemm.view.adapters.ConfigItemsAdapter;

public class ConfigItem {

    private Drawable resource;
    private String text;
    private ConfigItemsAdapter.SettingItem settingItem;
    private boolean isSyncing;

    public ConfigItem(Drawable resource, String text, ConfigItemsAdapter.SettingItem settingItem) {
        this.resource = resource;
        this.text = text;
        this.settingItem = settingItem;
        // Every new item starts out not syncing, whatever the caller passes in.
        this.isSyncing = false;
    }

    public Drawable getResource() {
        return resource;
    }

    public void setResource(Drawable resource) {
        this.resource = resource;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ConfigItemsAdapter.SettingItem getSettingItem() {
        return settingItem;
    }

    public void setSettingItem(ConfigItemsAdapter.SettingItem settingItem) {
        this.settingItem = settingItem;
    }

    /**
     * Reads the same isSyncing field under the loading name, so setLoading(true) makes this return
     * true.
     */
    public boolean getLoading() {
        return isSyncing;
    }

    public void setLoading(boolean loading) {
        isSyncing = loading;
    }
}
