// Stand-in for the institute's backend server (no such server can be had here): its data and rules.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Part of the stand-in for the institute's backend server (see StubServer for the conventions).
 * The institute's data and rules: in-memory state loaded from seed.json, one method per service.
 * Records are kept as Gson JsonObjects whose keys are the app's field names. Not thread-safe:
 * StubServer calls it under one lock.
 */
final class Backend {

    /** Thrown for answers that are not HTTP 200 (401 without a valid token, 403, 400, 404). */
    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);
    static final DateTimeFormatter DAY_DASHED = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    static final int OBJECTIVE = 1, DESCRIPTIVE = 2, PATTERN_JEE_ONLY_FIVE_DESCRIPTIVE = 2;
    static final int MULTI_SUBJECT_ID = 99999, DESCRIPTIVE_LIMIT = 5, BLOCK_AFTER_ATTEMPTS = 3;

    private int appVersion;
    private final Map<Integer, JsonObject> subjects = new LinkedHashMap<>(), courses = new LinkedHashMap<>(),
            batches = new LinkedHashMap<>(), testTypes = new LinkedHashMap<>(), folders = new LinkedHashMap<>(),
            patterns = new LinkedHashMap<>();
    private final Map<String, JsonObject> schemes = new LinkedHashMap<>();
    private final Map<Long, JsonObject> tests = new LinkedHashMap<>(), questions = new LinkedHashMap<>(),
            videos = new LinkedHashMap<>(), students = new LinkedHashMap<>(), userTests = new LinkedHashMap<>();
    private final Map<Long, Long> testOfQuestion = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> lists = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private long nextId;

    // ------------------------------------------------------------------ state

    /** Replaces all state with the seed file's content and regenerates the placeholder files. */
    void load(Path seedFile) {
        JsonObject seed;
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read seed " + seedFile.toAbsolutePath(), e);
        }
        for (Map<?, ?> m : List.of(subjects, courses, batches, testTypes, folders, patterns, schemes, tests, questions,
                videos, students, userTests, testOfQuestion, tokens, lists, files)) {
            m.clear();
        }
        nextId = 100000;
        appVersion = seed.get("appVersion").getAsInt();
        index(seed, "subjects", "subjectID", subjects);
        index(seed, "courses", "courseID", courses);
        index(seed, "batches", "batchID", batches);
        index(seed, "testTypes", "testTypeID", testTypes);
        index(seed, "folders", "folderID", folders);
        index(seed, "testPatterns", "testPatternID", patterns);
        for (JsonObject o : objects(seed, "markingSchemes")) schemes.put(s(o, "markingSchemeID"), o);
        for (JsonObject t : objects(seed, "tests")) {
            tests.put(l(t, "testID"), t);
            for (JsonObject q : objects(t, "questions")) {
                questions.put(l(q, "questionID"), q);
                testOfQuestion.put(l(q, "questionID"), l(t, "testID"));
                for (String k : List.of("questionImage", "answerOption1Image", "answerOption2Image",
                        "answerOption3Image", "answerOption4Image", "solutionImage")) {
                    if (s(q, k) != null) files.put("project_images/questions/" + s(q, k), png(new Color(225, 235, 250)));
                }
            }
        }
        for (JsonObject v : objects(seed, "videos")) {
            videos.put(l(v, "videoID"), v);
            files.put(s(v, "rootPathForBanner") + s(v, "bannerUrl"), png(new Color(40, 90, 160)));
            files.put(s(v, "rootPathForVideo") + s(v, "videoFileUrl"), placeholderVideo(l(v, "videoID")));
        }
        for (JsonObject st : objects(seed, "students")) {
            students.put(l(st, "studentID"), st);
            if (s(st, "accessToken") != null) tokens.put(s(st, "accessToken"), l(st, "studentID"));
            st.remove("accessToken");
            if (s(st, "profileImage") != null) files.put("project_images/profiles/" + s(st, "profileImage"), png(new Color(200, 120, 60)));
        }
        for (JsonObject ut : objects(seed, "userTests")) {
            JsonObject answers = new JsonObject();
            for (JsonObject a : objects(ut, "answers")) {
                a.addProperty("answerID", ++nextId);
                a.add("testID", ut.get("testID"));
                a.add("studentID", ut.get("studentID"));
                answers.add(s(a, "questionID"), a);
            }
            ut.add("answers", answers);
            userTests.put(l(ut, "userTestID"), ut);
        }
        for (String name : List.of("results", "installments", "attendance", "remindersAndActivities", "thoughts",
                "feedbacks", "enquiries", "questionReports", "smsOutbox")) {
            lists.put(name, objects(seed, name));
        }
    }

    /** A stored collection as a JSON array (for tests: feedbacks, enquiries, questionReports, smsOutbox, students...). */
    String stored(String name) {
        JsonArray out = new JsonArray();
        Iterable<JsonObject> items = switch (name) {
            case "students" -> students.values();
            case "userTests" -> userTests.values();
            default -> lists.getOrDefault(name, List.of());
        };
        for (JsonObject o : items) out.add(o.deepCopy());
        return out.toString();
    }

    /** A placeholder or uploaded file by its path below the base URL, or null. */
    byte[] file(String path) {
        return files.get(path);
    }

    // ------------------------------------------------------------------ dispatch

    /**
     * Answers one service call. {@code q} holds the query parameters, {@code body} the JSON body
     * (empty for GET). Refusals are HTTP 200 with a status other than "success".
     */
    Reply call(String service, JsonObject q, JsonObject body, String authorization) {
        try {
            return dispatch(service, q, body, authorization);
        } catch (Refusal r) {
            return refuse(r.getMessage());
        }
    }

    private Reply dispatch(String service, JsonObject q, JsonObject body, String authorization) {
        switch (service) {
            case "user/authenticateUserNew": return login(body);
            case "user/registerUser": return register(body);
            case "user/forgotPassword": return forgotPassword(q);
            case "enquiry/addEnquiry": return store("enquiries", body, "enquiryID", "Thank you for your enquiry. We will contact you soon.",
                    "studentName", "contactNumber");
            default: break;
        }
        JsonObject me = authenticate(authorization);
        owns(me, q);
        owns(me, body);
        switch (service) {
            case "user/updateGCM": return updateGcm(me, body);
            case "user/updateLoginAttempt": return updateLoginAttempt(me);
            case "user/updatePassword": return updatePassword(me, body);
            case "user/uploadProfileImage": return uploadProfileImage(me, body);
            case "access/getAppAccessData": return appAccessData(me);
            case "course/getCourses": return ok("").with("courses", courseList(courses.keySet()));
            case "course/getUserCourses": return ok("").with("courses", courseList(ints(me, "courseIDs")));
            case "course/subscribeCourses": return subscribeCourses(me, body);
            case "testType/getTestTypes": return ok("").with("testTypes", array(testTypes.values()));
            case "tests/getMockTestsAndVideos": return mockTestsAndVideos(me);
            case "tests/getMyTestsNew": return myTestsOrVideos(me, q, false);
            case "videos/getMyVideos": return myTestsOrVideos(me, q, true);
            case "tests/startTest": return startTest(me, body);
            case "tests/getTestQuestionAnswers": return ok("").with("userTest", userTestJson(attempt(me, body), true));
            case "tests/saveAnswer": return saveAnswer(me, body);
            case "tests/removeAnswer": return removeAnswer(me, body);
            case "tests/updateTestTime": return updateTest(me, body, false);
            case "tests/updateTestStatus": return updateTest(me, body, true);
            case "constants/getMySubjects": return ok("").with("subjects", subjectList(mySubjects(me)));
            case "results/getTestResults": return testResults(me, q);
            case "results/getAllTestResults": return allTestResults(me, q);
            case "thought/getThought": return thoughts();
            case "activities/getActivities":
            case "reminders/getReminders": return remindersAndActivities(me, q);
            case "fees/getFeesDetails": return fees(me);
            case "attendance/getAttendance": return attendance(me);
            case "feedback/reportQuestion": return reportQuestion(me, body);
            case "feedback/sendFeedback": return store("feedbacks", body, "feedbackID", "Thank you for your feedback.", "feedback");
            default: throw new HttpError(404, "Unknown service " + service);
        }
    }

    // ------------------------------------------------------------------ users

    private Reply login(JsonObject body) {
        JsonObject st = students.values().stream().filter(x -> s(x, "userName").equalsIgnoreCase(String.valueOf(s(body, "userName"))))
                .findFirst().orElse(null);
        if (st == null || !s(st, "password").equals(s(body, "password"))) return refuse("Invalid user name or password.");
        if (b(st, "userBlocked")) return refuse("Your account is blocked because it was used on several devices. Please contact the institute.");
        if (s(body, "deviceID") != null) st.addProperty("deviceID", s(body, "deviceID"));
        String token = UUID.randomUUID().toString();
        tokens.put(token, l(st, "studentID"));
        JsonObject user = userJson(st);
        user.addProperty("accessToken", token);
        return ok("Welcome " + s(st, "studentName")).with("user", user);
    }

    private JsonObject userJson(JsonObject st) {
        JsonObject u = copy(st, "userID", "studentID", "userName", "studentName", "mobileNumber", "emailID",
                "parentContactNumber", "registeredVia", "hasAppAccess", "profileImage", "deviceID");
        u.add("courseIDSet", strings(ints(st, "courseIDs")));
        u.add("batchIDSet", strings(ints(st, "batchIDs")));
        return u;
    }

    /**
     * Body: the app's Student {firstName, lastName, mobileNumber (number), emailId, registeredVia}.
     * The new student logs in with the mobile number as both user name and password, has no
     * courses yet and no app access until the institute grants it.
     */
    private Reply register(JsonObject body) {
        String first = name(s(body, "firstName")), last = name(s(body, "lastName"));
        String mobile = s(body, "mobileNumber") == null ? "" : s(body, "mobileNumber").replaceAll("\\.0$", "");
        if (first.isEmpty() || last.isEmpty()) return refuse("Please enter your first and last name.");
        if (!mobile.matches("\\d{10,}")) return refuse("Please enter a valid mobile number.");
        String howToLogin = " Log in with your mobile number " + mobile + " as both user name and password.";
        for (JsonObject st : students.values()) {
            if (mobile.equals(s(st, "mobileNumber")) || mobile.equals(s(st, "userName"))) {
                return (first + " " + last).equals(s(st, "studentName")) && "APP".equals(s(st, "registeredVia"))
                        ? ok("You are already registered." + howToLogin)
                        : refuse("This mobile number is already registered.");
            }
        }
        JsonObject st = new JsonObject();
        st.addProperty("userID", ++nextId);
        st.addProperty("studentID", ++nextId);
        st.addProperty("userName", mobile);
        st.addProperty("password", mobile);
        st.addProperty("studentName", first + " " + last);
        st.addProperty("mobileNumber", mobile);
        if (s(body, "emailId") != null && !s(body, "emailId").isEmpty()) st.addProperty("emailID", s(body, "emailId"));
        st.addProperty("registeredVia", s(body, "registeredVia") == null ? "APP" : s(body, "registeredVia"));
        st.addProperty("hasAppAccess", false);
        st.add("courseIDs", new JsonArray());
        st.add("batchIDs", new JsonArray());
        students.put(l(st, "studentID"), st);
        return ok("Registration successful." + howToLogin);
    }

    private static String name(String raw) {
        StringBuilder out = new StringBuilder();
        for (String w : (raw == null ? "" : raw.trim()).split("\\s+")) {
            if (!w.isEmpty()) out.append(out.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return out.toString();
    }

    /** Query ?mobileNumber=: "sends" the credentials by SMS (kept in the smsOutbox list). */
    private Reply forgotPassword(JsonObject q) {
        String mobile = s(q, "mobileNumber") == null ? "" : s(q, "mobileNumber").trim();
        JsonObject st = students.values().stream().filter(x -> mobile.equals(s(x, "mobileNumber"))).findFirst().orElse(null);
        if (st == null) return refuse("No student is registered with the mobile number " + mobile + ".");
        JsonObject sms = new JsonObject();
        sms.addProperty("mobileNumber", mobile);
        sms.addProperty("text", "User name: " + s(st, "userName") + ", password: " + s(st, "password"));
        lists.get("smsOutbox").add(sms);
        return ok("Your user name and password have been sent by SMS to your mobile number ending in "
                + mobile.substring(Math.max(0, mobile.length() - 4)) + ".");
    }

    private Reply updateGcm(JsonObject me, JsonObject body) {
        if (s(body, "gcmToken") != null) me.addProperty("gcmToken", s(body, "gcmToken"));
        if (s(body, "imeiNumber") != null) me.addProperty("imeiNumber", s(body, "imeiNumber"));
        return ok(s(me, "gcmToken") == null || s(me, "gcmToken").isEmpty() ? "Notification token cleared." : "Notification token saved.");
    }

    /** Body {userID}: the app saw this account in use on another device; blocks after 3 such reports. */
    private Reply updateLoginAttempt(JsonObject me) {
        int attempts = (me.has("loginAttempts") ? me.get("loginAttempts").getAsInt() : 0) + 1;
        me.addProperty("loginAttempts", attempts);
        me.addProperty("userBlocked", attempts >= BLOCK_AFTER_ATTEMPTS);
        return ok("Login attempt " + attempts + " of " + BLOCK_AFTER_ATTEMPTS + " recorded.");
    }

    /** Body {userID, oldPassword, newPassword}. */
    private Reply updatePassword(JsonObject me, JsonObject body) {
        String newPassword = s(body, "newPassword");
        if (!s(me, "password").equals(s(body, "oldPassword"))) return refuse("The current password is not correct.");
        if (newPassword == null || newPassword.length() < 6) return refuse("The new password must have at least 6 characters.");
        me.addProperty("password", newPassword);
        return ok("Your password has been changed.");
    }

    /** Body {userID, image: base64 of a PNG or JPEG}; message = the stored file name. */
    private Reply uploadProfileImage(JsonObject me, JsonObject body) {
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(s(body, "image") == null ? "" : s(body, "image"));
        } catch (IllegalArgumentException e) {
            return refuse("The picture could not be read.");
        }
        String ext = image.length > 3 && (image[0] & 0xff) == 0x89 && image[1] == 'P' ? "png"
                : image.length > 3 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8 ? "jpg" : null;
        if (ext == null) return refuse("Please choose a PNG or JPEG picture.");
        String fileName = "student-" + s(me, "studentID") + "-" + (++nextId) + "." + ext;
        files.put("project_images/profiles/" + fileName, image);
        me.addProperty("profileImage", fileName);
        return ok(fileName);
    }

    private Reply appAccessData(JsonObject me) {
        return ok("").with("deviceID", s(me, "deviceID") == null ? "" : s(me, "deviceID"))
                .with("userBlocked", b(me, "userBlocked")).with("appVersion", appVersion)
                .with("hasAppAccess", b(me, "hasAppAccess"))
                .with("courseIDSet", strings(ints(me, "courseIDs"))).with("batchIDSet", strings(ints(me, "batchIDs")));
    }

    /**
     * Body {studentID, courseIDSet: [ids]}: the student's courses become exactly these. A newly
     * added course puts the student in its first batch; batches of dropped courses are left.
     * The reply also carries the new courseIDSet and batchIDSet (string sets, as at login).
     */
    private Reply subscribeCourses(JsonObject me, JsonObject body) {
        Set<Integer> wanted = ints(body, "courseIDSet");
        if (wanted.isEmpty()) return refuse("Please select at least one course.");
        for (Integer id : wanted) if (!courses.containsKey(id)) return refuse("Course " + id + " does not exist.");
        Set<Integer> myBatches = new TreeSet<>();
        for (Integer batchID : ints(me, "batchIDs")) if (wanted.contains(i(batches.get(batchID), "courseID"))) myBatches.add(batchID);
        for (Integer courseID : wanted) {
            if (myBatches.stream().noneMatch(bid -> courseID.equals(i(batches.get(bid), "courseID")))) {
                batches.values().stream().filter(x -> courseID.equals(i(x, "courseID"))).findFirst()
                        .ifPresent(x -> myBatches.add(i(x, "batchID")));
            }
        }
        me.add("courseIDs", numbers(wanted));
        me.add("batchIDs", numbers(myBatches));
        return ok("Your courses have been updated.").with("courseIDSet", strings(wanted)).with("batchIDSet", strings(myBatches));
    }

    private JsonArray courseList(Set<Integer> ids) {
        JsonArray out = new JsonArray();
        for (Integer id : ids) out.add(copy(courses.get(id), "courseID", "course"));
        return out;
    }

    private Set<Integer> mySubjects(JsonObject me) {
        Set<Integer> ids = new TreeSet<>();
        for (Integer c : ints(me, "courseIDs")) ids.addAll(ints(courses.get(c), "subjectIDs"));
        return ids;
    }

    private JsonArray subjectList(Set<Integer> ids) {
        JsonArray out = new JsonArray();
        for (Integer id : ids) out.add(subjects.get(id).deepCopy());
        return out;
    }

    // ------------------------------------------------------------------ tests and videos

    private Reply mockTestsAndVideos(JsonObject me) {
        return ok("").with("tests", testList(me, t -> b(t, "mock"))).with("videos", videoList(v -> b(v, "mock")));
    }

    /** Query ?courseID=&testTypeID=&studentID=&batchID=a,b (0 = none): the course's tests or videos. */
    private Reply myTestsOrVideos(JsonObject me, JsonObject q, boolean forVideos) {
        Integer courseID = i(q, "courseID"), testTypeID = i(q, "testTypeID");
        if (!ints(me, "courseIDs").contains(courseID)) return refuse("You are not enrolled in this course.");
        Set<Integer> batchIDs = new TreeSet<>();
        for (String part : (s(q, "batchID") == null ? "" : s(q, "batchID")).split(",")) {
            if (part.trim().matches("\\d+")) batchIDs.add(Integer.valueOf(part.trim()));
        }
        Predicate<JsonObject> match = x -> !b(x, "mock") && courseID.equals(i(x, "courseID"))
                && (testTypeID == null || testTypeID.equals(i(x, "testTypeID")))
                && (ints(x, "batchIDs").isEmpty() || ints(x, "batchIDs").stream().anyMatch(batchIDs::contains));
        Reply reply = ok("").with("subjects", subjectList(ints(courses.get(courseID), "subjectIDs")));
        return forVideos ? reply.with("videos", videoList(match)) : reply.with("tests", testList(me, match));
    }

    private JsonArray testList(JsonObject me, Predicate<JsonObject> filter) {
        JsonArray out = new JsonArray();
        for (JsonObject t : tests.values()) if (filter.test(t)) out.add(testJson(t, me));
        return out;
    }

    private JsonObject testJson(JsonObject t, JsonObject me) {
        JsonObject o = copy(t, "testID", "testName", "syllabus", "courseID", "paperInstructions", "availableFrom",
                "availableUpto", "testDuration", "showAnswerAfter", "canSeeAnswers", "showAnswers", "markingSchemeID", "testPatternID");
        Set<Integer> subjectIDs = ints(t, "subjectIDs");
        o.addProperty("subjectID", subjectIDs.size() == 1 ? subjectIDs.iterator().next() : MULTI_SUBJECT_ID);
        o.addProperty("subjectName", subjectIDs.size() == 1 ? s(subjects.get(subjectIDs.iterator().next()), "subject") : "Multiple Subjects");
        o.add("subjects", subjectList(subjectIDs));
        String typeName = s(testTypes.get(i(t, "testTypeID")), "testType");
        o.addProperty("testType", typeName);
        o.addProperty("testTypeName", typeName);
        if (i(t, "courseID") != null) o.addProperty("courseName", s(courses.get(i(t, "courseID")), "course"));
        JsonObject scheme = schemes.get(s(t, "markingSchemeID"));
        o.addProperty("markingSchemeName", s(scheme, "markingSchemeName"));
        o.add("markingSchemes", scheme.get("schemes").deepCopy());
        o.addProperty("testPatternName", s(patterns.get(i(t, "testPatternID")), "testPatternName"));
        o.addProperty("canStartTest", canStart(t));
        JsonObject ut = userTestOf(l(me, "studentID"), l(t, "testID"));
        if (ut != null) o.add("userTest", userTestJson(ut, false));
        return o;
    }

    private static boolean canStart(JsonObject t) {
        LocalDateTime now = LocalDateTime.now();
        return !now.isBefore(LocalDateTime.parse(s(t, "availableFrom"), DAY_TIME))
                && !now.toLocalDate().isAfter(LocalDate.parse(s(t, "availableUpto"), DAY));
    }

    private JsonArray videoList(Predicate<JsonObject> filter) {
        JsonArray out = new JsonArray();
        LocalDateTime now = LocalDateTime.now();
        for (JsonObject v : videos.values()) {
            if (!filter.test(v) || now.isBefore(LocalDateTime.parse(s(v, "availableFrom"), DAY_TIME))) continue;
            JsonObject o = copy(v, "videoID", "videoName", "subjectID", "folderID", "availableFrom", "rootPathForVideo",
                    "videoFileUrl", "rootPathForBanner", "bannerUrl");
            JsonObject folder = folders.get(i(v, "folderID"));
            o.addProperty("folderName", s(folder, "folderName"));
            o.addProperty("serialNo", i(folder, "serialNo"));
            out.add(o);
        }
        return out;
    }

    // ------------------------------------------------------------------ attempts

    private JsonObject userTestOf(Long studentID, Long testID) {
        return userTests.values().stream().filter(u -> studentID.equals(l(u, "studentID")) && testID.equals(l(u, "testID")))
                .findFirst().orElse(null);
    }

    /** The caller's attempt named by userTestID, or by testID (+ studentID) of a UserTest- or Answer-shaped body. */
    private JsonObject attempt(JsonObject me, JsonObject body) {
        JsonObject ut = l(body, "userTestID") != null ? userTests.get(l(body, "userTestID"))
                : l(body, "testID") != null ? userTestOf(l(me, "studentID"), l(body, "testID")) : null;
        if (ut == null) throw new Refusal("This test has not been started yet.");
        if (!l(ut, "studentID").equals(l(me, "studentID"))) throw new HttpError(403, "This attempt belongs to another student.");
        return ut;
    }

    /** An app-level refusal raised deep in a handler; answered as HTTP 200 {status: "failure", message}. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Refusal(String message) {
            super(message);
        }
    }

    private JsonObject openAttempt(JsonObject me, JsonObject body) {
        JsonObject ut = attempt(me, body);
        if ("FINISHED".equals(s(ut, "testStatus"))) throw new Refusal("This test has already been submitted.");
        return ut;
    }

    private JsonObject userTestJson(JsonObject ut, boolean full) {
        JsonObject o = copy(ut, "userTestID", "studentID", "testID", "testStatus", "entryDate", "remainingTime",
                "lastAttemptedQuestion", "testSubmissionDateTime");
        if (!full) return o;
        JsonObject t = tests.get(l(ut, "testID"));
        o.add("subjects", subjectList(ints(t, "subjectIDs")));
        JsonArray qs = new JsonArray();
        JsonObject firstIndex = new JsonObject();
        for (JsonObject q : objects(t, "questions")) {
            if (!firstIndex.has(s(q, "subjectID"))) firstIndex.addProperty(s(q, "subjectID"), qs.size());
            qs.add(q.deepCopy());
        }
        o.add("questions", qs);
        o.add("answers", ut.get("answers").deepCopy());
        o.add("subjectQuestionIndexMap", firstIndex);
        return o;
    }

    /**
     * Body {studentID, testID} (UserTest-shaped). Creates the attempt (ATTEMPTED, remainingTime =
     * duration in ms, lastAttemptedQuestion 0) or, when one is PAUSED/ATTEMPTED, returns it to resume.
     * Reply {status, message, userTest} with questions, answers, subjects and subjectQuestionIndexMap.
     */
    private Reply startTest(JsonObject me, JsonObject body) {
        JsonObject t = tests.get(l(body, "testID"));
        if (t == null) return refuse("This test does not exist.");
        if (!b(t, "mock") && (!ints(me, "courseIDs").contains(i(t, "courseID"))
                || !ints(t, "batchIDs").isEmpty() && ints(t, "batchIDs").stream().noneMatch(ints(me, "batchIDs")::contains))) {
            return refuse("This test is not part of your courses.");
        }
        JsonObject ut = userTestOf(l(me, "studentID"), l(t, "testID"));
        if (ut != null && "FINISHED".equals(s(ut, "testStatus"))) return refuse("You have already submitted this test.");
        if (ut != null) return ok("Resuming your test.").with("userTest", userTestJson(ut, true));
        if (!canStart(t)) return refuse("This test is available from " + s(t, "availableFrom") + " to " + s(t, "availableUpto") + ".");
        ut = new JsonObject();
        ut.addProperty("userTestID", ++nextId);
        ut.add("studentID", me.get("studentID"));
        ut.add("testID", t.get("testID"));
        ut.addProperty("testStatus", "ATTEMPTED");
        ut.addProperty("entryDate", LocalDate.now().format(DAY));
        ut.addProperty("remainingTime", i(t, "testDuration") * 60_000L);
        ut.addProperty("lastAttemptedQuestion", 0);
        ut.add("answers", new JsonObject());
        userTests.put(l(ut, "userTestID"), ut);
        return ok("Test started.").with("userTest", userTestJson(ut, true));
    }

    /**
     * Body: an Answer {testID, studentID, questionID, selectedOption (-1 = none), answer, timeTaken,
     * answerStatus}; replaces the answer to that question. Reply {status, message, answerID}.
     */
    private Reply saveAnswer(JsonObject me, JsonObject body) {
        JsonObject ut = openAttempt(me, body);
        JsonObject question = questionOf(ut, body);
        JsonObject answers = ut.getAsJsonObject("answers");
        String key = s(question, "questionID");
        JsonObject t = tests.get(l(ut, "testID"));
        if (i(t, "testPatternID") == PATTERN_JEE_ONLY_FIVE_DESCRIPTIVE && i(question, "questionTypeID") != OBJECTIVE
                && d(body, "answer") != null) {
            long others = answers.keySet().stream().filter(k -> !k.equals(key)).map(k -> answers.getAsJsonObject(k))
                    .filter(a -> d(a, "answer") != null)
                    .map(a -> questions.get(l(a, "questionID")))
                    .filter(x -> i(x, "questionTypeID") != OBJECTIVE && i(x, "subjectID").equals(i(question, "subjectID")))
                    .count();
            if (others >= DESCRIPTIVE_LIMIT) {
                return refuse("Only " + DESCRIPTIVE_LIMIT + " numerical questions per subject can be answered in this test. Clear another answer first.");
            }
        }
        JsonObject a = copy(body, "timeTaken", "answerStatus", "answer");
        a.addProperty("answerID", answers.has(key) ? l(answers.getAsJsonObject(key), "answerID") : ++nextId);
        a.add("testID", ut.get("testID"));
        a.add("studentID", ut.get("studentID"));
        a.add("questionID", question.get("questionID"));
        a.addProperty("selectedOption", i(body, "selectedOption") == null ? -1 : i(body, "selectedOption"));
        if (!a.has("answerStatus")) a.addProperty("answerStatus", "ANSWERED");
        answers.add(key, a);
        return ok("Answer saved.").with("answerID", l(a, "answerID"));
    }

    /** Body: an Answer {testID, studentID, questionID} (or answerID); deletes the saved answer. */
    private Reply removeAnswer(JsonObject me, JsonObject body) {
        JsonObject ut = openAttempt(me, body);
        JsonObject answers = ut.getAsJsonObject("answers");
        String key = l(body, "questionID") != null ? s(body, "questionID")
                : answers.keySet().stream().filter(k -> s(answers.getAsJsonObject(k), "answerID").equals(s(body, "answerID")))
                .findFirst().orElse("");
        return ok(answers.remove(key) != null ? "Answer removed." : "No answer was saved for this question.");
    }

    private JsonObject questionOf(JsonObject ut, JsonObject body) {
        Long qid = l(body, "questionID");
        if (qid == null || !l(ut, "testID").equals(testOfQuestion.get(qid))) throw new Refusal("This question is not part of the test.");
        return questions.get(qid);
    }

    /**
     * updateTestTime and updateTestStatus. Body: UserTest-shaped {userTestID, or testID (+ studentID);
     * remainingTime; lastAttemptedQuestion; testStatus}. updateTestStatus needs testStatus
     * (ATTEMPTED, PAUSED or FINISHED); updateTestTime applies it when present. FINISHED stamps the
     * submission date; the marks then appear in the results.
     */
    private Reply updateTest(JsonObject me, JsonObject body, boolean statusRequired) {
        JsonObject ut = openAttempt(me, body);
        String status = s(body, "testStatus");
        if (statusRequired && status == null || status != null && !List.of("ATTEMPTED", "PAUSED", "FINISHED").contains(status)) {
            return refuse("Unknown test status " + status + ".");
        }
        if (l(body, "remainingTime") != null) ut.addProperty("remainingTime", Math.max(0, l(body, "remainingTime")));
        if (i(body, "lastAttemptedQuestion") != null) ut.addProperty("lastAttemptedQuestion", i(body, "lastAttemptedQuestion"));
        if (status != null) ut.addProperty("testStatus", status);
        if ("FINISHED".equals(status)) {
            ut.addProperty("testSubmissionDateTime", LocalDate.now().format(DAY));
            return ok("Your test has been submitted.");
        }
        return ok(status == null ? "Time updated." : "PAUSED".equals(status) ? "Test paused." : "Test status updated.");
    }

    // ------------------------------------------------------------------ results

    /** One result row per subject of each FINISHED attempt, marked by the test's scheme, plus the seeded class-test rows. */
    private List<JsonObject> results(JsonObject me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : lists.get("results")) if (l(me, "studentID").equals(l(r, "studentID"))) out.add(r.deepCopy());
        for (JsonObject ut : userTests.values()) {
            if (!l(me, "studentID").equals(l(ut, "studentID")) || !"FINISHED".equals(s(ut, "testStatus"))) continue;
            JsonObject t = tests.get(l(ut, "testID"));
            Map<Integer, JsonObject> scheme = new LinkedHashMap<>();
            for (JsonObject m : objects(schemes.get(s(t, "markingSchemeID")), "schemes")) scheme.put(i(m, "questionTypeID"), m);
            for (Integer subjectID : ints(t, "subjectIDs")) {
                long max = 0, obtained = 0;
                for (JsonObject q : objects(t, "questions")) {
                    if (!subjectID.equals(i(q, "subjectID"))) continue;
                    JsonObject m = scheme.get(i(q, "questionTypeID") == OBJECTIVE ? OBJECTIVE : DESCRIPTIVE);
                    max += i(m, "forCorrectAnswer");
                    JsonObject a = ut.getAsJsonObject("answers").getAsJsonObject(s(q, "questionID"));
                    if (a == null || i(a, "selectedOption") == -1 && d(a, "answer") == null) continue;
                    boolean correct = i(q, "questionTypeID") == OBJECTIVE ? i(q, "correctAnswer").equals(i(a, "selectedOption"))
                            : d(a, "answer") != null && Double.compare(d(q, "answer"), d(a, "answer")) == 0;
                    obtained += correct ? i(m, "forCorrectAnswer") : -i(m, "forInCorrectAnswer");
                }
                JsonObject r = new JsonObject();
                r.add("testID", t.get("testID"));
                r.addProperty("subjectID", subjectID);
                r.addProperty("topic", s(t, "testName"));
                r.addProperty("testType", s(testTypes.get(i(t, "testTypeID")), "testType"));
                r.addProperty("examDate", s(ut, "testSubmissionDateTime"));
                r.addProperty("totalMarks", max);
                r.addProperty("obtainedMarks", (double) obtained);
                out.add(r);
            }
        }
        out.sort(Comparator.comparing((JsonObject r) -> LocalDate.parse(s(r, "examDate"), DAY)).reversed());
        return out;
    }

    /** Query ?studentID=&subjectID= (no subjectID or 99999: every subject). */
    private Reply testResults(JsonObject me, JsonObject q) {
        Integer subjectID = i(q, "subjectID");
        List<JsonObject> rows = results(me);
        if (subjectID != null && subjectID != MULTI_SUBJECT_ID) rows.removeIf(r -> !subjectID.equals(i(r, "subjectID")));
        return ok("").with("results", array(rows));
    }

    /** Query ?studentID=&date=yyyy-M-01: that month's results of every subject. */
    private Reply allTestResults(JsonObject me, JsonObject q) {
        String[] parts = (s(q, "date") == null ? "" : s(q, "date")).split("-");
        if (parts.length != 3 || !parts[0].matches("\\d{4}") || !parts[1].matches("\\d{1,2}")) return refuse("Please choose a month.");
        int year = Integer.parseInt(parts[0]), month = Integer.parseInt(parts[1]);
        List<JsonObject> rows = results(me);
        rows.removeIf(r -> {
            LocalDate day = LocalDate.parse(s(r, "examDate"), DAY);
            return day.getYear() != year || day.getMonthValue() != month;
        });
        return ok("").with("results", array(rows));
    }

    // ------------------------------------------------------------------ notices, fees, attendance, thoughts

    private Reply thoughts() {
        List<JsonObject> rows = new ArrayList<>(lists.get("thoughts"));
        rows.removeIf(t -> LocalDate.parse(s(t, "entryDate"), DAY).isAfter(LocalDate.now()));
        rows.sort(Comparator.comparing((JsonObject t) -> LocalDate.parse(s(t, "entryDate"), DAY)).reversed());
        return ok("").with("thoughtOfDayList", array(rows));
    }

    /**
     * getActivities ?needActivities=true&studentID= and getReminders ?needActivities=false&studentID=
     * &batchID=&courseID=: notices sent to everyone, to the student, or to one of the student's
     * courses or batches (the query's courseID/batchID when given), newest event first.
     */
    private Reply remindersAndActivities(JsonObject me, JsonObject q) {
        boolean activities = !"false".equalsIgnoreCase(s(q, "needActivities"));
        Set<Integer> myCourses = i(q, "courseID") != null ? Set.of(i(q, "courseID")) : ints(me, "courseIDs");
        Set<Integer> myBatches = i(q, "batchID") != null ? Set.of(i(q, "batchID")) : ints(me, "batchIDs");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : lists.get("remindersAndActivities")) {
            Long to = l(n, "sentToID");
            boolean forMe = switch (String.valueOf(s(n, "sentTo"))) {
                case "ALL" -> true;
                case "STUDENT" -> l(me, "studentID").equals(to);
                case "COURSE" -> to != null && myCourses.contains(to.intValue());
                case "BATCH" -> to != null && myBatches.contains(to.intValue());
                default -> false;
            };
            if (forMe && !b(n, "deleted") && b(n, "isActivity") == activities) rows.add(n.deepCopy());
        }
        rows.sort(Comparator.comparing((JsonObject n) -> LocalDate.parse(s(n, "eventDate"), DAY_DASHED)).reversed());
        return ok("").with("remindersAndActivitiesList", array(rows));
    }

    /** Installments; course and total fees (a string, key "totlaFees") are repeated on each row. */
    private Reply fees(JsonObject me) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : lists.get("installments")) if (l(me, "studentID").equals(l(p, "studentID"))) rows.add(p);
        JsonArray out = new JsonArray();
        for (JsonObject p : rows) {
            JsonObject o = copy(p, "installmentName", "dueDate", "isPaid", "receiptNumber");
            o.addProperty("amount", d(p, "amount"));
            o.addProperty("course", s(courses.get(i(p, "courseID")), "course"));
            double total = rows.stream().filter(x -> i(x, "courseID").equals(i(p, "courseID"))).mapToDouble(x -> d(x, "amount")).sum();
            o.addProperty("totlaFees", String.format(Locale.US, "%.0f", total));
            out.add(o);
        }
        return ok("").with("installments", out);
    }

    private Reply attendance(JsonObject me) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : lists.get("attendance")) {
            if (l(me, "studentID").equals(l(a, "studentID"))) rows.add(copy(a, "attendanceMonth", "attendanceYear", "totalClasses", "attendedClasses"));
        }
        rows.sort(Comparator.comparing((JsonObject a) -> i(a, "attendanceYear") * 100 + i(a, "attendanceMonth")).reversed());
        return ok("").with("attendances", array(rows));
    }

    // ------------------------------------------------------------------ stored submissions

    /** Body: a QuestionReport {questionID, message, issueType, reportedByStudent}. */
    private Reply reportQuestion(JsonObject me, JsonObject body) {
        if (l(body, "questionID") == null || !questions.containsKey(l(body, "questionID"))) return refuse("This question does not exist.");
        JsonObject report = body.deepCopy();
        report.add("reportedByStudent", me.get("studentID"));
        report.addProperty("addressed", false);
        return store("questionReports", report, "reportID", "Thank you. We will review this question.", "issueType");
    }

    /** Stores a submission (sendFeedback, addEnquiry, reportQuestion); an identical repeat (Volley retry) is stored once. */
    private Reply store(String list, JsonObject body, String idKey, String message, String... required) {
        for (String k : required) {
            if (s(body, k) == null || s(body, k).trim().isEmpty()) return refuse("Please fill in the " + k.replaceAll("([A-Z])", " $1").toLowerCase(Locale.US) + ".");
        }
        List<JsonObject> items = lists.get(list);
        JsonObject item = body.deepCopy();
        if (items.stream().noneMatch(x -> {
            JsonObject y = x.deepCopy();
            y.remove(idKey);
            y.remove("entryDate");
            return y.equals(item);
        })) {
            item.addProperty(idKey, ++nextId);
            item.addProperty("entryDate", LocalDate.now().format(DAY_DASHED));
            items.add(item);
        }
        return ok(message);
    }

    // ------------------------------------------------------------------ authentication

    private JsonObject authenticate(String authorization) {
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
        Long studentID = tokens.get(token);
        if (studentID == null) throw new HttpError(401, "Please log in again: the access token is missing or not valid.");
        return students.get(studentID);
    }

    /** A query or body naming another student or user than the token's is refused with 403. */
    private static void owns(JsonObject me, JsonObject params) {
        for (String k : List.of("studentID", "userID", "reportedByStudent")) {
            Long given = l(params, k);
            if (given != null && !given.equals(l(me, k.equals("reportedByStudent") ? "studentID" : k))) {
                throw new HttpError(403, "The access token does not belong to " + k + " " + given + ".");
            }
        }
    }

    // ------------------------------------------------------------------ JSON helpers

    /** A reply object; {@link #with} adds a member and returns the reply. */
    static final class Reply {
        final JsonObject json = new JsonObject();

        Reply with(String key, Object value) {
            if (value instanceof JsonElement e) json.add(key, e);
            else if (value instanceof Number n) json.addProperty(key, n);
            else if (value instanceof Boolean bool) json.addProperty(key, bool);
            else if (value != null) json.addProperty(key, value.toString());
            return this;
        }
    }

    static Reply ok(String message) {
        return new Reply().with("status", "success").with("message", message);
    }

    static Reply refuse(String message) {
        return new Reply().with("status", "failure").with("message", message);
    }

    private static void index(JsonObject seed, String key, String idKey, Map<Integer, JsonObject> into) {
        for (JsonObject o : objects(seed, key)) into.put(i(o, idKey), o);
    }

    private static List<JsonObject> objects(JsonObject parent, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (parent != null && parent.has(key)) for (JsonElement e : parent.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (from.has(k) && !from.get(k).isJsonNull()) o.add(k, from.get(k).deepCopy());
        return o;
    }

    private static JsonArray array(Iterable<JsonObject> items) {
        JsonArray out = new JsonArray();
        for (JsonObject o : items) out.add(o.deepCopy());
        return out;
    }

    private static JsonArray strings(Set<Integer> ids) {
        JsonArray out = new JsonArray();
        for (Integer id : ids) out.add(String.valueOf(id));
        return out;
    }

    private static JsonArray numbers(Set<Integer> ids) {
        JsonArray out = new JsonArray();
        for (Integer id : ids) out.add(id);
        return out;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static Double d(JsonObject o, String k) {
        String v = s(o, k);
        if (v == null || v.isEmpty()) return null;
        try {
            return Double.valueOf(v);
        } catch (NumberFormatException e) {
            throw new HttpError(400, "Not a number: " + k + "=" + v);
        }
    }

    static Long l(JsonObject o, String k) {
        Double v = d(o, k);
        return v == null ? null : v.longValue();
    }

    static Integer i(JsonObject o, String k) {
        Double v = d(o, k);
        return v == null ? null : v.intValue();
    }

    static boolean b(JsonObject o, String k) {
        return "true".equalsIgnoreCase(s(o, k));
    }

    /** Integer ids of an array member (numbers or numeric strings), in order. */
    static Set<Integer> ints(JsonObject o, String k) {
        Set<Integer> out = new LinkedHashSet<>();
        if (o != null && o.has(k) && o.get(k).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(k)) {
                try {
                    out.add((int) Double.parseDouble(e.getAsString()));
                } catch (RuntimeException ex) {
                    throw new HttpError(400, "Not a number in " + k + ": " + e);
                }
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ placeholder files

    private static byte[] png(Color color) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** 8 KB laid out as MP4 boxes (an "ftyp" box and a "free" box); enough to download and cache, not to play. */
    private static byte[] placeholderVideo(long seed) {
        byte[] data = new byte[8192];
        byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(head, 0, data, 0, head.length);
        int free = data.length - head.length;
        byte[] box = {(byte) (free >>> 24), (byte) (free >>> 16), (byte) (free >>> 8), (byte) free, 'f', 'r', 'e', 'e'};
        System.arraycopy(box, 0, data, head.length, box.length);
        for (int k = head.length + box.length; k < data.length; k++) data[k] = (byte) (k * 31 + seed);
        return data;
    }
}
