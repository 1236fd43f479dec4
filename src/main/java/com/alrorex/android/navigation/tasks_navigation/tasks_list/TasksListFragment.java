/*
 * List of tasks shown inside the tasks screen. It asks the presenter to load tasks when its view
 * is built and on pull to refresh, then shows whatever list the presenter hands to showTasks. A
 * tap on a row goes up to NavigationActivity. Loading start and end go to the parent fragment when
 * there is one. The presenter must be set before the view is built.
 */
package com.alrorex.android.navigation.tasks_navigation.tasks_list;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.alrorex.android.R;
import com.alrorex.android.base.BaseFragment;
import com.alrorex.android.navigation.NavigationActivity;
import com.alrorex.android.navigation.tasks_navigation.TasksNavigationContract;
import com.alrorex.android.navigation.tasks_navigation.model.Task;

import java.util.List;

public class TasksListFragment extends BaseFragment {

    private TasksListPresenter mPresenter;
    private SwipeRefreshLayout mRefreshLayout;
    private ArrayAdapter<Task> mAdapter;

    public static TasksListFragment newInstance() {

        return new TasksListFragment();
    }

    public void setPresenter(@NonNull TasksListPresenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tasks_list, container, false);
        // The row layout has two lines. ArrayAdapter fills text1 from Task.toString, which is the
        // title, and getView then sets text2 to the state.
        mAdapter = new ArrayAdapter<Task>(root.getContext(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Rows are reused, so text2 is set on every call, not only on fresh rows.
                View item = super.getView(position, convertView, parent);
                ((TextView) item.findViewById(android.R.id.text2))
                        .setText(getItem(position).isCompleted() ? R.string.task_done : R.string.task_open);
                return item;
            }
        };
        ListView listView = root.findViewById(R.id.listView_tasks);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((NavigationActivity) getActivity()).onTaskSelected(mAdapter.getItem(position));
            }
        });
        mRefreshLayout = root.findViewById(R.id.swipeRefreshLayout_tasks);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                TasksListFragment.this.onRefresh();
            }
        });
        // Tasks load each time the view is rebuilt, not once per fragment.
        mPresenter.loadTasks();
        return root;
    }

    /**
     * Replaces the shown list in full. mAdapter exists only after onCreateView, so this must not
     * be called earlier.
     */
    public void showTasks(List<Task> tasks) {
        mAdapter.clear();
        mAdapter.addAll(tasks);
    }

    public void onRefresh() {
        mPresenter.loadTasks();
    }

    public void onFilterClicked() {
        mPresenter.onFilterClicked();
    }

    /**
     * Loading shows through the tasks screen that holds this list.
     */
    void onLoadingStarted() {
        // Without a parent fragment the call does nothing. A parent must implement the contract's
        // View for the cast to hold.
        if (getParentFragment() != null) {
            ((TasksNavigationContract.View) getParentFragment()).onLoadingStarted();
        }
    }

    void onLoadingFinished() {
        // Ends the pull-to-refresh spinner whether or not a pull started the load.
        mRefreshLayout.setRefreshing(false);
        if (getParentFragment() != null) {
            ((TasksNavigationContract.View) getParentFragment()).onLoadingFinished();
        }
    }
}
