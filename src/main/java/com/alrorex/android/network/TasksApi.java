/*
 * Declares the two task requests: a GET of "tasks" with a device_id query parameter, parsed into a
 * list of Task, and a form-encoded POST of a signature to "tasks/{id}/signature" whose response
 * has no body.
 */
package com.alrorex.android.network;

import com.alrorex.android.navigation.tasks_navigation.model.Task;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TasksApi {
    @GET("tasks")
    Call<List<Task>> getTasks(@Query("device_id") String deviceId);

    /**
     * The signature is a Base64 encoded PNG.
     */
    @FormUrlEncoded
    @POST("tasks/{id}/signature")
    Call<Void> sendSignature(@Path("id") String taskId, @Field("signature") String signature);
}
