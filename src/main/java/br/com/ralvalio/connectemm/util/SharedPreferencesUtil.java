/*
 * Keeps the app's device-side state in one private SharedPreferences file named
 * key_shared_preference, through static getter and setter pairs that each open that file, read or
 * write one key, and give back a fixed fallback when the key is absent. Strings, booleans, ints,
 * longs and string sets are stored as native preference types, while lists and the environment
 * config are turned into JSON with Gson on write and parsed back on read. A few methods span
 * several keys: the auth token save splits one model into four entries, the DPC info save writes a
 * pin and an instance id, and the data-usage save writes a number and a day in a single edit.
 * Every write uses apply, so a later read in the same process sees the new value at once while the
 * disk write finishes in the background. All methods share the one file, so the key strings below
 * are the only thing that keeps entries apart.
 */
package br.com.ralvalio.connectemm.util;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import br.com.ralvalio.connectemm.model.AdditionalFieldModelDTO;
import br.com.ralvalio.connectemm.model.AuthTokenModel;
import br.com.ralvalio.connectemm.model.EnvironmentConfig;
import br.com.ralvalio.connectemm.model.ManagedPackage;
import br.com.ralvalio.connectemm.model.ProvisionModel;
import br.com.ralvalio.connectemm.model.UserModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no instance state, only key constants and static methods, so every caller reads and writes
 * the same preferences file through it, and there is nothing to construct before calling any
 * method.
 */
public class SharedPreferencesUtil {

    /**
     * Each key string is the name a value is stored under on disk, so changing a key's text leaves
     * data already written under the old text unreachable; the public keys can also be used by
     * code outside this class.
     */
    public static final String KEY_DATA_USAGES_WORKER = "data_usages_worker";
    public static final String KEY_DATA_USAGES_WORKER_DAY = "data_usages_worker_day";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_LAST_NAME = "user_last_name";
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_USER_CODE = "user_code";
    /**
     * Read and written only through the private token methods, which in this class are reached
     * through saveAuthTokenModel and getAuthTokenModel.
     */
    private static final String KEY_ACESS_TOKEN = "acess_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    /**
     * Holds the string that saveAuthTokenModel gets back from ConnectEMMUtil.getTimeTokenExpires,
     * not the raw seconds count from the token response.
     */
    private static final String TIME_EXPIRE_TOKEN = "time_expire_token";
    private static final String TIME_EXPIRE_REFRESH_TOKEN = "time_expire_refresh_token";
    /**
     * Written only by the private saveInstanceId, which in this class is called from saveDPCInfo,
     * and read by the public getInstanceId.
     */
    private static final String KEY_INSTANCE_ID = "instance_id";
    private static final String KEY_INSTANCE_PAIR_ID = "instance_pair_id";
    //Com ou sem outras apps Google?
    private static final String KEY_DPC_USE_GP = "dpc_use_gp";
    //Conta google já amarrada?
    private static final String KEY_DPC_LINKED_GP = "dpc_linked_gp";
    private static final String KEY_PUSH_TOKEN = "push_token";
    private static final String KEY_TOKEN_SYNC = "token_sync";
    private static final String KEY_PROVISIONED_SUCCESSFULLY = "dpc_provisioned_successfully";
    private static final String KEY_SHOW_DIALOG_PROVISIONED = "dialog_provisioned";
    private static final String KEY_SHOW_UPDATE_FIELDS_DIALOGS = "update_user_fields_dialog";
    private static final String KEY_FIELD_USER_UPDATE = "field_user_update";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_ALARM_ID = "alarm_id";
    /**
     * Stored as a string set, so a repeated id collapses into one entry and the order in which ids
     * were added is not kept.
     */
    private static final String KEY_ALARM_IDS_RUNNING = "alarm_ids_running";
    /**
     * Stored as one plain string; this class neither builds nor parses its contents, so callers
     * decide the format.
     */
    private static final String KEY_LIST_LAST_COMMANDS = "list_last_commands";
    private static final String KEY_LIST_LAST_MESSAGES = "list_last_messages";
    private static final String KEY_POSSIBLE_ENABLE_KIOSK_MODE = "possible_enable_kiosk_mode";
    private static final String KEY_LEAVE_CODE_KIOSK_MODE = "password_mode_kiosk";
    private static final String KEY_PACKAGES_MODE_KIOSK = "packages_mode_kiosk";
    private static final String KEY_EXTERNAL_PACKAGES_MODE_KIOSK = "external_packages_mode_kiosk";
    private static final String KEY_BACKGROUND_PACKAGES_MODE_KIOSK = "background_packages_mode_kiosk";
    /**
     * Stored as the JSON text of a list of string maps, written by
     * setCommandsToDoAfterOutKioskMode and parsed back by its getter.
     */
    private static final String KEY_COMMANDS_TO_DO_AFTER_OUT_KIOSK_MODE = "commands_to_do_after_out_kiosk_mode";
    private static final String KEY_PACKAGES_PUBLIC = "packages_public";
    /**
     * Stored as the JSON text of a list of ManagedPackage objects, read back with a TypeToken so
     * the element type is kept.
     */
    private static final String KEY_PACKAGES_INSTALLED = "packages_installed";
    private static final String KEY_ADDITIONAL_DATA = "additional_data";
    private static final String KEY_EXECUTIONS = "executions";
    private static final String KEY_START_KIOSK_AFTER_BOOT = "start_kiosk_after_boot";
    private static final String KEY_ON_KIOSK = "on_kiosk";
    private static final String KEY_PACKAGES_APPLY_HIDDEN = "packages_apply_hidden";
    /**
     * Public fallback that getPasswordAcessAdminScreen returns until setPasswordAcessAdminScreen
     * stores another value under KEY_PASSWORD_ADMIN_SCREEN.
     */
    public static final String PASSWORD_DEFAULT_ACESS_ADMIN = "nvtemm";
    private static final String KEY_POSSIBLE_ENABLE_MOBILE_DATA = "possible_enable_mobile_data";
    private static final String KEY_POSSIBLE_ENABLE_WIFI = "possible_enable_wifi";
    /**
     * The constant's name ends in an underscore but its stored text does not; only the text
     * matters for finding the value on disk.
     */
    private static final String KEY_SUBSCRIBE_CARRIER_NETWORK_ = "subscribe_carrier_network";
    private static final String KEY_POSSIBLE_ENABLE_BLUETOOTH = "possible_enable_bluetooth";
    private static final String KEY_ENABLE_SYNC_BUTTON = "enable_sync_button";
    private static final String KEY_POSSIBLE_OPEN_CORPORATE_STORE_IN_KIOSK_MODE = "possible_open_corporate_store_in_kiosk_mode";
    private static final String KEY_POSSIBLE_OPEN_PLAY_STORE_IN_KIOSK_MODE = "possible_open_play_store_in_kiosk_mode";
    private static final String KEY_DISABLE_WIFI = "disable_wifi";
    private static final String KEY_DISABLE_BLUETOOTH = "disable_bluetooth";
    private static final String KEY_SHARED_BY_HOTSPOT = "shared_by_hotspot";
    private static final String KEY_FORCE_SCREEN_POWER_AC = "force_screen_power_ac";
    private static final String KEY_FORCE_SCREEN_POWER_USB = "force_screen_power_usb";
    private static final String KEY_FORCE_SCREEN_POWER_WIRELESS = "force_screen_power_wireless";
    public static final String KEY_LAST_SYNC = "last_sync";
    private static final String KEY_LOG_FILE = "log_file";
    private static final String KEY_FAKE_IMEI = "fake_imei";
    private static final String KEY_CUSTOM_COLOR = "custom_color";
    private static final String KEY_CUSTOM_COLOR_KIOSK = "custom_color_kiosk";
    private static final String KEY_CUSTOM_KIOSK_BACKGROUND_IMAGE = "custom_kiosk_background_image";
    private static final String KEY_CUSTOM_IMAGE = "custom_image";
    private static final String KEY_CUSTOM_POSITION_IMAGE = "custom_position_image";
    private static final String KEY_PASSWORD_ADMIN_SCREEN = "password_admin_screen";
    private static final String KEY_PROVISION_TYPE = "provision_type";
    /**
     * Separate from KEY_USER_CODE: getPinCodeZeroTouch reads this key, while getPinCode and
     * savePinCode use user_code, so the two pins never overwrite each other.
     */
    private static final String KEY_PIN_CODE = "pin_code";
    private static final String KEY_CUSTOM_APP = "custom_app";
    private static final String KEY_CUSTOM_FILE_NAME = "custom_file_name";
    private static final String KEY_CUSTOM_ENVIRONMENT_CONFIG = "custom_environment_config";
    private static final String KEY_CORPORATIVE_STORE_AVAILABLE = "corporative_store_available";
    private static final String KEY_CORPORATIVE_REPOSITORY_AVAILABLE = "corporative_repository_available";
    /**
     * The frequency getters fall back to 5 minutes here, 12 hours for location and 24 hours for
     * inventory when nothing was stored.
     */
    private static final String KEY_MINUTES_INSTALLATION_FREQUENCY = "minutes_installation_frequency";
    private static final String KEY_HOURS_LOCATION_FREQUENCY = "hours_location_frequency";
    private static final String KEY_HOURS_INVENTORY_FREQUENCY = "hours_inventory_frequency";
    private static final String KEY_AUTO_PROVISION = "auto_provision";
    private static final String KEY_BUTTONS_HOME_AND_BACK = "buttons_home_and_back";
    private static final String KEY_PACKAGES_APPLY_HIDDEN_SHIPPED = "packages_apply_hidden_shipped";
    /**
     * Keys are case-sensitive, so the leading capital W is part of the stored name and must stay
     * as it is to keep reaching existing data.
     */
    private static final String KEY_WIFI_NETWORKS_WITH_INCORRECT_PASSWORD = "Wifi_networks_with_incorrect_password";
    private static final String KEY_KIOSK_MODE_NOTIFICATIONS = "kiosk_mode_notifications";
    private static final String KEY_LONG_POWER_BUTTON_ENABLED = "long_power_button_enabled";
    private static final String KEY_TRADING_NAME = "trading_name";
    private static final String KEY_ID_BY_COMPANY = "id_by_company";
    private static final String KEY_IS_TO_SYNC_GROUP_AFTER_PROVISION = "key_is_to_sync_group_after_provision";
    private static final String KEY_LAST_LOCATION = "last_location";
    private static final String KEY_EMAIL_FROM_ACCOUNT_GP = "email_from_account_gp";
    private static final String KEY_JSON_TIME_FENCE = "json_time_fence";
    private static final String KEY_TIME_FENCE = "time_fence";
    private static final String KEY_PACKAGES_HIDDEN_BY_TIME_FENCE = "packages_hidden_by_time_fence";
    private static final String KEY_PACKAGES_HIDDEN_AT_MOMENT_BY_TIME_FENCE = "packages_hidden_at_moment_by_time_fence";
    private static final String KEY_COMPLIANCE_COMMAND_UUID = "compliance_command_uuid";
    private static final String KEY_RUNNING_KIOSK_MODE = "key_running_kiosk_mode";
    private static final String KEY_LEAVE_KIOSK_MODE = "key_leave_kiosk_mode";
    private static final String KEY_LAST_SENT_RUNNING_KIOSK_MODE = "last_sent_running_kiosk_mode";
    private static final String KEY_PASSWORD_PENDING = "key_password_pending";
    private static final String KEY_PACKAGES_WITH_LISTENER_PENDING_REMOVE = "key_packages_with_listener_pending_remove";
    private static final String KEY_PACKAGES_WITH_LISTENER_PENDING_ADD = "key_packages_with_listener_pending_add";
    private static final String KEY_PACKAGES_INSTALED_ON_DEVICE = "key_packages_instaled_on_device";
    private static final String KEY_STEP_POST_PROVISIONING = "step_post_provisionning";
    private static final String KEY_POST_PROVISIONED_SUCCESSFULLY = "post_provisioned_successfully";

