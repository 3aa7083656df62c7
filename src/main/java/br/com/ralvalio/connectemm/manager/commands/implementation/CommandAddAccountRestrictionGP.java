/*
 * Limits the Play Store app (com.android.vending) to a list of allowed accounts by setting its
 * application restrictions through DevicePolicyManager, acting as the device admin. internalRun
 * joins any emails passed in the command data with the email-shaped names of the work accounts
 * found on the device. If there are no such accounts, it returns without touching the restriction.
 * removeRestrictionOnGP clears the same restriction.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.ConnectEMMDeviceAdminReceiver;
import br.com.ralvalio.connectemm.manager.commands.CommandBase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.regex.Pattern;

public class CommandAddAccountRestrictionGP extends CommandBase {

    private static final String TAG = "#EMM CmmAddAccntRGP";

    private Context mContext;

    public static final String ALLOWED_EMAILS = "allowed_emails";
    private static final String GP_RESTRICTION_ALLOWED_ACCOUNTS = "allowed_accounts";
    private static final String GP_PACKAGE = "com.android.vending";
    private static final String ALLOWED_ACCOUNTS_SEPARATOR = ",";

    @Override
    public void internalRun(final Context context) {

        mContext = context;
        // The cast throws ClassCastException if the data holds a non-String under this key. A
        // missing key becomes an empty string.
        String emailEnterprise = (String) getData().get(ALLOWED_EMAILS);

        if (emailEnterprise == null) {
            emailEnterprise = "";
        }

        Log.i(TAG, "internalRun: emailEnterprise: " + emailEnterprise);

        String enterpriseAccount = getAccountsFromAccountManager();

        // Without any work account nothing is written, so an earlier restriction, if any, stays in
        // place even when emails were supplied.
        if (isEmptyEnterpriseAccount(enterpriseAccount)) {
            return;
        }

        if (!emailEnterprise.isEmpty()) {
            emailEnterprise = emailEnterprise + ALLOWED_ACCOUNTS_SEPARATOR;
        }

        emailEnterprise = emailEnterprise + enterpriseAccount;

        addRestrictionOnGP(emailEnterprise);
    }

    /**
     * isEmptyEnterpriseAccount
     *
     * @return : true se nenhuma enterprise account foi encontrada
     */
    private boolean isEmptyEnterpriseAccount(String enterpriseAccount) {

        return enterpriseAccount.isEmpty();
    }

    /**
     * getAccountsFromAccountManager
     *
     * @return : return dados dos enterprise account
     */
    private String getAccountsFromAccountManager() {

        Pattern emailPatter = Patterns.EMAIL_ADDRESS;
        String enterpriseAccount = "";

        AccountManager manager = AccountManager.get(mContext);
        // Only accounts of this type are considered, and names that don't match the email pattern
        // are skipped.
        Account[] accounts = manager.getAccountsByType("com.google.work");

        for (Account account : accounts) {
            String possibleEmail = account.name;
            if (emailPatter.matcher(possibleEmail).matches()) {

                if (!enterpriseAccount.isEmpty()) {
                    enterpriseAccount = enterpriseAccount + ALLOWED_ACCOUNTS_SEPARATOR;
                }
                enterpriseAccount = enterpriseAccount + possibleEmail;
            }
        }

        return enterpriseAccount;
    }

    private void addRestrictionOnGP(String emailEnterprise) {
        Log.d(TAG, "addRestrictionOnGP emailEnterprise " + emailEnterprise);

        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        Bundle restriction = new Bundle();
        restriction.putString(GP_RESTRICTION_ALLOWED_ACCOUNTS, emailEnterprise);

        ComponentName deviceAdminReceiver = ConnectEMMDeviceAdminReceiver.getComponentName(mContext);

        try {
            // The bundle replaces the package's whole restriction set, so the joined string is the
            // complete allow list. A NullPointerException is swallowed and recorded only when
            // Crashlytics is enabled in the build config.
            devicePolicyManager.setApplicationRestrictions(deviceAdminReceiver, GP_PACKAGE, restriction);
        } catch (NullPointerException e) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    public static boolean removeRestrictionOnGP(Context context) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName deviceAdminReceiver = ConnectEMMDeviceAdminReceiver.getComponentName(context);
        try {
            // Passing null clears the restrictions for the package. The method returns false only
            // when a NullPointerException was caught.
            devicePolicyManager.setApplicationRestrictions(deviceAdminReceiver, GP_PACKAGE, null);
            return true;
        } catch (NullPointerException e) {
            if (BuildConfig.CRASHLYTICS_ACTIVE) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return false;
        }
    }

    @Override
    public void runAfterFeedback(Context context) {
    }
}
