/*
 * Wraps one Room database behind a single process-wide instance that holds one DAO per table and
 * forwards most calls straight to them. Reads come in two forms: LiveData for observers, and plain
 * lists or objects returned on the calling thread. App-installation records change through
 * read-modify-write steps inside runInTransaction, each adding a line to the record's installation
 * log before saving. Debug items are trimmed after each insert. Location retries (type 10) are
 * merged into the row already stored instead of being added beside it.
 */
package br.com.ralvalio.connectemm.repository;

import android.content.Context;
import android.content.pm.PackageInstaller;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SimpleSQLiteQuery;

import br.com.ralvalio.connectemm.dao.AppModelPrivateDAO;
import br.com.ralvalio.connectemm.dao.BackendRetryDAO;
import br.com.ralvalio.connectemm.dao.CertificateDAO;
import br.com.ralvalio.connectemm.dao.CommandExecutedDAO;
import br.com.ralvalio.connectemm.dao.DebugItemDAO;
import br.com.ralvalio.connectemm.dao.FeedbackSendDAO;
import br.com.ralvalio.connectemm.dao.MediaContentDAO;
import br.com.ralvalio.connectemm.database.EMMDatabase;
import br.com.ralvalio.connectemm.model.LocationsModel;
import br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate;
import br.com.ralvalio.connectemm.model.roomModels.BackendRetry;
import br.com.ralvalio.connectemm.model.roomModels.CertificateModel;
import br.com.ralvalio.connectemm.model.roomModels.CommandExecuted;
import br.com.ralvalio.connectemm.model.roomModels.DebugItem;
import br.com.ralvalio.connectemm.model.roomModels.FeedbackSendModel;
import br.com.ralvalio.connectemm.model.roomModels.MediaContentModel;

import com.google.gson.Gson;

import java.time.LocalDate;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.JvmStatic;

public class EmmRepository {
    /**
     * Created lazily by getInstance and reused for the rest of the process.
     */
    private static EmmRepository instance;
    /**
     * Row count passed to keepLast after every debug item insert.
     */
    public static final int DEBUG_ITEM_KEEP_LAST = 1000;
    public static final int FEEDBACK_SEND_LIMIT_TO_SEND = 100;

    /**
     * Source of all the DAOs below; also used directly for runInTransaction in the update helpers.
     */
    private EMMDatabase emmDatabase;
    private AppModelPrivateDAO appModelPrivateDAO;
    private CertificateDAO certificateDAO;
    private MediaContentDAO mediaContentDAO;
    private FeedbackSendDAO feedbackSendDAO;
    private DebugItemDAO debugItemDAO;
    private CommandExecutedDAO commandExecutedDAO;
    private BackendRetryDAO backendRetryDAO;

    /**
     * Every DAO is fetched once here, so all methods share the same database instance.
     */
    private EmmRepository(Context context) {
        emmDatabase = EMMDatabase.getDatabase(context);
        appModelPrivateDAO = emmDatabase.getAppModelDAO();
        certificateDAO = emmDatabase.getCertificateDAO();
        mediaContentDAO = emmDatabase.getMediaContentDAO();
        feedbackSendDAO = emmDatabase.getFeedbackSendDAO();
        debugItemDAO = emmDatabase.getDebugItemDAO();
        commandExecutedDAO = emmDatabase.getCommandExecutedDAO();
        backendRetryDAO = emmDatabase.getBackendRetryDAO();
    }

    @JvmStatic
    public static EmmRepository getInstance(Context context) {
        // The context is used only on the first call; later calls return the existing instance
        // whatever context they pass.
        if (instance == null) {
            instance = new EmmRepository(context);
        }
        return instance;
    }

    public EMMDatabase getEmmDatabase(){
        return emmDatabase;
    }


    public LiveData<List<AppModelPrivate>> getAllAppModelPrivate() {
        return appModelPrivateDAO.getAllAppModelPrivate();
    }

    /**
     * The plain-list getters below run their query on the calling thread, unlike the LiveData ones
     * that deliver results to observers.
     */
    public List<AppModelPrivate> getAllAppModelPrivateDirect() {
        return appModelPrivateDAO.getAllAppModelPrivateDirect();
    }