    /**
     * These three public keys back the GPS and location notice flags; their getters return true
     * for blocked GPS and for showing the notice when nothing was stored.
     */
    public static final String KEY_GPS_BLOCKED = "nvt_gps_blocked";
    public static final String KEY_WORK_PROFILE_GPS = "nvt_gps_work_profile";
    public static final String KEY_LOCATION_DIVULGATION = "nvt_location_divulgation";

    /**
     * Holds epoch milliseconds from setLastCallHistory; getLastCallHistory treats a stored or
     * missing 0 as no value and returns null.
     */
    public static final String KEY_CALL_HISTORY_WORKER = "call_history_worker";
    /**
     * Holds an int that getFullyProvisionModeAndroid12 returns as -1 while nothing has been
     * stored.
     */
    public static final String KEY_FULLY_MANAGED_ANDROID_12 = "fully_managed_verification";

    /**
     * All three fields go through one editor and one apply, so they are committed together; only
     * last name, email and username are kept, nothing else from the model is written. A null field
     * removes its key, as putString with null acts like remove, and the getter then reads an empty
     * string for it.
     */
    public static void saveUserModel(Context context, UserModel userModel) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_USER_LAST_NAME, userModel.getLastName());
        editor.putString(KEY_USER_EMAIL, userModel.getEmail());
        editor.putString(KEY_USER_NAME, userModel.getUsername());
        editor.apply();
    }

    /**
     * Builds a fresh UserModel on every call and fills any missing field with an empty string, so
     * the result is not null and a user that was never saved reads back as three empty strings.
     */
    public static UserModel getUserModel(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        UserModel model = new UserModel();
        model.setEmail(sharedPreferences.getString(KEY_USER_EMAIL, ""));
        model.setUsername(sharedPreferences.getString(KEY_USER_NAME, ""));
        model.setLastName(sharedPreferences.getString(KEY_USER_LAST_NAME, ""));
        return model;
    }

    /**
     * Returns an empty string when no carrier subscription was saved, so callers can test for
     * emptiness instead of null.
     */
    public static String getSubscribeCurrentCarrierNetwork(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_SUBSCRIBE_CARRIER_NETWORK_, "");
    }

    public static void saveSubscribeCurrentCarrierNetwork(Context context, String subscribe) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_SUBSCRIBE_CARRIER_NETWORK_, subscribe);
        editor.apply();
    }

    /**
     * Writes under KEY_USER_CODE, the key getPinCode reads; saveDPCInfo also routes the
     * provisioning pin through here, so a later call to either overwrites the other's value.
     */
    public static void savePinCode(Context context, String userCode) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_USER_CODE, userCode);
        editor.apply();
    }

    /**
     * Private, so within this class the only write path for the access token is
     * saveAuthTokenModel.
     */
    private static void saveAcessToken(Context context, String acessToken) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_ACESS_TOKEN, acessToken);
        editor.apply();
    }

    /**
     * Returns an empty string when no token has been saved; getAuthTokenModel copies that into the
     * model it builds.
     */
    private static String getAccessToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_ACESS_TOKEN, "");
    }


    /**
     * Private like the access token writer; saveAuthTokenModel calls it right after saving the
     * access token.
     */
    private static void saveRefreshToken(Context context, String refreshToken) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_REFRESH_TOKEN, refreshToken);
        editor.apply();
    }

    /**
     * Falls back to an empty string, so a device that never logged in gets a model with empty
     * token fields rather than nulls.
     */
    private static String getRefreshToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_REFRESH_TOKEN, "");
    }

    public static String getPinCode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_USER_CODE, "");
    }

    /**
     * Reads the id that the private saveInstanceId wrote; in this class saveDPCInfo is the only
     * caller of that writer, so the value comes from ProvisionModel.getIdentification.
     */
    public static String getInstanceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_INSTANCE_ID, "");
    }

    /**
     * Private, so outside code sets the instance id only by passing a ProvisionModel to
     * saveDPCInfo.
     */
    private static void saveInstanceId(Context context, String instanceId) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_INSTANCE_ID, instanceId);
        editor.apply();
    }

    /**
     * Declared among the methods rather than with the other keys; position in the class has no
     * effect because every method uses the same preferences file.
     */
    private static final String TIME_INSTALL = "time_install";

    /**
     * The install time is kept as an opaque string; whatever format saveTimeInstall received is
     * returned unchanged, or ConnectEMMUtil.EMPTY_STRING when nothing was saved.
     */
    public static String getTimeInstall(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(TIME_INSTALL, ConnectEMMUtil.EMPTY_STRING);
    }

    public static void saveTimeInstall(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TIME_INSTALL, value);
        editor.apply();
    }

    /**
     * Returns the expiry string produced in saveAuthTokenModel, or an empty string before any
     * token was saved.
     */
    public static String getTimeExpireToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(TIME_EXPIRE_TOKEN, "");
    }

    /**
     * Public, so code outside saveAuthTokenModel can also overwrite the access token expiry
     * without touching the token itself.
     */
    public static void saveTimeExpiresToken(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TIME_EXPIRE_TOKEN, value);
        editor.apply();
    }

    /**
     * Same shape as the access token expiry getter but for the refresh token; an empty string
     * means none saved.
     */
    public static String getTimeExpiresRefreshToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(TIME_EXPIRE_REFRESH_TOKEN, "");
    }

    public static void saveTimeExpiresRefreshToken(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TIME_EXPIRE_REFRESH_TOKEN, value);
        editor.apply();
    }

    /**
     * Replaces any earlier push token in one apply; passing null removes the key, and getPushToken
     * then returns its fallback.
     */
    public static void savePushToken(Context context, String pushToken) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_PUSH_TOKEN, pushToken);
        editor.apply();
    }

    public static String getPushToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_PUSH_TOKEN, ConnectEMMUtil.EMPTY_STRING);
    }

    /**
     * A single string slot, so each call replaces the previous sync token rather than keeping a
     * history.
     */
    public static void setTokenSync(Context context, String token){
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_TOKEN_SYNC, token);
        editor.apply();
    }

    public static String getTokenSync(Context context){
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_TOKEN_SYNC, ConnectEMMUtil.EMPTY_STRING);
    }

    /**
     * Reads false until setProvisionedSuccessfully(true) has run, so a fresh install counts as not
     * provisioned.
     */
    public static boolean isProvisionedSuccessfully(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_PROVISIONED_SUCCESSFULLY, false);
    }

    public static void setProvisionedSuccessfully(Context context, boolean provisioned) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_PROVISIONED_SUCCESSFULLY, provisioned);
        editor.apply();
    }

    /**
     * Makes two separate edits, each with its own apply, so the pin and the instance id are
     * committed one after the other rather than as one unit; the pin lands under KEY_USER_CODE
     * through savePinCode.
     */
    public static void saveDPCInfo(Context context, ProvisionModel dpcModel) {
        savePinCode(context, dpcModel.getPin());
        saveInstanceId(context, dpcModel.getIdentification());
    }

    /**
     * A null model returns before anything is written. Otherwise the access and refresh tokens are
     * saved first and then both expiry strings, each through its own editor, so the four entries
     * are committed separately.
     */
    public static void saveAuthTokenModel(Context context, AuthTokenModel authTokenModel) {
        if (authTokenModel == null) return;
        saveAcessToken(context, authTokenModel.getAccessToken());
        saveRefreshToken(context, authTokenModel.getRefreshToken());
        // Integer.parseInt throws NumberFormatException for null, empty, decimal or out-of-range
        // text: "3600" gives 3600, but "3600.0" throws, and by then both tokens are already saved
        // while the expiry times keep their old values.
        String timeExpire = ConnectEMMUtil.getTimeTokenExpires(Integer.parseInt(authTokenModel.getExpiresIn()));
        String timeExpireRefresh = ConnectEMMUtil.getTimeTokenExpires(Integer.parseInt(authTokenModel.getRefreshExpiresIn()));
        saveTimeExpiresToken(context, timeExpire);
        saveTimeExpiresRefreshToken(context, timeExpireRefresh);
    }

    /**
     * Builds a new model from four stored strings; its ExpiresIn and RefreshExpiresIn fields
     * receive the stored expiry strings made by getTimeTokenExpires, not the seconds counts the
     * saved model held.
     */
    public static AuthTokenModel getAuthTokenModel(Context context) {
        AuthTokenModel authTokenModel = new AuthTokenModel();
        authTokenModel.setAccessToken(getAccessToken(context));
        authTokenModel.setRefreshToken(getRefreshToken(context));
        authTokenModel.setExpiresIn(getTimeExpireToken(context));
        authTokenModel.setRefreshExpiresIn(getTimeExpiresRefreshToken(context));
        return authTokenModel;
    }

    /**
     * Writes the flag that isAccountLinkedGooglePlay reads; that getter returns false until this
     * runs with true.
     */
    public static void setAccountLinkedGooglePlay(Context context, boolean linked) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_DPC_LINKED_GP, linked);
        editor.apply();
    }

    public static boolean isAccountLinkedGooglePlay(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_DPC_LINKED_GP, false);
    }

    /**
     * The parameter is named linked but is stored under KEY_DPC_USE_GP, the key
     * isClientUseGooglePlay reads.
     */
    public static void setClientUseGooglePlay(Context context, boolean linked) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_DPC_USE_GP, linked);
        editor.apply();
    }

    public static boolean isClientUseGooglePlay(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_DPC_USE_GP, false);
    }

    /**
     * Defaults to true, so the dialog counts as due until notShowProvisionedDialog stores false;
     * in this class nothing writes true back to this key.
     */
    public static boolean isShowProvisionedDialog(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_SHOW_DIALOG_PROVISIONED, true);
    }

    /**
     * Takes no flag and always writes false, so it can only switch the provisioned dialog off.
     */
    public static void notShowProvisionedDialog(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_SHOW_DIALOG_PROVISIONED, false);
        editor.apply();
    }

    /**
     * Unlike the provisioned dialog flag, this one defaults to false, so the dialog counts as not
     * due until setShowUpdateUserFieldsDialog(true) runs.
     */
    public static boolean isShowUpdateUserFieldsDialog(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_SHOW_UPDATE_FIELDS_DIALOGS, false);
    }

    public static void setShowUpdateUserFieldsDialog(Context context, boolean showDialog) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_SHOW_UPDATE_FIELDS_DIALOGS, showDialog);
        editor.apply();
    }

    /**
     * Holds one field name at a time; a new call replaces the previous one.
     */
    public static void setFieldUserUpdate(Context context, String field) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_FIELD_USER_UPDATE, field);
        editor.apply();
    }

    public static String getFieldUserUpdate(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_FIELD_USER_UPDATE, ConnectEMMUtil.EMPTY_STRING);
    }

    /**
     * The login is kept as a plain string under KEY_LOGIN; getLogin returns
     * ConnectEMMUtil.EMPTY_STRING before any save.
     */
    public static void saveLogin(Context context, String login) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LOGIN, login);
        editor.apply();
    }

    public static String getLogin(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_LOGIN, ConnectEMMUtil.EMPTY_STRING);
    }

    /**
     * Stores the password string as given under KEY_PASSWORD, with no transformation in this
     * class.
     */
    public static void savePassword(Context context, String password) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_PASSWORD, password);
        editor.apply();
    }

    public static String getPassword(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_PASSWORD, ConnectEMMUtil.EMPTY_STRING);
    }

    /**
     * Changes the caller's own set before storing it, so the caller sees the two packages removed
     * afterwards, and an unmodifiable set makes remove throw UnsupportedOperationException. For
     * example {"a.b", "com.android.vending"} is stored as {"a.b"}.
     */
    public static void setPackagesApplyHidden(Context context, Set<String> packages) {
        // Removing a name that is not in the set leaves the set unchanged, so callers need not
        // check for these packages first.
        packages.remove("com.google.android.gms");
        packages.remove("com.android.vending");
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(KEY_PACKAGES_APPLY_HIDDEN, packages);
        editor.apply();
    }

    public static Set<String> getPackagesApplyHidden(Context context) {
        return ConnectEMMUtil.getAllInstalledPackages(context);
    }

    /**
     * Replaces the whole stored set; adding one id means reading the set, copying it, adding to
     * the copy and saving the copy.
     */
    public static void setAlarmIdsRunning(Context context, Set<String> ids) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(KEY_ALARM_IDS_RUNNING, ids);
        editor.apply();
    }

    /**
     * The Android docs say the set returned by getStringSet must not be modified, so callers
     * should copy it before changing it; when nothing is stored, a new empty HashSet is returned
     * instead.
     */
    public static Set<String> getAlarmIdsRunning(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getStringSet(KEY_ALARM_IDS_RUNNING, new HashSet<>());
    }

    /**
     * Stores the text as it comes; an empty or null argument leaves the getter returning its
     * fallback.
     */
    public static void setListLastCommands(Context context, String listLastCommands) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LIST_LAST_COMMANDS, listLastCommands);
        editor.apply();
    }

    public static String getListLastCommands(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_LIST_LAST_COMMANDS, ConnectEMMUtil.EMPTY_STRING);
    }

    /**
     * Same single-string slot as the command list, under its own key, so the two lists never
     * overwrite each other.
     */
    public static void setListLastMessages(Context context, String listLastMessages) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LIST_LAST_MESSAGES, listLastMessages);
        editor.apply();
    }

    public static String getListLastMessages(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_LIST_LAST_MESSAGES, ConnectEMMUtil.EMPTY_STRING);
    }

    /**
     * Defaults to false, so kiosk mode counts as not allowed until
     * setPossibleEnableKioskMode(true) runs.
     */
    public static boolean isPossibleEnableKioskMode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_POSSIBLE_ENABLE_KIOSK_MODE, false);
    }

    public static void setPossibleEnableKioskMode(Context context, boolean enable) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_POSSIBLE_ENABLE_KIOSK_MODE, enable);
        editor.apply();
    }

    /**
     * Returns ConnectEMMUtil.EMPTY_STRING when no leave code was set, so callers must handle that
     * fallback when comparing codes.
     */
    public static String getLeaveCodeKioskMode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_LEAVE_CODE_KIOSK_MODE, ConnectEMMUtil.EMPTY_STRING);
    }

    public static void setLeaveCodeKioskMode(Context context, String code) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LEAVE_CODE_KIOSK_MODE, code);
        editor.apply();
    }

    /**
     * Stores the allowed kiosk packages as a string set, so duplicates collapse and order is lost.
     */
    public static void setPackagesModeKiosk(Context context, Set<String> packages) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(KEY_PACKAGES_MODE_KIOSK, packages);
        editor.apply();
    }

    /**
     * Returns a new empty HashSet when nothing is stored; a stored set should be copied before
     * changing it, per the getStringSet rule.
     */
    public static Set<String> getPackagesModeKiosk(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getStringSet(KEY_PACKAGES_MODE_KIOSK, new HashSet<>());
    }

    /**
     * Kept under its own key, apart from the main kiosk package set, so saving one list never
     * changes the other.
     */
    public static void setExternalPackagesModeKiosk(Context context, Set<String> packages) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(KEY_EXTERNAL_PACKAGES_MODE_KIOSK, packages);
        editor.apply();
    }

    public static Set<String> getExternalPackagesModeKiosk(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getStringSet(KEY_EXTERNAL_PACKAGES_MODE_KIOSK, new HashSet<>());
    }

    /**
     * The matching reader is getBackgroundPackagesModeKiosk further down, which uses the same key.
     */
    public static void setBackgroundPackagesModeKiosk(Context context, Set<String> packages) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(KEY_BACKGROUND_PACKAGES_MODE_KIOSK, packages);
        editor.apply();
    }

    /**
     * Returns an empty ArrayList when the key is missing or empty; otherwise Gson parses the
     * stored JSON into a raw List.
     */
    public static List<Map<String, String>> getCommandsToDoAfterOutKioskMode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        // A null default, rather than an empty string, lets the check below tell a missing key
        // from stored text.
        String json = preferences.getString(KEY_COMMANDS_TO_DO_AFTER_OUT_KIOSK_MODE, null);
        if (json != null && !json.isEmpty()) {
            Gson gson = new Gson();
            // With the raw List.class, Gson builds each JSON object as its own map type rather
            // than a HashMap; string values written by the setter come back as strings.
            return gson.fromJson(json, List.class);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Gson serialises the list to JSON text in one string; a null list is written as the text
     * "null", which the getter then parses back to null instead of an empty list.
     */
    public static void setCommandsToDoAfterOutKioskMode(Context context, List<Map<String, String>> commands) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        editor.putString(KEY_COMMANDS_TO_DO_AFTER_OUT_KIOSK_MODE, gson.toJson(commands));
        editor.apply();
    }

    /**
     * The TypeToken keeps List<String> as the target type, so elements come back as strings; a
     * missing or empty key gives a new ArrayList that callers may add to.
     */
    public static List<String> getPublicPackages(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        String json = preferences.getString(KEY_PACKAGES_PUBLIC, null);
        if (json != null && !json.isEmpty()) {
            Gson gson = new Gson();
            return gson.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Overwrites the whole stored list with the JSON of the given one; an empty list is stored as
     * "[]" and reads back as an empty list.
     */
    public static void setPublicPackages(Context context, List<String> packages) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        editor.putString(KEY_PACKAGES_PUBLIC, gson.toJson(packages));
        editor.apply();
    }

    /**
     * Gson rebuilds each ManagedPackage from the JSON written by setPackagesInstalled, so fields
     * added to that class later read back with Java defaults from older stored JSON.
     */
    public static List<ManagedPackage> getPackagesInstalled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        String json = preferences.getString(KEY_PACKAGES_INSTALLED, null);
        if (json != null && !json.isEmpty()) {
            Gson gson = new Gson();
            return gson.fromJson(json, new TypeToken<List<ManagedPackage>>() {
            }.getType());
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Every call replaces the complete stored list, so updating one package means reading the
     * list, changing it and saving it again.
     */
    public static void setPackagesInstalled(Context context, List<ManagedPackage> packages) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        editor.putString(KEY_PACKAGES_INSTALLED, gson.toJson(packages));
        editor.apply();
    }


    /**
     * Same pattern as the package lists: a missing or empty key yields a new empty ArrayList,
     * otherwise the JSON is parsed into AdditionalFieldModelDTO objects.
     */
    public static List<AdditionalFieldModelDTO> getAdditionalFields(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        String json = preferences.getString(KEY_ADDITIONAL_DATA, null);
        if (json != null && !json.isEmpty()) {
            Gson gson = new Gson();
            return gson.fromJson(json, new TypeToken<List<AdditionalFieldModelDTO>>() {
            }.getType());
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Serialises the whole field list to one JSON string under KEY_ADDITIONAL_DATA, replacing what
     * was there.
     */
    public static void setAdditionalFields(Context context, List<AdditionalFieldModelDTO> fields) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        editor.putString(KEY_ADDITIONAL_DATA, gson.toJson(fields));
        editor.apply();
    }

    /**
     * Stored under KEY_COMPLIANCE_COMMAND_UUID as a string set, so an id saved twice appears once;
     * a new empty HashSet comes back when none are stored.
     */
    public static Set<String> getPasswordFeedbackUUid(Context context){
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getStringSet(KEY_COMPLIANCE_COMMAND_UUID, new HashSet<>());
    }

    /**
     * Replaces the whole stored id set; to add one id, copy the set from the getter, add to the
     * copy and pass the copy here.
     */
    public static void setPasswordFeedbackUUid(Context context, Set<String> packages){
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(KEY_COMPLIANCE_COMMAND_UUID, packages);
        editor.apply();
    }

    /**
     * Reads the key written by setBackgroundPackagesModeKiosk; a new empty HashSet is returned
     * when nothing was stored.
     */
    public static Set<String> getBackgroundPackagesModeKiosk(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getStringSet(KEY_BACKGROUND_PACKAGES_MODE_KIOSK, new HashSet<>());
    }

    /**
     * Defaults to false, so no leave is pending until setNeedLeaveKioskMode(true) runs.
     */
    public static boolean isNeedLeaveKioskMode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_LEAVE_KIOSK_MODE, false);
    }

    public static void setNeedLeaveKioskMode(Context context, boolean needLeaveKioskMode) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_LEAVE_KIOSK_MODE, needLeaveKioskMode);
        editor.apply();
    }

    /**
     * Reads KEY_RUNNING_KIOSK_MODE, a key separate from KEY_ON_KIOSK and from the last-sent flag,
     * so the three can hold different values.
     */
    public static boolean isRunnningKioskMode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_RUNNING_KIOSK_MODE, false);
    }

    public static void setRunningKioskMode(Context context, boolean running) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_RUNNING_KIOSK_MODE, running);
        editor.apply();
    }

    /**
     * Kept in its own key, so it can differ from the running flag until
     * setLastSentRunningKioskMode stores the new value.
     */
    public static boolean lastSentRunningKioskMode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_LAST_SENT_RUNNING_KIOSK_MODE, false);
    }

    public static void setLastSentRunningKioskMode(Context context, boolean running) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_LAST_SENT_RUNNING_KIOSK_MODE, running);
        editor.apply();
    }

    /**
     * The id is stored as a string, so numeric ids keep any leading zeros they were given.
     */
    public static void saveIdByCompany(Context context, String idByCompany) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_ID_BY_COMPANY, idByCompany);
        editor.apply();
    }

    public static String getIdByCompany(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_ID_BY_COMPANY, ConnectEMMUtil.EMPTY_STRING);
    }

    public static void setTradingName(Context context, String tradingName) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_TRADING_NAME, tradingName);
        editor.apply();
    }

    /**
     * Defaults to false, so no group sync is pending after provisioning unless
     * setIsToSyncGroupAfterProvision(true) ran.
     */
    public static boolean isToSyncGroupAfterProvision(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_IS_TO_SYNC_GROUP_AFTER_PROVISION, false);
    }

    public static void setIsToSyncGroupAfterProvision(Context context, boolean isToSyncGroupAfterProvision) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_IS_TO_SYNC_GROUP_AFTER_PROVISION, isToSyncGroupAfterProvision);
        editor.apply();
    }

    /**
     * Reads what setTradingName wrote earlier in the class; ConnectEMMUtil.EMPTY_STRING comes back
     * before any save.
     */
    public static String getTradingName(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_TRADING_NAME, ConnectEMMUtil.EMPTY_STRING);
    }

    /**
     * Stores the location as one opaque string; this class does not parse it, so the format is up
     * to the caller.
     */
    public static void setLastLocation(Context context, String lastLocation) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LAST_LOCATION, lastLocation);
        editor.apply();
    }

    public static String getLastLocation(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_LAST_LOCATION, ConnectEMMUtil.EMPTY_STRING);
    }

    /**
     * Replaces any earlier email; a null argument removes the key and the getter falls back.
     */
    public static void saveEmailFromAccountGP(Context context, String email) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_EMAIL_FROM_ACCOUNT_GP, email);
        editor.apply();
    }

    public static String getEmailFromAccountGP(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_EMAIL_FROM_ACCOUNT_GP, ConnectEMMUtil.EMPTY_STRING);
    }

    /**
     * Holds the pair id in its own key, apart from KEY_INSTANCE_ID, so saveDPCInfo never changes
     * it.
     */
    public static void saveInstancePair(Context context, String idPair) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_INSTANCE_PAIR_ID, idPair);
        editor.apply();
    }

    public static String getInstancePair(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_INSTANCE_PAIR_ID, ConnectEMMUtil.EMPTY_STRING);
    }

    /**
     * Defaults to false, so no password counts as pending until setPasswordPending(true) runs.
     */
    public static boolean hasPasswordPending(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_PASSWORD_PENDING, false);
    }

    public static void setPasswordPending(Context context, boolean passwordPending) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_PASSWORD_PENDING, passwordPending);
        editor.apply();
    }

    /**
     * The time fence JSON is kept as raw text and not parsed here, unlike the list getters, so
     * getJsonTimeFence hands back exactly what was saved.
     */
    public static void saveJsonTimeFence(Context context, String jsonTimeFence) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_JSON_TIME_FENCE, jsonTimeFence);
        editor.apply();
    }

    public static String getJsonTimeFence(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_JSON_TIME_FENCE, ConnectEMMUtil.EMPTY_STRING);
    }

    /**
     * A separate boolean from the JSON text; the two are written by different methods, so callers
     * keep them in step themselves.
     */
    public static boolean hasTimeFence(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_TIME_FENCE, false);
    }

    public static void setTimeFence(Context context, boolean hasTimeFence) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_TIME_FENCE, hasTimeFence);
        editor.apply();
    }

    /**
     * Returns -1 when no alarm id has been stored, letting callers tell never set from a real id
     * of 0 or more.
     */
    public static int getAlarmId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getInt(KEY_ALARM_ID, -1);
    }

    /**
     * Overwrites the single stored id, so only the most recent alarm id is kept; the running ids
     * live in a separate string set.
     */
    public static void setLastAlarmId(Context context, int alarmId) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_ALARM_ID, alarmId);
        editor.apply();
    }

    /**
     * Stores the full set of packages the time fence may hide; the set of packages hidden right
     * now is kept under a separate key.
     */
    public static void setPackagesHiddenByTimeFence(Context context, Set<String> packages) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(KEY_PACKAGES_HIDDEN_BY_TIME_FENCE, packages);
        editor.apply();
    }

    public static Set<String> getPackagesHiddenByTimeFence(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getStringSet(KEY_PACKAGES_HIDDEN_BY_TIME_FENCE, new HashSet<>());
    }

    /**
     * Replaces the whole set of currently hidden packages; saving an empty set records that none
     * are hidden.
     */
    public static void setPackagesHiddenAtMomentBecauseTimeFence(Context context, Set<String> packages) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(KEY_PACKAGES_HIDDEN_AT_MOMENT_BY_TIME_FENCE, packages);
        editor.apply();
    }

    /**
     * Returns a new empty HashSet when nothing is stored; copy a stored set before changing it.
     */
    public static Set<String> getPackagesHiddenAtMomentBecauseTimeFence(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getStringSet(KEY_PACKAGES_HIDDEN_AT_MOMENT_BY_TIME_FENCE, new HashSet<>());
    }

    /**
     * Pending-remove and pending-add sets use different keys, so the same package can appear in
     * both at once.
     */
    public static Set<String> getPackagesWithPendingListenerRemovePackage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getStringSet(KEY_PACKAGES_WITH_LISTENER_PENDING_REMOVE, new HashSet<>());
    }

    public static void setPackagesWithPendingListenerRemovePackage(Context context, Set<String> packages) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(KEY_PACKAGES_WITH_LISTENER_PENDING_REMOVE, packages);
        editor.apply();
    }

    public static Set<String> getPackagesWithPendingListenerAddPackage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getStringSet(KEY_PACKAGES_WITH_LISTENER_PENDING_ADD, new HashSet<>());
    }

    /**
     * Replaces the whole pending-add set in one apply; callers merge with the current set
     * themselves.
     */
    public static void setPackagesWithPendingListenerAddPackage(Context context, Set<String> packages) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(KEY_PACKAGES_WITH_LISTENER_PENDING_ADD, packages);
        editor.apply();
    }

    public static Set<String> getPackagesInstalledOnDevice(Context context) {
        return ConnectEMMUtil.getAllInstalledPackages(context);
    }

    /**
     * Writes the given set under KEY_PACKAGES_INSTALED_ON_DEVICE, replacing any earlier set.
     */
    public static void setPackagesInstalledOnDevice(Context context, Set<String> packages) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(KEY_PACKAGES_INSTALED_ON_DEVICE, packages);
        editor.apply();
    }

    /**
     * The step is a plain int; what each number means is decided by the callers, not by this
     * class.
     */
    public static void setStepPostProvisioning(Context context, int step) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_STEP_POST_PROVISIONING, step);
        editor.apply();
    }

    /**
     * Returns -1 before any step is saved, so 0 can be used as a real first step.
     */
    public static int getStepPostProvisioning(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getInt(KEY_STEP_POST_PROVISIONING, -1);
    }

    /**
     * Separate from KEY_PROVISIONED_SUCCESSFULLY, so provisioning and post-provisioning success
     * are tracked independently, both defaulting to false.
     */
    public static boolean isPostProvisionedSuccessfully(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_POST_PROVISIONED_SUCCESSFULLY, false);
    }

    public static void setPostProvisionedSuccessfully(Context context, boolean provisioned) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_POST_PROVISIONED_SUCCESSFULLY, provisioned);
        editor.apply();
    }

    /**
     * Defaults to false, so enabling mobile data counts as not allowed until
     * setPossibleEnableMobile(true) runs.
     */
    public static boolean isPossibleEnableMobile(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_POSSIBLE_ENABLE_MOBILE_DATA, false);
    }

    public static void setPossibleEnableMobile(Context context, boolean enable) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_POSSIBLE_ENABLE_MOBILE_DATA, enable);
        editor.apply();
    }

    /**
     * Reads KEY_POSSIBLE_ENABLE_WIFI, the key setPossibleEnableWifi writes, even though the
     * getter's name adds kiosk mode.
     */
    public static boolean isPossibleEnableWifiInKioskMode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_POSSIBLE_ENABLE_WIFI, false);
    }

    public static void setPossibleEnableWifi(Context context, boolean enable) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_POSSIBLE_ENABLE_WIFI, enable);
        editor.apply();
    }

    /**
     * Pairs with setPossibleEnableBluetooth through KEY_POSSIBLE_ENABLE_BLUETOOTH, defaulting to
     * false.
     */
    public static boolean isPossibleEnableBluetoothInKioskMode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_POSSIBLE_ENABLE_BLUETOOTH, false);
    }

    public static void setPossibleEnableBluetooth(Context context, boolean enable) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_POSSIBLE_ENABLE_BLUETOOTH, enable);
        editor.apply();
    }

    /**
     * Defaults to false, so the sync button counts as disabled until setEnableSyncButton(true)
     * runs.
     */
    public static boolean isEnableSyncButton(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_ENABLE_SYNC_BUTTON, false);
    }

    public static void setEnableSyncButton(Context context, boolean enable) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_ENABLE_SYNC_BUTTON, enable);
        editor.apply();
    }

    /**
     * Both store-in-kiosk flags default to false; each has its own key, so allowing one store
     * leaves the other unchanged.
     */
    public static boolean isPossibleOpenCorporateStoreInKioskMode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_POSSIBLE_OPEN_CORPORATE_STORE_IN_KIOSK_MODE, false);
    }

    public static void setPossibleOpenCorporateStoreInKioskMode(Context context, boolean enable) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_POSSIBLE_OPEN_CORPORATE_STORE_IN_KIOSK_MODE, enable);
        editor.apply();
    }

    public static boolean isPossibleOpenPlayStoreInKioskMode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_POSSIBLE_OPEN_PLAY_STORE_IN_KIOSK_MODE, false);
    }

    public static void setPossibleOpenPlayStoreInKioskMode(Context context, boolean enable) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_POSSIBLE_OPEN_PLAY_STORE_IN_KIOSK_MODE, enable);
        editor.apply();
    }

    /**
     * Defaults to false, so no Wi-Fi disable is requested until setDisableWifi(true) runs.
     */
    public static boolean needDisableWifi(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_DISABLE_WIFI, false);
    }

    public static void setDisableWifi(Context context, boolean enable) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_DISABLE_WIFI, enable);
        editor.apply();
    }

    /**
     * Declared next to its two methods rather than with the other keys; position does not change
     * its behaviour.
     */
    private static final String KEY_WIFI_NETWORKS = "wifi_networks";

    /**
     * Unlike the other set getters, this one returns null when no networks are stored, so callers
     * must check for null before iterating.
     */
    public static Set<String> needWifiNetWorks(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getStringSet(KEY_WIFI_NETWORKS, null);
    }

    /**
     * Stores the networks as a string set, so a network listed twice is kept once.
     */
    public static void setWifiNetWorks(Context context, Set<String> enable) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(KEY_WIFI_NETWORKS, enable);
        editor.apply();
    }

    /**
     * Defaults to false; the Bluetooth disable flag is kept apart from the kiosk Bluetooth
     * permission flag.
     */
    public static boolean needDisableBluetooth(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_DISABLE_BLUETOOTH, false);
    }

    public static void setDisableBluetooth(Context context, boolean enable) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_DISABLE_BLUETOOTH, enable);
        editor.apply();
    }

    /**
     * Reads KEY_SHARED_BY_HOTSPOT, defaulting to false, so hotspot sharing counts as allowed until
     * setDisableShareByHotspot(true) runs.
     */
    public static boolean needDisableShareByHotspot(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_SHARED_BY_HOTSPOT, false);
    }

    public static void setDisableShareByHotspot(Context context, boolean enable) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_SHARED_BY_HOTSPOT, enable);
        editor.apply();
    }

    /**
     * The three force-screen flags, for AC, USB and wireless power, are stored independently and
     * each defaults to false.
     */
    public static boolean needForceScreenByPowerAC(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_FORCE_SCREEN_POWER_AC, false);
    }

    public static void setNeedForceScreenByPowerAC(Context context, boolean enable) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_FORCE_SCREEN_POWER_AC, enable);
        editor.apply();
    }

    public static boolean needForceScreenByPowerUSB(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_FORCE_SCREEN_POWER_USB, false);
    }

    public static void setNeedForceScreenByPowerUSB(Context context, boolean enable) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_FORCE_SCREEN_POWER_USB, enable);
        editor.apply();
    }

    public static boolean needForceScreenByPowerWireless(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_FORCE_SCREEN_POWER_WIRELESS, false);
    }

    /**
     * Writes KEY_FORCE_SCREEN_POWER_WIRELESS, the key needForceScreenByPowerWireless reads.
     */
    public static void setNeedForceScreenByWireless(Context context, boolean enable) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_FORCE_SCREEN_POWER_WIRELESS, enable);
        editor.apply();
    }

    /**
     * Returns ConnectEMMUtil.EMPTY_STRING when no log file is recorded, which includes right after
     * deleteOldAppendLogFile has run.
     */
    public static String getLogFile(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_LOG_FILE, ConnectEMMUtil.EMPTY_STRING);
    }

    /**
     * Replaces the stored log file string in one apply.
     */
    public static void setLogFile(Context context, String logFile) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LOG_FILE, logFile);
        editor.apply();
    }

    /**
     * Removes the key rather than writing an empty value, so the next getLogFile returns its
     * fallback.
     */
    public static void deleteOldAppendLogFile(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(KEY_LOG_FILE);
        editor.apply();
    }

    /**
     * Falls back to PASSWORD_DEFAULT_ACESS_ADMIN, so the admin screen has a password even before
     * one was configured.
     */
    public static String getPasswordAcessAdminScreen(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_PASSWORD_ADMIN_SCREEN, PASSWORD_DEFAULT_ACESS_ADMIN);
    }

    /**
     * Passing null removes the key, and the getter then returns PASSWORD_DEFAULT_ACESS_ADMIN
     * again.
     */
    public static void setPasswordAcessAdminScreen(Context context, String password) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_PASSWORD_ADMIN_SCREEN, password);
        editor.apply();
    }

    /**
     * The provision type is kept as a string; ConnectEMMUtil.EMPTY_STRING comes back before it is
     * set.
     */
    public static String getProvisionType(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_PROVISION_TYPE, ConnectEMMUtil.EMPTY_STRING);
    }

    public static void setProvisionType(Context context, String provisionType) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_PROVISION_TYPE, provisionType);
        editor.apply();
    }

    /**
     * Writes KEY_PIN_CODE, not KEY_USER_CODE, so it leaves the pin saved by savePinCode and
     * saveDPCInfo untouched.
     */
    public static void setPinCodeZeroTouch(Context context, String pinCodeZeroTouch) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_PIN_CODE, pinCodeZeroTouch);
        editor.apply();
    }

    public static String getPinCodeZeroTouch(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_PIN_CODE, ConnectEMMUtil.EMPTY_STRING);
    }

    /**
     * The Boolean is unboxed for putBoolean, so passing null throws NullPointerException before
     * anything is written.
     */
    public static void setCustomApp(Context context, Boolean custom) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_CUSTOM_APP, custom);
        editor.apply();
    }

    /**
     * getBoolean returns a primitive that is boxed on return, so the result is never null and
     * defaults to false.
     */
    public static Boolean hasAppCustom(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_CUSTOM_APP, false);
    }

    /**
     * The colour is kept as a string as given; this class does not parse or check its format.
     */
    public static void setCustomColor(Context context, String color) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_CUSTOM_COLOR, color);
        editor.apply();
    }

    public static String getCustomColor(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_CUSTOM_COLOR, ConnectEMMUtil.EMPTY_STRING);
    }

    /**
     * Stores the image path or URI text; the getter returns ConnectEMMUtil.EMPTY_STRING when none
     * is set.
     */
    public static void setCustomImage(Context context, String path) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_CUSTOM_IMAGE, path);
        editor.apply();
    }

    public static String getCustomImage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_CUSTOM_IMAGE, ConnectEMMUtil.EMPTY_STRING);
    }

    /**
     * Stored under its own key; nothing in this class combines it with other device identifiers.
     */
    public static void setFakeImei(Context context, String imei) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_FAKE_IMEI, imei);
        editor.apply();
    }

    public static String getFakeImei(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_FAKE_IMEI, ConnectEMMUtil.EMPTY_STRING);
    }

    /**
     * The corporate store and corporate repository flags have separate keys and both default to
     * false.
     */
    public static void setCorporateStoreAvailable(Context context, boolean available) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_CORPORATIVE_STORE_AVAILABLE, available);
        editor.apply();
    }

    public static boolean isCorporateStoreAvailable(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_CORPORATIVE_STORE_AVAILABLE, false);
    }

    public static void setCorporateRepositoryAvailable(Context context, boolean available) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_CORPORATIVE_REPOSITORY_AVAILABLE, available);
        editor.apply();
    }

    public static boolean isCorporateRepositoryAvailable(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_CORPORATIVE_REPOSITORY_AVAILABLE, false);
    }

    /**
     * Stores one file name string, replacing any earlier one.
     */
    public static void setCustomFileName(Context context, String fileName) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_CUSTOM_FILE_NAME, fileName);
        editor.apply();
    }

    public static String getCustomFileName(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_CUSTOM_FILE_NAME, ConnectEMMUtil.EMPTY_STRING);
    }

    /**
     * Defaults to false, so auto provisioning is off until setAutoProvision(true) runs.
     */
    public static void setAutoProvision(Context context, boolean autoProvision) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_AUTO_PROVISION, autoProvision);
        editor.apply();
    }

    public static boolean isAutoProvision(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_AUTO_PROVISION, false);
    }

    /**
     * The getter defaults to true, so the home and back buttons count as available until this
     * stores false.
     */
    public static void setButtonsHomeAndBackAvailable(Context context, boolean available) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_BUTTONS_HOME_AND_BACK, available);
        editor.apply();
    }

    public static boolean isButtonsHomeAndBackAvailable(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_BUTTONS_HOME_AND_BACK, true);
    }

    /**
     * Defaults to false in the getter, so kiosk notifications count as unavailable until this
     * stores true.
     */
    public static void setKioskModeNotificationsAvailable(Context context, boolean available) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_KIOSK_MODE_NOTIFICATIONS, available);
        editor.apply();
    }

    public static boolean isKioskNotificationsAvailable(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_KIOSK_MODE_NOTIFICATIONS, false);
    }

    public static void setLongPowerButtonEnabled(Context context, boolean available) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_LONG_POWER_BUTTON_ENABLED, available);
        editor.apply();
    }

    /**
     * Defaults to true, so the long power button press counts as enabled until
     * setLongPowerButtonEnabled(false) runs.
     */
    public static boolean isLongPowerButtonEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_LONG_POWER_BUTTON_ENABLED, true);
    }

    /**
     * Returns -1 before any count is saved, telling no run recorded apart from zero runs.
     */
    public static int getNumberExecutionsJobInstall(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getInt(KEY_EXECUTIONS, -1);
    }

    public static void setNumberExecutionsJobInstall(Context context, int executions) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_EXECUTIONS, executions);
        editor.apply();
    }

    /**
     * The parameter is named executions but is a boolean stored under KEY_START_KIOSK_AFTER_BOOT.
     */
    public static void setNeedStartKioskAfterBoot(Context context, boolean executions) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_START_KIOSK_AFTER_BOOT, executions);
        editor.apply();
    }

    public static boolean isNeedStartKioskAfterBoot(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_START_KIOSK_AFTER_BOOT, false);
    }

    /**
     * KEY_ON_KIOSK is independent of KEY_RUNNING_KIOSK_MODE; setting one does not update the
     * other.
     */
    public static void setOnKiosk(Context context, boolean onKiosk) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_ON_KIOSK, onKiosk);
        editor.apply();
    }

    public static boolean isOnKiosk(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getBoolean(KEY_ON_KIOSK, false);
    }

    /**
     * Key text for the counter kept by addCount and getCount, declared next to those methods.
     */
    private static final String SETCOUNT = "setCount";

    /**
     * Reads the current count, adds one and writes it back; with nothing stored, getCount gives 0
     * and the first call stores 1. At Integer.MAX_VALUE the increment wraps to Integer.MIN_VALUE.
     */
    public static void addCount(Context context) {
        int count = getCount(context);
        count++;
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SETCOUNT, count);
        editor.apply();
    }

    /**
     * Falls back to 0, which is what addCount builds on for its first increment.
     */
    public static int getCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getInt(SETCOUNT, 0);
    }

    /**
     * Replaces the whole set of shipped packages marked for hiding in one apply.
     */
    public static void setPackagesApplyHiddenBecauseShipped(Context context, Set<String> packages) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(KEY_PACKAGES_APPLY_HIDDEN_SHIPPED, packages);
        editor.apply();
    }

    public static Set<String> getPackagesApplyHiddenBecauseShipped(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getStringSet(KEY_PACKAGES_APPLY_HIDDEN_SHIPPED, new HashSet<>());
    }

    /**
     * Returns a new empty HashSet when no networks are stored; copy a stored set before adding to
     * it and pass the copy to the setter.
     */
    public static Set<String> getSetWifiWithPasswordIncorrect(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getStringSet(KEY_WIFI_NETWORKS_WITH_INCORRECT_PASSWORD, new HashSet<>());
    }

    public static void setWifiWithPasswordIncorrect(Context context, Set<String> set) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(KEY_WIFI_NETWORKS_WITH_INCORRECT_PASSWORD, set);
        editor.apply();
    }

    /**
     * Returns 5 when unset; the int from getInt is boxed, so the Integer is never null.
     */
    public static Integer getFrequencyInMinutesInstallationNeedRun(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_MINUTES_INSTALLATION_FREQUENCY, 5);
    }

    /**
     * The Integer is unboxed for putInt, so a null argument throws NullPointerException and
     * nothing is stored.
     */
    public static void setFrequencyInMinutesInstallationNeedRun(Context context, Integer minutes) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_MINUTES_INSTALLATION_FREQUENCY, minutes);
        editor.apply();
    }

    /**
     * Defaults to 12 hours for the location interval.
     */
    public static Integer getFrequencyInHoursLocationNeedRun(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_HOURS_LOCATION_FREQUENCY, 12);
    }

    public static void setFrequencyInHoursLocationNeedRun(Context context, Integer hours) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_HOURS_LOCATION_FREQUENCY, hours);
        editor.apply();
    }

    /**
     * Defaults to 24 hours for the inventory interval, independent of the location interval.
     */
    public static Integer getFrequencyInHoursInventoryNeedRun(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_HOURS_INVENTORY_FREQUENCY, 24);
    }

    public static void setFrequencyInHoursInventoryNeedRun(Context context, Integer hours) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_HOURS_INVENTORY_FREQUENCY, hours);
        editor.apply();
    }

    /**
     * Kiosk colour and app colour use separate keys, so each can be set without changing the
     * other.
     */
    public static void setCustomKioskColor(Context context, String color) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_CUSTOM_COLOR_KIOSK, color);
        editor.apply();
    }

    public static String getCustomKioskColor(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getString(KEY_CUSTOM_COLOR_KIOSK, ConnectEMMUtil.EMPTY_STRING);
    }

    /**
     * Returns the stored config only when it parses and has both a non-empty auth server URL and a
     * non-empty server URL; in every other case the built-in default config below is returned.
     */
    public static EnvironmentConfig getEnvironmentConfig(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        String json = sharedPreferences.getString(KEY_CUSTOM_ENVIRONMENT_CONFIG, null);
        // Built on every call before any stored value is read, so each fallback path returns a
        // fresh object that the caller can change.
        EnvironmentConfig environmentConfig = new EnvironmentConfig(null, "https://auth-hom.emm.example/auth/realms/emm/",
                "https://api-hom.emm.example/emm/api/v1/app/", null);
        if (json != null && !json.isEmpty()) {
            // Gson.fromJson throws JsonSyntaxException on malformed text, which is not caught
            // here. Stored text "null", as written by setEnvironmentConfig(null), parses to null
            // and the default is returned.
            EnvironmentConfig preferencedEnvironment = new Gson().fromJson(json, EnvironmentConfig.class);
            // TextUtils.isEmpty is true for null or zero-length text, so a stored config whose
            // server URL is "" makes the method return the default instead.
            if (preferencedEnvironment == null || TextUtils.isEmpty(preferencedEnvironment.getServerUrlAuth()) || TextUtils.isEmpty(preferencedEnvironment.getServerUrl())) {
                return environmentConfig;
            }
            return preferencedEnvironment;
        }
        return environmentConfig;
    }

    /**
     * Serialises the whole config to JSON; a null config is written as "null", which
     * getEnvironmentConfig treats as no usable config.
     */
    public static void setEnvironmentConfig(Context context, EnvironmentConfig environmentConfig) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson json = new Gson();
        editor.putString(KEY_CUSTOM_ENVIRONMENT_CONFIG, json.toJson(environmentConfig));
        editor.apply();
    }

    /**
     * Stores the background image path as given, apart from the plain custom image key.
     */
    public static void setCustomKioskBackgroundImagePath(Context context, String kioskBackgroundImage) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_CUSTOM_KIOSK_BACKGROUND_IMAGE, kioskBackgroundImage);
        editor.apply();
    }

    public static String getCustomKioskBackgroundImagePath(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return sharedPreferences.getString(KEY_CUSTOM_KIOSK_BACKGROUND_IMAGE, ConnectEMMUtil.EMPTY_STRING);
    }

    /**
     * Despite the parameter name, this stores under KEY_CUSTOM_POSITION_IMAGE, a key separate from
     * the custom image path.
     */
    public static void setCustomPositionImage(Context context, String customImageUri) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_CUSTOM_POSITION_IMAGE, customImageUri);
        editor.apply();
    }

    public static String getCustomPositionImage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return sharedPreferences.getString(KEY_CUSTOM_POSITION_IMAGE, ConnectEMMUtil.EMPTY_STRING);
    }

    /**
     * Stores the time as a long under the public KEY_LAST_SYNC key, which code outside this class
     * can also name.
     */
    public static void setLastTimeSync(Context context, long timeInMiliseconds) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(KEY_LAST_SYNC, timeInMiliseconds);
        editor.apply();
    }

    /**
     * Returns 0 when no sync was recorded; the long is boxed, so the Long is never null.
     */
    public static Long getLastTimeSync(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return sharedPreferences.getLong(KEY_LAST_SYNC, 0);
    }

    /**
     * The Boolean is unboxed for putBoolean, so null throws NullPointerException; the getter
     * defaults to true.
     */
    public static void setShowLocationDivulgation(Context context, Boolean shouldWarn) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_LOCATION_DIVULGATION, shouldWarn);
        editor.apply();
    }

    public static Boolean getShowLocationDivulgation(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_LOCATION_DIVULGATION, true);
    }

    /**
     * Unboxed like the other Boolean setters; the getter defaults to true, so GPS counts as
     * blocked before any value is saved.
     */
    public static void setGpsBlocked(Context context, Boolean blocked) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_GPS_BLOCKED, blocked);
        editor.apply();
    }

    public static Boolean isGpsBlocked(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_GPS_BLOCKED, true);
    }

    /**
     * Defaults to false in the getter, so the work profile GPS counts as not disabled until this
     * stores true.
     */
    public static void setWorkProfileGpsDisabled(Context context, Boolean disabled) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_WORK_PROFILE_GPS, disabled);
        editor.apply();
    }

    public static Boolean getWorkProfileGpsDisabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_WORK_PROFILE_GPS, false);
    }

    /**
     * The Long is unboxed for putLong, so passing null throws NullPointerException.
     */
    public static void setLastCallHistory(Context context, Long millis) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_CALL_HISTORY_WORKER, millis);
        editor.apply();
    }

    /**
     * Converts the stored epoch milliseconds into a local date-time in the device's current
     * default zone, so the same stored value reads as a different clock time if the zone changes.
     * A stored or missing 0 gives null.
     */
    public static LocalDateTime getLastCallHistory(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        Long millis = preferences.getLong(KEY_CALL_HISTORY_WORKER, 0);
        // The Long from getLong compares to 0 by value, so both a missing key and an explicitly
        // stored 0 return null.
        if (millis == 0) return null;
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDateTime();
    }

    /**
     * The usage value and its day go through one editor and one apply, so they are committed
     * together and stay in step.
     */
    public static void setLastDataUsages(Context context, Long value,String day) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_DATA_USAGES_WORKER, value);
        editor.putString(KEY_DATA_USAGES_WORKER_DAY,day);
        editor.apply();
    }
    /**
     * Returns null instead of 0 when no value is stored or the stored value is 0, so callers can
     * tell that case apart with a null check.
     */
    public static Long getLastDataUsagesMls(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        Long value = preferences.getLong(KEY_DATA_USAGES_WORKER, 0);
        if (value == 0) {
            return null;
        }
        return value;
    }
    /**
     * Returns the day string saved together with the usage value by setLastDataUsages, or an empty
     * string before the first save.
     */
    public static String getLastDataUsages(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        String value = preferences.getString(KEY_DATA_USAGES_WORKER_DAY, "");
        if (value == null) {
            return null;
        }
        return value;
    }

    /**
     * Stores an int under the public KEY_FULLY_MANAGED_ANDROID_12 key; the getter returns -1
     * before any save.
     */
    public static void setFullyProvisionModeAndroid12(Context context, int value){
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_FULLY_MANAGED_ANDROID_12, value);
        editor.apply();
    }

    public static int getFullyProvisionModeAndroid12(Context context){
        SharedPreferences preferences = context.getSharedPreferences("key_shared_preference", MODE_PRIVATE);
        return preferences.getInt(KEY_FULLY_MANAGED_ANDROID_12, -1);
    }

}
