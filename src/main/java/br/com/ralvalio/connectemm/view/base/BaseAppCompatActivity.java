/*
 * Base activity that sets the status bar to the primary color when created, recolors a toolbar and
 * logo through customDevice, and offers helpers that start another activity in this app.
 * customDevice first tries customization saved in shared preferences; only when none exists does
 * it fall back to the isPositivoCustom branch. On API 23+ that branch recolors the status bar
 * again, so it replaces the color set in onCreate. Both views passed to customDevice must already
 * be inflated, since they are used without null checks.
 */
package br.com.ralvalio.connectemm.view.base;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import com.squareup.picasso.Picasso;

import java.io.File;

public class BaseAppCompatActivity extends AppCompatActivity {
    private static final String TAG = "#EMM BsAppCmptActvty";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, so each subclass starts with the primary status bar color until
        // customDevice may replace it.
        setDefaultStatusBarColor();
    }

    public void customDevice(Toolbar toolbar, ImageView logo ) {
        if (SharedPreferencesUtil.hasAppCustom(getBaseContext())) {
            String customColor = SharedPreferencesUtil.getCustomColor(getBaseContext());
            // Color.parseColor takes forms such as "#1E88E5" or "#801E88E5", and throws
            // IllegalArgumentException on a malformed stored string.
            toolbar.setBackgroundColor(Color.parseColor(customColor));

            ContextWrapper cw = new ContextWrapper(this);
            // Resolves the app-specific external folder "images", where a custom logo file is
            // looked up by name.
            File dirImages = cw.getExternalFilesDir("images");
            String customFileName = SharedPreferencesUtil.getCustomFileName(BaseAppCompatActivity.this);
            // A null or empty name stops here, after the toolbar is already recolored, so the logo
            // keeps the image from its layout.
            if (TextUtils.isEmpty(customFileName)) {
                return;
            }

            // With the stored name "logo.png" this resolves to ".../images/logo.png" under the
            // app's external files folder.
            File myImage = new File(dirImages.getPath() + "/" + customFileName);
            if (myImage.exists()) {
                // Picasso decodes the file off the main thread and sets it on the view when ready.
                Picasso.get().load(myImage).into(logo);
            } else {
                // When the file is missing, the logo is left unchanged and only a log line is
                // written.
                Log.i("#EMM", "SEM arquivo");
            }

        } else {
            //VALIDA SE O FABRICANTE É POSITIVO, CASO SIM, APLICA CORES E LOGOTIPO DO FABRICANTE.
            if(ConnectEMMUtil.isPositivoCustom(getBaseContext())) {
                // Context.getColor(int) exists only from API 23, so below that neither the status
                // bar nor the toolbar is recolored here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final int color = getColor(R.color.positivo);
                    final Window window = getWindow();
                    // setStatusBarColor only takes effect while the window draws the system bar
                    // backgrounds, so the flag is added first.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(color);
                    toolbar.setBackgroundColor(color);
                }
                // The logo and the navigation bar below are changed at every API level, outside
                // the version check.
                logo.setImageResource(R.drawable.positivo);

                // ContextCompat resolves the color even below API 23, where Context.getColor is
                // unavailable.
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.positivo));
            }
        }
    }

    /**
     * Applies the primary color to the status bar on Android 6.0 (API 23) and above.
     */
    private void setDefaultStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final int color = getColor(R.color.colorPrimary);
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    public void navigateTo(Class<? extends Activity> activity) {
        // Explicit intent for a class in this app; the new activity is pushed onto the current
        // task, so Back returns here.
        Intent intent = new Intent(this, activity);
        startActivity(intent);
    }

    public void navigateToWithNewTask(Class<? extends Activity> activity) {
        Intent intent = new Intent(this, activity);
        // NEW_TASK with CLEAR_TASK removes every activity of the existing task, leaving the target
        // as the root, so Back does not return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void navigateTo(Class<? extends Activity> activity, Bundle bundle) {
        Intent intent = new Intent(this, activity);
        // Copies every entry of the bundle into the intent's extras, for the target to read from
        // its intent.
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void navigateToWithNewTask(Class<? extends Activity> activity, Bundle bundle) {
        Intent intent = new Intent(this, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
