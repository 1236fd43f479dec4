/*
 * Checks the settings screen inside NavigationActivity. Before each test the preferences hold a
 * logged-in IMEI on the mock server at spinner position 3, /tasks answers an empty list, and the
 * settings menu item is opened. The tests cover the values shown, saving only valid numbers, the
 * provider spinner, the presenter's tracking flag and hash, going back to the tasks, and logging
 * out.
 */
package com.alrorex.android.navigation;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrorex.android.AppTest;
import com.alrorex.android.R;
import com.alrorex.android.login.LoginActivity;
import com.alrorex.android.navigation.settings.SettingsFragment;
import com.alrorex.android.navigation.settings.SettingsPresenter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {
    private NavigationActivity mActivity;

    @Before
    public void openSettings() {
        // commit writes at once, so the values are in place before the activity reads them.
        preferences.edit().putString("imei", "123").putInt("selected_server_position", 3)
                .putString("selected_server", server.url("/").toString()).putBoolean("user_logged_in", true).commit();
        // An empty array lets the task list behind settings load without an error.
        answer("/tasks", 200, "[]");
        mActivity = Robolectric.setupActivity(NavigationActivity.class);
        shadowOf(mActivity).clickMenuItem(R.id.action_settings);
        // Runs the looper so the settings screen is shown before any test looks for its views.
        shadowOf(getMainLooper()).idle();
    }

    private EditText field(int id) {
        return mActivity.findViewById(id);
    }

    @Test
    public void showsTheDeviceAndStoresValidValuesOnly() throws Exception {
        assertEquals("123", ((TextView) mActivity.findViewById(R.id.textView_identifier)).getText().toString());
        assertEquals(server.url("/").toString(), ((TextView) mActivity.findViewById(R.id.textView_server)).getText().toString());
        // The interval shows 600 when none is stored.
        assertEquals("600", field(R.id.editText_interval).getText().toString());
        // Only 30 is valid here; -5 and the empty angle are rejected with error_wrong_value and
        // stay unstored, while the valid interval is still saved.
        field(R.id.editText_interval).setText("30");
        field(R.id.editText_distance).setText("-5");
        field(R.id.editText_angle).setText("");
        mActivity.findViewById(R.id.button_save).performClick();
        waitFor(snackbar(mActivity, mActivity.getString(R.string.error_wrong_value)));
        assertEquals(30, preferences.getInt("interval", 600));
        assertFalse(preferences.contains("distance"));
        assertFalse(preferences.contains("angle"));

        ((Spinner) mActivity.findViewById(R.id.spinner_provider)).setSelection(1);
        shadowOf(getMainLooper()).idle();
        // Provider position 1 stores "network" together with its position.
        assertEquals("network", preferences.getString("provider", "gps"));
        assertEquals(1, preferences.getInt("selected_provider_position", 0));
    }

    @Test
    public void keepsTrackingFlagAndHash() {
        // Index 1 is expected to hold the settings fragment, after the task list.
        SettingsFragment view = (SettingsFragment) mActivity.getSupportFragmentManager().getFragments().get(1);
        SettingsPresenter presenter = new SettingsPresenter(mActivity, view);
        presenter.setIsTracking(true);
        // "-" is refused: setHash returns false and the hash stays null, while "abc" is kept.
        assertFalse(presenter.setHash("-"));
        assertNull(presenter.getHash());
        presenter.setHash("abc");
        assertTrue(presenter.isTracking());
        assertEquals("abc", presenter.getHash());
    }

    @Test
    public void backReturnsToTheTasks() {
        // Back leaves settings: the logout button is gone and the task list shows again.
        mActivity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertNull(mActivity.findViewById(R.id.button_logout));
        assertTrue(mActivity.findViewById(R.id.listView_tasks).isShown());
    }

    @Test
    public void logOutClearsEverythingAndTheAppStaysOnTheLoginScreen() {
        mActivity.findViewById(R.id.button_logout).performClick();
        // Logout removes every stored preference.
        assertTrue(preferences.getAll().isEmpty());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mActivity.isFinishing());
        // With nothing stored, a new login screen neither forwards nor finishes.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
