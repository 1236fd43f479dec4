/*
 * Pairs the login screen with its presenter. The view forwards user input and lifecycle events to
 * the presenter, and the presenter answers through the view's error, loading-finished and redirect
 * callbacks.
 */
package com.alrorex.android.login;

import java.util.ArrayList;

public interface LoginContract {

    interface View {
        void setPresenter(Presenter presenter);

        void onError(int errorResourceId);

        void onError(String errorMessage);

        void onLoadingFinished();

        void redirectToMainActivity();
    }

    interface Presenter {
        void onCreate();

        void onResume();

        boolean setDeviceIdentifier(String code);

        boolean setDeviceId(String deviceId);

        /**
         * The fragment stores the server's list position and its address as two separate values,
         * setting the position first.
         */
        boolean setUserSelectedServerPosition(int position);

        int getUserSelectedServerPosition();

        boolean setUserSelectedServer(String server);

        ArrayList<String> getAvailableServersNames();

        ArrayList<String> getAvailableServersAddresses();

        String getUserSelectedServer();

        boolean isUserLoggedIn();

        void setIsUserLoggedIn(boolean loggedIn);

        void logIn(String imei);

        void logInDemo(String imei, String serverUrl);

        void openYoutube(String videoID);

        void openSendEmail(String emailAddress);

        void showPopUp(String text, int[] location);

        void showVideo();

        void setRememberMeChecked(boolean checked);

        boolean isRememberMeChecked();
    }
}
