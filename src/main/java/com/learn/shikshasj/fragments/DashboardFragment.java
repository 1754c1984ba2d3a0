/*
 * Dashboard of tiles that route the user to mock tests, activities, test results and courses. The
 * mock-test and courses tiles start activities, with the mock-test tile adding a for_mock flag of
 * true. The activities and results tiles swap a fragment into fragment_container through
 * loadFragments. Results and courses open only when the PREF_HAS_APP_ACCESS preference is true.
 * Otherwise a message is shown, and its text depends on whether PREF_REGISTERED_VIA equals "WEB",
 * ignoring case.
 */
package com.learn.shikshasj.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.learn.shikshasj.R;
import com.learn.shikshasj.activities.SelectCourseActivity;
import com.learn.shikshasj.activities.SelectTestTypeActivity;
import com.learn.shikshasj.application.Shiksha;
import com.learn.shikshasj.utils.AppConstants;

public class DashboardFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        CardView layoutMockTests = view.findViewById(R.id.layoutMockTests);
        layoutMockTests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),SelectTestTypeActivity.class);
                intent.putExtra("for_mock",true);
                startActivity(intent);
            }
        });

        CardView layoutActivities = view.findViewById(R.id.layoutActivities);
        layoutActivities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragments(new ActivitiesFragment());
            }
        });

        CardView layoutResults = view.findViewById(R.id.layoutResults);
        layoutResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Access comes only from the stored flag; no server call is made before the
                // results screen opens.
                if(Shiksha.getInstance().getBooleanFromSharedPreference(AppConstants.PREF_HAS_APP_ACCESS)) {
                    loadFragments(new TestResultsFragment());
                }else{
                    // A stored value of "web" or "WEB" gets the fees-related message, and any
                    // other value gets the general no-access message.
                    if(Shiksha.getInstance().getFromSharedPreference(AppConstants.PREF_REGISTERED_VIA).equalsIgnoreCase("WEB")){
                        Shiksha.getInstance().showMessageDialog(getString(R.string.dialog_msg_no_access_results_because_of_fees), getActivity());
                    }else{
                        Shiksha.getInstance().showMessageDialog(getString(R.string.dialog_msg_no_access_results), getActivity());
                    }
                }
            }
        });

        CardView layoutMyCourses = view.findViewById(R.id.layoutMyCourses);
        layoutMyCourses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same access gate as the results tile, with messages worded for courses rather
                // than results.
                if(Shiksha.getInstance().getBooleanFromSharedPreference(AppConstants.PREF_HAS_APP_ACCESS)) {
                    Intent intent = new Intent(getActivity(),SelectCourseActivity.class);
                    startActivity(intent);
                }else{
                    if(Shiksha.getInstance().getFromSharedPreference(AppConstants.PREF_REGISTERED_VIA).equalsIgnoreCase("WEB")){
                        Shiksha.getInstance().showMessageDialog(getString(R.string.dialog_msg_no_access_because_of_fees), getActivity());
                    }else{
                        Shiksha.getInstance().showMessageDialog(getString(R.string.dialog_msg_no_access), getActivity());
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set here rather than in onCreateView so it is set again whenever the
        // dashboard resumes, for example after Back pops a fragment opened from here.
        getActivity().setTitle(getResources().getString(R.string.drawer_item_dashboard));
    }

    /**
     * Replaces the container content with the given fragment. A back-stack entry is added only
     * when the stack is empty, so with a count of 0 the first replace adds one entry, and with a
     * count of 1 later replaces add none.
     */
    private void loadFragments(Fragment fragment) {
        if (fragment != null) {
            FragmentManager fm = getFragmentManager();
            if (fm.getBackStackEntryCount() == 0) {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.fragment_container, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            } else {
                fm.beginTransaction()
                        .replace(R.id.fragment_container, fragment)
                        .commit();
            }
        }
    }
}
