/*
 * Presents a swipeable series of guidance pages for one of three modes (Use, Reseve, Setting)
 * chosen by the mode argument. onCreateView reads the mode, titles the toolbar for it, and builds
 * a GuidancePagerAdapter whose list of GuidancePageItem entries turns each position into a
 * GuidancePageFragment. A page-change listener keeps the indicator and the next button in step
 * with the current page. Back first steps to the previous page and otherwise defers to the base
 * class, while the toolbar back icon and the next button both pop this fragment off the parent's
 * back stack.
 */
package app.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseFragment;
import app.logging.AuUtils;
import app.logging.Logger;
import app.menu.GuidancePageFragment.GuidancePageItem;

import com.lanretix.android.auworldservice.R;
import com.lanretix.android.auworldservice.ui.ViewPagerIndicator;

import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsScreen;

import java.util.ArrayList;

public class GuidancePagerFragment extends BaseFragment {
    /**
     * Package-private factory; the mode travels as a Serializable under the key "mode", which
     * onCreateView reads back before anything switches on it.
     */
    static GuidancePagerFragment newInstance(GuidanceMode mode) {
        Bundle b = new Bundle();
        b.putSerializable("mode", mode);
        GuidancePagerFragment f = new GuidancePagerFragment();
        f.setArguments(b);

        return f;
    }

