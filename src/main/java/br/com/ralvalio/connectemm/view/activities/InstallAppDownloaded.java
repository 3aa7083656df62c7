/*
 * Callbacks for installing a downloaded app, toggling a blocked app's visibility and opening an
 * app by package.
 */
package br.com.ralvalio.connectemm.view.activities;

public interface InstallAppDownloaded {
    public void installAppDownloaded(String appName,String appDir);
    public void visibilityAppBlocked(int blockedApp);
    public void openApp(String packageName);
}
