package com.alrorex.android;

import android.app.Application;
import android.util.Log;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;

public class MainApplication extends Application {
    private static final String TAG = MainApplication.class.getSimpleName();
    private Socket mSocket;

    /**
     * Opens the chat socket on the given server, replacing the one a previous log in opened.
     */
    public void createSocket(String url) {
        if (mSocket != null) {
            mSocket.close();
        }
        try {
            mSocket = IO.socket(url);
            mSocket.connect();
        } catch (URISyntaxException e) {
            Log.e(TAG, "createSocket: URISyntaxException=", e);
        }
    }
}
