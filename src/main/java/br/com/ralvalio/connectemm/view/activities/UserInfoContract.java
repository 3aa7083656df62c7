package br.com.ralvalio.connectemm.view.activities;

import android.content.Context;
import android.content.Intent;

import br.com.ralvalio.connectemm.model.AndroidConfigModel;
import br.com.ralvalio.connectemm.model.EnvironmentConfig;
import br.com.ralvalio.connectemm.model.RequiredFieldModelDTO;
import br.com.ralvalio.connectemm.model.UserModel;

import java.util.Map;

/**
 * Pairs the user-info screen with its presenter.
 */
public interface UserInfoContract {

    interface View {

        /**
         * Shows an error message
         *
         * @param error The error message
         */
        void showMessageError(final String error);

        /**
         * Shows a warning message indicating that the device has no connection
         */
        void showNoConnection();

        /**
         * isDeviceOwner selects which request code the result comes back with.
         */
        void startActivityProvision(Intent intent, boolean isDeviceOwner);
    }

    interface Presenter {

        void saveUser(final UserModel userModel);

        /**
         * Validate the field(s) entered by the user.
         *
         * @param field the field to validate
         * @return true if the field is valid.
         */
        boolean validateField(final CharSequence field);
        /**
         * Checked only for email-labelled fields, and only after validateField has passed.
         */
        boolean validateEmail(final CharSequence email);

        /**
         * Call to update required fields information user do not inform before
         */
        void updateRequiredFields(RequiredFieldModelDTO dto);

        /**
         * Call to update additional fields information user do not inform before
         */
        void updateAdditionalFields(Map<String, String> document);

        /**
         * When true, the screen is pinned with lock task, Back is ignored and the restart menu is
         * shown during provisioning.
         */
        boolean needLockScreen(final Context context);

        /**
         * Completes the provisioning.
         * @param config
         * @param androidConfig
         * @param provisioningType
         * @return true if you're ready to provision
         */
        boolean completeProvision(EnvironmentConfig config, AndroidConfigModel androidConfig, String provisioningType);

    }

}
