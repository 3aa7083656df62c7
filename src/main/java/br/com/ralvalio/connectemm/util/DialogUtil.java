package br.com.ralvalio.connectemm.util;

import android.os.Bundle;

import br.com.ralvalio.connectemm.view.dialog.LoadingDialog;
import br.com.ralvalio.connectemm.view.dialog.SettingsMessageDialog;
import br.com.ralvalio.connectemm.view.dialog.WifiPasswordDialog;

/**
 * Métodos auxiliares para criar os dialogs da aplicação já com seus argumentos.
 */
public class DialogUtil {

    /**
     * Cria um dialog de carregamento com a mensagem informada
     *
     * @param message texto referenciando o tipo de trabalho a ser realizado
     * @return Dialog de carregamento
     */
    public static LoadingDialog getLoading(String message) {
        LoadingDialog dialog = new LoadingDialog();

        Bundle bundle = new Bundle();

        // The argument key comes from SettingsMessageDialog.DialogArgument, not from
        // LoadingDialog.
        bundle.putString(SettingsMessageDialog.DialogArgument.MESSAGE.toString(), message);

        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * Cria um dialog de mensagem com botões de confirmação e negação
     *
     * @param title texto do titulo que seja notificado ao usuário
     * @param message texto de ação para ser realizada ao interagir com o dialog
     * @param textConfirm texto do botão de confirmação
     * @param textNegate texto do botão de negação dependendo da escolha do usuário
     * @param dialogButtonHandler método responsável por tratar a ação do botão
     * @return Dialog com as informaçãos e ação necessária dado pelo Handle
     */
    public static SettingsMessageDialog getSettingsMessage(
            String title,
            String message,
            String textConfirm,
            String textNegate,
            SettingsMessageDialog.DialogButtonHandler dialogButtonHandler) {
        SettingsMessageDialog dialog = new SettingsMessageDialog();

        // The handler is held by the dialog instance; the arguments Bundle carries only the
        // strings.
        dialog.setDialogButtonHandler(dialogButtonHandler);

        Bundle bundle = new Bundle();

        // All four texts are stored under DialogArgument keys; null values are stored as null.
        bundle.putString(SettingsMessageDialog.DialogArgument.TITLE.toString(), title);
        bundle.putString(SettingsMessageDialog.DialogArgument.MESSAGE.toString(), message);
        bundle.putString(SettingsMessageDialog.DialogArgument.TEXT_CONFIRM.toString(), textConfirm);
        bundle.putString(SettingsMessageDialog.DialogArgument.TEXT_NEGATE.toString(), textNegate);

        // Arguments are attached before the dialog is returned, so they are in place before it is
        // shown.
        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * Cria um dialog para o usuário informar a senha da rede wifi

     * @param ssid nome da wifi para o usuário saber qual dar a senha
     * @param onOKHandler método para realizar para o interação com o dialog dependendo do botão
     * @return Dialog com as informaçãos e ação necessária dado pelo Handle
     */
    public static WifiPasswordDialog getWifiPassword(String ssid, WifiPasswordDialog.OnOKHandler onOKHandler) {
        WifiPasswordDialog dialog = new WifiPasswordDialog();

        // As with the settings dialog, the OK handler lives on the instance and not in the Bundle.
        dialog.setOnOKHandler(onOKHandler);

        Bundle bundle = new Bundle();

        // The SSID is stored under WifiPasswordDialog's own argument key.
        bundle.putString(WifiPasswordDialog.DialogArgument.SSID.toString(), ssid);

        dialog.setArguments(bundle);

        return dialog;
    }
}
