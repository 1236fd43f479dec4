/*
 * Exercises NavigationActivity's task screens against the mock server. Before each test the
 * preferences hold device dev-1 with the mock server selected, and /tasks returns one open and one
 * completed task. start builds the activity and waits until the list has rows, since tasks arrive
 * asynchronously. The tests cover the loading indicator and request, a failed load, the open-only
 * filter, recreation, back steps from signature pad to details to list, and signature submission.
 */
package com.alrorex.android.navigation;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrorex.android.AppTest;
import com.alrorex.android.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TasksTest extends AppTest {
    /**
     * Task 1 is open and task 2 is completed, so the open-only filter leaves one row.
     */
    private static final String TASKS = "[{\"id\":\"1\",\"title\":\"Deliver\",\"description\":\"Main Street 1\",\"completed\":false},"
            + "{\"id\":\"2\",\"title\":\"Collect\",\"description\":\"Office 4\",\"completed\":true}]";
    private NavigationActivity mActivity;

    @Before
    public void logIn() {
        preferences.edit().putString("device_id", "dev-1").putString("selected_server", server.url("/").toString()).commit();
        answer("/tasks", 200, TASKS);
    }

    private ActivityController<NavigationActivity> start() throws Exception {
        // The controller is returned so a test can recreate the activity.
        ActivityController<NavigationActivity> screen = Robolectric.buildActivity(NavigationActivity.class).setup();
        mActivity = screen.get();
        // The list view can be absent or empty until the asynchronous load finishes.
        waitFor(() -> list() != null && list().getCount() > 0);
        return screen;
    }

    private ListView list() {
        return mActivity.findViewById(R.id.listView_tasks);
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private void openFirstTask() {
        shadowOf(list()).performItemClick(0);
        idle();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listShowsTheDeviceTasksWhileLoadingShows() throws Exception {
        // A 300 ms header delay keeps the request pending, so the progress bar can be seen visible
        // before the rows arrive.
        answers.put("/tasks", new MockResponse().setBody(TASKS).setHeadersDelay(300, TimeUnit.MILLISECONDS));
        mActivity = Robolectric.setupActivity(NavigationActivity.class);
        // The progress bar is taken to be the second child of the content view.
        ProgressBar loading = (ProgressBar) ((android.view.ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(1);
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitFor(() -> list().getCount() == 2);
        assertEquals(View.GONE, loading.getVisibility());
        // The trailing space is the empty GET body in the recorded line.
        assertTrue(requests.contains("GET /tasks?device_id=dev-1 "));
        assertEquals("Deliver", ((TextView) list().getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        // A completed task's second line reads "Done".
        assertEquals("Done", ((TextView) list().getChildAt(1).findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void failedLoadShowsError() throws Exception {
        // A 500 reply must end in the error_happened snackbar.
        answer("/tasks", 500, "");
        mActivity = Robolectric.setupActivity(NavigationActivity.class);
        waitFor(snackbar(mActivity, mActivity.getString(R.string.error_happened)));
    }

    @Test
    public void filterTogglesOpenTasksOnly() throws Exception {
        start();
        // The filter redraws without a request, so the counts change at once: 1, then 2 again.
        shadowOf(mActivity).clickMenuItem(R.id.action_filter);
        assertEquals(1, list().getCount());
        shadowOf(mActivity).clickMenuItem(R.id.action_filter);
        assertEquals(2, list().getCount());
    }

    @Test
    public void aRecreatedScreenStartsAgainAtTheList() throws Exception {
        ActivityController<NavigationActivity> screen = start();
        openFirstTask();
        // The screen is recreated while a task's details are open, yet it must come back at the
        // list, where a single back finishes.
        mActivity = screen.recreate().get();
        waitFor(() -> list() != null && list().getCount() > 0);
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void backStepsFromSignatureToDetailsToListAndClosesTheApp() throws Exception {
        start();
        openFirstTask();
        assertEquals("Deliver", mActivity.getTitle().toString());
        assertEquals("Main Street 1", text(R.id.textView_description));
        // An open task's state reads "Open", and completing it opens the signature pad.
        assertEquals("Open", text(R.id.textView_state));
        mActivity.findViewById(R.id.button_complete).performClick();
        idle();
        assertNotNull(mActivity.findViewById(R.id.signatureView));

        // Each back press steps one screen: pad to details, details to the "Tasks" list, then the
        // list closes the activity.
        mActivity.onBackPressed();
        idle();
        assertNull(mActivity.findViewById(R.id.signatureView));
        assertEquals("Deliver", text(R.id.textView_title));
        mActivity.onBackPressed();
        idle();
        assertNull(mActivity.findViewById(R.id.textView_title));
        assertEquals("Tasks", mActivity.getTitle().toString());
        assertFalse(mActivity.isFinishing());
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void submittedSignatureGoesBackToTheRefreshedListAndAFailedOneStays() throws Exception {
        start();
        openFirstTask();
        mActivity.findViewById(R.id.button_complete).performClick();
        idle();
        View pad = mActivity.findViewById(R.id.signatureView);
        // A stroke from (10,10) to (80,60) gives the pad something to submit.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 60, 0));

        // A failed upload shows error_happened and keeps the pad on screen.
        answer("/tasks/1/signature", 500, "");
        mActivity.findViewById(R.id.button_submit).performClick();
        waitFor(snackbar(mActivity, mActivity.getString(R.string.error_happened)));
        assertNotNull(mActivity.findViewById(R.id.signatureView));

        answer("/tasks/1/signature", 200, "");
        // Replacing "false" with "true" marks both tasks completed, so a first row reading "Done"
        // proves the list was loaded again after the upload.
        answer("/tasks", 200, TASKS.replace("false", "true"));
        mActivity.findViewById(R.id.button_submit).performClick();
        waitFor(() -> list() != null && list().getChildCount() > 0 && "Done".equals(((TextView) list().getChildAt(0).findViewById(android.R.id.text2)).getText().toString()));
        // The signature is sent form-encoded, so Base64 symbols arrive percent-escaped; hence the
        // "%" in the pattern and at least 20 characters.
        assertTrue(requests.stream().anyMatch(r -> r.matches("POST /tasks/1/signature signature=[A-Za-z0-9%]{20,}")));
        assertEquals("Tasks", mActivity.getTitle().toString());
    }
}
