package com.learn.shikshasj.activities;

import static org.junit.Assert.assertEquals;

import com.learn.shikshasj.AppTest;
import com.learn.shikshasj.application.Shiksha;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

/** The app starts from its launcher and routes by the stored login. */
public class LaunchTest extends AppTest {

    private String routedTo() {
        // the splash waits four seconds (a real sleep) after the push token, then routes
        return nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get()).getComponent().getClassName();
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
