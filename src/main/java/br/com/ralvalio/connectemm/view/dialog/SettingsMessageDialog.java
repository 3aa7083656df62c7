package br.com.ralvalio.connectemm.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import br.com.ralvalio.connectemm.R;

/**
 * Title and message dialog with up to two buttons. Each button is shown only when its text
 * argument is non-empty. With neither, the dialog has no buttons and closes only by cancel or
 * back.
 */
public class SettingsMessageDialog extends DialogFragment {
    /**
     * A plain field, so it is not restored when the fragment is recreated and must be set again.
     */
    DialogButtonHandler dialogButtonHandler;

    public DialogButtonHandler getDialogButtonHandler() {
        return dialogButtonHandler;
    }

    public void setDialogButtonHandler(DialogButtonHandler dialogButtonHandler) {
        this.dialogButtonHandler = dialogButtonHandler;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_settings_message, null);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        Button buttonNegate = view.findViewById(R.id.button_negate);
        Button buttonConfirm = view.findViewById(R.id.button_confirm);
        // Get the data arguments from the fragment
        String title = getArguments().getString(DialogArgument.TITLE.toString());
        String message = getArguments().getString(DialogArgument.MESSAGE.toString());
        String textConfirm = getArguments().getString(DialogArgument.TEXT_CONFIRM.toString());
        String textNegate = getArguments().getString(DialogArgument.TEXT_NEGATE.toString());

        tvTitle.setText(title);
        tvMessage.setText(message);

        // esconderemos por padrão os botões
        buttonConfirm.setVisibility(View.GONE);
        buttonNegate.setVisibility(View.GONE);

        // De acordo com os parâmetros, exibiremos os botões e o seu comportamento
        // default será fecharmos ao clicar
        if (textNegate != null && !textNegate.isEmpty()) {
            buttonNegate.setVisibility(View.VISIBLE);
            buttonNegate.setText(textNegate);
            buttonNegate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler is called before dismiss. Without a handler the button still
                    // closes the dialog.
                    if (dialogButtonHandler != null) {
                        dialogButtonHandler.onNegate();
                    }

                    dismiss();
                }
            });
        }

        if (textConfirm != null && !textConfirm.isEmpty()) {
            buttonConfirm.setVisibility(View.VISIBLE);
            buttonConfirm.setText(textConfirm);
            buttonConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogButtonHandler != null) {
                        dialogButtonHandler.onConfirm();
                    }

                    dismiss();
                }
            });
        }


        builder.setView(view);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Each constant's name is the Bundle key for its argument.
     */
    public enum DialogArgument {
        TITLE,
        MESSAGE,
        TEXT_CONFIRM,
        TEXT_NEGATE
    }

    public interface DialogButtonHandler {
        void onConfirm();

        void onNegate();
    }

}
