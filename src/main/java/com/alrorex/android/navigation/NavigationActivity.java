/*
 * Hosts the tasks fragment for the whole life of the activity. It relays to that fragment the
 * menu, the back key and the task events that other screens report through the activity. Settings
 * is laid over the tasks as a second fragment that exists only while open. A non-null
 * mSettingsFragment is the one sign that settings is showing, and every path back to the tasks
 * clears it.
 */
package com.alrorex.android.navigation;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.alrorex.android.R;
import com.alrorex.android.base.BaseActivity;
import com.alrorex.android.navigation.settings.SettingsFragment;
import com.alrorex.android.navigation.settings.SettingsPresenter;
import com.alrorex.android.navigation.tasks_navigation.TasksNavigationFragment;
import com.alrorex.android.navigation.tasks_navigation.TasksNavigationPresenter;
import com.alrorex.android.navigation.tasks_navigation.model.Task;

/**
 * Shows the tasks, and the settings over them while they are open.
 */
public class NavigationActivity extends BaseActivity {

    private TasksNavigationFragment mTasksNavigationFragment;
    private SettingsFragment mSettingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTasksNavigationFragment = TasksNavigationFragment.newInstance();
        // The presenter is made before the fragment is committed, so its constructor has set the
        // fragment's presenter before the fragment is created.
        new TasksNavigationPresenter(this, mTasksNavigationFragment);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mTasksNavigationFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_navigation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                mTasksNavigationFragment.onFilterClicked();
                return true;
            case R.id.action_settings:
                // A second tap while settings is open does nothing. The tasks fragment is hidden,
                // not replaced, so it keeps its state under the settings.
                if (mSettingsFragment == null) {
                    mSettingsFragment = SettingsFragment.newInstance();
                    new SettingsPresenter(this, mSettingsFragment);
                    getSupportFragmentManager().beginTransaction().hide(mTasksNavigationFragment)
                            .add(android.R.id.content, mSettingsFragment).commit();
                }
                return true;
            case R.id.action_tasks:
                showTasks();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing when settings is not open.
     */
    private void showTasks() {
        if (mSettingsFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mSettingsFragment)
                    .show(mTasksNavigationFragment).commit();
            mSettingsFragment = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes settings first; only with settings shut does the tasks fragment handle the
        // key.
        if (mSettingsFragment != null) {
            showTasks();
        } else {
            mTasksNavigationFragment.onBackPressed();
        }
    }

    public void closeApp() {
        finish();
    }

    /**
     * The toolbar title follows the open task and goes back to the tasks title in
     * onTasksListSelected.
     */
    public void onTaskSelected(Task item) {
        setTitle(item.getTitle());
        mTasksNavigationFragment.onTaskSelected(item);
    }

    public void onTaskCompleted() {
        mTasksNavigationFragment.onTaskCompleted();
    }

    public void onTaskSubmitted() {
        mTasksNavigationFragment.onTaskSubmitted();
    }

    public void onTasksListSelected() {
        setTitle(R.string.title_tasks);
    }
}
