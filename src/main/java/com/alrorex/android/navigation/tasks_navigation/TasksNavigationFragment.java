package com.alrorex.android.navigation.tasks_navigation;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.alrorex.android.R;
import com.alrorex.android.base.BaseActivity;
import com.alrorex.android.base.BaseFragment;
import com.alrorex.android.navigation.NavigationActivity;
import com.alrorex.android.navigation.tasks_navigation.model.Task;
import com.alrorex.android.navigation.tasks_navigation.take_signature.TakeSignatureFragment;
import com.alrorex.android.navigation.tasks_navigation.take_signature.TakeSignaturePresenter;
import com.alrorex.android.navigation.tasks_navigation.task_details.TaskDetailsFragment;
import com.alrorex.android.navigation.tasks_navigation.task_details.TaskDetailsPresenter;
import com.alrorex.android.navigation.tasks_navigation.tasks_list.TasksListFragment;
import com.alrorex.android.navigation.tasks_navigation.tasks_list.TasksListPresenter;

/**
 * Hosts the tasks flow in a child container: list, task details and signature.
 * mCurrentNavigationActivity holds the screen on top: -1 none, 10 list, 11 details, 12 signature.
 */
public class TasksNavigationFragment extends BaseFragment implements TasksNavigationContract.View {

    private static final String TAG = TasksNavigationFragment.class.getSimpleName();
    private TasksNavigationContract.Presenter mPresenter;
    private int mCurrentNavigationActivity = -1;
    private TasksListFragment mTasksListFragment;
    private TasksListPresenter mTasksListPresenter;
    private TaskDetailsFragment mTaskDetailsFragment;
    private TakeSignatureFragment mTaskTakeSignatureFragment;
    private TaskDetailsPresenter mTasksDetailsPresenter;
    private TakeSignaturePresenter mTakeSignaturePresenter;
    private View flContainer;
    private Task mItem = null;

    public static TasksNavigationFragment newInstance() {

        return new TasksNavigationFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public void setPresenter(@NonNull TasksNavigationContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onError(int errorResourceId) {
        // -1 means no message. With no view, as before onCreateView or after the view is
        // destroyed, the error is only logged.
        if (getView() != null && errorResourceId != -1) {
            Snackbar.make(getView(), errorResourceId, Snackbar.LENGTH_LONG).show();
        } else {
            Log.e(TAG, "onError: getView() == null || errorResourceId == null");
        }
    }

    @Override
    public void onError(String errorMessage) {
        // "-" is treated like null, an absent message.
        if (getView() != null && errorMessage != null && !errorMessage.equals("-")) {
            Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG).show();
        } else {
            Log.e(TAG, "onError: getView() == null || errorMessage == null");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setPresenter must have been called before onCreate and onResume, as both dereference
        // mPresenter.
        mPresenter.onCreate();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tasks_navigation, container, false);

        flContainer = root.findViewById(R.id.frameLayout_container);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            // The list is always the first screen shown once the view exists.
            showTasksListFragment();
        } else {
            Log.e(TAG, "onViewCreated: " + "getActivity() == null");
            onError(R.string.error_happened);
        }
    }

    private void showTasksListFragment() {
        if (getActivity() != null) {
            mCurrentNavigationActivity = 10;
            if (mTasksListFragment == null
                    || mTasksListPresenter == null) {
                mTasksListFragment = TasksListFragment.newInstance();
                mTasksListPresenter = new TasksListPresenter(getContext(), mTasksListFragment);
            }
            // The same name serves as both tag and back stack entry, so onBackPressed can pop
            // exactly this entry by name.
            getChildFragmentManager().beginTransaction().replace(R.id.frameLayout_container, mTasksListFragment, ((BaseActivity) getActivity()).makeFragmentName(R.id.frameLayout_container, mCurrentNavigationActivity))
                    .addToBackStack(((BaseActivity) getActivity()).makeFragmentName(R.id.frameLayout_container, mCurrentNavigationActivity)).commit();
        } else {
            Log.e(TAG, "showTasksListFragment: " + "getActivity() == null");
        }
    }

    private void showTaskDetailsFragment(Task item) {
        if (getActivity() != null && item != null) {
            mCurrentNavigationActivity = 11;
            // Fragments and presenters are reused while both exist. The details fragment keeps the
            // task it was built with, which is why onBackPressed nulls it so the next selection
            // builds one for the new task.
            if (mTaskDetailsFragment == null
                    || mTasksDetailsPresenter == null) {
                mTaskDetailsFragment = TaskDetailsFragment.newInstance(new Gson().toJson(item));
                mTasksDetailsPresenter = new TaskDetailsPresenter(getContext(), mTaskDetailsFragment);
            }
            getChildFragmentManager().beginTransaction().replace(R.id.frameLayout_container, mTaskDetailsFragment, ((BaseActivity) getActivity()).makeFragmentName(R.id.frameLayout_container, mCurrentNavigationActivity))
                    .addToBackStack(((BaseActivity) getActivity()).makeFragmentName(R.id.frameLayout_container, mCurrentNavigationActivity)).commit();
        } else {
            Log.e(TAG, "showTaskDetailsFragment: " + "getActivity() == null || " +
                    "item == null");
        }
    }

