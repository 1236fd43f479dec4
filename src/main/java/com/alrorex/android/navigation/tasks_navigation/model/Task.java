/*
 * Gson model of a task read from JSON with the keys id, title, description and completed. Screens
 * pass a task to one another as that JSON.
 */
package com.alrorex.android.navigation.tasks_navigation.model;

import com.google.gson.annotations.SerializedName;

public class Task {
    @SerializedName("id")
    private String mId;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("description")
    private String mDescription;
    /**
     * A reply without the completed key leaves it false, so such a task shows as open.
     */
    @SerializedName("completed")
    private boolean mCompleted;

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public boolean isCompleted() {
        return mCompleted;
    }

    /**
     * The list shows a task by its title.
     */
    @Override
    public String toString() {
        return mTitle;
    }
}
