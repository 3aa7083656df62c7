/*
 * Turns a Wi-Fi command into a WifiConfiguration and passes it to
 * WifiConfigUtil.saveCommandWifiConfiguration. setConfigurationByMap drives the build: it sets the
 * SSID and hidden flag, attaches a WifiEnterpriseConfig and fills its EAP method and identities
 * from the tls, peap and ttls flags. It then applies key management, WEP keys or a pre-shared key
 * according to the networkSecurity value. Two enterprise fields are written by reflection on
 * public fields found by name, and a reflection failure is reported to Crashlytics only when the
 * build flag enables it. runAfterFeedback is empty.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.text.TextUtils;
import android.util.Log;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.util.WifiConfigUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.reflect.Field;
import java.util.Map;

public class CommandAddWifiConfiguration extends CommandBase {
    private static final String TAG = "#EMM CommndAddWfCnfgrtn";

    private static final String KEY_IDENTITY = "identity";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_TLS = "tls";
    private static final String KEY_TTLS = "ttls";
    private static final String KEY_TTLS_USERNAME = "ttlsUsername";
    private static final String KEY_PEAP = "peap";
    private static final String KEY_PEAP_USERNAME = "peapUsername";
    private static final String KEY_TTLS_EXTERNAL_IDENTITY = "ttlsExternalIdentity";
    private static final String KEY_PEAP_EXTERNAL_IDENTITY = "peapExternalIdentity";
    private static final String KEY_TTLS_INTERNAL_AUTHENTICATION = "ttlsInternalAuthentication";
    private static final String KEY_HIDDEN_NETWORK = "hiddenNetwork";
    private static final String KEY_NETWORK_SECURITY = "networkSecurity";
    private static final String KEY_INT_PHASE2 = "phase2";

    /**
     * The networkSecurity string must match one of these names exactly, because it is parsed with
     * valueOf.
     */
    public enum NetworkSecurityEnum {
        NONE,
        WEP,
        WPA_WPA2,
        CORPORATE_WEP,
        CORPORATE_WPA_WPA2
    }

    @Override
    public void internalRun(Context context) {

        Map<String, String> data = getData();
        Log.i(TAG, "internalRun");

        setConfigurationByMap(context, data);
    }

    private void setConfigurationByMap(Context context, Map<String, String> data) {

        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        WifiEnterpriseConfig wifiEnterpriseConfig = new WifiEnterpriseConfig();

        String ssid = data.get("ssid");
        boolean hiddenNetwork = getBooleanValeuByKeyDefaultFalse(KEY_HIDDEN_NETWORK, data);
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
        // when the key is missing, so such a command stops here before anything is saved.
        NetworkSecurityEnum networkSecurity = NetworkSecurityEnum.valueOf(data.get(KEY_NETWORK_SECURITY));
        String password = data.get(KEY_PASSWORD);

        setWifiConfiguration(hiddenNetwork, ssid, wifiConfiguration);
        // Enterprise settings come before security and are attached first, so every setter fills
        // the attached config.
        wifiConfiguration.enterpriseConfig = wifiEnterpriseConfig;
        setEnterpriseConfiguration(wifiEnterpriseConfig, wifiConfiguration, data);
        setConfigurationSecurity(wifiConfiguration, networkSecurity, password);

        WifiConfigUtil.saveCommandWifiConfiguration(context, wifiConfiguration);
    }

    /**
     * The three EAP flags are checked in the order TLS, PEAP, TTLS, and each setEapMethod call
     * overwrites the previous one, so when several are true the last wins: tls=true with ttls=true
     * gives TTLS. A TTLS username likewise replaces a PEAP one.
     */
    private void setEnterpriseConfiguration(WifiEnterpriseConfig wifiEnterpriseConfig,
                                            WifiConfiguration wifiConfiguration, Map<String, String> data) {
        boolean tls = getBooleanValeuByKeyDefaultFalse(KEY_TLS, data);
        boolean peap = getBooleanValeuByKeyDefaultFalse(KEY_PEAP, data);
        boolean ttls = getBooleanValeuByKeyDefaultFalse(KEY_TTLS, data);
        String ttlsUsername = data.get(KEY_TTLS_USERNAME);
        String peapUsername = data.get(KEY_PEAP_USERNAME);
        String peapExternalIdentity = data.get(KEY_PEAP_EXTERNAL_IDENTITY);
        String ttlsExternalIdentity = data.get(KEY_TTLS_EXTERNAL_IDENTITY);
        String ttlsInternalAuthentication = data.get(KEY_TTLS_INTERNAL_AUTHENTICATION);

        if (tls) {
            wifiEnterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.TLS);
        }

        if (peap) {
            wifiEnterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);

            // An empty or missing username leaves the identity unset rather than setting an empty
            // string.
            if (isValid(peapUsername)) {
                wifiEnterpriseConfig.setIdentity(peapUsername);
            }
            if (isValid(peapExternalIdentity)) {
                setExternalIdentity(wifiConfiguration,peapExternalIdentity);
            }
        }

        if (ttls) {
            wifiEnterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.TTLS);

            if (isValid(ttlsUsername)) {
                wifiEnterpriseConfig.setIdentity(ttlsUsername);
            }
            if (isValid(ttlsExternalIdentity)) {
                setExternalIdentity(wifiConfiguration,ttlsExternalIdentity);
            }
            if (isValid(ttlsInternalAuthentication)) {
                setInternalAuthentication(wifiConfiguration,ttlsInternalAuthentication);
            }
        }
    }

    private void setWifiConfiguration(boolean hiddenNetwork, String ssid, WifiConfiguration wifiConfiguration) {
        if (isValid(ssid)) {
            // The SSID is wrapped by WifiConfigUtil.getQuotedString; with no SSID the field keeps
            // its default.
            wifiConfiguration.SSID = WifiConfigUtil.getQuotedString(ssid);
        }

        wifiConfiguration.hiddenSSID = hiddenNetwork;
    }

    /**
     * Looks up a public field named phase2 on WifiEnterpriseConfig and sets it on the attached
     * enterprise config. If no public field has that name the value is dropped silently, and a
     * failing set, for example on a type mismatch, is caught and only recorded.
     */
    private void setInternalAuthentication(WifiConfiguration wifiConfiguration, String ttlsInternalAuthentication) {
        Field[] declaredFields = WifiEnterpriseConfig.class.getFields();
        Field field = null;
        // The loop has no break, so the last field whose name matches is the one used.
        for (Field declaredField : declaredFields) {
            if (declaredField.getName().equals(KEY_INT_PHASE2)) {
                field = declaredField;
            }
        }
        if (field != null) {
            try {
                field.set(wifiConfiguration.enterpriseConfig, ttlsInternalAuthentication);
            } catch (Exception e) {
                if (BuildConfig.CRASHLYTICS_ACTIVE) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    /**
     * Uses the same reflection lookup as setInternalAuthentication, here for a public field named
     * identity. It writes to wifiConfiguration.enterpriseConfig, which was attached before
     * setEnterpriseConfiguration ran.
     */
    private void setExternalIdentity(WifiConfiguration wifiConfiguration, String peapExternalIdentity) {
        Log.i(TAG, "setExternalIdentity ");
        Field[] declaredFields = WifiEnterpriseConfig.class.getFields();
        Field field = null;
        for (Field declaredField : declaredFields) {
            if (declaredField.getName().equals(KEY_IDENTITY)) {
                field = declaredField;
            }
        }
        if (field != null) {
            try {
                field.set(wifiConfiguration.enterpriseConfig, peapExternalIdentity);
            } catch (Exception e) {
                if (BuildConfig.CRASHLYTICS_ACTIVE) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    private boolean isValid(String value) {
        return !TextUtils.isEmpty(value);
    }

    /**
     * Any value other than a case-insensitive "true" gives false, so "yes" or "1" both count as
     * false.
     */
    private boolean getBooleanValeuByKeyDefaultFalse(String key, Map<String, String> data) {
        String value = data.get(key);
        if (value == null) {
            return false;
        } else {
            return Boolean.parseBoolean(value);
        }
    }

    private void setConfigurationSecurity(WifiConfiguration wifiConfiguration,
                                          NetworkSecurityEnum networkSecurity,
                                          String password) {
        Log.i(TAG, "setConfigurationSecurity ");
        /*
         * If password is empty, it should be left untouched */

        switch (networkSecurity) {
            // For an open network only KeyMgmt.NONE is set.
            case NONE:
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;

            case WEP:
                Log.i(TAG, "setConfigurationSecurity WEP");
                applySecurityWep(wifiConfiguration);
               // The password must be non-null here; an empty password skips the key, but the WEP
               // algorithms set just above stay in place.
               int length = password.length();
                // A hex key of a listed length is stored raw: "0123456789" has length 10 and is
                // all hex, so it is kept unquoted, while "secret" is quoted as an ASCII key.
                if (length != 0) {
                    // WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
                    if ((length == 10 || length == 26 || length == 58) &&
                            password.matches("[0-9A-Fa-f]*")) {
                        wifiConfiguration.wepKeys[0] = password;
                    } else {
                        wifiConfiguration.wepKeys[0] = WifiConfigUtil.getQuotedString(password);
                    }
                    wifiConfiguration.wepTxKeyIndex = 0;
                }
                break;

            case WPA_WPA2:
                if (password.length() != 0) {
                    // A 64-character hex string is taken as a raw key and stored unquoted;
                    // anything else, such as "password1", is quoted as a passphrase.
                    if (password.matches("[0-9A-Fa-f]{64}")) {
                        wifiConfiguration.preSharedKey = password;
                    } else {
                        wifiConfiguration.preSharedKey = WifiConfigUtil.getQuotedString(password);
                    }
                }
                break;

            // Corporate WEP only enables the WEP algorithms and ciphers; the password is not used
            // for this case.
            case CORPORATE_WEP:
                applySecurityWep(wifiConfiguration);
                break;

            // Uses the same pre-shared key handling as WPA_WPA2.
            case CORPORATE_WPA_WPA2:
                if (password.length() != 0) {
                    if (password.matches("[0-9A-Fa-f]{64}")) {
                        wifiConfiguration.preSharedKey = password;
                    } else {
                        wifiConfiguration.preSharedKey = WifiConfigUtil.getQuotedString(password);
                    }
                }
                break;
        }
    }

    /**
     * Allows both open and shared authentication and both the 40- and 104-bit WEP group ciphers,
     * so a key of either size can be used.
     */
    private void applySecurityWep(WifiConfiguration wifiConfiguration) {
        Log.i(TAG, "setConfigurationSecurity applySecurityWep");
        wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);

        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
    }

    @Override
    public void runAfterFeedback(Context context) {

    }

}
