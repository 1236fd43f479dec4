/*
 * Builds Retrofit API clients lazily and caches each in a static field, so later calls reuse a
 * client and its base URL even after the "selected_server" preference changes. reset() clears all
 * three caches, so the next getter rebuilds from the current preference. The login and task
 * clients use the stored server, while the demo login client uses the demo_server_url string
 * resource.
 */
package com.alrorex.android.network;

import android.content.Context;
import android.preference.PreferenceManager;

import com.alrorex.android.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the server APIs on the server stored under "selected_server" and keeps them until reset.
 */
public class NetworkManager {
    /**
     * Shared by every caller in the process until reset() clears it.
     */
    private static LoginApi sLoginApi;
    private static LoginApi sLoginApiDemo;
    private static TasksApi sTasksApi;

    /**
     * Call this after the server preference changes; until then the getters keep the old base URL.
     */
    public static void reset() {
        sLoginApi = null;
        sLoginApiDemo = null;
        sTasksApi = null;
    }

    /**
     * Returns "-" when no server has been stored.
     */
    public static String getChatUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("selected_server", "-");
    }

    public static LoginApi getLoginApi(Context context) {
        if (sLoginApi == null) {
            sLoginApi = create(getChatUrl(context)).create(LoginApi.class);
        }
        return sLoginApi;
    }

    public static LoginApi getLoginApiDemo(Context context) {
        if (sLoginApiDemo == null) {
            sLoginApiDemo = create(context.getString(R.string.demo_server_url)).create(LoginApi.class);
        }
        return sLoginApiDemo;
    }

    public static TasksApi getTasksApi(Context context) {
        if (sTasksApi == null) {
            sTasksApi = create(getChatUrl(context)).create(TasksApi.class);
        }
        return sTasksApi;
    }

    private static Retrofit create(String url) {
        // Retrofit takes a base URL only with a trailing slash.
        return new Retrofit.Builder()
                .baseUrl(url.endsWith("/") ? url : url + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
