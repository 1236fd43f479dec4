/*
 * Sends one task's signature. It parses the task JSON for its id, turns the bitmap into Base64 PNG
 * text and posts it with the tasks API from NetworkManager. The fragment's spinner and errors
 * follow the asynchronous reply.
 */
package com.alrorex.android.navigation.tasks_navigation.take_signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.alrorex.android.R;
import com.alrorex.android.navigation.NavigationActivity;
import com.alrorex.android.navigation.tasks_navigation.model.Task;
import com.alrorex.android.network.NetworkManager;

import java.io.ByteArrayOutputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TakeSignaturePresenter {
    private static final String TAG = TakeSignaturePresenter.class.getSimpleName();
    /**
     * Must be the NavigationActivity, since the success path casts it to that class.
     */
    private final Context mContext;
    private final TakeSignatureFragment mView;

    public TakeSignaturePresenter(Context context, @NonNull TakeSignatureFragment view) {
        mContext = context;
        mView = Preconditions.checkNotNull(view, "view cannot be null!");
        mView.setPresenter(this);
    }

    /**
     * Sends the signature of the task as a Base64 encoded PNG; once the server took it, the tasks
     * go back to the list.
     */
    public void sendSignature(String taskJson, Bitmap signature) {
        Task task = new Gson().fromJson(taskJson, Task.class);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 is ignored.
        signature.compress(Bitmap.CompressFormat.PNG, 100, png);
        mView.showLoading();
        // NO_WRAP keeps the Base64 text on one line, with no line breaks inserted.
        NetworkManager.getTasksApi(mContext)
                .sendSignature(task.getId(), Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP))
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // The spinner is hidden on every outcome, before the branch. A non-2xx
                        // status counts as failure: it is logged and shown as the generic error,
                        // and onTaskSubmitted is not called.
                        mView.hideLoading();
                        if (response.isSuccessful()) {
                            ((NavigationActivity) mContext).onTaskSubmitted();
                        } else {
                            Log.e(TAG, "onResponse: statusCode=" + response.code());
                            mView.onError(R.string.error_happened);
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // A network or parse failure hides the spinner and shows the same generic
                        // error.
                        Log.e(TAG, "onFailure: error=" + t.getMessage());
                        mView.hideLoading();
                        mView.onError(R.string.error_happened);
                    }
                });
    }
}
