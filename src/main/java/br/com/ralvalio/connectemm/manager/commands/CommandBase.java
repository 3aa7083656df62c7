/*
 * Turns a command type into a concrete command object and runs it through one shared pipeline.
 * buildNew maps a CommandEnum to a new subclass instance, and the setters supply its uuid, data
 * map and sync flag; uuid and data are read when run is called. run snapshots the data, stops on
 * an unprovisioned device unless the command is DISABLE_INSTANCE, and queues the work on an
 * executor pool. On the pool thread, inside one database transaction, it records a DebugItem and
 * calls the subclass's internalRun. It then sends either acknowledged feedback or exception
 * feedback carrying the root cause, and in the error case also stores that error on the DebugItem.
 */
package br.com.ralvalio.connectemm.manager.commands;

import android.content.Context;
import android.util.Log;

import br.com.ralvalio.connectemm.manager.commands.implementation.CommandAddAccountGP;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandAddAccountRestrictionGP;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandAddCertificate;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandAddKioskConfiguration;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandAddMediaContent;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandAddSystemUpdateConfiguration;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandAddTimeFence;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandAddWifiConfiguration;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandAdditionalFields;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandApplicationPermission;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandApplicationVersion;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandCustomApp;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandCustomKioskConfiguration;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandDisableInstance;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandDisableOk;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandDisablePassword;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandEnterKioskMode;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandFeedback;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandFindBYSound;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandGetLanguage;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandHide;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandHidePackage;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandInstallExternalApp;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandInstallation;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandInventory;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandLeaveKioskMode;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandLocation;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandLock;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandMessage;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandPackageMonitor;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandPassword;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandPermissionPolicy;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandRemoveAccountGP;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandRemoveCertificate;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandRemoveExternalApp;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandRemoveKioskConfiguration;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandRemoveMediaContent;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandRemoveSystemUpdateConfiguration;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandRemoveTimeFence;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandRemoveWifiConfiguration;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandRequiredFields;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandRestrictions;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandSendLogs;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandSendRefreshToken;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandSetPassword;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandSetRequiredFieldsContent;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandSetValueFrequency;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandShared;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandSyncCatalogExternalApp;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandSyncCatalogPublicApp;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandUnLock;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandUninstallBlocked;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandUninstallExternalApp;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandUpdateAppExternal;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandWipeCorp;
import br.com.ralvalio.connectemm.model.CommandFeedbackModel;
import br.com.ralvalio.connectemm.model.roomModels.DebugItem;
import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.util.AppExecutors;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.FeedbackUtil;
import br.com.ralvalio.connectemm.util.LogUtil;

import java.time.LocalDateTime;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Concrete subclasses must supply internalRun and also runAfterFeedback from CommandContract,
 * which this class leaves abstract.
 */
public abstract class CommandBase implements CommandContract {

    /**
     * Prefix for both the Logcat messages and the LogUtil lines written by run.
     */
    public static final String TAG = "#EMM CommandBase";

