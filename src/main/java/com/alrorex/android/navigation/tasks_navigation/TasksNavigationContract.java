/*
 * Pairs the tasks screen with its presenter. The view side also takes the events
 * NavigationActivity relays to it: task selection, back, filter, completion and submission.
 */
package com.alrorex.android.navigation.tasks_navigation;

import com.alrorex.android.navigation.tasks_navigation.model.Task;

public interface TasksNavigationContract {

    interface View {
        void setPresenter(Presenter presenter);

        void onError(int errorResourceId);

        void onError(String errorMessage);

        void onLoadingStarted();

        void onLoadingFinished();

        void onTaskSelected(Task item);

        void onBackPressed();

        void onFilterClicked();

        void onTaskCompleted();

        void onTaskSubmitted();
    }

    interface Presenter {
        void onCreate();

        void onResume();
    }
}
