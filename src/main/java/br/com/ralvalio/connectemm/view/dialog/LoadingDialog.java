package br.com.ralvalio.connectemm.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import br.com.ralvalio.connectemm.R;

/**
 * Dialog para notificação de processamento.
 */
public class LoadingDialog extends DialogFragment {

    /**
     * The text comes from the MESSAGE argument. Missing arguments, or a null or empty message,
     * fall back to "loading...".
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_loading, null);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        // Get the data arguments from the fragment
        String message = null;
        if (getArguments() != null) {
            message = getArguments().getString(DialogArgument.MESSAGE.toString());
        }

        tvMessage.setText(message == null || message.isEmpty() ? "loading..." : message);

        builder.setView(view);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Each constant's name is the Bundle key for its argument.
     */
    public enum DialogArgument {
        MESSAGE
    }
}
