/*
 * Builds a TextWatcher that formats digits typed into an EditText by a mask, enables a button only
 * when the formatted text is 8 characters long, and clears the field's error look on any edit.
 */
package br.com.ralvalio.connectemm.util;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.ralvalio.connectemm.view.activities.HomeActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class MaskEditUtil {
    /**
     * Its 8 characters match the length processButtonByTextLength requires.
     */
    public static final String FORMAT_PIN_CODE = "###-####";

    public static TextWatcher create(final EditText editText, final String mask, final Button button, final TextView txtInvalid) {
        final Drawable drawableDefault = editText.getBackground();

        return new TextWatcher() {
            // Set before the watcher's own setText, whose nested callback then records old and
            // returns instead of reformatting again.
            boolean isUpdating;
            // Unmasked text from the last reformat, used to tell typing from deleting.
            String old = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                processButtonByTextLength(s.length(), button);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                txtInvalid.setVisibility(View.INVISIBLE);
                String str = unmask(s.toString());
                if (editText.getTag() != null && editText.getTag().equals(HomeActivity.tagType.TAG_ERROR)) {
                    editText.setBackground(drawableDefault);
                    editText.setTag(HomeActivity.tagType.TAG_OK);
                }

                if (isUpdating) {
                    old = str;
                    isUpdating = false;
                    return;
                }
                String mascara = "";
                int i = 0;

                // A literal mask character is written only while the text is growing and digits
                // remain. Example with ###-####: old 123 and text 1234 give 123-4; deleting
                // 123-456 to 123-45 gives 12345, because the dash is skipped while shrinking.
                for (char m : mask.toCharArray()) {
                    if (m != '#' && str.length() > old.length() && i < str.length()) {
                        mascara += m;
                        continue;
                    }

                    if (i < str.length()) {
                        try {
                            mascara += str.charAt(i++);
                        } catch (Exception e)
                        {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            break;
                        }
                    }

                }
                isUpdating = true;
                editText.setText(mascara);
                editText.setSelection(mascara.length());
                processButtonByTextLength(mascara.length(), button);



            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Strips . - / ( ) : and spaces, e.g. (12) 3-4 becomes 1234.
     */
    private static String unmask(String s) {
        return s.replaceAll("[.]", "")
                .replaceAll("[-]", "")
                .replaceAll("[/]", "")
                .replaceAll("[(]", "")
                .replaceAll("[ ]", "")
                .replaceAll("[:]", "")
                .replaceAll("[)]", "");

    }

    private static void processButtonByTextLength(int textLenght, Button button) {
        if (textLenght == 8) {
            button.setEnabled(true);
        } else {
            button.setEnabled(false);
        }
    }
}
