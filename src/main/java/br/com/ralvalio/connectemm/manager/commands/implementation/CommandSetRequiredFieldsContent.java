/*
 * Stores the placeholder state of the user's profile fields from a comma-separated "fields" list.
 * Email, first name and last name are each set to the pending string when their RequiredFieldTypes
 * name is listed, and to the unsolicited string otherwise. The resulting UserModel is then saved
 * to shared preferences.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation;

import android.content.Context;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.manager.commands.CommandBase;
import br.com.ralvalio.connectemm.model.AndroidConfigModel;
import br.com.ralvalio.connectemm.model.UserModel;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CommandSetRequiredFieldsContent extends CommandBase {
    private static final String TAG = "#EMM CmmndStRqurdFldsCntnt";

    @Override
    public void internalRun(Context mContext) {
        Map<String, String> values = getData();
        String fields = values.get("fields");
        // A null or empty value leaves this list empty, so all three fields become unsolicited.
        List<String> requiredFields = new ArrayList<>();
        if (fields != null && fields.length() > 0) {
            // Splits on commas with any surrounding whitespace, so "EMAIL , LAST_NAME" gives
            // [EMAIL, LAST_NAME]. Matching below is exact and case-sensitive.
            requiredFields = new ArrayList<>(Arrays.asList(fields.split("\\s*,\\s*")));
        }
        UserModel userModel = new UserModel();

        if (requiredFields.contains(AndroidConfigModel.RequiredFieldTypes.EMAIL.name())) {
            userModel.setEmail(mContext.getString(R.string.pending));
        } else {
            userModel.setEmail(mContext.getString(R.string.unsolicited));
        }

        if (requiredFields.contains(AndroidConfigModel.RequiredFieldTypes.FIRST_NAME.name())) {
            userModel.setUsername(mContext.getString(R.string.pending));
        } else {
            userModel.setUsername(mContext.getString(R.string.unsolicited));
        }

        if (requiredFields.contains(AndroidConfigModel.RequiredFieldTypes.LAST_NAME.name())) {
            userModel.setLastName(mContext.getString(R.string.pending));
        } else {
            userModel.setLastName(mContext.getString(R.string.unsolicited));
        }
        SharedPreferencesUtil.saveUserModel(mContext, userModel);
    }

    @Override
    public void runAfterFeedback(Context context) {

    }
}
