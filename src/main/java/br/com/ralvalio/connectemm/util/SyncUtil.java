/*
 * Pulls pending device-management commands from the server and applies them on the device. doSync
 * and doSyncGroup each check connectivity first. They then send a request on an IO thread and
 * receive the JSON body on the main thread. There getListAfterConvertAndApply parses the array,
 * sorts it by created_at and passes each command not already found among stored feedback records
 * to CommandService.apply. A corporate wipe in the batch runs only after that pass. The last-sync
 * time, stored only after a body was read, drives needSync's eight-hour window that trySyncNow
 * checks.
 */
package br.com.ralvalio.connectemm.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.data.implementation.SyncGroupRequestImpl;
import br.com.ralvalio.connectemm.data.implementation.SyncModelRequestImpl;
import br.com.ralvalio.connectemm.exception.ServerErrorException;
import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.manager.commands.CommandEnum;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandLocation;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandWipeCorp;
import br.com.ralvalio.connectemm.manager.service.CommandService;
import br.com.ralvalio.connectemm.model.roomModels.CommandExecuted;
import br.com.ralvalio.connectemm.model.roomModels.FeedbackSendModel;
import br.com.ralvalio.connectemm.repository.EmmRepository;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.ResponseBody;

import org.joda.time.LocalDateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncUtil {
    private static final String TAG = "#EMM " + SyncUtil.class.getSimpleName();
    public static final String PERMISSIONS = "permissions";
    /**
     * Key of the object inside each server array element that holds the command's own fields.
     */
    public static final String PAYLOAD = "payload";

    /**
     * Sends no request when offline: a non-null callback gets false at once. Otherwise the
     * callback fires exactly once, from onError or onComplete.
     */
    public static void doSync(Context context, WorkSync callback) {
        if (!ConnectivityUtil.isConnected(context)) {
            if (callback != null){
                callback.syncFinished(false);
            }
            return;
        }
        // An immediate location command runs only while getShowLocationDivulgation returns false.
        if(!SharedPreferencesUtil.getShowLocationDivulgation(context)){
            updateLocation(context);
        }

        // The app-collection worker is scheduled on every online sync, before the request is sent.
        WorkManagerUtil.createWorkerToCollectApps(context);

        // A one-element array lets the anonymous observer write a flag that onNext sets and
        // onComplete reads.
        final boolean[] success = {false};
        Observer<ResponseBody> observer = new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                Log.i(TAG, "onSubscribe: ");
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    // string() consumes the body. An IOException here leaves success false, so
                    // onComplete reports false and keeps the old sync time.
                    String json = responseBody.string();
                    Log.i(TAG, "onNext: json "+json);
                    // Parse and apply errors are caught inside this call, so they do not stop
                    // success from being set below.
                    List<CommandBase> commandList = getListAfterConvertAndApply(context, json);

                    // The wipe is checked after every command in the batch has been applied, so it
                    // always runs last.
                    if (needApplyWipe(commandList)) {
                        new CommandWipeCorp().runAfterFeedback(context);
                    }

                    success[0] = true;
                } catch (IOException e) {
                    if (BuildConfig.CRASHLYTICS_ACTIVE){
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    Log.i(TAG, "onNext: IOException " + e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.i(TAG, "onError: " +  e.getLocalizedMessage());
                FirebaseCrashlytics.getInstance().recordException(new ServerErrorException(e));
                success[0] = false;
                // In RxJava onError ends the stream and onComplete does not follow, so this is the
                // only callback on failure.
                if (callback != null){
                    callback.syncFinished(false);
                }
            }

            @Override
            public void onComplete() {
                Log.i(TAG, "onComplete: ");
                // The timestamp stored here is what needSync measures against.
                if (success[0]){
                    SharedPreferencesUtil.setLastTimeSync(context, System.currentTimeMillis());
                }
                if (callback != null){
                    callback.syncFinished(success[0]);
                }
            }
        };

        // subscribeOn moves the network call to the IO scheduler. observeOn delivers every
        // observer callback on the main thread.
        new SyncModelRequestImpl(context).syncDevice(Installation.getInstallationId(context))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(observer);
    }

    /**
     * Same flow as doSync but against the group endpoint, with file logging and no location or
     * worker steps. On success it also clears the sync-after-provision flag.
     */
    public static void doSyncGroup(Context context, WorkSync callback) {

        LogUtil.appendLog(context, TAG +" doSyncGroup()");

        if (!ConnectivityUtil.isConnected(context)) {
            if (callback != null){
                callback.syncFinished(false);
            }
            return;
        }

        final boolean[] success = {false};
        Observer<ResponseBody> observer = new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                Log.i(TAG, "onSubscribe: ");
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String json = responseBody.string();
                    Log.i(TAG, "onNext: json "+json);
                    List<CommandBase> commandList = getListAfterConvertAndApply(context, json);

                    LogUtil.appendLog(context,TAG +" doSyncGroup() - onNext: commandListSize = " + commandList.size());

                    if (needApplyWipe(commandList)) {
                        new CommandWipeCorp().runAfterFeedback(context);
                    }

                    success[0] = true;
                } catch (IOException e) {
                    if (BuildConfig.CRASHLYTICS_ACTIVE){
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    Log.i(TAG, "onNext: IOException " + e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.i(TAG, "onError: " +  e.getLocalizedMessage());
                LogUtil.appendLog(context,TAG +" doSyncGroup() - onError: " + e.getLocalizedMessage());
                FirebaseCrashlytics.getInstance().recordException(new ServerErrorException(e));
                success[0] = false;
                if (callback != null){
                    callback.syncFinished(false);
                }
            }

            @Override
            public void onComplete() {
                Log.i(TAG, "onComplete: ");
                LogUtil.appendLog(context,TAG +" doSyncGroup() - onComplete");
                if (success[0]){
                    SharedPreferencesUtil.setLastTimeSync(context, System.currentTimeMillis());
                    SharedPreferencesUtil.setIsToSyncGroupAfterProvision(context, false);
                }
                if (callback != null){
                    callback.syncFinished(success[0]);
                }
            }
        };

        new SyncGroupRequestImpl(context).syncGroup(Installation.getInstallationId(context))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(observer);
    }

    /**
     * Scans the whole list and returns true if any command's "command" value equals
     * CORPORATE_WIPE's name, ignoring case. An empty list gives false.
     */
    private static boolean needApplyWipe(List<CommandBase> commandList) {
        boolean needWipe = false;
        for (CommandBase command : commandList) {
            if (command.getData().containsKey("command") && command.getData().get("command").equalsIgnoreCase(CommandEnum.CORPORATE_WIPE.name())) {
                needWipe = true;
            }
        }
        return needWipe;
    }

    /**
     * Returns an empty list for null or empty json, or when parsing fails before conversion. If
     * conversion succeeded but applying throws, the sorted list is still returned.
     */
    private static List<CommandBase> getListAfterConvertAndApply(Context context, String json) {
        List<CommandBase> commandList = new ArrayList<>();
        try {
            if(!TextUtils.isEmpty(json)) {
                try {
                    JSONArray jsonArray = new JSONArray(json);
                    Log.i(TAG, "onNext: obj " + jsonArray.toString());

                    commandList = convertAndAddCommandsToList(jsonArray);
                    // Sorting by created_at before processCommands makes older commands apply
                    // first.
                    commandList = commandList.stream().sorted((t1, t2) -> SyncUtil.compareCreatedAt(t1, t2)).collect(Collectors.toList());

                    processCommands(context, commandList);
                } catch (Throwable t) {
                    Log.i(TAG, "convertAndApply: ERROR " + t.getLocalizedMessage());
                    if (BuildConfig.CRASHLYTICS_ACTIVE){
                        FirebaseCrashlytics.getInstance().recordException(t);
                    }
                }
            }
        } catch (Exception e) {
            if (BuildConfig.CRASHLYTICS_ACTIVE){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return commandList;
    }

    /**
     * Each array element must be an object with a "payload" object holding "command" and
     * "command_uuid". A missing key throws JSONException, which aborts the whole batch in the
     * caller. Commands for which buildNew returns null are dropped.
     */
    private static ArrayList<CommandBase> convertAndAddCommandsToList(JSONArray jsonArray) throws JSONException {
        ArrayList<CommandBase> commandList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Log.i(TAG, "convertAndAddCommandsToList: ");
            JSONObject ojbectRoot = jsonArray.getJSONObject(i);
            Log.i(TAG, "convertAndAddCommandsToList: #MAP ojbectRoot " + ojbectRoot.toString());
            JSONObject object = ojbectRoot.getJSONObject(PAYLOAD);
            CommandEnum commandEnum = CommandEnum.getByDesc(object.getString("command"));
            CommandBase command = CommandBase.buildNew(commandEnum);
            if (command != null) {
                command.setCommandUuid(object.getString("command_uuid"));
                command.setBySync(true);
                Map<String, String> data = new HashMap<>();
                JSONArray names = object.names();
                if (names != null) {
                    for (int y = 0; y < names.length(); y++) {
                        // Every payload field is stored as a string, for example
                        // {"command":"X","n":5} becomes command=X, n=5. Nested objects become
                        // their JSON text.
                        data.put(names.getString(y), String.valueOf(object.get(names.getString(y))));
                    }
                }
                Log.i(TAG, "convertAndAddCommandsToList: #MAP data " + data.toString());
                command.setData(data);
                Log.i(TAG, "convertAndAddCommandsToList: #MAP after set data " + command.getData().toString());
                commandList.add(command);
            }
        }
        return commandList;
    }

    /**
     * An empty list returns before the repository is touched.
     */
    private static void processCommands(Context context, List<CommandBase> commandList) {
        if (commandList.isEmpty()) {
            return;
        }
        EmmRepository repository = EmmRepository.getInstance(context);
        Log.i(TAG, "onStartJob");
        // Feedback records are loaded once, before the loop, and checked for every command.
        List<FeedbackSendModel> list = repository.getFeedbackSendModels(100);
        for (CommandBase command : commandList) {
            // The flag is checked afresh for each command. Only a command found pending is
            // skipped.
            boolean notExecutedBefore = isNotExecutedBefore(list, true, command);

            if (notExecutedBefore) {
                Log.i(TAG, "O comando não esta na lista dos pendentes de feedback, precisa ser executado ");
                CommandService.apply(command, context);
            }
        }
    }

    /**
     * A command counts as already received when its UUID appears as a substring of any stored
     * record's JSON text. Once false the result stays false, and passing false in returns false
     * directly.
     */
    private static boolean isNotExecutedBefore(List<FeedbackSendModel> list, boolean notExecutedBefore, CommandBase c) {
        for (FeedbackSendModel model : list) {
            if (notExecutedBefore && model.getStringJSON().contains(c.getCommandUuid())) {
                notExecutedBefore = false;
                Log.i(TAG, "comando já recebido e executado, falta apenas o feedback, não vou executar novamente: " + c.getClass().getName());
            }
        }
        return notExecutedBefore;
    }

    /**
     * True once 8 whole hours or more have passed since the last sync. Integer division
     * truncates: 7h59m gives 7 and returns false, 8h00m gives 8 and returns true.
     */
    public static boolean needSync(Context context) {
        Long now = System.currentTimeMillis();
        Long lastTimeSync = SharedPreferencesUtil.getLastTimeSync(context);

        // A stored time later than now gives negative hours, so the result is false.
        Long milliSeconds = now - lastTimeSync;
        int hours = (int) (milliSeconds / 1000 / 3600);

        if (hours >= 8) {
            return true;
        }
        return false;
    }

    /**
     * Runs a callback-less doSync only when the eight-hour window has passed.
     */
    public static void trySyncNow(Context context) {
        if (needSync(context)) {
            doSync(context, null);
        }
    }

    /**
     * Compares created_at as plain strings, character by character, so "10" sorts before "9". If
     * either value is missing the two commands compare equal and keep their relative order in the
     * stable sort.
     */
    private static int compareCreatedAt(CommandBase command1, CommandBase command2) {
        String date1 = command1.getData().get("created_at");
        String date2 = command2.getData().get("created_at");

        if(date1!=null && date2!=null){
            return date1.compareTo(date2);
        }
        return 0;
    }

    /**
     * Looks up the last executed command of the category taken from this command's "command"
     * value. A DEFAULT category, or no stored command, returns true. Otherwise it returns true
     * only if the stored createdAt is strictly earlier than this command's timestamp, so equal
     * times give false.
     */
    public static boolean isMostRecentOfThisCategory(CommandBase command, Context context) {

        EmmRepository repository = EmmRepository.getInstance(context);
        CommandExecuted mostRecentCommandOfThisType = repository.getLastCommandExecutedByCategory(CommandEnum.getCategoryByDesc(command.getData().get("command")));

        if (mostRecentCommandOfThisType != null &&
                mostRecentCommandOfThisType.getCommandCategory().equalsIgnoreCase(CommandEnum.CommandCategory.DEFAULT.name())) {
            return true;
        }

        if(mostRecentCommandOfThisType!=null) {
            LocalDateTime mostRecent = new LocalDateTime(mostRecentCommandOfThisType.getCreatedAt());
            LocalDateTime dateTime2 = new LocalDateTime(command.getCommandTimeStamp());

            if (mostRecent.isBefore(dateTime2)) {
                return true;
            } else {
                return false;
            }
        }else{
            return true;
        }
    }

    /**
     * Builds a location command whose data holds only "command" and no UUID. It is executed
     * directly through run instead of CommandService.apply.
     */
    public static void updateLocation(Context context) {
        CommandBase command = new CommandLocation();
        Map<String, String> data = new HashMap<>();
        data.put("command", CommandEnum.GEOLOCATION.name());
        command.setData(data);

        command.run(context);

    }

    /**
     * doSync and doSyncGroup pass true only when the response body was read and onComplete ran.
     */
    public interface WorkSync{
        void syncFinished(boolean success);
    }
}
