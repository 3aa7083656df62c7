/*
 * Shows a help page inside a WebView. onCreate builds the address from a fixed base plus the
 * current locale's language tag and loads it. The nested client keeps followed links in the same
 * WebView and hides the progress bar when a page finishes loading. The bar is made visible when
 * the client is constructed, so it shows from the first load until the first onPageFinished.
 */
package br.com.ralvalio.connectemm.view.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import br.com.ralvalio.connectemm.R;
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity;

public class FaqActivity extends BaseAppCompatActivity {

    private static final String TAG = "#EMM FaqActivity ";
    private WebView webViewFaq;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        webViewFaq = findViewById(R.id.web_view_faq);
        progressBar = findViewById(R.id.progress_bar);
        webViewFaq.setWebViewClient(new AppWebViewClient(progressBar));
        webViewFaq.getSettings().setUseWideViewPort(true);
        // The language tag uses hyphens, so a Brazilian Portuguese locale appends "pt-BR" to the
        // query.
        String faqUrl = "https://faq-host.example/emm/api/v1/app//faq?locale=" +
                getResources().getConfiguration().locale.toLanguageTag();
        webViewFaq.loadUrl(faqUrl);
    }

    /**
     * Keeps the progress bar it is given, because it has no other way to reach the activity's
     * view.
     */
    public class AppWebViewClient extends WebViewClient {

        private ProgressBar progressBar;

        private AppWebViewClient(ProgressBar progressBar) {
            this.progressBar = progressBar;
            this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps navigation in this WebView instead of
            // handing the link to another app. This overload covers older platform versions.
            view.loadUrl(url);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Newer platform versions call this request-based overload instead, so it repeats the
            // same behaviour.
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The bar hides after every finished page, including redirects, and is not shown again
            // for later loads.
            progressBar.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }
    }
}