    /**
     * Stays Use when the arguments are missing or lack the mode key; both setupToolbar and the
     * adapter constructor switch on this value, so it must be set before either runs.
     */
    private GuidanceMode guidanceMode = GuidanceMode.Use;
    private ViewPager viewPager;
    private ViewPagerIndicator indicator;
    private GuidancePagerAdapter pagerAdapter;
    private Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null && args.containsKey("mode")) {
            guidanceMode = (GuidanceMode)args.getSerializable("mode");
        }

        View v = inflater.inflate(R.layout.fragment_guidance_pager, container, false);

        setupToolbar(v);

        viewPager = v.findViewById(R.id.fragmentGuidancePager_PagerViewPager);
        indicator = v.findViewById(R.id.fragmentGuidancePager_Indicator);

        // The child fragment manager owns the page fragments, so they are created, saved and
        // restored along with this fragment rather than with the activity.
        pagerAdapter = new GuidancePagerAdapter(
                getContext(), guidanceMode, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Fires for swipes and for the setCurrentItem call in goToPreviousPage alike, so
                // both paths keep the indicator and the next button in step.
                if (indicator != null) {
                    indicator.setCurrentPosition(position);
                }

                updateNextButton();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The count comes from the list chosen for the mode: 7 pages for Use, 6 for Reseve and 4
        // for Setting.
        indicator.setPageCount(pagerAdapter.getCount());

        nextButton = v.findViewById(R.id.fragmentGuidancePager_NextButton);
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The next button ends the guidance the same way the toolbar back icon does.
                    closeSelf();
                }
            });
        }

        // Needed once here because ViewPager does not report the initial page 0 through
        // onPageSelected; with 7 pages the button therefore starts invisible.
        updateNextButton();

        return v;
    }

    private void setupToolbar(View v) {
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);

        // Reseve and Setting get their own titles; Use, and any other value, falls to the Use
        // title.
        int titleRes;
        switch (guidanceMode) {
            case Reseve:
                titleRes = R.string.Guidance_Title_Reserve;
                break;

            case Setting:
                titleRes = R.string.Guidance_Title_Settings;
                break;

            case Use:
            default:
                titleRes = R.string.Guidance_Title_Use;
        }

        // The inherited setupToolbar(Toolbar) returns the view into which AuUtils then puts the
        // styled title and the back image button.
        View toolbarView = setupToolbar(toolbar);
        AuUtils.setStyledText(getContext(), toolbarView, titleRes);

        AuUtils.setImageButton(toolbarView, R.drawable.ic_arrow_back_white_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSelf();
            }
        });
    }

    /**
     * Back steps through the pages before leaving: on page 3 back shows page 2, and only on page 0
     * does the press reach the base implementation.
     */
    @Override
    public boolean isBackHandled() {
        boolean result = false;

        if (viewPager != null) {
            result = goToPreviousPage();
        }

        if (!result) {
            result = super.isBackHandled();
        }

        return result;
    }

    /**
     * Returns true only when the pager actually moved, so a false result tells isBackHandled that
     * the first page is showing.
     */
    private boolean goToPreviousPage() {
        int currentPage = viewPager.getCurrentItem();
        Logger.info("currentPage " + currentPage);

        boolean result = false;
        // Page 0 is the lower bound; there is no wrap-around to the last page.
        if (currentPage > 0) {
            viewPager.setCurrentItem(currentPage - 1);
            result = true;
        }

        return result;
    }

    private void updateNextButton() {
        if (viewPager == null || pagerAdapter == null || nextButton == null) {
            return;
        }

        // 最後のページの時だけ、次へボタンを表示
        int visibility = (viewPager.getCurrentItem() != pagerAdapter.getCount() - 1) ? View.INVISIBLE : View.VISIBLE;
        nextButton.setVisibility(visibility);
    }

    /**
     * Pops the parent manager's back stack, where this fragment sits, not the child manager that
     * holds the pages.
     */
    private void closeSelf() {
        popBackStackIfAny(getParentFragmentManager());
    }

    /**
     * Constants are stored in the arguments by name through Serializable, so renaming one, Reseve
     * included, changes which saved arguments can be read back.
     */
    public enum GuidanceMode {
        Use,
        Reseve,
        Setting
    }

    /**
     * Static, so it holds no reference to the fragment; the Context is kept only for getPageTitle.
     */
    private static class GuidancePagerAdapter extends FragmentStatePagerAdapter {
        private Context context;

        public GuidancePagerAdapter(Context context, GuidanceMode mode, FragmentManager fragmentManager) {
            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
            // state, while neighbouring pages kept ready for swiping stop at started.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

            this.context = context;

            // Field initializers, including the three lists declared below, run before this
            // constructor body, so the list picked here is already filled when it is assigned to
            // items.
            switch (mode) {
                case Reseve:
                    items = reserveItems;
                    break;

                case Setting:
                    items = settingItems;
                    break;

                case Use:
                default:
                    items = useItems;
                    break;
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Positions outside the list return null instead of throwing.
            if (position >= 0 && position < items.size()) {
                GuidancePageFragment.GuidancePageItem item = items.get(position);
                fragment = GuidancePageFragment.newInstanceFromItem(item);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Formats a 1-based page number into a string resource: position 0 gives 1 and
            // position 6 gives 7.
            return context.getString(R.string.MenuUsage_Description_Page_Indicated, position + 1);
        }

        /**
         * Holds the empty list only until the constructor swaps in one of the three lists below;
         * getItem and getCount read only this field.
         */
        private ArrayList<GuidancePageItem> items = new ArrayList<>();

        /**
         * Each adapter instance builds all three lists through anonymous ArrayList subclasses,
         * though only the one chosen for the mode is used. In every list only the first entry uses
         * the full constructor and so carries a link and its own link event.
         */
        private ArrayList<GuidancePageFragment.GuidancePageItem> useItems = new ArrayList<GuidancePageFragment.GuidancePageItem>() {
            {
                add(new GuidancePageItem(
                        R.string.Guidance_Title_First, R.string.Guidance_Description_First,
                        R.drawable.guidance_01, R.string.Guidance_Submessage_First,
                        R.string.Guidance_Link_Message_First, "https://guide.example/usage",
                        AnalyticsEvent.Guidance17_Link, AnalyticsScreen.Guidance17));
                add(new GuidancePageItem(
                        R.string.Guidance_Title_Display, R.string.Guidance_Description_Display,
                        R.drawable.guidance_02, R.string.Guidance_Submessage_Display,
                        AnalyticsScreen.Guidance12));
                add(new GuidancePageItem(
                        R.string.Guidance_Title_Search, R.string.Guidance_Description_Search,
                        R.drawable.guidance_03, R.string.Guidance_Submessage_Search,
                        AnalyticsScreen.Guidance13));
                add(new GuidancePageItem(
                        R.string.Guidance_Title_Selection, R.string.Guidance_Description_Selection,
                        R.drawable.guidance_04, R.string.Guidance_Submessage_Selection,
                        AnalyticsScreen.Guidance11));
                add(new GuidancePageItem(
                        R.string.Guidance_Title_History, R.string.Guidance_Description_History,
                        R.drawable.guidance_05, R.string.Guidance_Submessage_History,
                        AnalyticsScreen.Guidance14));
                add(new GuidancePageItem(
                        R.string.Guidance_Title_CheckingStatus, R.string.Guidance_Description_CheckingStatus,
                        R.drawable.guidance_06, R.string.Guidance_Submessage_CheckingStatus,
                        AnalyticsScreen.Guidance15));
                add(new GuidancePageItem(
                        R.string.Guidance_Title_Filters, R.string.Guidance_Description_Filters,
                        R.drawable.guidance_07, R.string.Guidance_Submessage_Filters,
                        AnalyticsScreen.Guidance16));
            }
        };

        /**
         * Six pages for the Reseve mode, with the link on the first page only.
         */
        private ArrayList<GuidancePageFragment.GuidancePageItem> reserveItems = new ArrayList<GuidancePageFragment.GuidancePageItem>() {
            {
                add(new GuidancePageItem(
                        R.string.Guidance_Title_First_ReserveList, R.string.Guidance_Description_First_ReserveList,
                        R.drawable.guidance_01, R.string.Guidance_Submessage_First_ReserveList,
                        R.string.Guidance_Link_Message_First_ReserveList, "https://guide.example/usage",
                        AnalyticsEvent.Guidance27_Link, AnalyticsScreen.Guidance27));
                add(new GuidancePageItem(
                        R.string.Guidance_Title_ReserveDisplay, R.string.Guidance_Description_ReserveDisplay,
                        R.drawable.guidance_11, R.string.Guidance_Submessage_ReserveDisplay,
                        AnalyticsScreen.Guidance21));
                add(new GuidancePageItem(
                        R.string.Guidance_Title_Historys, R.string.Guidance_Description_Historys,
                        R.drawable.guidance_13, R.string.Guidance_Submessage_Historys,
                        AnalyticsScreen.Guidance23));
                add(new GuidancePageItem(
                        R.string.Guidance_Title_CheckStatus, R.string.Guidance_Description_CheckStatus,
                        R.drawable.guidance_14, R.string.Guidance_Submessage_CheckStatus,
                        AnalyticsScreen.Guidance24));
                add(new GuidancePageItem(
                        R.string.Guidance_Title_Notifications, R.string.Guidance_Description_Notifications,
                        R.drawable.guidance_15, R.string.Guidance_Submessage_Notifications,
                        AnalyticsScreen.Guidance25));
                add(new GuidancePageItem(
                        R.string.Guidance_Title_Efficiency, R.string.Guidance_Description_Efficiency,
                        R.drawable.guidance_16, R.string.Guidance_Submessage_Efficiency,
                        AnalyticsScreen.Guidance26));
            }
        };

        /**
         * Four pages for the Setting mode, again with the link on the first page only.
         */
        private ArrayList<GuidancePageFragment.GuidancePageItem> settingItems = new ArrayList<GuidancePageFragment.GuidancePageItem>() {
            {
                add(new GuidancePageItem(
                        R.string.Guidance_Title_First_Settings, R.string.Guidance_Description_First_Settings,
                        R.drawable.guidance_01, R.string.Guidance_Submessage_First_Settings,
                        R.string.Guidance_Link_Message_First_Settings, "https://guide.example/usage",
                        AnalyticsEvent.Guidance34_Link, AnalyticsScreen.Guidance34));
                add(new GuidancePageItem(
                        R.string.Guidance_Title_NoticeSettings, R.string.Guidance_Description_NoticeSettings,
                        R.drawable.guidance_02, R.string.Guidance_Submessage_NoticeSettings,
                        AnalyticsScreen.Guidance31));
                add(new GuidancePageItem(
                        R.string.Guidance_Title_DownloadSettings, R.string.Guidance_Description_DownloadSettings,
                        R.drawable.guidance_03, R.string.Guidance_Submessage_DownloadSettings,
                        AnalyticsScreen.Guidance32));
                add(new GuidancePageItem(
                        R.string.Guidance_Title_OtherSettings, R.string.Guidance_Description_OtherSettings,
                        R.drawable.guidance_04, R.string.Guidance_Submessage_OtherSettings,
                        AnalyticsScreen.Guidance33));
            }
        };
    }
}
