/*
 * Parses the task JSON for the details screen, and registers itself with that view when built.
 */
package com.alrorex.android.navigation.tasks_navigation.task_details;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.alrorex.android.navigation.tasks_navigation.model.Task;

public class TaskDetailsPresenter {

    public TaskDetailsPresenter(Context context, @NonNull TaskDetailsFragment view) {
        Preconditions.checkNotNull(view, "view cannot be null!").setPresenter(this);
    }

    /**
     * Keys missing from the JSON leave the matching fields null or false.
     */
    public Task getTask(String json) {
        return new Gson().fromJson(json, Task.class);
    }
}
