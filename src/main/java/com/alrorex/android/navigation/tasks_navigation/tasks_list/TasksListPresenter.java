/*
 * Fetches the task list for the device id stored in default shared preferences and keeps the last
 * successful result in memory. loadTasks tells the view that loading started and enqueues an
 * asynchronous call; the callback ends the loading state and then either stores the body and
 * redraws or reports error_happened. onFilterClicked only flips the open-only flag and redraws
 * from the stored list, so filtering never sends a request. The constructor registers this
 * presenter with the fragment, so the view can call back into it.
 */
package com.alrorex.android.navigation.tasks_navigation.tasks_list;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.alrorex.android.R;
import com.alrorex.android.navigation.tasks_navigation.model.Task;
import com.alrorex.android.network.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the tasks of the logged in device and hands the view all of them or, filtered, the open ones.
 */
public class TasksListPresenter {
    private static final String TAG = TasksListPresenter.class.getSimpleName();
    private final Context mContext;
    private final TasksListFragment mView;
    /**
     * Starts empty, so a filter click before any load shows an empty list; only a successful
     * response with a body replaces it.
     */
    private List<Task> mTasks = new ArrayList<>();
    private boolean mOpenTasksOnly = false;

    public TasksListPresenter(Context context, @NonNull TasksListFragment view) {
        mContext = context;
        mView = Preconditions.checkNotNull(view, "view cannot be null!");
        mView.setPresenter(this);
    }

    public void loadTasks() {
        // Without a stored id, "-" is sent as the device_id query value.
        String deviceId = PreferenceManager.getDefaultSharedPreferences(mContext).getString("device_id", "-");
        mView.onLoadingStarted();
        NetworkManager.getTasksApi(mContext).getTasks(deviceId).enqueue(new Callback<List<Task>>() {
            @Override
            public void onResponse(Call<List<Task>> call, Response<List<Task>> response) {
                mView.onLoadingFinished();
                if (response.isSuccessful() && response.body() != null) {
                    // A failed or bodiless response leaves the previous list in place, so the
                    // filter keeps working on the old tasks.
                    mTasks = response.body();
                    showTasks();
                } else {
                    Log.e(TAG, "onResponse: statusCode=" + response.code());
                    mView.onError(R.string.error_happened);
                }
            }

            @Override
            public void onFailure(Call<List<Task>> call, Throwable t) {
                Log.e(TAG, "onFailure: error=" + t.getMessage());
                mView.onLoadingFinished();
                mView.onError(R.string.error_happened);
            }
        });
    }

    public void onFilterClicked() {
        // The first click shows open tasks only and the second shows all again, redrawn from the
        // stored list with no new request.
        mOpenTasksOnly = !mOpenTasksOnly;
        showTasks();
    }

    private void showTasks() {
        List<Task> shown = new ArrayList<>();
        for (Task task : mTasks) {
            // With task 1 open and task 2 completed, filter off keeps both and filter on keeps
            // only task 1.
            if (!mOpenTasksOnly || !task.isCompleted()) {
                shown.add(task);
            }
        }
        // The view gets a new list built here, never the stored one.
        mView.showTasks(shown);
    }
}
