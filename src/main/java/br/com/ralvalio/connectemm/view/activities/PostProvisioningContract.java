/*
 * Pairs PostProvisioningActivity with its presenter. The presenter saves provisioning data and
 * reports outcomes through View, while the View asks needLockScreen to decide about locking, back
 * and menu.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

public interface PostProvisioningContract {

  interface View {
    void showLoading();
    void callNextScreen();
    void finishAndHideLoading();
    void showDPCNotProvisioned();
    void saveDataAndFirstSyncOk();
  }

  interface Presenter {
    void saveProvisionInfo(Intent intent);
    void nextStep();
    void saveInfoAtTimeInstall(PersistableBundle bundle);
    void setLastTokenInBundle(PersistableBundle bundle);
    boolean needLockScreen(Context context);
  }
}
