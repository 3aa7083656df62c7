/*
 * Full-screen, non-cancelable location disclosure dialog whose OK button is the only way to close
 * it. A click notifies the optional callback, stores false for the show-location-divulgation
 * preference, schedules the geolocation worker, runs the GPS block handling, and requests and
 * sends a location. The dialog is dismissed only after all of these steps. The callback lives in a
 * plain field, so it must be set through setCallback on the instance that is shown.
 */
package br.com.ralvalio.connectemm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.LocationUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.util.WorkManagerUtil;

public class LocationDivulgationDialog extends DialogFragment {

    private LocationDivulgationCallback callback;
    private Button okButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With cancelable false, Back and taps outside do not close the dialog, so the OK handler
        // below always runs before it goes away.
        setCancelable(false); // evita que o usuário feche o dialog

        return inflater.inflate(R.layout.fragment_location_divulgation, container, false);
    }

    public void setCallback(LocationDivulgationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        okButton = view.findViewById(R.id.button_location_ok);

        okButton.setOnClickListener(v ->
        {
            Context appContext = requireContext();

            if (callback != null) {
                // The callback is notified before the preference and location work runs, and that
                // work is then started with the same context.
                callback.onDialogDismiss();
            }

            // Saving false here, before the location work starts, records that the disclosure was
            // accepted.
            SharedPreferencesUtil.setShowLocationDivulgation(appContext, false);
            WorkManagerUtil.createWorkerToCollectGeolocation(appContext);

            ConnectEMMUtil.handleGpsBlock(appContext);
            LocationUtil.requestAndSendLocation(appContext);
            // Dismissed last, so requireContext above is read while the fragment is still
            // attached.
            dismiss();
        });
    }

    @Override
    public void onStart() {

        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Set in onStart, once the dialog window exists, so MATCH_PARENT on both sides
            // overrides the default dialog size and fills the screen.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    public static abstract class LocationDivulgationCallback {
        public abstract void onDialogDismiss();
    }
}
