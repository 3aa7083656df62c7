package br.com.ralvalio.connectemm.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import br.com.ralvalio.connectemm.dao.AppModelPrivateDAO;
import br.com.ralvalio.connectemm.dao.BackendRetryDAO;
import br.com.ralvalio.connectemm.dao.CertificateDAO;
import br.com.ralvalio.connectemm.dao.CommandExecutedDAO;
import br.com.ralvalio.connectemm.dao.DebugItemDAO;
import br.com.ralvalio.connectemm.dao.FeedbackSendDAO;
import br.com.ralvalio.connectemm.dao.MediaContentDAO;
import br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate;
import br.com.ralvalio.connectemm.model.roomModels.BackendRetry;
import br.com.ralvalio.connectemm.model.roomModels.CertificateModel;
import br.com.ralvalio.connectemm.model.roomModels.CommandExecuted;
import br.com.ralvalio.connectemm.model.roomModels.DebugItem;
import br.com.ralvalio.connectemm.model.roomModels.FeedbackSendModel;
import br.com.ralvalio.connectemm.model.roomModels.MediaContentModel;

/**
 * The app's Room database; Room finds its implementation, EMMDatabase_Impl, by name. Queries are
 * allowed on the main thread, where the sync's results and the screens read it.
 */
@Database(entities = {AppModelPrivate.class, CertificateModel.class, MediaContentModel.class, FeedbackSendModel.class,
        DebugItem.class, CommandExecuted.class, BackendRetry.class}, version = 15)
public abstract class EMMDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "emm_database";

    private static volatile EMMDatabase instance;

    public abstract AppModelPrivateDAO getAppModelDAO();

    public abstract CertificateDAO getCertificateDAO();

    public abstract MediaContentDAO getMediaContentDAO();

    public abstract FeedbackSendDAO getFeedbackSendDAO();

    public abstract DebugItemDAO getDebugItemDAO();

    public abstract CommandExecutedDAO getCommandExecutedDAO();

    public abstract BackendRetryDAO getBackendRetryDAO();

    public static EMMDatabase getDatabase(Context context) {
        if (instance == null) {
            synchronized (EMMDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), EMMDatabase.class, DATABASE_NAME)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }
}
