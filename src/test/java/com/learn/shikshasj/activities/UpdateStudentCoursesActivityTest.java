package com.learn.shikshasj.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.learn.shikshasj.AppTest;
import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** Choosing courses, as Splash and Login open it for a logged-in student without a course (seed student Kiran). */
public class UpdateStudentCoursesActivityTest extends AppTest {

    private UpdateStudentCoursesActivity activity;
    private RecyclerView list;

    @Before
    public void openAsKiran() {
        Shiksha app = Shiksha.getInstance();
        app.addLongToSharedPreference("user_ID", 2L);
        app.addLongToSharedPreference("student_ID", 1002L);
        app.addToSharedPreference("access_Token", "seed-token-kiran");
        app.addSetToSharedPreference("course_ID", Collections.emptySet());
        app.addSetToSharedPreference("batch_ID", Collections.emptySet());
        app.addBooleanToSharedPreference("IS_loggedIN", true);

        activity = Robolectric.buildActivity(UpdateStudentCoursesActivity.class).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    private CheckBox row(int position) {
        return list.getChildAt(position).findViewById(R.id.checkBox);
    }

    @Test
    public void tickedCoursesAreSubscribedAndHomeOpens() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(row(i).getText().toString());
        assertEquals(List.of("Engineering Entrance (2 Years)", "Medical Entrance (2 Years)", "Foundation (Class X)"), names);

        row(1).performClick();
        row(2).performClick();
        activity.findViewById(R.id.buttonSubscribe).performClick();

        assertEquals(HomeActivity.class.getName(), LoginActivityTest.nextStarted(activity));
        assertEquals(Set.of("2", "3"), Shiksha.getInstance().getSetFromSharedPreference("course_ID"));
        JsonArray courseIDs = LoginActivityTest.student(1002).getAsJsonArray("courseIDs");
        assertEquals("[2,3]", courseIDs.toString());
    }

    @Test
    public void withNoCourseTickedItSaysSoAndSendsNothing() {
        row(0).performClick();
        row(0).performClick(); // ticked and unticked again
        activity.findViewById(R.id.buttonSubscribe).performClick();

        // the message comes at once, with no loading dialog before it: nothing was sent
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull(shown.findViewById(R.id.buttonOk));
        assertEquals(activity.getString(R.string.account_msg_no_course_selected),
                ((TextView) shown.findViewById(R.id.textViewMessage)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, LoginActivityTest.student(1002).getAsJsonArray("courseIDs").size());
    }
}
