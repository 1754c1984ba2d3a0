/*
 * Holds app-wide constants and small helpers: the server base address and the service paths that
 * callers append to it, preference file names and keys, date patterns, status strings, and
 * broadcast and channel ids. It also has helpers that build a loading dialog, format a
 * minutes-and-seconds label and create the JSON request headers that carry the stored access
 * token.
 */
package com.learn.shikshasj.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.TextView;

import com.learn.shikshasj.R;
import com.learn.shikshasj.application.Shiksha;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AppConstants {

    /**
     * Read once at class load from the "app.url" system property, falling back to a built-in
     * address. The image bases and every service path are appended to it without a separator, so
     * the value must end with a slash.
     */
    public static final String APP_URL = System.getProperty("app.url", "https://learning-portal.example/EducationPool/");
    public static final String APP_URL_FOR_PROFILE = APP_URL + "project_images/profiles/";
    public static final String APP_URL_FOR_QUESTIONS = APP_URL + "project_images/questions/";

    /**
     * Milliseconds, passed to Volley as the initial timeout for each request.
     */
    public static final Integer REQUEST_TIMEOUT = 30000;

    //Network
    public static final String STATUS_SUCCESS = "success";
    /**
     * Key under which getHeader looks up the bearer token in shared preferences.
     */
    public static final String PREF_ACCESS_TOKEN = "access_Token";

    //Date Format
    public static final String DATE_FORMAT_FOR_COMPARISION = "dd-MM-yyyy HH:mm:ss";
    /**
     * Same pattern as DATE_FORMAT_WITHOUT_TIME_FOR_DISPLAY below.
     */
    public static final String DATE_FORMAT_FOR_DISPLAY = "dd MMM yyyy";
    public static final String DATE_FORMAT_WITHOUT_TIME = "dd-MM-yyyy";
    /**
     * SaveAnswerJobIntentService and UpdateTimeIntentService give this pattern to Gson for Date
     * fields when they serialize request bodies.
     */
    public static final String DATE_FORMAT_WITHOUT_TIME_FOR_DISPLAY = "dd MMM yyyy";

    //Test Question
    public static final String TEST_STATUS_ATTEMPTED = "ATTEMPTED";
    public static final String TEST_STATUS_PAUSED = "PAUSED";
    public static final String TEST_STATUS_NOT_ATTEMPTED = "NOT_ATTEMPTED";
    public static final String TEST_STATUS_FINISHED = "FINISHED";
    public static final String ANSWER_STATUS_UN_ATTEMPTED = "UN_ATTEMPTED";
    public static final String ANSWER_STATUS_ANSWERED = "ANSWERED";
    public static final String ANSWER_STATUS_SKIPPED = "SKIPPED";
    public static final String ANSWER_STATUS_REVIEW_LATER = "REVIEW_LATER";

    public static final Integer CONSIDER_ALL_TESTS_ID = 88888;
    public static final Integer CONSIDER_ALL_SUBJECT_ID = 99999;

    public static final String MESSAGE_FOR = "MESSAGE_FOR";
    public static final String MESSAGE_REMINDER = "REMINDER";
    public static final String MESSAGE_INSTALLMENT = "INSTALLMENT";
    public static final String MESSAGE_RESULTS = "RESULTS";
    public static final String MESSAGE_ACTIVITIES = "ACTIVITIES";
    public static final String MESSAGE_ATTENDANCE = "ATTENDANCE";
    public static final String MESSAGE_THOUGHT = "THOUGHT";

    //SharedPreferences
    public static final String SHARED_PREFERENCE_NAME = "SHIKSHA_PREFERENCE";
    public static final String PREF_IS_LOGGED_IN = "IS_loggedIN";
    public static final String PREF_HAS_APP_ACCESS = "hasApp_access";
    public static final String PREF_STUDENT_NAME = "student_NAME";
    public static final String PREF_STUDENT_ID = "student_ID";
    public static final String PREF_PROFILE_IMG_LINK = "profile_IMAGE_Link";
    public static final String PREF_COURSE_ID = "course_ID";
    public static final String PREF_BATCH_ID = "batch_ID";
    public static final String PREF_USER_ID = "user_ID";
    public static final String PREF_SUBJECTS = "subjects";
    public static final String PREF_REGISTERED_VIA = "registered_VIA";
    public static final String PREF_STUDENT_PHONE = "student_PHONE";
    public static final String PREF_STUDENT_EMAIL = "student_email";
    public static final String PREF_PARENT_PHONE = "parent_PHONE";
    public static final String PREF_TEST_QUE_POSITION = "TEST_QUE_POSITION";
    public static final String PREF_APP_UPDATE_REQUIRED = "APP_update_Required";

    public static final String SHARED_PREFERENCE_FOR_DEVICE_DETAILS = "SHIKSHA_PREFERENCE_FOR_DEVICE_DETAILS";
    public static final String PREF_DEVICE_UUID = "DEVICE_UUID";
    public static final String GOT_GCM_ID = "GOT_GCM_ID";
    public static final String GCM_ID = "GCM_ID";
    public static final String GCM_STORED_TO_SERVER = "GCM_STORED_TO_SERVER";

    //Firebase
    public static final String FCM_TOPIC = "ShikshaClasses";
    //Broadcast to Activities
    public static final String PUSH_NOTIFICATION = "pushNotification";
    /**
     * Channel id that VideoDownloadService passes to ExoPlayer for its download notifications.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "shiksha_fcm_channel";

    public static final Integer TEST_PATTERN_REGULAR = 1;
    public static final Integer TEST_PATTERN_JEE_ONLY_FIVE_DESCRIPTIVE = 2;

    public static final int CONST_OBJECTIVE = 1;
    public static final int CONST_DESCRIPTIVE = 2;
    /**
     * Action of the local broadcasts that VideoDownloadService sends with a download's request id.
     */
    public static final String INTENT_VIDEO_DOWNLOAD = "com.learn.shikshasj.DOWNLOAD_COMPLETE";

    /**
     * Paths relative to APP_URL; callers join them as APP_URL + path, as the answer and time
     * services do.
     */
    public static final String service_authenticateUser = "services/user/authenticateUserNew";
    public static final String service_register = "services/user/registerUser";
    public static final String service_courses = "services/course/getCourses";
    public static final String service_updateGCMToken = "services/user/updateGCM";
    public static final String service_mock_tests_and_videos = "services/tests/getMockTestsAndVideos";
    public static final String service_my_videos = "services/videos/getMyVideos";
    public static final String service_results = "services/results/getTestResults";
    public static final String service_all_results = "services/results/getAllTestResults";
    public static final String service_thought = "services/thought/getThought";
    public static final String service_mock_tests = "services/tests/getMockTests";
    public static final String service_get_test_questions_answers = "services/tests/getTestQuestionAnswers";
    public static final String service_update_test_status = "services/tests/updateTestStatus";
    public static final String service_save_answer = "services/tests/saveAnswer";
    public static final String service_remove_answer = "services/tests/removeAnswer";
    public static final String service_forgot_password = "services/user/forgotPassword";
    public static final String service_my_tests = "services/tests/getMyTestsNew";
    public static final String service_updatePassword = "services/user/updatePassword";
    public static final String service_test_types = "services/testType/getTestTypes";
    public static final String service_updateLoginAttempt = "services/user/updateLoginAttempt";
    public static final String service_subscribe_courses = "services/course/subscribeCourses";
    public static final String service_user_courses = "services/course/getUserCourses";
    public static final String service_reminders = "services/reminders/getReminders";
    public static final String service_fees = "services/fees/getFeesDetails";
    public static final String service_activities = "services/activities/getActivities";
    public static final String service_attendance = "services/attendance/getAttendance";
    public static final String service_report_question = "services/feedback/reportQuestion";
    public static final String service_profile_upload = "services/user/uploadProfileImage";
    public static final String service_subjects = "services/constants/getMySubjects";
    public static final String service_feedback = "services/feedback/sendFeedback";
    public static final String service_update_time = "services/tests/updateTestTime";
    public static final String service_start_test = "services/tests/startTest";
    public static final String service_enquiry = "services/enquiry/addEnquiry";
    public static final String service_app_access_data = "services/access/getAppAccessData";

    /**
     * Builds the dialog but does not show it, and the user cannot cancel it, so the caller must
     * dismiss it. setContentView must run before findViewById, or textViewMessage would not be
     * found. The window is set to a transparent background and full width with content height.
     */
    public static Dialog getLoadingDialog(Context context, String message) {
        final Dialog loadingDialog = new Dialog(context);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        loadingDialog.setTitle(context.getString(R.string.please_wait));
        loadingDialog.setCancelable(false);
        TextView textViewMessage = loadingDialog.findViewById(R.id.textViewMessage);
        textViewMessage.setText(message);
        return loadingDialog;
    }

    /**
     * Splits milliseconds into whole minutes and leftover seconds. For 125000 ms, toMinutes gives
     * 2 and toSeconds gives 125, minus 120 leaves 5, so the result is "2 min, 5 sec". Minutes are
     * not capped at an hour: 3700000 ms gives "61 min, 40 sec". Fractions of a second are dropped,
     * and the argument must not be null, since it is unboxed.
     */
    public static String getTime(Long milliseconds) {
        return String.format("%d min, %d sec",
                TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds))
        );
    }

    /**
     * Returns a new map on each call, so callers may change it. The token is read from preferences
     * on every call, so a token saved after login is used by the next request.
     */
    public static HashMap<String, String> getHeader() {
        final HashMap<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        header.put("Authorization","Bearer " + Shiksha.getInstance().getFromSharedPreference(PREF_ACCESS_TOKEN));
        return header;
    }

}
