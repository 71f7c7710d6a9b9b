/*
 * Opens a URL outside the app and then finishes, so it never stays on screen. The URL comes from
 * the "URL" extra or the default. If the "direct" extra is true, the URL goes straight to
 * NUtilities.openUrl. Otherwise it opens in a Custom Tab when the fixed browser package can handle
 * it, and falls back to openUrl when it cannot.
 */
package ir.obsanor.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;

import info.bramevik.framework.activity.NAppCompatActivity;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NUtilities;

import ir.obsanor.theme.utils.ThemeUtils;

public class LiveActivity extends NAppCompatActivity {


    private int toolbarColor;
    private String browserPackage = "com.android.chrome";
    private String url = "https://faq.app.example/";
    private boolean directOpen = false;

    /**
     * A VIEW intent limited to the chosen package resolves only if that package has an activity
     * for the URL, so the Custom Tab is tried only when it can open.
     */
    private boolean canResolveUrl(String urlToCheck) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToCheck));
        intent.setPackage(browserPackage);
        return intent.resolveActivity(getPackageManager()) != null;
    }

    private void openInCustomTab(String urlToCheck) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(toolbarColor);
        builder.setShowTitle(true);
        CustomTabsIntent customTabsIntent = builder.build();
        // Ties the Custom Tab to the same package that canResolveUrl checked.
        customTabsIntent.intent.setPackage(browserPackage);
        customTabsIntent.launchUrl(this, Uri.parse(urlToCheck));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558434);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("URL")) {
                url = bundle.getString("URL");
            }
            // Bundle.getBoolean returns false when the key is missing, so the Custom Tab path is
            // the default.
            directOpen = bundle.getBoolean("direct");
        }

        toolbarColor = ThemeUtils.getThemeColor(getContext(), 2130968868);
        // A theme color of 0 is treated as unset, and the toolbar falls back to a fixed color
        // resource.
        if (toolbarColor == 0) {
            toolbarColor = getResources().getColor(2131099867);
        }

        NLog.print(url);

        if (directOpen) {
            NUtilities.openUrl(this, url);
        } else if (canResolveUrl(url)) {
            openInCustomTab(url);
        } else {
            NUtilities.openUrl(this, url);
        }
        // Called after every branch, so this activity closes once the URL has been handed off.
        finish();

    }

}
