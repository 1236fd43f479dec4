/*
 * Base for Robolectric tests that talk to a local MockWebServer. Subclasses put canned answers by
 * path, point the app's server preference at server.url("/") and then check the recorded request
 * lines. Before each test it drops the app's cached API clients so they are rebuilt on this
 * server, and after each test it shuts the server down. waitFor runs the main looper until an
 * asynchronous effect shows, and snackbar builds such a condition for a snackbar with a given
 * text.
 */
package com.alrorex.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.alrorex.android.network.NetworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tracking server as a MockWebServer: each request is recorded as "METHOD path body", and the
 * answer is the one set for its path without the query (404 when none is).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final MockWebServer server = new MockWebServer();
    /**
     * Concurrent collections, because the dispatcher writes on the server's threads while the test
     * reads on its own.
     */
    protected final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    protected final List<String> requests = new CopyOnWriteArrayList<>();
    protected final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUpServer() {
        // Clients cached by an earlier test point at that test's server port and would miss this
        // one.
        NetworkManager.reset();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The raw body is appended, so a form post reads "POST /login imei=123" and a GET
                // reads "GET /tasks?device_id=dev-1 " with a trailing space.
                requests.add(request.getMethod() + " " + request.getPath() + " " + request.getBody().readUtf8());
                // The query is cut off before lookup, so "/tasks?device_id=dev-1" is answered by
                // the "/tasks" entry.
                MockResponse answer = answers.get(request.getPath().split("\\?")[0]);
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
    }

    @After
    public void tearDownServer() throws Exception {
        server.shutdown();
    }

    protected void answer(String path, int code, String body) {
        answers.put(path, new MockResponse().setResponseCode(code).setBody(body));
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 300 rounds of 10 ms, about three seconds plus the checks. Each round runs queued
        // main-looper tasks, so network callbacks delivered to the main thread can take effect.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more, so a condition that never held fails the test.
        assertTrue(condition.call());
    }

    protected static Callable<Boolean> snackbar(final Activity activity, final String text) {
        return () -> {
            ArrayList<View> found = new ArrayList<>();
            activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View view : found) {
                // Only the snackbar's own text view counts, so another view showing the same text
                // doesn't satisfy the condition.
                if (view.getId() == android.support.design.R.id.snackbar_text) {
                    return true;
                }
            }
            return false;
        };
    }
}
