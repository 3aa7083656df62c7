package br.com.ralvalio.connectemm.model;

/**
 * Whether an application is hidden by the time fence or by a pending password.
 */
public class AppStatusModel {

    private String packageName;
    private boolean hiddenByTimeFence;
    private boolean hiddenByPassword;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isHiddenByTimeFence() {
        return hiddenByTimeFence;
    }

    public void setHiddenByTimeFence(boolean hiddenByTimeFence) {
        this.hiddenByTimeFence = hiddenByTimeFence;
    }

    public boolean isHiddenByPassword() {
        return hiddenByPassword;
    }

    public void setHiddenByPassword(boolean hiddenByPassword) {
        this.hiddenByPassword = hiddenByPassword;
    }
}
