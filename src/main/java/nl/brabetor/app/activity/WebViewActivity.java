/*
 * Shows a web page from the "url" extra inside the app, optionally tied to a store through
 * "store_id". Without a URL it finishes at once. Otherwise it upgrades http to https, loads the
 * page in a JavaScript-enabled WebView and keeps link navigation inside it. It also offers an
 * open-in-browser link that records a click-out source. With a store id it shows the store name,
 * the host and a favourite toggle kept in sync with RealmRuntime's favourite ids. Back walks the
 * web history before closing, and closing the last activity of the task starts MainActivity.
 */
package nl.brabetor.app.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import nl.brabetor.app.R;
import nl.brabetor.app.RealmRuntime;
import nl.brabetor.app.application.App;
import nl.brabetor.app.constants.enums.ClickStreamPage;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.TypeStore;
import nl.brabetor.app.helper.ActivityModes;
import nl.brabetor.app.helper.AppUtils;
import nl.brabetor.app.helper.ClickStreamSourceManager;

public class WebViewActivity extends FavoriteAwareActivity {

    private WebView webView;
    private View fav_btn;
    /**
     * -1 means the page is not tied to a store, which hides the title, the host and the favourite
     * button.
     */
    private int storeId;

    @Override
    public AssetManager getAssets() {
        // Only on API 22 are assets read through getResources() instead of the default
        // implementation.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 ? getResources().getAssets() : super.getAssets();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_site);
        AppUtils.lockOrientation(this);

        String url = (getIntent() != null) ? getIntent().getStringExtra("url") : null;
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        url = url.replaceFirst("http://", "https://");
        storeId = getIntent().getIntExtra("store_id", -1);
        String storeName = getIntent().getStringExtra("title");

        findViewById(R.id.imageViewLeft).setOnClickListener(view -> finish());

        fav_btn = findViewById(R.id.imageViewRight);
        webView = findViewById(R.id.webview);
        TextView openInBrowserTV = findViewById(R.id.openInBrowser);

        webView.getSettings().setJavaScriptEnabled(true);
        Uri parsedUrl = Uri.parse(url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView web, String url) {
                web.loadUrl(url);
                return true;
            }
        });

        webView.loadUrl(url);
        openInBrowserTV.setText(App.translations().getSTOREPAGEWEBSITEOPENINBROWSER());
        // A final copy is needed because url was reassigned above and lambdas can capture only
        // effectively final locals.
        final String finalURL = url;
        openInBrowserTV.setOnClickListener(view -> {
            ClickStreamSourceManager.createAndSetCurrentClickStreamSource(ClickStreamPage.CLICK_OUT_STORE, storeId);
            AppUtils.openWebPage(finalURL);
        });

        if (storeId != -1) {
            TextView titleTV = findViewById(R.id.textViewTitle);
            TextView urlTV = findViewById(R.id.urlText);
            titleTV.setVisibility(View.VISIBLE);
            urlTV.setVisibility(View.VISIBLE);
            titleTV.setText(storeName);
            urlTV.setText(parsedUrl.getAuthority());
            titleTV.setOnClickListener(v -> startActivity(ActivityModes.getIntent("view_store", storeId)));
            // The initial state comes from the stored favourite ids, and onFavoriteResult
            // refreshes it after each change.
            fav_btn.setSelected(RealmRuntime.getFavoriteStoreIds().contains(storeId));
            fav_btn.setOnClickListener(v -> changeFavoriteState(new TypeStore(storeId, storeName)));
        } else
            fav_btn.setVisibility(View.GONE);

        loadingView = findViewById(R.id.progressBarLayout);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only the URL changes here. The store id, the title and the favourite state stay as the
        // first intent set them, and the http-to-https rewrite is not applied.
        final String url = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(url)) webView.loadUrl(url);
    }

    @Override
    protected void connectedToNetwork() {
        // recreate rebuilds the activity, so onCreate reloads the URL from the intent.
        recreate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed either way: it steps back in the page history while there is any, and
        // otherwise closes the screen.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack())
                webView.goBack();
            else
                finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onFavoriteResult(ItemTypeV2 item) {
        if (fav_btn != null)
            fav_btn.setSelected(RealmRuntime.getFavoriteStoreIds().contains(storeId));
    }

    @Override
    public void finish() {
        super.finish();

        // Runs after super.finish. If this was the only activity in its task, MainActivity is
        // started in a new task so that closing the page still leads into the app.
        if (isTaskRoot()) {
            startActivity(new Intent(App.getAppContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

}
