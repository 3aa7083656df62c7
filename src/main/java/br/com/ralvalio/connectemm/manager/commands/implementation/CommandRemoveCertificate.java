package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Uninstalls the CA certificate that CommandAddCertificate downloaded under certificateName, and
 * deletes its file.
 */
public class CommandRemoveCertificate extends CommandBase {

    private static final String KEY_CERTIFICATE_NAME = "certificateName";

    @Override
    protected void internalRun(Context context) {
        File file = new File(context.getExternalFilesDir("certs"), getData().get(KEY_CERTIFICATE_NAME));
        try {
            DevicePolicyManager devicePolicyManager = ConnectEMMUtil.getDevicePolicyManager(context);
            devicePolicyManager.uninstallCaCert(ConnectEMMUtil.getAdminComponentName(context), Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            throw new IllegalStateException("certificate not found: " + file.getName(), e);
        }
        file.delete();
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
