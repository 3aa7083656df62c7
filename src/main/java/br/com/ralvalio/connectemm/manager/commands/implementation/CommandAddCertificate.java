/*
 * Handles a command that registers a certificate. It reads the certificate key, type and file name
 * from the command data, builds a CertificateModel from them, stores it through the EmmRepository
 * singleton and then hands the same model to DownloadMediaUtil.downloadFile. runAfterFeedback does
 * nothing.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;
import android.util.Log;

import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.model.roomModels.CertificateModel;
import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.util.DownloadMediaUtil;

import java.util.Map;

public class CommandAddCertificate extends CommandBase {
    /**
     * Keys into the command data map; a missing key yields null for that value, which is passed on
     * to the model as is.
     */
    private final String KEY_CERTIFICATE = "certificateKey";
    private final String KEY_CERTIFICATE_TYPE = "certificateType";
    private final String KEY_CERTIFICATE_NAME = "certificateName";

    private static final String TAG = "#EMM CommndAddCrtfct";

    private EmmRepository emmRepository = null;
    private Context mContext;

    @Override
    public void internalRun(Context context) {
        mContext = context;

        Log.i(TAG, "internalRun: ");

        final Map<String, String> data = getData();
        final String certificateKey = data.get(KEY_CERTIFICATE);
        final String certificateType = data.get(KEY_CERTIFICATE_TYPE);
        final String nameFile = data.get(KEY_CERTIFICATE_NAME);

        emmRepository = EmmRepository.getInstance(mContext);

        // The constructor takes type first, then key, then name, which is not the order the values
        // are read in; the record is inserted before the download is requested.
        final CertificateModel certificateModel =
                new CertificateModel(certificateType, certificateKey, nameFile);
        emmRepository.insertCertificate(certificateModel);

        DownloadMediaUtil.downloadFile(certificateModel, mContext);
    }

    @Override
    public void runAfterFeedback(Context context) {

    }

}
