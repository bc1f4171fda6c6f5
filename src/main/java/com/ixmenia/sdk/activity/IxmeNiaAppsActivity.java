/*
 * Shows a remote featured-apps web page in a WebView while a spinner dialog covers the load. The
 * dialog is shown in onCreate. It is dismissed when the page finishes, when the main page fails
 * (which also swaps in an inline error message), or when the activity is destroyed. Links
 * containing the Play Store apps path are handed to another app through an ACTION_VIEW intent;
 * every other link loads inside the WebView.
 */
package com.ixmenia.sdk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixmenia.sdk.R;
import com.ixmenia.sdk.utils.DialogUtils;

public class IxmeNiaAppsActivity extends Activity {
    private ProgressDialog loadingDialog;
    /**
     * Acts only when the view is the top back button, so any other view routed to this handler
     * does nothing.
     */
    public void onAppsBackClick(View button){
        if (button.getId() == R.id.ds_photo_editor_apps_top_button_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ds_photo_editor_featured_apps);

        // The dialog is created before the WebView client exists because every callback below, and
        // onDestroy, call isShowing on it.
        loadingDialog = DialogUtils.createProgressDialog(this, getString(R.string.ds_photo_editor_loading_indicator_loading), ProgressDialog.STYLE_SPINNER, false);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        WebView webView = findViewById(R.id.ds_photo_editor_apps_web_view);
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A failed image or script leaves the page as it is; only the page itself failing
                // ends the loading.
                if (!request.isForMainFrame()) {
                    return;
                }
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // Replaces the failed page with an inline HTML message; if this triggers
                // onPageFinished again, the isShowing check keeps the dialog from being dismissed
                // twice.
                view.loadData("<html><body><b><p style=\"font-size:60px; padding:20px\">" + getString(R.string.ds_network_error_message) + "</p></b></body></html>", "text/html", "UTF-8");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns true only once the intent has started; if no app can open the link, the
                // exception is swallowed, result stays false and the WebView loads the URL itself.
                boolean result = false;
                if(url.contains("play.google.com/store/apps/")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        result = true;
                    } catch(ActivityNotFoundException e) {}
                }
                return result;
            }
        });

        // The load starts only after the client is installed, so the first page's finish and error
        // callbacks reach the code above.
        webView.loadUrl("https://www.sample-vendor.example/featured-apps");
    }

    @Override
    protected void onDestroy() {
        // The dialog's window belongs to this activity, so it must not outlive it.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