    public List<AppModelPrivate> getAllAppModelPrivateNotLive() {
        return appModelPrivateDAO.getAllAppModelPrivateNotLive();
    }

    public LiveData<List<DebugItem>> getAllDebugItem() {
        return debugItemDAO.getAllDebugItem();
    }

    public List<DebugItem> getAllDebugItemLimited(int limit) {
        return debugItemDAO.getAllDebugItemLimited(limit);
    }

    public LiveData<List<MediaContentModel>> getAllMediaContents() {
        return mediaContentDAO.getAllMediaContents();
    }

    public LiveData<List<FeedbackSendModel>> getLiveAllFeedbackSendModels() {
        return feedbackSendDAO.getLiveAllFeedbackSendModels();
    }

    public List<FeedbackSendModel> getFeedbackSendModels(int limit) {
        return feedbackSendDAO.getFeedbackSendModels(limit);
    }

    //GET
    public List<AppModelPrivate> getAllAppModelPrivateByNotInstalled() {
        return appModelPrivateDAO.getAllAppModelPrivateByNotInstalled();
    }

    public void updateAppModelPrivate(AppModelPrivate appModelPrivate) {
        appModelPrivateDAO.update(appModelPrivate);
    }

    public AppModelPrivate getAppModelPrivateByPackageName(String packageName) {
        return appModelPrivateDAO.getAppModelPrivateByPackageName(packageName);
    }

    public List<AppModelPrivate> getAppModelPrivateListByPackageNames(List<String> packageNames){
        return appModelPrivateDAO.getAppModelPrivateListByPackageNames(packageNames);
    }

    public AppModelPrivate getAppModelPrivateBySessionId(int sessionId) {
        return appModelPrivateDAO.getAppModelPrivateBySessionId(sessionId);
    }

    public LiveData<MediaContentModel> getMediaContentModelByName(String mediaName) {
        return mediaContentDAO.getMediaContentModelByName(mediaName);
    }

    //GET CONTENT
    public LiveData<MediaContentModel> getLiveMediaContentModelByKey(String contentKey) {
        return mediaContentDAO.getLiveMediaContentModelByKey(contentKey);
    }

    public MediaContentModel getMediaContentModelByKey(String contentKey) {
        return mediaContentDAO.getMediaContentModelByKey(contentKey);
    }

    //INSERT
    public void insertAppModelPrivate(AppModelPrivate appModelPrivate) {
        // Mutates the caller's object before inserting: "App Adicionado" is always logged, so
        // getInstallationLogs must return a non-null, modifiable list.
        appModelPrivate.getInstallationLogs().add("App Adicionado");

        // An app that is already installed, or installed but needing an update, also gets "App
        // Instalado". Other states get only the first log line.
        if (appModelPrivate.getState() == AppModelPrivate.AppState.INSTALADO ||
                appModelPrivate.getState() == AppModelPrivate.AppState.PRECISA_ATUALIZAR) {
            appModelPrivate.getInstallationLogs().add("App Instalado");
        }

        appModelPrivateDAO.insert(appModelPrivate);
    }

    public void insertCertificate(CertificateModel certificateModel) {
        certificateDAO.insert(certificateModel);
    }

    public void insertMediaContent(MediaContentModel mediaContentModel) {
        mediaContentDAO.insert(mediaContentModel);
    }

    public void insertCommandExecuted(CommandExecuted commandExecuted) {
        commandExecutedDAO.insert(commandExecuted);
    }


    //INSERTS
    public void insertFeedbackSendModel(FeedbackSendModel feedbackSendModel) {
        feedbackSendDAO.insert(feedbackSendModel);
    }

    public Long insertDebugItemRemovingExcess(DebugItem debugItem) {
        // insert debug item
        Long insertId = debugItemDAO.insert(debugItem);
        // delete debug items excess left in the table
        debugItemDAO.keepLast(DEBUG_ITEM_KEEP_LAST);
        // Returns the id produced by the insert, not anything from the trim.
        return insertId;
    }


    //DELETES
    public void deleteFeedbackSendModel(List<FeedbackSendModel> fsm) {
        feedbackSendDAO.delete(fsm);
    }


