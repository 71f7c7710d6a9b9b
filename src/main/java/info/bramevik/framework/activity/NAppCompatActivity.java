/*
 * Base activity that applies the saved locale to its context, offers window-flag helpers, and
 * wires optional action bar icons found by id in the current layout. Each icon helper uses
 * findViewById, so it only works after a layout is set; an id missing from the layout makes the
 * helper do nothing, and exceptions are printed rather than thrown. The nested Founder builder
 * records window options for an activity, and its build call applies them, applies the theme, sets
 * the content view, fills a UI holder's fields with views whose ids match the field names, and
 * then notifies a listener.
 */
package info.bramevik.framework.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import info.bramevik.framework.helper.NHelperApp;
import info.bramevik.framework.helper.NHelperView;
import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.LanguageManager;
import ir.obsanor.theme.utils.ThemeUtils;
import ir.obsanor.ui.activity.ConfigActivity;
import ir.obsanor.ui.activity.NewsActivity;
import ir.obsanor.ui.listeners.AppListener;
import ir.obsanor.utils.ContextWrapper;

import java.lang.reflect.Field;

public class NAppCompatActivity extends AppCompatActivity {

    /**
     * The activity context.
     *
     * @return Activity context.
     */
    public Context getContext() {
        return this;
    }

    ;

    /**
     * The activity itself.
     *
     * @return Activity.
     */
    public Activity getActivity() {
        return this;
    }

