/*
 * Drives LoginActivity under Robolectric against AppTest's mock server. It covers a successful
 * login that is remembered on the next start, input and server errors, picking a server, the demo
 * login, the help links, the info popup and the video dialog. Each test starts the screen with
 * setupActivity, acts through its views and uses waitFor wherever a network callback must arrive
 * first. logIn picks spinner position 3 and types the server address into the custom server field.
 */
package com.alrorex.android.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.alrorex.android.AppTest;
import com.alrorex.android.R;
import com.alrorex.android.navigation.NavigationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;

import okhttp3.mockwebserver.MockWebServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {
    /**
     * The stored device id "dev-7" is what assertOpensTasks expects to find.
     */
    private static final String SUCCESS = "{\"success\":true,\"data\":{\"device_id\":\"dev-7\"}}";

    private LoginActivity start() {
        return Robolectric.setupActivity(LoginActivity.class);
    }

    /**
     * The looper is run between choosing the spinner entry and typing the server, so the
     * selection's handling happens before the address is set.
     */
    private void logIn(LoginActivity activity, String identifier, String customServer) {
        ((EditText) activity.findViewById(R.id.editText_identifier)).setText(identifier);
        ((Spinner) activity.findViewById(R.id.spinner_servers)).setSelection(3);
        shadowOf(getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.editText_custom_server)).setText(customServer);
        activity.findViewById(R.id.button_log_in).performClick();
    }

    private void assertOpensTasks(LoginActivity activity) throws Exception {
        // The next activity starts from the network callback, so the test polls instead of
        // checking at once.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(NavigationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The login screen finishes itself, so it is no longer behind the task screen.
        assertTrue(activity.isFinishing());
        assertEquals("dev-7", preferences.getString("device_id", "-"));
        // A1: the chat socket connects to the selected server.
        waitFor(() -> requests.stream().anyMatch(r -> r.startsWith("GET /socket.io/")));
    }

    @Test
    public void logInStoresTheDeviceOpensTasksAndIsRememberedOnTheNextStart() throws Exception {
        answer("/login", 200, SUCCESS);
        LoginActivity activity = start();
        ((CheckBox) activity.findViewById(R.id.checkBox_remember_me)).setChecked(true);
        logIn(activity, "123", "http://127.0.0.1:1/");
        waitFor(snackbar(activity, activity.getString(R.string.error_happened)));

        // The same screen then retries against the mock server, so a failed attempt must not block
        // a second one.
        logIn(activity, "123", server.url("/").toString());
        assertOpensTasks(activity);
        // The form body carries the typed identifier as imei=123.
        assertTrue(requests.contains("POST /login imei=123"));
        assertEquals("123", preferences.getString("imei", "-"));
        assertEquals(3, preferences.getInt("selected_server_position", 0));

        // With the login stored and remember me on, a fresh start forwards straight to
        // NavigationActivity.
        LoginActivity again = start();
        assertEquals(NavigationActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mistakesAndServerRefusalsShowErrorsAndKeepTheLoginScreen() throws Exception {
        // The 404 carries a JSON message, and the test expects that message text to appear itself
        // in a snackbar.
        answer("/login", 404, "{\"message\":\"Unknown device\"}");
        LoginActivity activity = start();
        ((CheckBox) activity.findViewById(R.id.checkBox_remember_me)).setChecked(true);
        // An empty identifier is rejected with error_wrong_device_identifier.
        logIn(activity, "", server.url("/").toString());
        waitFor(snackbar(activity, activity.getString(R.string.error_wrong_device_identifier)));

        // An address without a scheme gives both a toast error_msg_invalid_url and a snackbar
        // error_wrong_server.
        logIn(activity, "123", "server.example");
        assertEquals(activity.getString(R.string.error_msg_invalid_url), ShadowToast.getTextOfLatestToast());
        waitFor(snackbar(activity, activity.getString(R.string.error_wrong_server)));

        logIn(activity, "999", server.url("/").toString());
        waitFor(snackbar(activity, "Unknown device"));
        // After refusals nothing is started and user_logged_in stays false.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(preferences.getBoolean("user_logged_in", false));
        // The checked remember-me box still shows on a new screen after failed logins.
        assertTrue(((CheckBox) start().findViewById(R.id.checkBox_remember_me)).isChecked());
    }

    @Test
    public void pickedServerIsStored() {
        // Position 1 stores both the index and the value at index 1 of
        // production_servers_list_values, and keeps the custom server field hidden.
        LoginActivity activity = start();
        ((Spinner) activity.findViewById(R.id.spinner_servers)).setSelection(1);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, preferences.getInt("selected_server_position", 0));
        assertEquals(activity.getResources().getStringArray(R.array.production_servers_list_values)[1],
                preferences.getString("selected_server", "-"));
        assertEquals(View.GONE, activity.findViewById(R.id.editText_custom_server).getVisibility());
    }

    @Test
    public void demoLogsInAtTheDemoServer() throws Exception {
        MockWebServer demo = new MockWebServer();
        // Shares the main server's dispatcher, so demo requests land in the same requests list and
        // are answered from the same answers map.
        demo.setDispatcher(server.getDispatcher());
        LoginActivity activity = start();
        // The activity is started first because the demo URL is read from a string resource, and
        // its port is where the second server listens.
        demo.start(URI.create(activity.getString(R.string.demo_server_url)).getPort());
        try {
            answer("/login", 200, SUCCESS);
            ((EditText) activity.findViewById(R.id.editText_identifier)).setText("42");
            activity.findViewById(R.id.button_demo).performClick();
            assertOpensTasks(activity);
            assertTrue(requests.contains("POST /login imei=42"));
        } finally {
            // Shut down in finally so the port is freed even when an assertion fails.
            demo.shutdown();
        }
    }

    @Test
    public void helpOpensTheVideoPageWithoutTheAppAndMailsSupportThroughAChooser() {
        LoginActivity activity = start();
        activity.findViewById(R.id.button_email).performClick();
        // Mail goes through a chooser wrapping a message/rfc822 intent addressed to support_email.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{activity.getString(R.string.support_email)},
                email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // With checkActivities on, starting an intent that nothing resolves throws. A browser
        // ResolveInfo is registered for the video page, so the page opens there when no app for it
        // is present.
        shadowOf(activity.getApplication()).checkActivities(true);
        Uri page = Uri.parse("http://www.youtube.com/watch?v=" + activity.getString(R.string.video_help_id));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
        activity.findViewById(R.id.button_video_help).performClick();
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void infoPopupClosesOnTouchAndTheVideoPlaysPausesAndSeeks() {
        LoginActivity activity = start();
        activity.findViewById(R.id.button_info).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        TextView text = popup.getContentView().findViewById(R.id.textView_popup);
        assertEquals(activity.getString(R.string.info_text), text.getText().toString());
        // Arguments are down time 0, event time 0, ACTION_DOWN, x 1, y 1 and no meta state.
        popup.getContentView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(popup.isShowing());

        activity.findViewById(R.id.button_advertisement).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        VideoView video = dialog.findViewById(R.id.videoPlayer);
        ImageButton play = dialog.findViewById(R.id.button_play);
        // The video plays as soon as the dialog opens, and each play click toggles it and swaps
        // the icon between ic_play and ic_pause.
        assertTrue(video.isPlaying());
        play.performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        ((SeekBar) dialog.findViewById(R.id.seekBar_volume)).setProgress(2);
        // Volume seek bar progress maps one to one onto STREAM_MUSIC volume: progress 2 gives
        // volume 2.
        assertEquals(2, ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
                .getStreamVolume(AudioManager.STREAM_MUSIC));
        SeekBar timer = dialog.findViewById(R.id.seekBar_play_timer);
        // Calls the listener directly with fromUser true, as a drag would; progress 700 seeks the
        // video to position 700.
        shadowOf(timer).getOnSeekBarChangeListener().onProgressChanged(timer, 700, true);
        assertEquals(700, video.getCurrentPosition());
        dialog.dismiss();
        shadowOf(getMainLooper()).idle();
        // After dismissing and idling, the main looper is expected to hold no scheduled task, so
        // anything that kept updating the dialog must stop with it.
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }
}
