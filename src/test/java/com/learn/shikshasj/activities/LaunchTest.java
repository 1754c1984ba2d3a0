package com.learn.shikshasj.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.learn.shikshasj.AppTest;
import com.learn.shikshasj.application.Shiksha;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

/** The app starts from its launcher and routes by the stored login. */
public class LaunchTest extends AppTest {

    private String routedTo() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void splashWithNothingStoredOpensLogin() {
        assertEquals(LoginActivity.class.getName(), routedTo());
    }

    @Test
    public void splashWithLoggedInStudentOpensHome() {
        logInAsha();
        assertEquals(HomeActivity.class.getName(), routedTo());
    }

    @Test
    public void splashWithLoggedInStudentWithoutCoursesOpensCourseChoice() {
        logInAsha();
        Shiksha.getInstance().addSetToSharedPreference("course_ID", Collections.emptySet());
        assertEquals(UpdateStudentCoursesActivity.class.getName(), routedTo());
    }
}
