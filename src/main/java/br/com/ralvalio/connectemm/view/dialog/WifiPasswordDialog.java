/*
 * Dialog that shows an SSID taken from its arguments and asks for that network's password. A
 * checkbox switches the field between masked and plain text. Connect passes the SSID and the typed
 * text to an optional OnOKHandler and then closes; Cancel only closes. The dialog also closes
 * whenever the fragment stops, so it never survives the host leaving the screen.
 */
package br.com.ralvalio.connectemm.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;

import br.com.ralvalio.connectemm.R;

public class WifiPasswordDialog extends DialogFragment {
    /**
     * Kept only in this field, not in saved state; when it is null, Connect just closes the
     * dialog.
     */
    private OnOKHandler onOKHandler;

    public OnOKHandler getOnOKHandler() {
        return onOKHandler;
    }

    public void setOnOKHandler(OnOKHandler onOKHandler) {
        this.onOKHandler = onOKHandler;
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStop can run after the state is saved, when a plain dismiss may throw
        // IllegalStateException; dismissAllowingStateLoss closes it anyway, discarding any typed
        // password.
        dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_wifi_password, null);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        final EditText edPassword = view.findViewById(R.id.edit_text_password);
        AppCompatCheckBox checkShowPassword = view.findViewById(R.id.checkbox_show_password);
        Button buttonCancel = view.findViewById(R.id.button_cancel);
        Button buttonConnect = view.findViewById(R.id.button_connect);
        // Get the data arguments from the fragment

        String ssid = getArguments().getString(DialogArgument.SSID.toString());


        // The SSID is read from the arguments under the key "SSID" (the enum name via toString),
        // so arguments must be set before showing, or the lookup above fails on null.
        tvTitle.setText(ssid);

        // Checked uses HideReturnsTransformationMethod to show the password as plain text;
        // unchecked restores PasswordTransformationMethod masking.
        checkShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    edPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        // Cancel closes without calling the handler, so the caller gets no notice of a cancel.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        buttonConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOKHandler != null) {
                    // Read at click time with no check, so an empty field reaches the handler as
                    // "".
                    String password = edPassword.getText().toString();
                    onOKHandler.onOK(ssid, password);
                }
                // Closes whether or not a handler was set.
                dismiss();

            }
        });


        builder.setView(view);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Its toString gives the constant's name, which is the argument key callers must use.
     */
    public enum DialogArgument {
        SSID
    }

    public interface OnOKHandler {
        void onOK(String ssid, String password);
    }

}
