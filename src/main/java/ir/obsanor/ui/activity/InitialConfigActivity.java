/*
 * Runs the first-run setup wizard: a ViewPager2 wrapped in RtlViewPager2 shows five setup
 * fragments, and a header shows the page number and title. Each page change records the 1-based
 * currentPage, and updateHeader redraws the counter and title from it. The public methods move the
 * pager one page forward or back within bounds. On the last page, goToNextStep stores the
 * InitialConfig preference and starts MainActivity.
 */
package ir.obsanor.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import info.bramevik.framework.activity.NAppCompatActivity;
import info.bramevik.framework.helper.NHelperApp;
import info.bramevik.framework.helper.NHelperPreference;
import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;
import ir.obsanor.theme.ui.customView.ThemedAppCompatTextView;
import ir.obsanor.ui.adapters.AdapterViewPager2;
import ir.obsanor.ui.customview.RtlViewPager2;
import ir.obsanor.ui.fragment.InitialConfig2Fragment;
import ir.obsanor.ui.fragment.InitialConfig3Fragment;
import ir.obsanor.ui.fragment.InitialConfig4Fragment;
import ir.obsanor.ui.fragment.InitialConfig5Fragment;
import ir.obsanor.ui.fragment.InitialConfig6Fragment;
import ir.obsanor.utils.Preference;

import java.util.ArrayList;
import java.util.List;

public class InitialConfigActivity extends NAppCompatActivity {

    private Ui ui;
    String[] pageTitles;
    /**
     * 1-based, so it is position + 1 of the pager; updateHeader depends on this to choose the
     * title.
     */
    private int currentPage = 1;
    private AdapterViewPager2 pagerAdapter;

    private void setupPager() {

        // Called before any page callback fires, so the header shows page 1 from the start.
        updateHeader();

        pageTitles = new String[]{
                getString(2131886265),
                getString(2131886267),
                getString(2131886270),
                getString(2131886281),
                getString(2131886283),
                getString(2131886286)
        };

        // The adapter and page callback are set through this wrapper around ui.viewPager, while
        // navigation reads and sets ui.viewPager directly.
        RtlViewPager2 pager = new RtlViewPager2(ui.viewPager);


        // The order of this list is the page order, and updateHeader's titles assume the same
        // order.
        List<Fragment> pages = new ArrayList<>();

        pages.add(InitialConfig2Fragment.newInstance());
        pages.add(InitialConfig3Fragment.newInstance());
        pages.add(InitialConfig4Fragment.newInstance());
        pages.add(InitialConfig5Fragment.newInstance());
        pages.add(InitialConfig6Fragment.newInstance());

        pagerAdapter = new AdapterViewPager2(this, pages);
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                NLog.print("onPageSelected " + position);
                // Keeps the header in sync for swipes as well as for the navigation methods, since
                // both end in a page selection.
                currentPage = position + 1;
                updateHeader();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

    }


    public void goToNextPage() {

        int currentItem = ui.viewPager.getCurrentItem();
        int itemCount = pagerAdapter.getItemCount();

        // The last valid index is itemCount - 1, so the call does nothing on the last page.
        if (currentItem < itemCount - 1) {
            ui.viewPager.setCurrentItem(currentItem + 1);
        }

    }

    public void goToNextStep() {

        // Past the last page the wizard ends the way "continue" does.
        if (ui.viewPager.getCurrentItem() < pagerAdapter.getItemCount() - 1) {
            goToNextPage();
        } else {
            // The flag is written before MainActivity starts, so it is already set when the next
            // screen reads preferences.
            NHelperPreference.putBoolean(getContext(), "InitialConfig", true);
            NHelperApp.startActivityMaybeFinish(this, MainActivity.class, true);
        }

    }

    public void goToPreviousPage() {

        int currentItem = ui.viewPager.getCurrentItem();

        // No move on the first page, since index 0 is the lowest.
        if (currentItem > 0) {
            ui.viewPager.setCurrentItem(currentItem - 1);
        }

    }

    public void updateHeader() {

        // The denominator is fixed at 5, matching the five fragments added in setupPager.
        ui.pageCounter.setText(currentPage + "/5");

        int titleRes;

        // Page 1 and any value outside 2 to 5 fall to the default title.
        switch (currentPage) {
            case 2:
                titleRes = 2131886270;
                break;
            case 3:
                titleRes = 2131886281;
                break;
            case 4:
                titleRes = 2131886283;
                break;
            case 5:
                titleRes = 2131886286;
                break;
            default:
                titleRes = 2131886267;
                break;
        }

        ui.pageTitle.setText(getString(titleRes));

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme(); //Apply app Theme
        setContentView(2131558433);
        setFullscreen(Preference.isFullScreen(getContext()));
        setKeepScreenOn(Preference.isScreenOn(getContext())); //If you want the screen don't dimmed.

        ui = new Ui();
        ui.viewPager = findViewById(R.id.viewPager);
        ui.pageCounter = findViewById(R.id.pageCounter);
        ui.pageTitle = findViewById(R.id.pageTitle);

        setupPager();

    }

    @Override
    public void onResume() {
        super.onResume();
        NLog.print("onResume InitialConfigActivity");

    }

    private class Ui {
        ViewPager2 viewPager;
        ThemedAppCompatTextView pageCounter;
        ThemedAppCompatTextView pageTitle;
    }
}
