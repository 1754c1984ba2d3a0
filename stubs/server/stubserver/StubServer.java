// Stand-in for the institute's backend server (no such server can be had here): HTTP side, files, start and reset.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

/**
 * Stand-in for the institute's backend server: serves the AppConstants.service_* paths the app calls and the
 * files the app loads by URL, from in-memory state seeded from stubs/server/seed.json.
 *
 * <p>Run: see the README ({@code mvn ... exec:java}). It listens
 * on the host and port of System property {@code app.url} (default {@value #DEFAULT_URL}) and serves
 * below that URL's path. Seed file: System property {@code stub.seed} (default stubs/server/seed.json,
 * relative to the project directory). Tests: {@link #ensureStarted()} once, {@link #reset()} before each
 * test, {@link #stored(String)} to see what the app submitted.
 *
 * <p>CONVENTIONS (screens and tests must match these):
 * <ul>
 * <li>Every service reply is one JSON object, HTTP 200, {@code Content-Type: application/json;
 *     charset=utf-8}, with {@code status} ("success", or "failure" with a readable {@code message}).
 *     Refusals (wrong password, unknown mobile number, test already submitted...) are HTTP 200 with
 *     status "failure".</li>
 * <li>Every service except user/authenticateUserNew, user/registerUser, user/forgotPassword and
 *     enquiry/addEnquiry needs {@code Authorization: Bearer <accessToken from login>}; without a valid
 *     token: HTTP 401. A query or body whose studentID / userID / reportedByStudent is not the
 *     token's student: HTTP 403. Seed students also have fixed tokens: "seed-token-asha" (studentID
 *     1001, user asha.verma / asha@2024, course 1, batch 11) and "seed-token-kiran" (studentID 1002,
 *     user kiran.das / kiran@2024, no course).</li>
 * <li>Ids: userID, studentID, testID, questionID, answerID, userTestID, videoID are numbers (Long);
 *     courseID, batchID, subjectID, testTypeID, folderID are numbers (Integer); courseIDSet and
 *     batchIDSet are arrays of strings. Multi-subject tests have subjectID 99999.</li>
 * <li>Dates: Test.availableFrom / Video.availableFrom "dd-MM-yyyy HH:mm:ss"; Test.availableUpto,
 *     UserTest.entryDate / testSubmissionDateTime, TestResult.examDate, ThoughtOfDay.entryDate
 *     "dd MMM yyyy" (English months); eventDate, dueDate, stored entryDate "dd-MM-yyyy".</li>
 * <li>user/registerUser: body = the app's Student. The new student's user name AND password are the
 *     mobile number (the reply says so); hasAppAccess false, registeredVia "APP", no courses.</li>
 * <li>user/updatePassword (POST): {"userID":..,"oldPassword":..,"newPassword":.. (6+ chars)} ->
 *     {status, message}; login then takes the new password only.</li>
 * <li>user/uploadProfileImage (POST): {"userID":..,"image":"<base64 of PNG or JPEG bytes>"} ->
 *     {status, message: "<stored file name>"}; served at project_images/profiles/<name> and returned
 *     as user.profileImage at the next login.</li>
 * <li>course/getCourses (GET, no query) -> {status, message, courses:[{courseID, course}]}.</li>
 * <li>course/subscribeCourses (POST): {"studentID":..,"courseIDSet":["1","2"] (strings or numbers)} ->
 *     {status, message, courseIDSet, batchIDSet}; the student's courses become exactly these (a new
 *     course puts the student in its first batch). getUserCourses, getAppAccessData and login
 *     follow.</li>
 * <li>tests/startTest (POST): UserTest-shaped {"studentID":..,"testID":..} -> {status, message,
 *     userTest}; userTest as in getTestQuestionAnswers: userTestID, studentID, testID, testStatus
 *     "ATTEMPTED", entryDate, remainingTime (= testDuration minutes in ms), lastAttemptedQuestion 0,
 *     subjects, questions, answers {questionID: Answer}, subjectQuestionIndexMap {subjectID: index of
 *     its first question}. For a PAUSED/ATTEMPTED attempt it returns that attempt (resume); refused
 *     for a FINISHED one, a test outside the student's courses/batches, or outside availableFrom ..
 *     availableUpto.</li>
 * <li>tests/saveAnswer (POST): the app's Answer {testID, studentID, questionID, selectedOption (-1 =
 *     none), answer (Double, descriptive), timeTaken, answerStatus} -> {status, message, answerID};
 *     needs a started, unfinished attempt. In a TEST_PATTERN_JEE_ONLY_FIVE_DESCRIPTIVE test a 6th
 *     descriptive answer (answer != null) in one subject is refused.</li>
 * <li>tests/removeAnswer (POST): Answer-shaped {testID, studentID, questionID} -> {status, message}.</li>
 * <li>tests/updateTestStatus (POST): UserTest-shaped {userTestID, or testID (+ studentID);
 *     testStatus ATTEMPTED|PAUSED|FINISHED; remainingTime; lastAttemptedQuestion} -> {status,
 *     message}. tests/updateTestTime takes the same body (testStatus optional). FINISHED sets
 *     testSubmissionDateTime to today; after that the attempt is read-only.</li>
 * <li>Marks (results/getTestResults, getAllTestResults): one TestResult per subject of each FINISHED
 *     attempt {testID, subjectID, topic = testName, testType = test type name, examDate, totalMarks
 *     (max), obtainedMarks}: answered when selectedOption != -1 or answer != null; objective correct
 *     when selectedOption == correctAnswer, descriptive when answer equals the question's answer;
 *     +forCorrectAnswer / -forInCorrectAnswer of the test's MarkingScheme for that questionTypeID
 *     (1 objective, any other type uses 2). Seeded class-test results are listed too (-1 = absent).</li>
 * <li>Lists: getMockTestsAndVideos = the tests and videos marked mock (any student); getMyTestsNew /
 *     getMyVideos = the query course's tests/videos of that testTypeID for the query batches (refused
 *     if the student is not in the course); each Test carries canStartTest and the student's
 *     userTest summary (no questions/answers), whose testStatus drives TestAdapter's button. Videos
 *     with a future availableFrom are not listed. getFeesDetails repeats the total on each row as
 *     "totlaFees".</li>
 * <li>Files: project_images/profiles/, project_images/questions/, and rootPathForBanner + bannerUrl,
 *     rootPathForVideo + videoFileUrl of each video (placeholder PNGs and 8 KB video files, Range
 *     requests supported), no token needed.</li>
 * <li>Test support, not part of the institute's API: POST stub/reset reloads the seed; GET
 *     stub/stored?name=feedbacks|enquiries|questionReports|smsOutbox|students|userTests returns a
 *     JSON array.</li>
 * </ul>
 */