    /**
     * Returns a fresh instance on every call, so built commands share no state. Returns null for a
     * null type and for any constant with no case below. Some types map to differently named
     * classes; for example, ADD_RESTRICTION_CONFIGURATION builds CommandRestrictions and
     * UPDATE_CUSTOM_FIELDS builds CommandAdditionalFields.
     */
    public static CommandBase buildNew(CommandEnum commandEnum){
        if (commandEnum == null)
            return null;

        switch (commandEnum) {
            case ADD_ACCOUNT_GOOGLE_PLAY:
                return new CommandAddAccountGP();
            case ADD_ACCOUNT_RESTRICTION_GOOGLE_PLAY:
                return new CommandAddAccountRestrictionGP();
            case ADD_CERTIFICATE:
                return new CommandAddCertificate();
            case ADD_KIOSK_CONFIGURATION:
                return new CommandAddKioskConfiguration();
            case ADD_MEDIA_CONTENT:
                return new CommandAddMediaContent();
            case ADD_RESTRICTION_CONFIGURATION:
                return new CommandRestrictions();
            case ADD_SYSTEM_UPDATE_CONFIGURATION:
                return new CommandAddSystemUpdateConfiguration();
            case ADD_TIME_FENCE:
                return new CommandAddTimeFence();
            case ADD_WIFI_CONFIGURATION:
                return new CommandAddWifiConfiguration();
            case APPLICATION_PERMISSION:
                return new CommandApplicationPermission();
            case APPLICATION_VERSION:
                return new CommandApplicationVersion();
            case COMMAND_FEEDBACK:
                return new CommandFeedback();
            case CORPORATE_WIPE:
                return new CommandWipeCorp();
            case CUSTOM_APP:
                return new CommandCustomApp();
            case CUSTOM_KIOSK_CONFIGURATION:
                return new CommandCustomKioskConfiguration();
            case DISABLE_INSTANCE:
                return new CommandDisableInstance();
            case DISABLE_OK:
                return new CommandDisableOk();
            case DISABLE_PASSWORD:
                return new CommandDisablePassword();
            case ENTER_KIOSK_MODE:
                return new CommandEnterKioskMode();
            case FIND_BY_SOUND:
                return new CommandFindBYSound();
            case GEOLOCATION:
                return new CommandLocation();
            case GET_LANGUAGE:
                return new CommandGetLanguage();
            case HIDE:
                return new CommandHide();
            case HIDE_PACKAGE:
                return new CommandHidePackage();
            case INSTALL_EXTERNAL_APP:
                return new CommandInstallExternalApp();
            case INSTALLATION:
                return new CommandInstallation();
            case INVENTORY:
                return new CommandInventory();
            case LEAVE_KIOSK_MODE:
                return new CommandLeaveKioskMode();
            case LOCK:
                return new CommandLock();
            case MESSAGE:
                return new CommandMessage();
            case PACKAGE_MONITOR:
                return new CommandPackageMonitor();
            case PASSWORD:
                return new CommandPassword();
            case PERMISSION_POLICY:
                return new CommandPermissionPolicy();
            case REMOVE_ACCOUNT_GOOGLE_PLAY:
                return new CommandRemoveAccountGP();
            case REMOVE_CERTIFICATE:
                return new CommandRemoveCertificate();
            case REMOVE_EXTERNAL_APP:
                return new CommandRemoveExternalApp();
            case REMOVE_KIOSK_CONFIGURATION:
                return new CommandRemoveKioskConfiguration();
            case REMOVE_MEDIA_CONTENT:
                return new CommandRemoveMediaContent();
            case REMOVE_SYSTEM_UPDATE_CONFIGURATION:
                return new CommandRemoveSystemUpdateConfiguration();
            case REMOVE_TIME_FENCE:
                return new CommandRemoveTimeFence();
            case REMOVE_WIFI_CONFIGURATION:
                return new CommandRemoveWifiConfiguration();
            case REQUIRED_FIELDS:
                return new CommandRequiredFields();
            case SEND_LOGS:
                return new CommandSendLogs();
            case SEND_REFRESH_TOKEN:
                return new CommandSendRefreshToken();
            case SET_PASSWORD:
                return new CommandSetPassword();
            case SET_REQUIRED_FIELDS_CONTENT:
                return new CommandSetRequiredFieldsContent();
            case SET_VALUE_FREQUENCY:
                return new CommandSetValueFrequency();
            case SHARED:
                return new CommandShared();
            case SYNC_CATALOG_EXTERNAL_APP:
                return new CommandSyncCatalogExternalApp();
            case SYNC_CATALOG_PUBLIC_APP:
                return new CommandSyncCatalogPublicApp();
            case UNINSTALL_BLOCKED:
                return new CommandUninstallBlocked();
            case UNINSTALL_EXTERNAL_APP:
                return new CommandUninstallExternalApp();
            case UNLOCK:
                return new CommandUnLock();
            case UPDATE_CUSTOM_FIELDS:
                return new CommandAdditionalFields();
            case UPDATE_EXTERNAL_APP:
                return new CommandUpdateAppExternal();
            // Shares CommandUninstallBlocked with UNINSTALL_BLOCKED, so both types run the same
            // code.
            case UNINSTALL_UNBLOCKED_FOR_DELETE_APP:
                return new CommandUninstallBlocked();
        }
        // Reached only for a constant that has no case above.
        return null;
    }

