package com.alrorex.android.base;

import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * A fragment tag and back stack name, unique to the container and the screen index.
     */
    public String makeFragmentName(int viewId, int index) {
        return "fragment:" + viewId + ":" + index;
    }
}