    public void deleteByPackageNames(List<String> packageNames) {
        // An empty list returns before reaching the DAO. A null list would throw here.
        if (packageNames.isEmpty()) return;
        appModelPrivateDAO.deleteAppModelPrivateByPackageName(packageNames);
    }

    public void deleteMediaContentByContentKey(String contentKey) {
        mediaContentDAO.deleteMediaContentByContentKey(contentKey);
    }

    //EXTRAS
    public AppModelPrivate updateLastInstallationStatusBySessionId(int sessionId, int status, String packageConflicted) {
        // A lambda cannot assign a local variable, so the record read inside the transaction is
        // passed out through this holder. It stays null when no record has the session id, and the
        // method then returns null.
        AtomicReference<AppModelPrivate> atomicAppModelPrivate = new AtomicReference<>();
        emmDatabase.runInTransaction(() -> {
            // Reading and updating in one transaction keeps another write to the same row from
            // landing between the read and the update.
            atomicAppModelPrivate.set(appModelPrivateDAO.getAppModelPrivateBySessionId(sessionId));
            if (atomicAppModelPrivate.get() != null) {
                atomicAppModelPrivate.get().setLastInstallationStatus(status);
                atomicAppModelPrivate.get().setPackageConflicted(packageConflicted);
                atomicAppModelPrivate.get().getInstallationLogs().add("Instalação terminada com o status: " + status);

                // Value in "status" is status of installation, but we need to save the state of the app
                atomicAppModelPrivate.get().setStateAndResetInstallationAttemptsIfInstalled(status == PackageInstaller.STATUS_SUCCESS ? AppModelPrivate.AppState.INSTALADO : AppModelPrivate.AppState.ERROR);
                appModelPrivateDAO.update(atomicAppModelPrivate.get());
            }
        });
        return atomicAppModelPrivate.get();
    }

    public void updateSessionIdByPackageName(String packageName, int sessionId) {
        emmDatabase.runInTransaction(() -> {
            AppModelPrivate app = appModelPrivateDAO.getAppModelPrivateByPackageName(packageName);
            if (app != null) {
                // Widens the int to a long through a string round trip, e.g. 42 becomes 42L.
                // Negative values parse the same way.
                app.setSessionID(Long.parseLong(String.valueOf(sessionId)));
                app.getInstallationLogs().add("Installation SessionID Atualizado");
                appModelPrivateDAO.update(app);
            }
        });
    }

    // New package installed
    public void newPackageInstalled(String packageName) {
        // Same read-modify-write pattern as above: nothing happens when no record matches the
        // package name, so packages this repository does not track are ignored.
        emmDatabase.runInTransaction(() -> {
            AppModelPrivate appModelPrivate = appModelPrivateDAO.getAppModelPrivateByPackageName(packageName);
            if (appModelPrivate != null) {
                appModelPrivate.setStateAndResetInstallationAttemptsIfInstalled(AppModelPrivate.AppState.INSTALADO);
                appModelPrivate.getInstallationLogs().add("App Instalado");
                appModelPrivateDAO.update(appModelPrivate);
            }
        });
    }

    //New package removed
    public void newPackageRemoved(String packageName) {
        emmDatabase.runInTransaction(() -> {
            AppModelPrivate appModelPrivate = appModelPrivateDAO.getAppModelPrivateByPackageName(packageName);
            if (appModelPrivate != null) {
                // Marks the app as not downloaded again while keeping its record and log history.
                appModelPrivate.setStateAndResetInstallationAttemptsIfInstalled(AppModelPrivate.AppState.NAO_BAIXADO);
                appModelPrivate.getInstallationLogs().add("App Removido");
                appModelPrivateDAO.update(appModelPrivate);
            }
        });
    }

    //Log installation
    public void logInstallation(String packageName, String log) {
        // Appends the caller's text as-is. The whole log list is written back with the update.
        emmDatabase.runInTransaction(() -> {
            AppModelPrivate appModelPrivate = appModelPrivateDAO.getAppModelPrivateByPackageName(packageName);
            if (appModelPrivate != null) {
                appModelPrivate.getInstallationLogs().add(log);
                appModelPrivateDAO.update(appModelPrivate);
            }
        });
    }