public final class StubServer {

    static final String DEFAULT_URL = "http://127.0.0.1:8089/EducationPool/";
    private static final String JSON = "application/json; charset=utf-8";

    /** This class loader's running server; under Robolectric another loader's copy may hold the port. */
    private static HttpServer server;
    private static Backend backend;
    private static boolean verbose;

    private StubServer() {
    }

    public static void main(String[] args) {
        verbose = true;
        String url = ensureStarted();
        if (server == null) {
            System.err.println("Port of " + url + " is already in use.");
            System.exit(1);
        }
        System.out.println("Stand-in institute server on " + url + ", seed " + seedPath().toAbsolutePath());
    }

    public static String baseUrl() {
        return System.getProperty("app.url", DEFAULT_URL);
    }

    private static Path seedPath() {
        return Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json"));
    }

    /**
     * Starts the server once per JVM and returns its base URL. If the port is already taken (an
     * instance started by another class loader, or by another process) that one is used.
     */
    public static synchronized String ensureStarted() {
        if (server == null) {
            System.setProperty("java.awt.headless", "true");
            URI uri = URI.create(baseUrl());
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort()), 50);
                s.createContext("/", StubServer::exchange);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                try {
                    backend = new Backend();
                    backend.load(seedPath());
                } catch (RuntimeException e) {
                    s.stop(0);
                    throw e;
                }
                s.start();
                server = s;
            } catch (BindException e) {
                // already running (another class loader's or process's instance): use that one
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return baseUrl();
    }

    /** Reloads the seed state of the running server (whichever class loader or process started it). */
    public static void reset() {
        control("POST", "stub/reset");
    }

    /** A stored collection as a JSON array: feedbacks, enquiries, questionReports, smsOutbox, students, userTests. */
    public static String stored(String name) {
        return control("GET", "stub/stored?name=" + name);
    }

    private static String control(String method, String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ensureStarted() + path).openConnection();
            c.setRequestMethod(method);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void exchange(HttpExchange ex) throws IOException {
        int code = 200;
        String type = JSON, text = null;
        byte[] data = null;
        try {
            String base = URI.create(baseUrl()).getPath(), path = ex.getRequestURI().getPath();
            if (!path.startsWith(base)) throw new Backend.HttpError(404, "Not found: " + path);
            String rel = path.substring(base.length());
            JsonObject query = query(ex.getRequestURI().getRawQuery());
            if (rel.startsWith("services/")) {
                JsonObject body = body(ex);
                synchronized (backend) {
                    text = backend.call(rel.substring("services/".length()), query, body,
                            ex.getRequestHeaders().getFirst("Authorization")).json.toString();
                }
            } else if (rel.equals("stub/reset")) {
                synchronized (backend) {
                    backend.load(seedPath());
                }
                text = Backend.ok("Seed data reloaded.").json.toString();
            } else if (rel.equals("stub/stored")) {
                synchronized (backend) {
                    text = backend.stored(String.valueOf(Backend.s(query, "name")));
                }
            } else {
                synchronized (backend) {
                    data = backend.file(rel);
                }
                if (data == null) throw new Backend.HttpError(404, "No such file: " + rel);
                code = sendFile(ex, rel, data);
                return;
            }
        } catch (Backend.HttpError e) {
            code = e.code;
            text = Backend.refuse(e.getMessage()).with("status", code == 401 ? "unauthorized" : "failure").json.toString();
        } catch (JsonParseException | IllegalStateException e) {
            code = 400;
            text = Backend.refuse("The request body is not a JSON object.").json.toString();
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            text = Backend.refuse("Server error: " + e).json.toString();
        } finally {
            if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
        }
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject query(String raw) {
        JsonObject q = new JsonObject();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    /** Serves a file, honouring a single "Range: bytes=a-" or "bytes=a-b" (as ExoPlayer's downloader may send). */
    private static int sendFile(HttpExchange ex, String name, byte[] data) throws IOException {
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        int start = 0, end = data.length - 1, code = 200;
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] p = range.substring(6).split("-", -1);
            start = Integer.parseInt(p[0]);
            if (!p[1].isEmpty()) end = Math.min(end, Integer.parseInt(p[1]));
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(ex, 416, type, new byte[0]);
                return 416;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        }
        byte[] part = new byte[end - start + 1];
        System.arraycopy(data, start, part, 0, part.length);
        send(ex, code, type, part);
        return code;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
