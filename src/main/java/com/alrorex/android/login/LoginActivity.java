package com.alrorex.android.login;

import android.os.Bundle;

import com.alrorex.android.base.BaseActivity;

public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginFragment fragment = LoginFragment.newInstance();
        // The presenter casts its context to LoginActivity when the log in succeeds.
        new LoginPresenter(this, fragment);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