    private void showTakeSignatureFragment() {
        // mItem is set only by onTaskSelected, so the signature screen cannot open before a task
        // was selected.
        if (getActivity() != null && mItem != null) {
            mCurrentNavigationActivity = 12;
            if (mTaskTakeSignatureFragment == null
                    || mTakeSignaturePresenter == null) {
                mTaskTakeSignatureFragment = TakeSignatureFragment.newInstance(new Gson().toJson(mItem));
                mTakeSignaturePresenter = new TakeSignaturePresenter(getContext(), mTaskTakeSignatureFragment);
            }
            getChildFragmentManager().beginTransaction().replace(R.id.frameLayout_container, mTaskTakeSignatureFragment, ((BaseActivity) getActivity()).makeFragmentName(R.id.frameLayout_container, mCurrentNavigationActivity))
                    .addToBackStack(((BaseActivity) getActivity()).makeFragmentName(R.id.frameLayout_container, mCurrentNavigationActivity)).commit();
        } else {
            Log.e(TAG, "showTakeSignatureFragment: " + "getActivity() == null || " +
                    "item == null");
        }
    }

    @Override
    public void onLoadingStarted() {
        showLoading();
    }

    @Override
    public void onLoadingFinished() {
        hideLoading();
    }

    @Override
    public void onTaskSelected(Task item) {
        if (getActivity() != null && item != null) {
            // Kept for the signature screen and for returning to details from it.
            mItem = item;
            showTaskDetailsFragment(item);
        } else {
            Log.e(TAG, "onTaskSelected: " + "getActivity() == null || " +
                    "item == null");
            onError(R.string.error_happened);
        }
    }

    @Override
    public void onBackPressed() {
        if (getActivity() != null && mCurrentNavigationActivity != -1) {
            switch (mCurrentNavigationActivity) {
                // On the list screen, back closes the app instead of popping, and the state
                // returns to -1 so later back presses only log.
                case 10:
                    ((NavigationActivity) getActivity()).closeApp();
                    mCurrentNavigationActivity = -1;
                    break;
                case 11:
                    // POP_BACK_STACK_INCLUSIVE removes the named entry itself along with anything
                    // above it.
                    getChildFragmentManager().popBackStack(((BaseActivity) getActivity()).makeFragmentName(R.id.frameLayout_container, mCurrentNavigationActivity), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    mCurrentNavigationActivity = 10;
                    mTaskDetailsFragment = null;
                    ((NavigationActivity) getActivity()).onTasksListSelected();
                    break;
                // Leaving the signature screen nulls that fragment so the next completed task gets
                // a new one, and hands mItem back to the activity to show its details again.
                case 12:
                    getChildFragmentManager().popBackStack(((BaseActivity) getActivity()).makeFragmentName(R.id.frameLayout_container, mCurrentNavigationActivity), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    mCurrentNavigationActivity = 11;
                    mTaskTakeSignatureFragment = null;
                    if (mItem != null) {
                        ((NavigationActivity) getActivity()).onTaskSelected(mItem);
                    } else {
                        Log.e(TAG, "onBackPressed: " + "mItem == null");
                        onError(R.string.error_happened);
                    }
                    break;
            }
        } else {
            Log.e(TAG, "onBackPressed: " + "getActivity() == null || " +
                    "mCurrentNavigationActivity == null");
        }
    }

    @Override
    public void onFilterClicked() {
        // The list fragment exists only after the list screen was shown once; before that the
        // click is only logged.
        if (mTasksListFragment != null) {
            mTasksListFragment.onFilterClicked();
        } else {
            Log.e(TAG, "onFilterClicked: " + "mTasksListFragment == null");
        }
    }

    @Override
    public void onTaskCompleted() {
        showTakeSignatureFragment();
    }

    @Override
    public void onTaskSubmitted() {
        // Expects the signature screen on top: the two back presses step 12 to 11 to 10, returning
        // to the list before it refreshes.
        if (mTasksListFragment != null) {
            onBackPressed();
            onBackPressed();
            mTasksListFragment.onRefresh();
        } else {
            Log.e(TAG, "onFilterClicked: " + "mTasksListFragment == null");
        }
    }

    public int getCurrentNavigationActivity() {

        return mCurrentNavigationActivity;
    }
}
