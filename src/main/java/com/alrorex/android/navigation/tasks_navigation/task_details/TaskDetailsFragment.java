/*
 * Shows one task, passed in as JSON in the arguments, with its title, its description and an open
 * or done state. Complete tells NavigationActivity, which passes the event on to the tasks
 * fragment.
 */
package com.alrorex.android.navigation.tasks_navigation.task_details;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.alrorex.android.R;
import com.alrorex.android.base.BaseFragment;
import com.alrorex.android.navigation.NavigationActivity;
import com.alrorex.android.navigation.tasks_navigation.model.Task;

public class TaskDetailsFragment extends BaseFragment {

    private TaskDetailsPresenter mPresenter;

    /**
     * Arguments keep the JSON under "task", where onCreateView reads it.
     */
    public static TaskDetailsFragment newInstance(String taskJson) {
        TaskDetailsFragment fragment = new TaskDetailsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("task", taskJson);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setPresenter(@NonNull TaskDetailsPresenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_task_details, container, false);
        // The presenter must be set before the view is built, since parsing goes through it. The
        // JSON is parsed again each time the view is rebuilt.
        Task task = mPresenter.getTask(getArguments().getString("task"));
        ((TextView) root.findViewById(R.id.textView_title)).setText(task.getTitle());
        ((TextView) root.findViewById(R.id.textView_description)).setText(task.getDescription());
        ((TextView) root.findViewById(R.id.textView_state)).setText(task.isCompleted() ? R.string.task_done : R.string.task_open);
        // The hosting activity must be NavigationActivity for the cast in this handler. The state
        // label above reads done when completed is true and open otherwise.
        root.findViewById(R.id.button_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((NavigationActivity) getActivity()).onTaskCompleted();
            }
        });
        return root;
    }
}