    /**
     * Command parameters as string pairs. setData keeps the caller's map itself, and run copies it
     * when called, so changes made after run starts do not reach the queued work.
     */
    public Map<String, String> data;
    private String commandUuid;
    private String commandTimeStamp;
    /**
     * Rebuilt by each run call from the uuid at that moment, then given its status just before it
     * is sent.
     */
    private CommandFeedbackModel commandFeedbackModel;
    /**
     * Copied into the DebugItem that each run records.
     */
    private boolean isBySync;

    @Override
    public void run(final Context context) {
        // Every call logs here first, even when it returns early below.
        LogUtil.appendLog(context, TAG + " - run context ref: " + context.toString());
        Log.i(TAG, "run context ref: " + context.toString());

        // Snapshot taken now for the queued task. It stays empty when no data was set, which also
        // leaves the provisioning bypass off.
        final Map<String, String> tempData = new HashMap<>();

        if (getData() != null) {
            tempData.putAll(this.getData());
            LogUtil.appendLog(context, TAG + " - null data " + tempData);
        }

        boolean inhibitValidation = false;
        if (tempData.containsKey("command")){
            String cmdString = tempData.get("command");
            LogUtil.appendLog(context, TAG + " - Status of command = " + cmdString);
            LogUtil.appendLog(context, TAG + " - Status of Command Enum = " + CommandEnum.DISABLE_INSTANCE.name());

            // Only a command value equal to DISABLE_INSTANCE's name turns the bypass on. For
            // example, {"command":"DISABLE_INSTANCE"} gives true, while {"command":"LOCK"} or a
            // null value gives false.
            inhibitValidation = cmdString != null && cmdString.equals(CommandEnum.DISABLE_INSTANCE.name());
        }

        // On a device that is not provisioned, any other command returns here with no DebugItem,
        // no execution and no feedback.
        if (!ConnectEMMUtil.isDeviceProvisioned(context) && !inhibitValidation) {
            LogUtil.appendLog(context, TAG + " - Device neither provisioned nor working. UUID =  ");
            return;
        }

        // When no uuid was set, the feedback carries the placeholder returned by getCommandUuid
        // instead of null.
        commandFeedbackModel = new CommandFeedbackModel(getCommandUuid());
        EmmRepository repository = EmmRepository.getInstance(context);
        // Default pool. The cast throws ClassCastException if the returned executor is not a
        // ThreadPoolExecutor.
        ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) AppExecutors.getInstance().commands();

        // External app installs, external app updates and corporate wipe are queued on the
        // install() pool instead of commands().
        if (this instanceof CommandInstallExternalApp ||
                this instanceof CommandUpdateAppExternal ||
                this instanceof CommandWipeCorp) {
            threadPoolExecutor = (ThreadPoolExecutor) AppExecutors.getInstance().install();
        }

