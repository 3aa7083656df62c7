/*
 * Fills an about screen with the app version, install date, last synchronization time,
 * installation ID, a help link, the IMEI and a short OS build string, all read once in onCreate.
 * The views are bound there, and the listeners set up there drive the rest. Tapping the IMEI area
 * copies it, and tapping the link opens it in a browser. Seven quick taps on the activation date
 * open DebugActivity, through a counter that a Handler resets after three seconds without taps.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.model.CommandModel;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.Installation;
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class AboutActivity extends BaseAppCompatActivity {

    private static final String TAG = "#EMM AboutActivity";
    /**
     * Prefix joined to the link text before opening, because the text shown has no scheme;
     * openWebPage validates the joined string.
     */
    public static final String HTTP = "http://";

    private ImageView imageViewToolbar;
    private TextView textViewVersion;
    private TextView textViewDateAtivate;
    private TextView textViewLastSync;

    private TextView textViewStatus;
    private TextView textViewID;
    private TextView textViewLink;
    private TextView textViewImei;
    private TextView textViewOS;
    private Context mContext;
    /**
     * Joda pattern with a quoted literal word between date and time, e.g. 2021-03-05T14:30 prints
     * as 05/03/2021 ás 14:30.
     */
    private DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("dd/MM/yyyy '\u00e1s' HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mContext = this;
        imageViewToolbar = (ImageView) findViewById(R.id.image_view_toolbar);
        customDevice(toolbar, imageViewToolbar);

        textViewVersion = (TextView) findViewById(R.id.text_view_version);
        textViewDateAtivate = (TextView) findViewById(R.id.text_date_date_ative);
        textViewLastSync = findViewById(R.id.text_date_last_sync);

        textViewStatus = (TextView) findViewById(R.id.text_view_status);
        textViewID = (TextView) findViewById(R.id.text_view_id);
        textViewLink = (TextView) findViewById(R.id.text_view_link);
        textViewImei = findViewById(R.id.text_view_imei);
        copyImeiArea = findViewById(R.id.layout_imei_copy_area);

        textViewOS = findViewById(R.id.text_view_os);

        List<CommandModel> listCommands = ConnectEMMUtil.getListCommands(this);

        // With recorded commands, sorts them by CommandModel's natural order and shows the date of
        // the last element. That date string must be in a format LocalDateTime.parse accepts, such
        // as 2021-03-05T14:30:00, or parsing throws. An empty list shows the fixed "never
        // executed" text instead.
        if (listCommands.size() > 0) {
            Collections.sort(listCommands);
            LocalDateTime dateTime = LocalDateTime.parse(listCommands.get(listCommands.size() - 1).getDate());
            textViewLastSync.setText(FORMATTER.print(dateTime));
        } else {
            textViewLastSync.setText(R.string.never_executed);
        }


        String id = Installation.getInstallationId(this);
        String dateAtivate = ConnectEMMUtil.getTimeInstalled(this, true);

        textViewVersion.setText(BuildConfig.VERSION_NAME);
        textViewDateAtivate.setText(dateAtivate);

        // Status is always shown as active; no state is checked here.
        textViewStatus.setText(getString(R.string.active));
        textViewID.setText(id);

        // Custom builds swap the default link text for another string resource; in both cases the
        // click handler below reads whatever text the view ends up holding.
        if (ConnectEMMUtil.isPositivoCustom(this)) {
            textViewLink.setText(getString(R.string.link_positivo));
        }

        // LinkMovementMethod makes link spans inside the text tappable; the listener on the next
        // line also opens the whole text as a URL.
        textViewLink.setMovementMethod(LinkMovementMethod.getInstance());
        textViewLink.setOnClickListener(v -> openWebPage(mContext, HTTP + textViewLink.getText().toString()));

        textViewImei.setText(ConnectEMMUtil.getImei(mContext));
        copyImeiArea.setOnClickListener(v -> copyImei());

        textViewOS.setText(getOsText());

        // Hidden entry to DebugActivity; see addClickToShowCommands.
        addClickToShowCommands(textViewDateAtivate);
    }

    // Adiciona funcionalidade de copiar o IMEI para clipboard
    private View copyImeiArea;
    /**
     * Reads the IMEI again instead of reading the TextView, puts it on the clipboard as plain text
     * labelled device_imei, and confirms with a toast. If the clipboard service is unavailable,
     * nothing is copied and no toast appears.
     */
    private void copyImei() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("device_imei", ConnectEMMUtil.getImei(mContext));
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            Toast.makeText(mContext, R.string.imei_copied, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens url with ACTION_VIEW only when URLUtil accepts it, and otherwise just logs. When no
     * app can handle the intent, the ActivityNotFoundException is reported to Crashlytics and
     * logged instead of crashing the screen.
     */
    private void openWebPage(Context context, String url) {
        try {
            if (!URLUtil.isValidUrl(url)) {
                Log.i(TAG, "Link inv\u00e1lido: ");
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.i(TAG, "openWebPage: " + e.getLocalizedMessage());
        }
    }

    /**
     * Handler bound to the looper of the thread that creates the activity, the main thread, so the
     * reset runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * The reset swaps in a fresh counter instead of zeroing the old one; taps after it count from
     * one again.
     */
    private Runnable mRunnable =()-> mCounter = new AtomicInteger();
    private AtomicInteger mCounter = new AtomicInteger();
    /**
     * Each tap cancels the pending reset and schedules a new one 3 seconds later, so the count
     * lasts only while taps come less than 3 seconds apart. The seventh tap opens DebugActivity,
     * and taps eight and up do nothing until the reset. For example, seven taps, a 3-second pause,
     * then seven more taps open it twice.
     */
    private void addClickToShowCommands(TextView view) {
        view.setOnClickListener(v-> {
            // Reseta o contador apos 3 segundos de inatividade
            handler.removeCallbacks(mRunnable);
            handler.postDelayed(mRunnable, 3_000);

            int result = mCounter.incrementAndGet();
            if (result == 7) {
                Log.i(TAG, "Mostrar comandos");
                navigateTo(DebugActivity.class);
            }
        });
    }


    /**
     * Analisa os dados do Build para deixar mais legivel exibir as informacoes
     * @return retorna os dados formatados do android.os.Build
     */
    private String getOsText() {
        // Android fingerprints follow brand/product/device:release/id/incremental:type/tags, so
        // splitting on "/" gives six parts. parts[3] is the build id and parts[4] the incremental
        // with ":user" removed. For example,
        // google/sdk/generic:10/QP1A.190711.020/5800535:user/release-keys becomes "QP1A.190711.020
        // - 5800535".
        String buildDetails = Build.FINGERPRINT;
        try {
            String[] parts = buildDetails.split("/");
            if (parts.length != 6) return buildDetails; // formato nao esperado
            return String.format("%s - %s", parts[3], parts[4].replace(":user", ""));
        } catch (Exception ex) {
            // Any exception falls back to the raw fingerprint, and it is reported only when
            // Crashlytics is enabled in the build config.
            if (BuildConfig.CRASHLYTICS_ACTIVE) FirebaseCrashlytics.getInstance().recordException(ex);
            return buildDetails;
        }
    }
}