    ;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before calling super, so the activity's resources resolve in the
        // locale held by LanguageManager. This runs before onCreate, so later string lookups use
        // that locale. LanguageManager is read through the unwrapped base because this activity
        // has no base context attached yet.
        super.attachBaseContext(
                ContextWrapper.wrapWithLocale(base, LanguageManager.getInstance(base).getLocale()));
    }

    protected void applyTheme() {
        ThemeUtils.applyTheme(getActivity());
    }

    /**
     * Sets the fullscreen window flag when enabled.
     *
     * @param enable set fullscreen to true or false
     */
    @SuppressWarnings("deprecation")
    protected void setFullscreen(boolean enable) {
        // Passing false does nothing: a fullscreen flag set earlier is not cleared, so this can
        // only turn fullscreen on.
        if (enable) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    ;

    /**
     * Adds the keep-screen-on window flag when enabled.
     *
     * @param keepScreenOn set keepScreenOn to true or false
     */
    protected void setKeepScreenOn(Boolean keepScreenOn) {
        // As with setFullscreen, false leaves an existing keep-screen-on flag in place.
        if (keepScreenOn) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    ;

    /**
     * Requests the no-title window feature when enabled.
     *
     * @param noTitlebar set noTitlebar to true or false
     */
    protected void setNoTitlebar(boolean noTitlebar) {
        // requestFeature is only accepted before the content view is set, so call this before
        // setContentView.
        if (noTitlebar) {
            getActivity().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
    }

    ;

    public void actionBarSetTitle(String title) {
        try {
            // A missing R.id.title in the layout gives null and the title is skipped. A view with
            // that id that is not a TextView fails the cast, and the catch below handles it.
            TextView titleTv = ((TextView) findViewById(R.id.title));
            if (titleTv != null) {
                titleTv.setText(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void actionBarSetTitle(int resId) {
        // Resolves the string in the activity's locale, then reuses the String overload.
        actionBarSetTitle(getString(resId));
    }

    public void actionBarNewsIconShow(boolean show) {
        try {
            FrameLayout newsFrame = findViewById(R.id.action_news_item);
            if (newsFrame != null) {
                // Hiding uses GONE, which frees the frame's layout space; the click listener is
                // attached either way.
                newsFrame.setVisibility(show ? View.VISIBLE : View.GONE);
                newsFrame.setOnClickListener(view -> {
                    // Each call replaces the previous listener, so repeated calls do not stack
                    // handlers.
                    NHelperApp.startActivityMaybeFinish(getActivity(), NewsActivity.class, false);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void actionBarHelpIconShow(AppListener.OnIconClickListener onIconClickListener) {
        try {
            ImageView helpIcon = findViewById(R.id.action_bar_icon_help);
            if (helpIcon != null) {
                // The icon becomes visible whatever the listener is; with a null listener it is
                // shown but clicks do nothing. The filter, reload, more and done helpers below
                // follow the same pattern.
                helpIcon.setVisibility(View.VISIBLE);
                helpIcon.setOnClickListener(view -> {
                    if (onIconClickListener != null) {
                        onIconClickListener.onIconClick();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void actionBarFilterIconShow(AppListener.OnIconClickListener onIconClickListener) {

        try {
            ImageView filterIcon = findViewById(R.id.action_bar_icon_filter);
            if (filterIcon != null) {
                filterIcon.setVisibility(View.VISIBLE);
                filterIcon.setOnClickListener(view -> {
                    if (onIconClickListener != null) {
                        onIconClickListener.onIconClick();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void actionBarLogoIconShow(boolean show) {

        try {
            ImageView logoIcon = findViewById(R.id.action_bar_logo);
            if (logoIcon != null) {
                // Only visibility changes here; the logo gets no click handler.
                logoIcon.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void actionBarReloadIconShow(AppListener.OnIconClickListener onIconClickListener) {

        try {
            ImageView reloadIcon = findViewById(R.id.action_bar_icon_reload);
            if (reloadIcon != null) {
                reloadIcon.setVisibility(View.VISIBLE);
                reloadIcon.setOnClickListener(view -> {
                    if (onIconClickListener != null) {
                        onIconClickListener.onIconClick();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void actionBarConfigIconShow(Activity activity, boolean changeLocale, AppListener.OnIconClickListener onIconClickListener) {

        try {
            ImageView configIcon = findViewById(R.id.action_bar_icon_config);
            if (configIcon != null) {
                // Visibility follows changeLocale alone; the listener is attached even when the
                // icon is hidden.
                configIcon.setVisibility(changeLocale ? View.VISIBLE : View.GONE);
                configIcon.setOnClickListener(view -> {
                    if (onIconClickListener != null) {
                        onIconClickListener.onIconClick();
                    } else {
                        // With no listener, a click opens ConfigActivity from the activity
                        // argument, which need not be this activity.
                        NHelperApp.startActivityMaybeFinish(activity, ConfigActivity.class, false);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Call this with no parameter, to enable back icon action on taping on back icon, it will
     * call and invoke {@link #finish()} method.
     */
    public void actionBarBackIconShow() {
        try {
            ImageView backIcon = findViewById(R.id.action_bar_icon_back);
            if (backIcon != null) {
                // In left-to-right locales the image is replaced with ic_arrow_back; in
                // right-to-left locales the view keeps whatever image it already has.
                if (!LanguageManager.getInstance(getContext()).isRtl())
                    NHelperView.setImageRes(getContext(), backIcon, R.drawable.ic_arrow_back);

                backIcon.setVisibility(View.VISIBLE);
                backIcon.setOnClickListener(view -> {
                    finish();
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void actionBarMoreIconShow(AppListener.OnIconClickListener onIconClickListener) {

        try {
            ImageView moreIcon = findViewById(R.id.action_bar_icon_more);
            if (moreIcon != null) {
                moreIcon.setVisibility(View.VISIBLE);
                moreIcon.setOnClickListener(view -> {
                    if (onIconClickListener != null) {
                        onIconClickListener.onIconClick();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void actionBarDoneIconShow(AppListener.OnIconClickListener onIconClickListener) {

        try {
            ImageView doneIcon = findViewById(R.id.action_bar_done_menu);
            if (doneIcon != null) {
                doneIcon.setVisibility(View.VISIBLE);
                doneIcon.setOnClickListener(view -> {
                    if (onIconClickListener != null) {
                        onIconClickListener.onIconClick();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builder that collects window and layout options for one activity. Nothing touches the window
     * until build, so the setters can be called in any order, and each returns this for chaining.
     */
    public static class Founder {

        private final Activity activity;
        private int[] features;
        /**
         * Stays 0 unless setContentView is called, and 0 names no layout resource, so set it
         * before build.
         */
        private int layoutId;
        /**
         * Holder whose declared fields receive views by name; while it is null, no fields are
         * bound.
         */
        private Object ui;
        private Boolean noTitlebar = false;
        private Boolean noActionbar = false;
        private Boolean fullscreen = false;
        private Boolean keepScreenOn = false;
        private OnFounderCompleteListener completeListener;

        public Founder(Activity activity) {
            this.activity = activity;
        }

        public Founder extractUi(Object uiObject) {
            this.ui = uiObject;
            return this;
        }

        public Founder noTitlebar() {
            this.noTitlebar = true;
            return this;
        }

        public Founder noActionbar() {
            this.noActionbar = true;
            return this;
        }

        public Founder fullscreen(Boolean fullscreen) {
            this.fullscreen = fullscreen;
            return this;
        }

        public Founder keepScreenOn(Boolean on) {
            this.keepScreenOn = on;
            return this;
        }

        public Founder requestFeatures(int... features) {
            // Replaces any earlier array rather than adding to it, so only the last call's
            // features are requested.
            this.features = features;
            return this;
        }

        public Founder setContentView(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Founder setOnCompleteListener(OnFounderCompleteListener listener) {
            this.completeListener = listener;
            return this;
        }

        /**
         * Must run before anything else sets the activity's content, because requestFeature is
         * only accepted before setContentView. Every feature is therefore requested first, then
         * the flags, theme and content view are set, and binding comes last because it needs
         * inflated views.
         */
        public Founder build() {
            // پشتیبانی edge-to-edge در اندروید 15+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                // The window stops fitting system windows, so content draws behind the system bars
                // and the layout must handle insets itself.
                activity.getWindow().setDecorFitsSystemWindows(false);
            }

            if (features != null) {
                for (int feature : features) {
                    activity.getWindow().requestFeature(feature);
                }
            }

            if (noTitlebar) {
                activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
            if (fullscreen) {
                // setFlags with equal value and mask turns on FLAG_FULLSCREEN without touching
                // other window flags.
                activity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                );
            }
            if (keepScreenOn) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            if (noActionbar) {
                // Requests the framework action bar, then hides it if present; an AppCompat bar,
                // if any, is hidden too.
                activity.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
                ActionBar actionBar = activity.getActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                }
                // Only an AppCompatActivity has a support action bar, so the instanceof check
                // guards the cast.
                if (activity instanceof AppCompatActivity) {
                    androidx.appcompat.app.ActionBar appActionBar = ((AppCompatActivity) activity).getSupportActionBar();
                    if (appActionBar != null) {
                        appActionBar.hide();
                    }
                }
            }

            // Runs after all window features and flags are set and before the layout is inflated.
            ThemeUtils.applyTheme(activity);
            activity.setContentView(layoutId);
            // Runs after setContentView because it looks views up by id; the listener below fires
            // only after the fields are filled.
            reflectUiElements();

            if (completeListener != null) {
                completeListener.onComplete();
            }
            return this;
        }

        /**
         * Matches each field declared on the holder's own class, static fields included but
         * inherited ones excluded, to the view id of the same name. For example, a field named
         * title binds to the view with R.id.title when that id exists.
         */
        private void reflectUiElements() {
            if (ui == null) return;

            Class<?> uiClass = ui.getClass();
            for (Field field : uiClass.getDeclaredFields()) {
                field.setAccessible(true);

                String idName = field.getName();
                if (idName.contains("$")) continue; // skip compiler-generated fields

                // getIdentifier returns 0 when this package has no id resource with that name, and
                // the else branch logs that case.
                int resId = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
                if (resId != 0) {
                    // An id can exist in the resources yet be absent from the inflated layout; the
                    // field is then set to null, and the log reports it as null.
                    android.view.View view = activity.findViewById(resId);
                    try {
                        // A field whose type cannot hold this view, such as a primitive, makes set
                        // throw; the error is logged and the loop moves on to the next field.
                        field.set(ui, view);
                        NLog.logDebug("Founder", "Successfully set: " + idName + " = " + (view != null ? "found" : "null"));
                    } catch (Exception e) {
                        NLog.logErrorWithTag("Founder", "Error setting field: " + idName);
                    }
                } else {
                    NLog.logWarning("Founder", "ID not found for: " + idName);
                }
            }
        }

        /**
         * Called once, synchronously, at the end of build after the views are bound.
         */
        public interface OnFounderCompleteListener {
            void onComplete();
        }
    }

}