        // run returns as soon as the task is queued. internalRun, the feedback and the DebugItem
        // writes all happen later on a pool thread.
        threadPoolExecutor.execute(
                () -> {
                    // All steps share one Room transaction, so the DebugItem insert and any error
                    // written onto it are committed together. Because exceptions are caught inside
                    // the block, the transaction completes normally rather than rolling back.
                    repository.getEmmDatabase().runInTransaction(() -> {

                        // Records the current time, the concrete class name, the data snapshot and
                        // the sync flag as read at this moment.
                        DebugItem insertDebugItem = new DebugItem(LocalDateTime.now().toString(), this.getClass().getSimpleName(), tempData, isBySync());

                        try {
                            // The returned row id is stored on the item so that
                            // updateDebugItemWithException updates this same row.
                            long debugItemId = repository.insertDebugItemRemovingExcess(insertDebugItem);
                            insertDebugItem.setId(debugItemId);

                            // The acknowledged feedback below is sent only if this returns
                            // normally. Any Exception thrown here skips it and goes to the catch.
                            internalRun(context);

                            commandFeedbackModel.setStatusCode(CommandFeedbackModel.StatusCode.ACKNOWLEDGED);
                            FeedbackUtil.INSTANCE.sendFeedback(context, commandFeedbackModel);
                        } catch (final Exception e) {
                            // The exception feedback gets the innermost cause, for example the
                            // IOException wrapped inside a RuntimeException.
                            FeedbackUtil.INSTANCE.sendExceptionFeedback(context, commandFeedbackModel,
                                    getRootCause(e));

                            // Also reached when the insert or the acknowledged feedback itself
                            // throws, not only when internalRun does.
                            updateDebugItemWithException(repository, insertDebugItem, e);
                        }
                    });
                }
        );
    }

    /**
     * Prefers the root cause's formatted message and falls back to the thrown exception's own; if
     * neither has a message, it stores "UnknownException". For example, take
     * RuntimeException("wrap") caused by an IOException with a null message: the root gives null,
     * so the stored text is the RuntimeException's top frame followed by " - wrap".
     */
    private void updateDebugItemWithException(EmmRepository repository, DebugItem insertDebugItem, Throwable e) {
        if (insertDebugItem != null) {
            String exceptionMessage = formatDebugExceptionMessage(getRootCause(e));

            if (exceptionMessage == null)
                exceptionMessage = formatDebugExceptionMessage(e);

            insertDebugItem.setException(exceptionMessage == null ? "UnknownException" : exceptionMessage);
            repository.updateDebugItem(insertDebugItem);
        }
    }

    /**
     * Builds "class:line - message" from the first stack frame, for example "Foo:42 - timeout".
     * Returns null when the localized message is null, which tells the caller to try another
     * throwable.
     */
    private String formatDebugExceptionMessage(Throwable e) {

        String className = null;
        Integer lineNumber = null;
        // With an empty stack trace both parts stay null, and the concatenation prints them as
        // "null:null - message".
        if (e.getStackTrace().length > 0) {
            className = e.getStackTrace()[0].getClassName();
            lineNumber = e.getStackTrace()[0].getLineNumber();
        }

        String localizedMessage = e.getLocalizedMessage();

        if (localizedMessage == null) {
            return null;
        } else {
            return className + ":" + lineNumber + " - " + localizedMessage;
        }
    }

    /**
     * Follows getCause until it returns null and returns the last throwable. An exception with no
     * cause is its own root.
     */
    private Throwable getRootCause(Throwable throwable) {
        while (throwable.getCause() != null) {
            throwable = throwable.getCause();
        }
        return throwable;
    }

    /**
     * Subclass work for the command. It runs on a pool thread inside the transaction opened by
     * run, and throwing any Exception turns the outcome into exception feedback.
     */
    abstract protected void internalRun(Context context);

    /**
     * Never returns null, so the feedback model always receives a string.
     */
    public String getCommandUuid() {
        return commandUuid == null ? ConnectEMMUtil.EMPTY_STRING : commandUuid;
    }

    public void setCommandUuid(String commandUuid) {
        this.commandUuid = commandUuid;
    }

    /**
     * Takes effect only if called before run, because run copies the map when it starts.
     */
    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return this.data;
    }

    /**
     * Runs a HIDE command with hidden=true through the full run pipeline. It therefore faces the
     * provisioning check and gets its own DebugItem and feedback, and it has only been queued when
     * this method returns. Its uuid is never set, so that feedback carries the placeholder uuid.
     */
    protected void hiddenPackages(Context context) {
        CommandBase deviceInfo = new CommandHide();
        Map<String, String> data = new HashMap<>();
        data.put("hidden", "true");
        data.put("command", CommandEnum.HIDE.name());
        deviceInfo.setData(data);
        deviceInfo.run(context);
    }

    public String getCommandTimeStamp() {
        return commandTimeStamp;
    }

    public void setCommandTimeStamp(String commandTimeStamp) {
        this.commandTimeStamp = commandTimeStamp;
    }

    /**
     * Read on the pool thread when the DebugItem is built, not when run is called.
     */
    public boolean isBySync() {
        return isBySync;
    }

    public void setBySync(boolean bySync) {
        isBySync = bySync;
    }
}
