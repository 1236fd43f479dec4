/*
 * Gives every screen fragment two ways to report an error and one progress spinner. The spinner is
 * created on first use and is then only shown or hidden. Error calls need the fragment's view to
 * exist; loading calls need an attached activity only the first time.
 */
package com.alrorex.android.base;

import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Shows errors as Snackbar on the fragment's view and a progress indicator over the activity.
 */
public abstract class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();
    private ProgressBar mProgressBar;

    /**
     * -1 means "no message": nothing is shown and the call is only logged, as it is when the view
     * is gone.
     */
    public void onError(int errorResourceId) {
        if (getView() != null && errorResourceId != -1) {
            Snackbar.make(getView(), errorResourceId, Snackbar.LENGTH_LONG).show();
        } else {
            Log.e(TAG, "onError: getView() == null || errorResourceId == null");
        }
    }

    public void onError(String errorMessage) {
        // A "-" message is treated like null and is only logged.
        if (getView() != null && errorMessage != null && !errorMessage.equals("-")) {
            Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG).show();
        } else {
            Log.e(TAG, "onError: getView() == null || errorMessage == null");
        }
    }

    public void showLoading() {
        // The spinner is added once to the activity's content frame, centered. Later calls reuse
        // it, so repeated calls do not stack spinners.
        if (mProgressBar == null && getActivity() != null) {
            mProgressBar = new ProgressBar(getActivity());
            ((ViewGroup) getActivity().findViewById(android.R.id.content)).addView(mProgressBar,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
