/*
 * Presenter for the tasks screen. On construction it checks that the view is not null and
 * registers itself with it, so it must be made before that view is created.
 */
package com.alrorex.android.navigation.tasks_navigation;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

public class TasksNavigationPresenter implements TasksNavigationContract.Presenter {

    public TasksNavigationPresenter(Context context, @NonNull TasksNavigationContract.View view) {
        Preconditions.checkNotNull(view, "view cannot be null!").setPresenter(this);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }
}
