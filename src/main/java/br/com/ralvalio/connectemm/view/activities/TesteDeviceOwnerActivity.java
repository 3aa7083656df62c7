/*
 * Provides a manual test screen for device-owner features: each button either builds a hard-coded
 * JSON command and hands it to CommandService, or calls a device-policy, settings or kiosk helper
 * directly. Commands holds the JSON to Bundle to Map pipeline that sendCommand and
 * executeCommandByJson share. DebugUtils holds static APN, permission, policy and logging helpers
 * that take a Context, and an Activity where they must stop lock task or finish. Persistent state
 * lives in SharedPreferencesUtil and EmmRepository rather than here. The activity keeps only its
 * context and button references, which onCreate fills before wiring the listeners.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.Manifest;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.UserManager;
import android.provider.Settings;
import android.telephony.data.ApnSetting;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver;
import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.manager.commands.CommandEnum;
import br.com.ralvalio.connectemm.manager.service.CommandService;
import br.com.ralvalio.connectemm.model.Days;
import br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate;
import br.com.ralvalio.connectemm.repository.EmmRepository;
import br.com.ralvalio.connectemm.util.AppExecutors;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.KioskUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TesteDeviceOwnerActivity extends BaseAppCompatActivity {

    /**
     * Static nested classes can read this private static field, so every log line from Commands
     * and DebugUtils shares this prefix.
     */
    private static final String TAG = "#EMM TstDvcOwnrActvt ";
    /**
     * Override APN id that disableMobileSettingsByCreateApn updates; removeApnRestrictions passes
     * the same value, 1, as a literal when it removes an override APN.
     */
    private static final int APN_ID = 1;
    /**
     * Set to the activity itself in onCreate before any listener is attached, so every click
     * lambda that reads it gets the activity rather than null.
     */
    private Context mContext;
    private Button buttonKiosk;
    private Button buttonExitKiosk;
    private Button buttonCorporateStore;
    private Button buttonCorporateRepository;
    private Button buttonTestCommand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the findViewById calls below, since those look up views in this layout.
        setContentView(R.layout.activity_teste_device_owner);
        mContext = this;

        // Logs the admin receiver component that the DevicePolicyManager calls in DebugUtils pass
        // as their admin argument.
        Log.i("#EMM ", ConnectEMMDeviceAdminReceiver.getComponentName(this).toString());

        // Only logs the flag; kiosk mode is not started here.
        if (SharedPreferencesUtil.isPossibleEnableKioskMode(this)) {
            Log.i(TAG, "isPossibleEnableKioskMode");
        }

        Log.i(TAG, "password <redacted>");
        Log.i(TAG, "onClick: isCorporateStoreAvailable " + SharedPreferencesUtil.isCorporateStoreAvailable(mContext));
        // The observer is tied to this activity's lifecycle, so it runs on each change to the
        // stored private app list while the activity is active, logging the count and then each
        // file name.
        EmmRepository.getInstance(mContext).getAllAppModelPrivate().observe(this, appModelPrivates -> {
            Log.i(TAG, "appModelPrivates " + appModelPrivates.size());
            for (AppModelPrivate appModelPrivate : appModelPrivates) {
                Log.i(TAG, "app file " + appModelPrivate.getFileName());
            }
        });

        buttonKiosk = findViewById(R.id.button_kiosk);
        buttonExitKiosk = findViewById(R.id.button_exit_kiosk);
        buttonCorporateRepository = findViewById(R.id.button_corporate_repository);
        buttonCorporateStore = findViewById(R.id.button_corporate_store);
        buttonTestCommand = findViewById(R.id.button_test_command);

        // Sends an UPDATE_CUSTOM_FIELDS command through Commands.sendCommand on each tap.
        buttonTestCommand.setOnClickListener(v -> {
            Commands.updateCustomFields(mContext);
        });

        // Sends REMOVE_MEDIA_CONTENT first, then opens the repository screen, then lifts any
        // input-method restriction through allowKeyboard.
        buttonCorporateRepository.setOnClickListener(v -> {
            Commands.removeMediaContent(mContext);
            navigateTo(CorporateRepositoryActivity.class);
            DebugUtils.allowKeyboard(mContext);

        });

        // Queues three INSTALL_EXTERNAL_APP commands, one per package, before opening the store
        // screen.
        buttonCorporateStore.setOnClickListener(v -> {
            Commands.installExternalApp(mContext);
            Commands.updateExternalAppCamera(mContext);
            Commands.updateExternalAppSupervisao(mContext);
            navigateTo(CorporateStoreActivity.class);
        });


        buttonExitKiosk.setOnClickListener(v -> {
            // Runs off the UI thread on the shared "others" executor; inside the lambda "this" is
            // the activity, because Java lambdas do not rebind this. Any exception is swallowed
            // and reported only when CRASHLYTICS_ACTIVE is set.
            AppExecutors.getInstance().others().execute(() -> {
                try {
                    DebugUtils.removeThisDPC(mContext, this);
                } catch (Exception e) {
                    if (BuildConfig.CRASHLYTICS_ACTIVE) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        });

        // Sets the Wi-Fi flag and stores the test credentials before kiosk mode starts, then
        // checks permissions and auto time. The two owner checks only log.
        buttonKiosk.setOnClickListener(v -> {
            SharedPreferencesUtil.setPossibleEnableWifi(mContext, true);
            if (ConnectEMMUtil.isInstanceDeviceOwner(mContext)) {
                Log.i(TAG, "Device Owner  ");
            }
            if (ConnectEMMUtil.isInstanceOwnerWorkProfile(mContext)) {
                Log.i(TAG, "Profile  Owner  ");
            }
            SharedPreferencesUtil.saveLogin(mContext, "test.user@corp.example");
            SharedPreferencesUtil.savePassword(mContext, "PASSWORD_PLACEHOLDER");
            DebugUtils.startKioskMode(mContext, this);
            DebugUtils.checkPermissions(mContext);
        });
    }

    /**
     * Each command method builds a JSON literal, turns it into a Bundle with jsonStringToBundle
     * and passes it to sendCommand. The remaining methods form the conversion pipeline used by
     * both senders.
     */
    static class Commands{

        /**
         * The fields value is a single string holding three comma-separated names; splitting it,
         * if any, is left to the command handler.
         */
        public static void updateCustomFields(Context context)  {
            sendCommand(context, Commands.jsonStringToBundle("{\n" +
                    "\"command\": \"UPDATE_CUSTOM_FIELDS\",\n" +
                    "\"fields\": \"field 1,field 2,Olá Mundo Field 3\"\n" +
                    "}"));
        }
        public static void inventory(Context context)  {
            sendCommand(context, Commands.jsonStringToBundle("{\n" +
                    "\"command\": \"INVENTORY\"\n"  +
                    "}"));
        }

        /**
         * Sends the media keys with empty string values, so the handler receives them present but
         * blank.
         */
        public static void  addMediaContent(Context context) {
            sendCommand(context, Commands.jsonStringToBundle("{\n" +
                    "\"command\": \"ADD_MEDIA_CONTENT\",\n" +
                    "\"mediaContentKey\": \"\",\n" +
                    "\"mediaContentName\": \"\",\n" +
                    "\"mediaContentType\": \"\",\n" +
                    "}"));
        }

        /**
         * Targets the media item whose key is the string "13".
         */
        public static void removeMediaContent(Context context) {
            sendCommand(context, Commands.jsonStringToBundle("{\n" +
                    "\"command\": \"REMOVE_MEDIA_CONTENT\",\n" +
                    "\"mediaContentKey\": \"13\"\n"+
                    "}"));
        }

        public static void  addKioskConfiguration(Context context) {
            sendCommand(context, Commands.jsonStringToBundle("{\n" +
                    "\"command\": \"ADD_KIOSK_CONFIGURATION\"\n"+
                    "}"));
        }


        /**
         * Every value reaches the command as a string: jsonToBundle coerces the booleans true to
         * "true", and urlLogo is the literal text "null", not a JSON null.
         */
        public static void installExternalApp(Context context){
            sendCommand(context, jsonStringToBundle(
                     "{\n" +
                    "\"command\": \"INSTALL_EXTERNAL_APP\",\n" +
                    "\"package\": \"br.gov.ibge.coleta.ppe\",\n" +
                    "\"version\": \"1\",\n" +
                    "\"versionCode\": \"1\",\n" +
                    "\"urlLogo\": \"null\",\n" +
                    "\"appTitle\": \"Title App: Com um nome muito grande mesmo, é realmente grande, tão grande que deveria ser um lorem ipsum\",\n" +
                    "\"fileName\": \"file name.apk\",\n" +
                    "\"silentInstall\": true,\n" +
                    "\"notifyNew\": true\n" +
                    "}"));
        }
        /**
         * Sends the same payload as installExternalApp, with the same package, version and title.
         */
        public static void updateExternalAppIBGEColeta(Context context){
            sendCommand(context, jsonStringToBundle(
                    "{\n" +
                            "\"command\": \"INSTALL_EXTERNAL_APP\",\n" +
                            "\"package\": \"br.gov.ibge.coleta.ppe\",\n" +
                            "\"version\": \"1\",\n" +
                            "\"versionCode\": \"1\",\n" +
                            "\"urlLogo\": \"null\",\n" +
                            "\"appTitle\": \"Title App: Com um nome muito grande mesmo, é realmente grande, tão grande que deveria ser um lorem ipsum\",\n" +
                            "\"fileName\": \"file name.apk\",\n" +
                            "\"silentInstall\": true,\n" +
                            "\"notifyNew\": true\n" +
                            "}"));
        }
        /**
         * Same shape as installExternalApp; only the package differs.
         */
        public static void updateExternalAppCamera(Context context){
            sendCommand(context, jsonStringToBundle(
                    "{\n" +
                            "\"command\": \"INSTALL_EXTERNAL_APP\",\n" +
                            "\"package\": \"br.com.ralvalio.camera\",\n" +
                            "\"version\": \"1\",\n" +
                            "\"versionCode\": \"1\",\n" +
                            "\"urlLogo\": \"null\",\n" +
                            "\"appTitle\": \"Title App: Com um nome muito grande mesmo, é realmente grande, tão grande que deveria ser um lorem ipsum\",\n" +
                            "\"fileName\": \"file name.apk\",\n" +
                            "\"silentInstall\": true,\n" +
                            "\"notifyNew\": true\n" +
                            "}"));
        }
        /**
         * Differs from the other install payloads in package and in versionCode "0".
         */
        public static void updateExternalAppSupervisao(Context context){
            sendCommand(context, jsonStringToBundle(
                    "{\n" +
                            "\"command\": \"INSTALL_EXTERNAL_APP\",\n" +
                            "\"package\": \"com.jaredharen.datausageshortcut\",\n" +
                            "\"version\": \"1\",\n" +
                            "\"versionCode\": \"0\",\n" +
                            "\"urlLogo\": \"null\",\n" +
                            "\"appTitle\": \"Title App: Com um nome muito grande mesmo, é realmente grande, tão grande que deveria ser um lorem ipsum\",\n" +
                            "\"fileName\": \"file name.apk\",\n" +
                            "\"silentInstall\": true,\n" +
                            "\"notifyNew\": true\n" +
                            "}"));
        }


        /**
         * Maps the bundle's "command" value to a CommandBase through CommandEnum.getByDesc and
         * CommandBase.buildNew; when that yields null the bundle is only logged and nothing is
         * applied. Otherwise the command gets the optional UUID and all bundle entries as its
         * data, and CommandService.apply runs it.
         */
        public static void sendCommand(Context context, Bundle bundle) {

            // Day and hour are only logged here; they do not affect the command.
            Log.i(TAG, "day: " + String.valueOf(DebugUtils.getDay()));
            Log.i(TAG, "hour: " + DebugUtils.getHour());

            List<String> stringList = new ArrayList<>(Arrays.asList("com.teste", "com.teste2"));

            Log.i(TAG, "bundle " + bundle);
            CommandBase command = CommandBase.buildNew(CommandEnum.getByDesc(bundle.getString("command")));
            Log.i(TAG, "command " + (command != null ? command.getClass().getName() : null));
            // None of the JSON payloads in this class carries command_uuid, so for them this is
            // null and setCommandUuid is skipped.
            String commandUUID = bundle.getString("command_uuid");
            // Added after command_uuid is read but before bundleToMap, so the timestamp ends up in
            // the command data. For updateCustomFields the map becomes {command, fields,
            // created_at}.
            bundle.putString("created_at", new Date().toString());
            if (command != null) {
                Log.i(TAG, "commandUUID " + commandUUID);
                if (commandUUID != null) command.setCommandUuid(commandUUID);
                // The data map holds every bundle entry, the "command" key included, as strings.
                command.setData(bundleToMap(bundle));
                Log.i(TAG, "bundleToMap " + bundleToMap(bundle));
                CommandService.apply(command, context);
            }
        }

        /**
         * Same pipeline as sendCommand but with a fixed SYNC_CATALOG_EXTERNAL_APP payload and
         * without the created_at entry.
         */
        public static void executeCommandByJson(Context context) {


                      // The payload lists package names in one comma-separated "packages" string,
                      // and each package's details are flat keys of the form "<package>_<field>",
                      // such as a versionCode key per package, since the bundle and map are
                      // single-level.
                      Bundle bundle = jsonStringToBundle(" {\"command\":\"SYNC_CATALOG_EXTERNAL_APP\",\n" +
                            "    \"packages\":\"br.gov.ibge.coleta.cd2020.teste, com.zoiper.android.app, com.jaredharen.datausageshortcut, com.a30corner.wellbrightness,    com.k2.no.screen.off,     \"\n" +
                            ",    \"br.gov.ibge.coleta.cd2020.teste_notifyNew\":\"true\"\n" +
                            ",    \"br.gov.ibge.coleta.cd2020.teste_package\":\"br.gov.ibge.coleta.cd2020.teste\"\n" +
                            ",    \"br.gov.ibge.coleta.cd2020.teste_appTitle\":\"Censo Demográfico 2020(Teste)\"\n" +
                            ",    \"br.gov.ibge.coleta.cd2020.teste_fileName\":\"br.gov.ibge.coleta.cd2020.teste\"\n" +
                            ",    \"br.gov.ibge.coleta.cd2020.teste_silentUpdate\":\"true\"\n" +
                            ",    \"br.gov.ibge.coleta.cd2020.teste_urlLogo\":\"https://files.vendor.example/AppExternal%2Ficon%2Frand17866434086467772--1141842180%236%2Fbr.gov.ibge.coleta.cd2020.teste.png\"\n" +
                            ",    \"br.gov.ibge.coleta.cd2020.teste_silentInstall\":\"true\"\n" +
                            ",    \"br.gov.ibge.coleta.cd2020.teste_version\":\"1.8.13\"\n" +
                            ",    \"br.gov.ibge.coleta.cd2020.teste_versionCode\":\"10\"\n" +
                            ",    \"com.zoiper.android.app_appTitle\":\"Zoiper\"\n" +
                            ",    \"com.zoiper.android.app_versionCode\":\"1\"\n" +
                            ",    \"com.zoiper.android.app_package\":\"com.zoiper.android.app\"\n" +
                            ",    \"com.zoiper.android.app_silentUpdate\":\"true\"\n" +
                            ",    \"com.zoiper.android.app_fileName\":\"com.zoiper.android.app\"\n" +
                            ",    \"com.zoiper.android.app_urlLogo\":\"https://files.vendor.example/AppExternal%2Ficon%2Frand17866434086467772--1141842180%236%2Fcom.zoiper.android.app.png\"\n" +
                            ",    \"com.zoiper.android.app_version\":\"1.53\"\n" +
                            ",    \"com.zoiper.android.app_notifyNew\":\"true\"\n" +
                            ",    \"com.zoiper.android.app_silentInstall\":\"true\"\n" +
                            ",    \"com.jaredharen.datausageshortcut_appTitle\":\"No Screen Off\"\n" +
                            ",    \"com.jaredharen.datausageshortcut_versionCode\":\"1\"\n" +
                            ",    \"com.jaredharen.datausageshortcut_package\":\"com.jaredharen.datausageshortcut\"\n" +
                            ",    \"com.jaredharen.datausageshortcut_silentUpdate\":\"true\"\n" +
                            ",    \"com.jaredharen.datausageshortcut_fileName\":\"com.jaredharen.datausageshortcut\"\n" +
                            ",    \"com.jaredharen.datausageshortcut_urlLogo\":\"=https://files.vendor.example/AppExternal%2Ficon%2Frand17866434086467772--1141842180%236%2Fcom.jaredharen.datausageshortcut.png\"\n" +
                            ",    \"com.jaredharen.datausageshortcut_version\":\"1.0\"\n" +
                            ",    \"com.jaredharen.datausageshortcut_notifyNew\":\"true\"\n" +
                            ",    \"com.jaredharen.datausageshortcut_silentInstall\":\"true\"\n" +
                            ",    \"com.a30corner.wellbrightness_appTitle\":\"No Screen Off\"\n" +
                            ",    \"com.a30corner.wellbrightness_versionCode\":\"6\"\n" +
                            ",    \"com.a30corner.wellbrightness_package\":\"com.a30corner.wellbrightness\"\n" +
                            ",    \"com.a30corner.wellbrightness_silentUpdate\":\"true\"\n" +
                            ",    \"com.a30corner.wellbrightness_fileName\":\"com.a30corner.wellbrightness\"\n" +
                            ",    \"com.a30corner.wellbrightness_urlLogo\":\"=https://files.vendor.example/AppExternal%2Ficon%2Frand17866434086467772--1141842180%236%2Fcom.a30corner.wellbrightness.png\"\n" +
                            ",    \"com.a30corner.wellbrightness_version\":\"1.0\"\n" +
                            ",    \"com.a30corner.wellbrightness_notifyNew\":\"true\"\n" +
                            ",    \"com.a30corner.wellbrightness_silentInstall\":\"true\"\n" +
                            ",    \"com.k2.no.screen.off_Title\":\"No Screen Off\"\n" +
                            ",    \"com.k2.no.screen.off_versionCode\":\"50439\"\n" +
                            ",    \"com.k2.no.screen.off_package\":\"com.k2.no.screen.off\"\n" +
                            ",    \"com.k2.no.screen.off_silentUpdate\":\"false\"\n" +
                            ",    \"com.k2.no.screen.off_fileName\":\"com.k2.no.screen.off\"\n" +
                            ",    \"com.k2.no.screen.off_urlLogo\":\"=https://files.vendor.example/AppExternal%2Ficon%2Frand17866434086467772--1141842180%236%2Fcom.zoiper.android.app.png\"\n" +
                            ",    \"com.k2.no.screen.off_version\":\"1.16\"\n" +
                            ",    \"com.k2.no.screen.off_notifyNew\":\"true\"\n" +
                            ",    \"com.k2.no.screen.off_silentInstall\":\"true\"\n" +
                            "    }");
            Log.i(TAG, "day: " + String.valueOf(DebugUtils.getDay()));
            Log.i(TAG, "hour: " + DebugUtils.getHour());

            List<String> stringList = new ArrayList<>(Arrays.asList("com.teste", "com.teste2"));

            Log.i(TAG, "bundle " + bundle);
            CommandBase command = CommandBase.buildNew(CommandEnum.getByDesc(bundle.getString("command")));
            Log.i(TAG, "command " + (command != null ? command.getClass().getName() : null));
            // As in sendCommand, the UUID is applied only when the bundle has one.
            String commandUUID = bundle.getString("command_uuid");
            if (command != null) {
                Log.i(TAG, "commandUUID " + commandUUID);
                if (commandUUID != null) command.setCommandUuid(commandUUID);
                command.setData(bundleToMap(bundle));
                Log.i(TAG, "bundleToMap " + bundleToMap(bundle));
                CommandService.apply(command, context);
            }
        }

        /**
         * Returns null when the text is not valid JSON; the parse error is only logged, so callers
         * get no exception.
         */
        public static Bundle jsonStringToBundle(String json) {
            try {
                return jsonToBundle(toJsonObject(json));
            } catch (JSONException e) {
                Log.i(TAG, "JSONException " + e.getLocalizedMessage());
            }

            return null;
        }

        /**
         * Parsing lives here so jsonToBundle can also take an already-built JSONObject.
         */
        public static JSONObject toJsonObject(String message) throws JSONException {
            return new JSONObject(message);
        }

        /**
         * Copies only top-level keys; a nested object or array would be stored as its JSON text,
         * because each value goes through getString.
         */
        public static Bundle jsonToBundle(JSONObject jsonObject) throws JSONException {
            Bundle ret = new Bundle();
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // getString coerces non-string values, so a JSON true becomes "true" and a number
                // such as 10 becomes "10". A JSON null makes it throw JSONException, which
                // jsonStringToBundle turns into a null result.
                ret.putString(key, jsonObject.getString(key));
            }
            return ret;
        }


        /**
         * Bundle keys are unique, so each map key is written once; the map order is not the bundle
         * order.
         */
        public static Map<String, String> bundleToMap(Bundle extras) {
            Map<String, String> map = new HashMap<>();

            Set<String> ks = extras.keySet();
            for (String key : ks) {
                // getString returns null for an entry that is not a String, so such a key maps to
                // null instead of failing. Bundles from jsonToBundle hold only strings.
                map.put(key, extras.getString(key));
            }

            return map;
        }

    }


    /**
     * Static helpers for device-policy, APN, settings and logging experiments; each looks up its
     * own system service from the Context passed in.
     */
    static class DebugUtils {

        /**
         * Returns the _id of a newly inserted APN row, or -1 when an APN with the same name
         * already exists or the insert fails. The new row copies the preferred APN's fields and
         * changes only the name. setPreferredAPN treats -1 as "nothing to select".
         */
        private static int insertAPN(Context context, final String apnName) {

            int id = -1;
            Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");
            Uri APN_TABLE_URI_PREFER = Uri.parse("content://telephony/carriers/preferapn");
            Cursor c = context.getContentResolver().query(APN_TABLE_URI, null, null, null, null);
            // Scans from the last row backwards until the cursor passes the first row, comparing
            // the "name" column with the requested name.
            c.moveToLast();

            boolean apnAlreadyExists = false;
            while (!c.isBeforeFirst()) {

                if (c.getString(c.getColumnIndex("name")).equals(apnName)) {
                    Toast.makeText(context.getApplicationContext(), "APN already configured.", Toast.LENGTH_SHORT).show();
                    apnAlreadyExists = true; // APN going to be added already exists, we mark it and do nothing.
                    break;
                } else {
                    c.moveToPrevious();
                }
            }
            // Only when no row matched is the preferred APN read and cloned.
            if (!apnAlreadyExists) {


                ContentResolver resolver = context.getContentResolver();

                ContentValues values = new ContentValues();
                // The preferred-APN URI supplies the template values; only its first row is read.
                Cursor cr = context.getContentResolver().query(APN_TABLE_URI_PREFER, null, null, null, null);
                cr.moveToFirst();

                //get preferred apn details
                String apn = cr.getString(cr.getColumnIndex("apn"));
                String type = cr.getString(cr.getColumnIndex("type"));
                String proxy = cr.getString(cr.getColumnIndex("proxy"));
                String port = cr.getString(cr.getColumnIndex("port"));
                String username = cr.getString(cr.getColumnIndex("user"));
                String pwd = cr.getString(cr.getColumnIndex("password"));
                String server = cr.getString(cr.getColumnIndex("server"));
                String mmsc = cr.getString(cr.getColumnIndex("mmsc"));
                String mmsproxy = cr.getString(cr.getColumnIndex("mmsproxy"));
                String mmsport = cr.getString(cr.getColumnIndex("mmsport"));
                String mcc = cr.getString(cr.getColumnIndex("mcc"));
                String mnc = cr.getString(cr.getColumnIndex("mnc"));
                String numeric = cr.getString(cr.getColumnIndex("numeric"));

                //set the values

                values.put("name", apnName);
                // Every copied column keeps the preferred APN's value, so the new entry differs
                // from it only by name.
                values.put("apn", apn);
                values.put("type", type);
                values.put("proxy", proxy);
                values.put("port", port);
                values.put("user", username);
                values.put("password", pwd);
                values.put("server", server);
                values.put("mmsc", mmsc);
                values.put("mmsproxy", mmsproxy);
                values.put("mmsport", mmsport);
                values.put("mcc", mcc);
                values.put("mnc", mnc);
                values.put("numeric", numeric);
                Cursor idCursor = null;
                try {
                    // insert returns the URI of the new row, or null; with null the id stays -1.
                    Uri newRow = resolver.insert(APN_TABLE_URI, values);
                    if (newRow != null) {
                        idCursor = resolver.query(newRow, null, null, null, null);
                        int idIndex = idCursor.getColumnIndex("_id");
                        idCursor.moveToFirst();
                        // Reads the generated _id back from the inserted row's URI, since insert
                        // itself returns only the URI.
                        id = idCursor.getShort(idIndex);
                    }
                } catch (SQLException e) {
                    // Any SQL error resets the result to -1, so a partly read id is not returned.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    id = -1;
                }
                if (idCursor != null) {
                    idCursor.close();
                }
            }

            return id;
        }


        /**
         * Returns true only when the update did not throw and the follow-up query returned a
         * cursor. An id of -1, as insertAPN returns on failure, returns false before any write.
         */
        private static boolean setPreferredAPN(Context context, int id) {

            boolean res = false;
            if (id == -1)
                return res;

            Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");
            Uri APN_TABLE_URI_PREFER = Uri.parse("content://telephony/carriers/preferapn");

            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();

            values.put("apn_id", id);
            try {
                // Writing apn_id to the preferred-APN URI selects the row with that id as the
                // preferred APN.
                resolver.update(APN_TABLE_URI_PREFER, values, null, null);
                // This query only confirms that the provider answers for the id; its rows are not
                // read.
                Cursor c = resolver.query(APN_TABLE_URI_PREFER, new String[]{"name", "apn"}, "_id=" + id, null, null);
                if (c != null) {
                    res = true;
                    c.close();
                }
            } catch (SQLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }


            return res;
        }


        /**
         * Merges the stored kiosk packages and the stored external kiosk packages with a fixed
         * list, then saves the union as the kiosk package set. Being a HashSet, a package already
         * stored appears once.
         */
        private static void setupDefaultPackagesModeKiosk(Context context) {
            Set<String> packages = new HashSet<>();
            packages.addAll(SharedPreferencesUtil.getPackagesModeKiosk(context));
            packages.addAll(SharedPreferencesUtil.getExternalPackagesModeKiosk(context));


            Set<String> packagesApplyHidden = new HashSet<>(SharedPreferencesUtil.getPackagesApplyHidden(context));
            // Fixed packages added on top of whatever was stored; removing one here stops only
            // this helper from adding it.
            packages.add("com.android.camera2");
            packages.add("com.gameloft.android.GloftSCRT");
            packages.add("com.gameloft.android.GloftSMIF");
            packages.add("com.rhapsody.vivomusica");

            packages.add("com.android.providers.telephony");
            packages.add("com.google.android.gm");
            packages.add("com.google.android.calendar");
            packages.add("com.samsung.android.calendar");
            packages.add("com.instagram.android");
            packages.add("com.android.musicfx");
            packages.add("com.facebook.appmanager");
            packages.add("com.ea.game.simcitymobile_row");
            packages.add("photocollage.photoeditor.photocollageeditor");
            packages.add("com.google.android.apps.maps");
            packages.add("com.google.android.apps.photos");
            packages.add("com.google.android.youtube");
            packages.add("com.ea.game.nfs14_row");
            packages.add("com.google.android.music");
            packages.add("com.google.android.apps.docs");


            // Overwrites the stored kiosk list with the merged set, so the external packages read
            // above are saved as kiosk packages too.
            SharedPreferencesUtil.setPackagesModeKiosk(context, packages);
        }


        /**
         * The Activity argument is not used; kiosk start goes through KioskUtil with the Context
         * alone.
         */
        private static void startKioskMode(Context context, Activity activity) {
            // The leave code is stored before kiosk mode starts, so it is already set while the
            // device is locked.
            SharedPreferencesUtil.setLeaveCodeKioskMode(context, "1234");
            KioskUtil.INSTANCE.startKioskMode(context);
        }

        /**
         * Logs the current auto-time settings and the grant state of six permissions, then turns
         * automatic time on when it is off. A missing setting or a refused write ends the method
         * through the catch, after whatever logging already ran.
         */
        private static void checkPermissions(Context context) {
            try {
                // getInt throws SettingNotFoundException when AUTO_TIME is absent, so reaching the
                // later contentEquals means the string read below is not null.
                Log.i(TAG, "AUTO_TIME  " + Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME));
                Log.i(TAG, "AUTO_TIME_ZONE  " + Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE));

                // Read as a string so it can be compared with "0", the value for automatic time
                // being off.
                String timeSettings = Settings.Global.getString(context.getContentResolver(), Settings.Global.AUTO_TIME);

                // checkCallingOrSelfPermission covers the app's own process, so these show what
                // this app was granted.
                int readExternal = context.checkCallingOrSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                int writeSecure = context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_SECURE_SETTINGS);
                int getAccounts = context.checkCallingOrSelfPermission(android.Manifest.permission.GET_ACCOUNTS);
                int deletePackages = context.checkCallingOrSelfPermission(android.Manifest.permission.DELETE_PACKAGES);
                int requestDeletePackages = context.checkCallingOrSelfPermission(android.Manifest.permission.REQUEST_DELETE_PACKAGES);
                int writeApnSettings = context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_APN_SETTINGS);
                if (readExternal == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "PERMISSION_GRANTED READ_EXTERNAL_STORAGE ");
                } else {
                    Log.i(TAG, "NOT PERMISSION_GRANTED READ_EXTERNAL_STORAGE ");
                }
                if (writeSecure == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "PERMISSION_GRANTED  WRITE_SECURE_SETTINGS");
                } else {
                    Log.i(TAG, "NOT PERMISSION_GRANTED  WRITE_SECURE_SETTINGS");
                }
                if (getAccounts == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "PERMISSION_GRANTED  GET_ACCOUNTS");
                } else {
                    Log.i(TAG, "NOT PERMISSION_GRANTED  GET_ACCOUNTS");
                }
                if (deletePackages == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "PERMISSION_GRANTED  DELETE_PACKAGES");
                } else {
                    Log.i(TAG, "NOT PERMISSION_GRANTED  DELETE_PACKAGES");
                }
                if (requestDeletePackages == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "PERMISSION_GRANTED  REQUEST_DELETE_PACKAGES");
                } else {
                    Log.i(TAG, "NOT PERMISSION_GRANTED  REQUEST_DELETE_PACKAGES");
                }
                if (writeApnSettings == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "PERMISSION_GRANTED  WRITE_APN_SETTINGS");
                } else {
                    Log.i(TAG, "NOT PERMISSION_GRANTED  WRITE_APN_SETTINGS");
                }


                // Only the exact value "0" triggers the write; any other value, such as "1",
                // leaves the setting alone.
                if (timeSettings.contentEquals("0")) {
                    Log.i(TAG, "timeSettings.contentEquals(\"0\")  ");
                    // Writing a global setting needs WRITE_SECURE_SETTINGS. Without it Android
                    // throws SecurityException, which the catch below logs.
                    Settings.Global.putString(context.getContentResolver(), Settings.Global.AUTO_TIME, "1");

                }
            } catch (Settings.SettingNotFoundException | SecurityException e) {
                e.printStackTrace();
            }
        }

        /**
         * Looks in the public Downloads directory for a file named teste2.cer, compared
         * case-insensitively, and installs it as a CA certificate through
         * ConnectEMMUtil.installCaCertificate.
         */
        private static void testeCertificate(Context context) {
            File packages = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File[] files = packages.listFiles();
            // Every file name is logged, matched or not.
            for (final File fileEntry : files) {
                Log.i(TAG, "onClick: " + fileEntry.getName());
                if (fileEntry.getName().equalsIgnoreCase("teste2.cer")) {
                    ContentResolver contentResolver = context.getContentResolver();
                    Uri localCert = Uri.fromFile(fileEntry);

                    AssetFileDescriptor fd;
                    try {
                        // Opens the file through its file URI in read mode; the descriptor and
                        // DevicePolicyManager are both passed to the installer.
                        fd = contentResolver.openAssetFileDescriptor(localCert, "r");
                        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                        // The install result is logged at error level regardless of its value.
                        Log.e(TAG, "installCaCertificate " + ConnectEMMUtil.installCaCertificate(fd, dpm, context));
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "Could not find certificate file", e);
                        // A file that cannot be opened ends the whole scan, so later files are not
                        // checked.
                        return;
                    }
                }
            }
        }

        private static void testeSilentInstall() {
            Log.d(TAG, "testeSilentInstall ");
        }

        /**
         * Clears this app as device owner first, then leaves lock task and finishes the activity.
         * The kiosk button's exit handler calls it and swallows any exception it throws.
         */
        private static void removeThisDPC(Context context, Activity activity) {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            devicePolicyManager.clearDeviceOwnerApp(context.getPackageName());
            activity.stopLockTask();
            activity.finish();
        }

        /**
         * Turns override APNs off for this admin, then removes the override APN with id 1 and logs
         * whether removal succeeded.
         */
        private static void removeApnRestrictions(Context context) {
            Log.i(TAG, "removeApnRestrictions ");
            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName admin = ConnectEMMDeviceAdminReceiver.getComponentName(context);
            // setOverrideApnsEnabled and removeOverrideApn are DevicePolicyManager methods for the
            // device owner, so this needs the app to hold that role.
            dpm.setOverrideApnsEnabled(admin, false);
            Log.i(TAG, "testAPN: try result " + dpm.removeOverrideApn(admin, 1));
        }


        /**
         * Replaces the override APN with the default one and enables override APNs.
         */
        private static void disableMobileSettingsByCreateApn(Context context) {
            Log.i(TAG, "disableMobileSettingsByCreateApn ");
            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName admin = ConnectEMMDeviceAdminReceiver.getComponentName(context);
            try {
                // The current override list is only logged; it does not decide what happens next.
                List<ApnSetting> apnSettingList = dpm.getOverrideApns(admin);
                ApnSetting apnSetting;
                for (ApnSetting item : apnSettingList) {
                    Log.i(TAG, "testAPN: setting " + item.getApnName());
                }
                // The same ApnSetting instance is used for both the update and the add below.
                apnSetting = getDefaultApn();
                // Updates the override with id APN_ID; its boolean result is not checked.
                dpm.updateOverrideApn(admin, APN_ID, apnSetting);
                // addOverrideApn returns the id it assigned, or -1 on failure; the value is only
                // logged.
                Log.i(TAG, "testAPN: try result " + dpm.addOverrideApn(admin, apnSetting));
                // Enabling runs last, after the override list has been changed.
                dpm.setOverrideApnsEnabled(admin, true);
            } catch (Exception e) {
                Log.i(TAG, "testAPN: Exception ");
                if (BuildConfig.CRASHLYTICS_ACTIVE) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        /**
         * Builds the ApnSetting that disableMobileSettingsByCreateApn installs, with the fixed APN
         * name, entry name, MMSC URI and MMS proxy port shown below.
         */
        private static ApnSetting getDefaultApn() {
            InetAddress address = null;
            try {
                // getByAddress does no name lookup; it pairs the given host name with the four raw
                // bytes as an IPv4 address. It throws only for a byte array of illegal length, in
                // which case the proxy address stays null.
                address = InetAddress.getByAddress("mms.vendor.example", new byte[]{0, 0, 0, 0});
            } catch (UnknownHostException e) {
                if (BuildConfig.CRASHLYTICS_ACTIVE) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            return new ApnSetting.Builder()
                    // default, MMS and high-priority APN types
                    .setApnTypeBitmask(19)
                    .setApnName("apn.vendor.example")
                    .setEntryName("Sample EMM APN")
                    .setMmsc(Uri.parse("http://mms.vendor.example:8002"))
                    .setMmsProxyAddress(address)
                    .setMmsProxyPort(8799)
                    .build();
        }



        /**
         * Logs the intent as a URI string and then its extras; a null intent logs nothing.
         */
        private static void logExtras(Intent startingIntent) {

            if (startingIntent != null) {
                Log.d(TAG, "intent URI :" + startingIntent.toUri(0));
                logBundle(startingIntent.getExtras());
            }
        }

        /**
         * Builds one "key=value (Type)" line per entry, joined with CRLF, and logs them together.
         * For example an Integer 5 under "a" gives "a=5 (Integer)". A null value prints "null"
         * with no type suffix.
         */
        private static void logBundle(@Nullable final Bundle bundle) {

            if (bundle != null) {
                Set<String> keys = bundle.keySet();
                final StringBuilder sb = new StringBuilder();
                Object item;
                for (String key : keys) {
                    // bundle.get returns the value whatever its type, unlike getString in
                    // bundleToMap, so non-string extras are logged too.
                    item = bundle.get(key);
                    sb.append(key)
                            .append("=")
                            .append(item)
                            .append((item == null ? "" : " (" + item.getClass().getSimpleName() + ")"))
                            .append("\r\n");
                }
                Log.d(TAG, sb.toString());
            }
        }


        /**
         * Blocks unknown-source installs for any admin; safe boot and factory reset are blocked
         * only when the app is device owner.
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        private static void applyPolicies(Context context) {

            DevicePolicyManager devicePolicyManager =
                    (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName admin = ConnectEMMDeviceAdminReceiver.getComponentName(context);

            // This restriction is added before the ownership checks, so a profile owner receives
            // it too.
            devicePolicyManager.addUserRestriction(admin, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ConnectEMMUtil.isInstanceDeviceOwner(context)) {
                    devicePolicyManager.addUserRestriction(admin, UserManager.DISALLOW_SAFE_BOOT);
                }
            }

            // Factory reset is restricted only when ConnectEMMUtil reports device-owner mode.
            if (ConnectEMMUtil.isInstanceDeviceOwner(context)) {
                devicePolicyManager.addUserRestriction(admin, UserManager.DISALLOW_FACTORY_RESET);
            }
        }

        /**
         * Logs each installed package's name, source directory and launch intent. Packages without
         * a launcher activity show a null launch intent.
         */
        private static void logAllPackagesInstalled(Context context) {
            final PackageManager pckManager = context.getPackageManager();
            List<ApplicationInfo> applicationInfos = pckManager.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo applicationInfo : applicationInfos) {
                Log.d(TAG, "Installed package :" + applicationInfo.packageName);
                Log.d(TAG, "Source dir : " + applicationInfo.sourceDir);
                Log.d(TAG, "Launch Activity :" + pckManager.getLaunchIntentForPackage(applicationInfo.packageName));
            }
        }

        /**
         * Passes every package in the stored hidden list to ConnectEMMUtil.toggleHidden with false
         * and the TIME_FENCE cause.
         */
        private static void enableAllApps(Context context) {
            ArrayList<String> list = new ArrayList<>(SharedPreferencesUtil.getPackagesApplyHidden(context));
            ConnectEMMUtil.toggleHidden(context, list, false, ConnectEMMUtil.CauseHidden.TIME_FENCE);
        }

        /**
         * Grants four runtime permissions to the package named in the calls. The SDK 23 check
         * matches the API level of setPermissionGrantState.
         */
        private static void setPermission(Context context) {
            Log.i(TAG, "setPermission  ");
            if (Build.VERSION.SDK_INT >= 23) {
                DevicePolicyManager devicePolicyManager =
                        (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                ComponentName admin = ConnectEMMDeviceAdminReceiver.getComponentName(context);

                // PERMISSION_GRANT_STATE_GRANTED grants the permission through device policy,
                // without a user prompt.
                devicePolicyManager.setPermissionGrantState(admin, "br.com.ralvalio.connectemm.hom",
                        Manifest.permission.ACCESS_FINE_LOCATION, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
                devicePolicyManager.setPermissionGrantState(admin, "br.com.ralvalio.connectemm.hom",
                        Manifest.permission.ACCESS_COARSE_LOCATION, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
                devicePolicyManager.setPermissionGrantState(admin, "br.com.ralvalio.connectemm.hom",
                        Manifest.permission.READ_PHONE_STATE, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
                devicePolicyManager.setPermissionGrantState(admin, "br.com.ralvalio.connectemm.hom",
                        Manifest.permission.GET_ACCOUNTS, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
            }
        }

        /**
         * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; that number is passed
         * as-is to Days.DayOfWeek.getByInt.
         */
        private static Days.DayOfWeek getDay() {
            Calendar c = Calendar.getInstance();
            return Days.DayOfWeek.getByInt(c.get(Calendar.DAY_OF_WEEK));
        }

        /**
         * Returns the hour of day and an adjusted minute joined by a colon, with no zero padding.
         * Its only use is the log lines in the command senders.
         */
        private static String getHour() {
            Calendar c = Calendar.getInstance();
            return (c.get(Calendar.HOUR_OF_DAY) + ":" + (c.get(Calendar.MINUTE) + 7)).trim();
        }

        /**
         * Passing null to setPermittedInputMethods lets every input method be used, lifting an
         * earlier restriction on keyboards.
         */
        private static void allowKeyboard(Context context) {
            DevicePolicyManager devicePolicyManager =
                    (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName admin = ConnectEMMDeviceAdminReceiver.getComponentName(context);

            devicePolicyManager.setPermittedInputMethods(admin, null);
        }

        private static void testeZeroTouch(){
        }
    }
}
