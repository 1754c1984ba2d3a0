/*
 * Shows a test's analysis as swipeable tabs. Its arguments give the test and, optionally, an
 * "operation" that shrinks the tab set. When the view is created it POSTs the test's UserTest to
 * load the full questions and answers. Only on a success reply does it store the result in the
 * test and build the ViewPager with SlidingTabLayout. mTabs is the shared list that sets the
 * pager's page count, titles and tab colours, so the adapter and the colorizer both read it by
 * position.
 */
package com.learn.shikshasj.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.models.Test;
import com.learn.shikshasj.models.UserTest;
import com.learn.shikshasj.responseobject.UserTestResponse;
import com.learn.shikshasj.utils.AppConstants;
import com.learn.shikshasj.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AnalysisTabsFragment extends Fragment {
    private static final String TAG = AnalysisTabsFragment.class.getName();

    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    /**
     * Passed as an argument to every page, and updated in place once the details arrive.
     */
    private Test test;

    /**
     * Holds one entry per tab and is filled in onCreate; its size is the pager's page count.
     */
    private List<AnalysisPagerItem> mTabs = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults: scoreboard and overview, with white indicator and divider colours.
        mTabs.add(new AnalysisPagerItem(getString(R.string.tab_scoreboard), Color.WHITE, Color.WHITE));
        mTabs.add(new AnalysisPagerItem(getString(R.string.tab_overview), Color.WHITE, Color.WHITE));
        // The "test" argument must be present, since onViewCreated reads its UserTest straight
        // away.
        test = (Test) getArguments().getSerializable("test");

        //To handle test opened from notification when paused
        if(getArguments().containsKey("operation") && getArguments().get("operation").equals(AppConstants.TEST_STATUS_PAUSED)) {
            // In the paused case only the scoreboard tab is left, coloured with the app's primary
            // colours instead of white.
            mTabs.clear();
            mTabs.add(new AnalysisPagerItem(getString(R.string.tab_scoreboard), ContextCompat.getColor(getContext(), R.color.colorPrimary), ContextCompat.getColor(getContext(), R.color.textColorPrimary)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sliding_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mViewPager = view.findViewById(R.id.viewpager);

        mSlidingTabLayout = view.findViewById(R.id.sliding_tabs);

        // The pager is set up once the test details have been loaded
        getTestQuestionAnswers(test.getUserTest());
    }

    /**
     * This may run only after onViewCreated has found both views and the reply has been stored in
     * test, because every page takes test as its argument.
     */
    private void initializeView() {
        mViewPager.setAdapter(new AnalysisFragmentPagerAdapter(getChildFragmentManager()));
        // Now give the ViewPager to SlidingTabLayout for it to set itself up
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(mViewPager);
        // Colours are looked up by tab position in mTabs, so each tab can have its own indicator
        // and divider colour.
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return mTabs.get(position).getIndicatorColor();
            }
            @Override
            public int getDividerColor(int position) {
                return mTabs.get(position).getDividerColor();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply still on its way is dropped, so no callback reaches a screen that has gone.
        Shiksha.getInstance().getRequestQueue().cancelAll(TAG);
    }

    /**
     * Views for this fragment is created after finishing this api request
     */
    private void getTestQuestionAnswers(UserTest userTest) {
        final Dialog gettingTestDetails = AppConstants.getLoadingDialog(getActivity(), getString(R.string.dialog_msg_loading_test_details));
        try {
            gettingTestDetails.show();

            // This one Gson instance, with the date-only format, both writes the request body and
            // reads the reply, so dates travel in that format in both directions.
            Gson gson = new GsonBuilder().setDateFormat(AppConstants.DATE_FORMAT_WITHOUT_TIME_FOR_DISPLAY).create();
            // The UserTest goes through Gson to a JSONObject, which becomes the POST body.
            JSONObject userTestJSONObject = new JSONObject(gson.toJson(userTest));

            JsonObjectRequest scoreboardRequest = new JsonObjectRequest(Request.Method.POST, AppConstants.APP_URL + AppConstants.service_get_test_questions_answers, userTestJSONObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            gettingTestDetails.dismiss();
                            // The reply is parsed after the dismiss, so the loader closes even if
                            // parsing throws.
                            UserTestResponse response = gson.fromJson(jsonObject.toString(), UserTestResponse.class);
                            if (response != null) {
                                if (response.getStatus().equals(AppConstants.STATUS_SUCCESS)) {
                                    // The loaded UserTest replaces the one the test held before,
                                    // so the pages built next see the full details.
                                    test.setUserTest(response.getUserTest());
                                    initializeView();
                                } else {
                                    // On a non-success status the pager is never built and only
                                    // the server message is shown.
                                    Shiksha.getInstance().showMessageDialog(response.getMessage(), getActivity());
                                }
                            } else {
                                Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), getActivity());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            if (volleyError != null) Log.d(TAG, "Error: " + volleyError.getMessage());
                            if (volleyError instanceof AuthFailureError) {
                                // The auth toast comes before the general error dialog, and both
                                // are shown.
                                Toast.makeText(getContext(), getString(R.string.error_msg_auth_token_expired), Toast.LENGTH_SHORT).show();
                            }
                            gettingTestDetails.dismiss();
                            Shiksha.getInstance().showMessageDialog(getString(R.string.error_msg_processing), getActivity());
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    return AppConstants.getHeader();
                }
            };
            scoreboardRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.REQUEST_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Shiksha.getInstance().addToRequestQueue(scoreboardRequest, TAG);
        } catch (Exception e) {
            Log.d(TAG, "Error:" + e.getMessage());
            gettingTestDetails.dismiss();
        }
    }

    /**
     * The {@link FragmentPagerAdapter} that supplies the analysis pages; each page gets the test
     * as argument and its title comes from {@link #getPageTitle(int)}.
     */
    class AnalysisFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Pages are made through the child fragment manager, so they live within this fragment.
         */
        public AnalysisFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 give the scoreboard and overview pages, and position 2 gives the
            // performance page.
            Fragment fragment = null;
            switch (position){
                case 0:
                    fragment = new ScoreboardFragment();
                    break;
                case 1:
                    fragment = new OverviewFragment();
                    break;
                case 2:
                    fragment = new PerformanceFragment();
                    break;
                default:
                    break;
            }
            // Each page gets the same test object under the "test" key.
            Bundle bundle = new Bundle();
            bundle.putSerializable("test", test);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // The count is 2 by default and 1 in the paused case, so getItem is asked only for
            // those positions.
            return mTabs.size();
        }

       @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).getTitle();
        }
    }

    /**
     * An immutable set of a title and two colours for one tab, read by position through mTabs.
     */
    static class AnalysisPagerItem {
        private final CharSequence mTitle;
        private final int mIndicatorColor;
        private final int mDividerColor;

        public AnalysisPagerItem(CharSequence title, int indicatorColor, int dividerColor) {
            mTitle = title;
            mIndicatorColor = indicatorColor;
            mDividerColor = dividerColor;
        }

        public CharSequence getTitle() {
            return mTitle;
        }
        public int getIndicatorColor() {
            return mIndicatorColor;
        }
        public int getDividerColor() {
            return mDividerColor;
        }
    }
}
