/*
 * Hosts two swipeable pages, address and enquiry, under a tab strip. onCreate fills mTabs with a
 * title and two colors for each tab. onViewCreated gives the ViewPager an adapter that takes its
 * page count and titles from mTabs and creates pages by position. It then hands the pager to
 * SlidingTabLayout, along with a colorizer that reads each tab's colors from the same list. mTabs
 * must therefore be filled before the view is built, and its order must match the positions in
 * getItem.
 */
package com.learn.shikshasj.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.learn.shikshasj.R;
import com.learn.shikshasj.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingTabsFragment extends Fragment {


    /**
     * Holds one tab's fixed description: the title shown in the strip, plus the indicator and
     * divider colors the colorizer returns for that tab's position.
     */
    static class SamplePagerItem {
        private final CharSequence mTitle;
        private final int mIndicatorColor;
        private final int mDividerColor;

        public SamplePagerItem(CharSequence title, int indicatorColor, int dividerColor) {
            mTitle = title;
            mIndicatorColor = indicatorColor;
            mDividerColor = dividerColor;
        }

        /**
         * @return the title which represents this tab. It is used directly by
         * {@link SampleFragmentPagerAdapter#getPageTitle(int)}
         */
        public CharSequence getTitle() {
            return mTitle;
        }

        /**
         * @return the color to be used for indicator on the {@link SlidingTabLayout}
         */
        public int getIndicatorColor() {
            return mIndicatorColor;
        }

        /**
         * @return the color to be used for right divider on the {@link SlidingTabLayout}
         */
        public int getDividerColor() {
            return mDividerColor;
        }
    }

    /**
     * A custom {@link ViewPager} title strip which looks much like tabs, but is designed to give
     * continuous feedback to the user when scrolling.
     */
    private SlidingTabLayout mSlidingTabLayout;

    /**
     * A {@link ViewPager} which will be used in conjunction with the {@link SlidingTabLayout} above.
     */
    private ViewPager mViewPager;

    /**
     * List of {@link SamplePagerItem} which represent this fragment's tabs.
     */
    private List<SamplePagerItem> mTabs = new ArrayList<SamplePagerItem>();

    /**
     * Inflates the {@link View} which will be displayed by this {@link Fragment}, from the app's
     * resources.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sliding_tabs, container, false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        /**
         * Populate our tab list with tabs. Each item contains a title, indicator color and divider
         * color, which are used by {@link SlidingTabLayout}.
         */

        mTabs.add(new SamplePagerItem(getString(R.string.tab_address),
                Color.WHITE, Color.WHITE));


        // Both tabs pass white for both colors, and the colorizer hands these values to
        // SlidingTabLayout unchanged.
        mTabs.add(new SamplePagerItem(getString(R.string.tab_enquiry),
                Color.WHITE, Color.WHITE));

    }

    /**
     * This is called after the {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} has finished.
     * Here we can pick out the {@link View}s we need to configure from the content view.
     * <p>
     * We set the {@link ViewPager}'s adapter to be an instance of {@link SampleFragmentPagerAdapter}. The
     * {@link SlidingTabLayout} is then given the {@link ViewPager} so that it can populate itself.
     *
     * @param view View created in {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Get the ViewPager and set it's PagerAdapter so that it can display items
        mViewPager = view.findViewById(R.id.viewpager);
        // getChildFragmentManager makes this fragment the owner of the page fragments, so they are
        // tied to its lifecycle rather than the activity's.
        mViewPager.setAdapter(new SampleFragmentPagerAdapter(getChildFragmentManager()));

        // Give the SlidingTabLayout the ViewPager, this must be done AFTER the ViewPager has had
        // it's PagerAdapter set.
        mSlidingTabLayout = view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(mViewPager);

        // Customize tab color
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                // SlidingTabLayout calls this with a page position from the same adapter, whose
                // count is mTabs.size(), so the index stays within the list.
                return mTabs.get(position).getIndicatorColor();
            }

            @Override
            public int getDividerColor(int position) {
                return mTabs.get(position).getDividerColor();
            }

        });
    }

    /**
     * The {@link FragmentPagerAdapter} used to display the address and enquiry pages.
     * <p>
     * The {@link #getPageTitle(int)} method controls what is displayed in the
     * {@link SlidingTabLayout}.
     */
    class SampleFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * FragmentPagerAdapter first looks for an existing fragment for a position and only calls
         * getItem when that page has none yet.
         */
        public SampleFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Return the {@link Fragment} to be displayed at {@code position}:
         * {@link AddressFragment} first, then {@link EnquiryFragment}.
         */
        @Override
        public Fragment getItem(int i) {
            // Positions other than 0 and 1 return null, so adding a tab to mTabs needs a matching
            // case here.
            Fragment f = null;
            switch (i) {
                case 0:
                    f = new AddressFragment();
                    break;
                case 1:
                    f = new EnquiryFragment();
                    break;
            }
            return f;

        }

        @Override
        public int getCount() {
            // The page count comes from mTabs, not from the switch in getItem, which is why the
            // two must stay the same length.
            return mTabs.size();
        }

        /**
         * Return the title of the item at {@code position}. This is important as what this method
         * returns is what is displayed in the {@link SlidingTabLayout}.
         * <p>
         * Here we return the value returned from {@link SlidingTabsFragment.SamplePagerItem#getTitle()}.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).getTitle();
        }

    }

}
