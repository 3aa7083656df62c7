/*
 * Shows the terms of use in a WebView inside a scroll view. The user can accept only after
 * scrolling to the end, which enables the checkbox, and ticking it, which enables the agree
 * button. That button hands off to the TermsContract presenter, and callHomeScreen opens
 * HomeActivity and closes this screen. The presenter's needLockScreen answer drives kiosk
 * behaviour: a delayed task started in onResume enters lock task mode, back is ignored, and an
 * options menu with a restart item is shown. onPause cancels the delayed task, so it runs only
 * while the activity is in the foreground.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;

import br.com.ralvalio.connectemm.BuildConfig;
import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandWipeCorp;
import br.com.ralvalio.connectemm.presenter.TermsPresenter;
import br.com.ralvalio.connectemm.util.ConnectEMMUtil;
import br.com.ralvalio.connectemm.util.Installation;
import br.com.ralvalio.connectemm.util.LogUtil;
import br.com.ralvalio.connectemm.util.ProvisionTypeEnum;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class TermsActivity extends BaseAppCompatActivity implements TermsContract.View, View.OnClickListener {

    private static final String TAG = "#EMM TermsActivity ";
    private Context mContext;

    private CheckBox checkBoxAgree;
    private Button buttonAgree;
    private WebView webViewTerms;
    private ProgressBar progressBar;
    private ScrollView mScrollViewMain;
    private String pinCode;
    private TermsContract.Presenter mPresenter;
    private ImageView imageViewToolbar;

    /**
     * Main-thread handler that owns the lock task attempts; onPause clears every message on it,
     * which also stops the retry loop.
     */
    private Handler kioskHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        // Set before any helper runs, since the presenter, the preference reads and the lock
        // checks all use it.
        mContext = this;

        ConnectEMMUtil.toastDebug(this, TAG+"onCreate: " + Installation.getInstallationId(mContext));
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        imageViewToolbar = (ImageView) findViewById(R.id.image_view_toolbar);
        setSupportActionBar(toolbar);
        customDevice(toolbar, imageViewToolbar);

        checkBoxAgree = findViewById(R.id.checkbox_agree);
        buttonAgree = findViewById(R.id.button_agree);
        webViewTerms = findViewById(R.id.web_view_terms);
        progressBar = findViewById(R.id.progress_bar);
        mScrollViewMain = findViewById(R.id.scroll_main);

        // The client's constructor makes the progress bar visible; onPageFinished hides it again
        // and reveals the WebView.
        webViewTerms.setWebViewClient(new AppWebViewClients(progressBar));
        WebSettings settings = webViewTerms.getSettings();
        settings.setUseWideViewPort(true);
        // The terms are requested for the device locale as a language tag, so the server can
        // return the matching translation.
        String url = "https://terms.example/emm/api/v1/app//term?locale="
                + getResources().getConfiguration().locale.toLanguageTag();
        webViewTerms.loadUrl(url);

        buttonAgree.setOnClickListener(this);

        checkBoxAgree.setText(Html.fromHtml(getString(R.string.agree_terms)));
        // The checkbox only drives the button's enabled state; the checkbox itself becomes enabled
        // through the scroll listener set up below.
        checkBoxAgree.setOnCheckedChangeListener(getOnCheckedChangeListener());

        // The presenter must exist before onResume, because the delayed lock task and the back and
        // menu handlers all call needLockScreen on it.
        setupPresenter();

        listenerScrollView();

        Log.i(TAG,"getProvisionType(mContext).toUpperCase(): "+ SharedPreferencesUtil.getProvisionType(mContext).toUpperCase());
        // For zero-touch provisioning the PIN comes from the launching intent's pin_code extra; an
        // empty or absent value returns early and skips the two log calls.
        if (SharedPreferencesUtil.getProvisionType(mContext).equalsIgnoreCase(ProvisionTypeEnum.ZERO_TOUCH.name())) {
            pinCode = getIntent().getExtras().getString("pin_code");
            if (TextUtils.isEmpty(pinCode)) return;
            Log.i(TAG,"pinCode: "+pinCode);
            LogUtil.appendLog(mContext,TAG+"ZERO_TOUCH ");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Lock task is tried 1500 ms after resume; if startLockTask or the mode query throws, the
        // error goes to Crashlytics when enabled and the same runnable is posted again after 1000
        // ms, repeating until it succeeds or onPause removes it.
        kioskHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPresenter.needLockScreen(mContext)) {
                    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

                    try {
                        // API 23 and later report the mode through getLockTaskModeState, while
                        // older releases only offer isInLockTaskMode; either way startLockTask is
                        // skipped when the task is already locked.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // for Android 6.0 and later devices
                            if (activityManager.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_NONE) {
                                startLockTask();
                            }
                        } else {
                            // for earlier devices
                            if (!activityManager.isInLockTaskMode()) {
                                startLockTask();
                            }
                        }
                    } catch (Exception e) {
                        if (BuildConfig.CRASHLYTICS_ACTIVE) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        kioskHandler.postDelayed(this, 1000);
                    }
                }
            }
        }, 1500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null token removes every pending callback, including a queued retry, so no lock
        // attempt fires while the activity is paused.
        kioskHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Listen scrollview position changes and enable CheckBox if scroll reaches end.
     */
    private void listenerScrollView() {
        mScrollViewMain.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                View childView = mScrollViewMain.getChildAt(0);
                // The end is reached when the content's bottom edge fits within the viewport
                // height plus the scroll offset; e.g. bottom 2000, height 800 and scrollY 1200
                // give 2000 <= 2000 and enable the box. This listener never disables it again.
                if (childView.getBottom() <= (mScrollViewMain.getHeight() + mScrollViewMain.getScrollY())) {
                    checkBoxAgree.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void callHomeScreen() {
        navigateTo(HomeActivity.class);
        // Finishing removes this screen from the back stack, so pressing back from HomeActivity
        // does not return to the terms.
        finish();
    }

    private void setupPresenter() {
        mPresenter = new TermsPresenter(mContext, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_agree) {
            // Acceptance is left entirely to the presenter; the button can only be clicked while
            // the checkbox is ticked.
            mPresenter.acceptTerms();
        }
    }

    /**
     * Enable/Disable AcceptTerms Button
     *
     * @return {@link CompoundButton.OnCheckedChangeListener}
     */
    private CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonAgree.setEnabled(true);
                } else {
                    buttonAgree.setEnabled(false);
                }
            }
        };
    }

    /**
     * WebViewClient that keeps navigation inside the WebView and shows the contents once loaded.
     */
    public class AppWebViewClients extends WebViewClient {

        private ProgressBar progressBar;

        private AppWebViewClients(ProgressBar progressBar) {
            this.progressBar = progressBar;
            this.progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Both overloads load every link in this same WebView and return true to report that the
         * load has been handled here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after each finished page load, so later navigations inside the WebView leave
            // the progress bar hidden.
            progressBar.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // While the presenter requires the screen lock, back is swallowed so the user cannot leave
        // the terms.
        if (!mPresenter.needLockScreen(mContext)) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The restart menu is inflated only in lock mode; otherwise the menu stays empty.
        if (mPresenter.needLockScreen(mContext)) {
            getMenuInflater().inflate(R.menu.menu_provision, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.restart) {
            // The restart item runs CommandWipeCorp's runAfterFeedback with this activity; the
            // item is then still passed on to the superclass.
            new CommandWipeCorp().runAfterFeedback(TermsActivity.this);
        }
        return super.onOptionsItemSelected(item);
    }
}
