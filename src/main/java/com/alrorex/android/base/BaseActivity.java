package com.alrorex.android.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each activity creates its fragments with their presenters in onCreate, so the saved
        // fragments, which would have no presenter, are not restored.
        super.onCreate(null);
    }

    /**
     * A fragment tag and back stack name, unique to the container and the screen index.
     */
    public String makeFragmentName(int viewId, int index) {
        return "fragment:" + viewId + ":" + index;
    }
}