    //Increment installation attempt
    public void incrementInstallationAttempt(String packageName) {
        // Unlike the logging helpers, this makes a single DAO call with no read first and adds no
        // log line.
        appModelPrivateDAO.incrementInstallationAttempt(packageName);
    }

    public void updateDebugItem(DebugItem debugItem) {
        debugItemDAO.update(debugItem);
    }

    public void updateDebugItemWithFeedbackSentAt(List<DebugItem> debugItems) {
        // Skips the DAO call for null or empty input.
        if (debugItems == null || debugItems.isEmpty()) return;
        debugItemDAO.update(debugItems);
    }

    public DebugItem getDebugItemByUUID(String uuid) {
        return debugItemDAO.getDebugItemByCommandUUID(uuid);
    }

    public List<DebugItem> getDebugItemByUUIDList(String uuidList) {
        // The argument is inserted verbatim after WHERE, so callers must pass a complete SQL
        // condition, not a bare list of ids.
        String query = String.format("SELECT * FROM DebugItem WHERE %s", uuidList);
        SimpleSQLiteQuery sqLiteQuery = new SimpleSQLiteQuery(query);
        return debugItemDAO.getDebugItemByUUIDList(sqLiteQuery);
    }

    public List<DebugItem> getLastsDebugItemsWithoutFeedback(int limit) {
        return debugItemDAO.getLastsDebugItemsWithoutFeedback(limit);
    }

    public LiveData<Integer> getDebugItemCount() {
        return debugItemDAO.getCount();
    }

    public LiveData<Integer> getLiveFeedbackSendCount() {
        return feedbackSendDAO.getLiveCount();
    }

    public Integer getFeedbackSendCount() {
        return feedbackSendDAO.getCount();
    }

    public CommandExecuted getLastCommandExecutedByCategory(String category) {
        return commandExecutedDAO.getLastCommandExecutedByCategory(category);
    }

    public List<CommandExecuted> getAllComandsExecuted(int limit) {
        return commandExecutedDAO.getAllCommandExecuted(limit);
    }

    public void addBackendRetryItem(BackendRetry backendRetry) {
        // type 10 is a location retry
        if ( backendRetry.getType() == 10) {
            addLocationInBackendRetryItem(backendRetry);
        }else{
            backendRetryDAO.insert(backendRetry);
        }
    }
    public void addLocationInBackendRetryItem(BackendRetry backendRetry) {
        // At most one location row is looked up. When one exists, the new fix is folded into it
        // instead of being inserted beside it.
        BackendRetry locationRetriesInDB = getLocationRetry();
        if (locationRetriesInDB != null) {
            backendRetryDAO.insert(
                    concatenateLocations(locationRetriesInDB, backendRetry)
            );
        } else {
            backendRetryDAO.insert(backendRetry);
        }
    }
    /**
     * Both payloads are parsed as LocationsModel JSON. The stored list gains only the first
     * geolocation of the new retry, so the new retry must hold at least one.
     */
    private BackendRetry concatenateLocations(BackendRetry retriesInDB, BackendRetry retryToInsert) {
        Gson gson = new Gson();
        LocationsModel locationsInDB = gson.fromJson(retriesInDB.getData(), LocationsModel.class);
        LocationsModel locationsToInsert = gson.fromJson(retryToInsert.getData(), LocationsModel.class);

        // concat lists, taking the first location of the new retry
        locationsInDB.getGeolocation().add(
                locationsToInsert.getGeolocation().get(0));

        // Keeps the stored row's id and type and stamps today's date, so the insert carries the
        // existing id instead of creating a new row.
        return new BackendRetry(
                retriesInDB.getId(),
                retriesInDB.getType(),
                LocalDate.now(),
                gson.toJson(locationsInDB)
        );
    }

    public List<BackendRetry> getAllRetries() {
        return backendRetryDAO.getAllRetries();
    }
    public BackendRetry getLocationRetry() {
        // 10L is the location retry type, the same value addBackendRetryItem branches on.
        return backendRetryDAO.getOnlyLocation(10L);
    }

    /**
     * Removes one retry row by its id, such as one taken from getAllRetries.
     */
    public void deleteBackendRetryItem(Long id) {
        backendRetryDAO.delete(id);
    }
    public void cleanBackendRetryTable() {
        backendRetryDAO.clean();
    }

}
