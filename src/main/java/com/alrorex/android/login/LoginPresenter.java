/*
 * Drives the login screen: it keeps login settings in the app's default SharedPreferences, checks
 * input, sends the login request and reports results back through the view. The saved keys
 * ("imei", "device_id", "selected_server", "selected_server_position", "user_logged_in",
 * "remember_me_checked") are shared by the getters, setters and login callbacks. For strings, "-"
 * is the "nothing set" value. logIn reads the saved server, validates it and the identifier, then
 * enqueues a Retrofit call; its callback creates the chat socket through the application, saves
 * the login state and tells the view to redirect. The remaining methods serve the screen: server
 * lists from resources, intents for video and email, a text popup, and a video dialog whose
 * play-time bar a repeating Handler task refreshes.
 */
package com.alrorex.android.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.common.base.Preconditions;
import com.alrorex.android.MainApplication;
import com.alrorex.android.R;
import com.alrorex.android.login.model.LoginResult;
import com.alrorex.android.network.NetworkManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginPresenter implements LoginContract.Presenter {
    private final static String TAG = LoginPresenter.class.getSimpleName();

    /**
     * View (i.e Fragment) reference that get passed to the presenter when instantiated.
     */
    private final LoginContract.View mView;

    /**
     * Used for resources, system services and starting activities. The login callbacks also cast
     * it to LoginActivity, so it must be that activity for a successful login to complete.
     */
    private final Context mContext;
    /**
     * All saved state in this class is read and written here under fixed string keys.
     */
    private final SharedPreferences mPreferences;

    /**
     * Set by showVideo and read by its listeners and by the Handler loop. Each showVideo call
     * replaces them, so they refer to the latest dialog only.
     */
    SeekBar mVolumeSeekBar, mPlayTimeSeekBar;
    VideoView mVideoView;
    Handler mHandler;

    /**
     * checkNotNull throws a NullPointerException with the given message when view is null; the
     * context is stored without a check. The presenter registers itself on the view as part of
     * construction.
     */
    public LoginPresenter(Context c, @NonNull LoginContract.View view) {
        mContext = c;
        mView = Preconditions.checkNotNull(view, "view cannot be null!");
        mView.setPresenter(this);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(c);
    }

    @Override
    public void onCreate() {
        // Skips the login screen only when both the logged-in flag and the remember-me flag are
        // saved as true. Both default to false, so with nothing saved the screen always stays.
        if (isUserLoggedIn() && isRememberMeChecked()) {
            mView.redirectToMainActivity();
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean setDeviceIdentifier(String code) {
        boolean success = true;
        // Rejects null and the "-" sentinel; an empty string is accepted and stored. On rejection
        // the view gets the error and the method returns false.
        if (code != null && !code.equals("-")) {
            mPreferences.edit().putString("imei", code).apply();
        } else {
            success = false;
            Log.d(TAG, "setDeviceIdentifier: code == null");
            mView.onError(R.string.error_wrong_device_identifier);
        }
        return success;
    }

    @Override
    public boolean setDeviceId(String deviceId) {
        boolean success = true;
        // Same checks as setDeviceIdentifier, stored under "device_id" and reported with the same
        // error message.
        if (deviceId != null && !deviceId.equals("-")) {
            mPreferences.edit().putString("device_id", deviceId).apply();
        } else {
            success = false;
            Log.d(TAG, "setDeviceId: deviceId == null");
            mView.onError(R.string.error_wrong_device_identifier);
        }
        return success;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public boolean setUserSelectedServerPosition(int position) {
        boolean success = true;
        // Only -1 is rejected; any other value, including other negatives, is stored. commit()
        // writes synchronously, so the new position is saved before NetworkManager.reset() runs.
        if (position != -1) {
            mPreferences.edit().putInt("selected_server_position", position).commit();

            NetworkManager.reset();
        } else {
            success = false;
            Log.e(TAG, "setUserSelectedServerPosition: position == null");
            mView.onError(R.string.error_happened);
        }

        return success;
    }

    @Override
    public int getUserSelectedServerPosition() {
        // Defaults to 0, the first entry, when nothing was saved.
        return mPreferences.getInt("selected_server_position", 0);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public boolean setUserSelectedServer(String server) {
        boolean success = true;
        if (server != null && !server.equals("-")) {
            // commit() stores the value before this method returns, so a following logIn reads it
            // straight away.
            mPreferences.edit().putString("selected_server", server).commit();
        } else {
            success = false;
            Log.d(TAG, "setUserSelectedServer: server == null");
            mView.onError(R.string.error_wrong_server);
        }
        return success;
    }

    @Override
    public ArrayList<String> getAvailableServersNames() {
        ArrayList<String> serversList = new ArrayList<>();
        String[] serversArray = new String[0];

        // The switch key is a fixed literal, so only the first case runs and the production names
        // array is always loaded. The remaining labels share the development array.
        switch ("regularPublished") {
            case "regularPublished":
                serversArray = mContext.getResources().getStringArray(R.array.production_servers_list_names);
                break;
            case "regularBranded":
            case "invisiblePublished":
            case "invisibleBranded":
            case "hiddenPublished":
            case "hiddenBranded":
            case "invisibleNoSignInPublished":
            case "invisibleNoSignInBranded":
                serversArray = mContext.getResources().getStringArray(R.array.development_servers_list_names);
                break;
        }

        // Copies the array into a new list on each call, so callers get their own list.
        Collections.addAll(serversList, serversArray);

        return serversList;
    }

    @Override
    public ArrayList<String> getAvailableServersAddresses() {
        ArrayList<String> serversList = new ArrayList<>();
        String[] serversArray = new String[0];

        // The branch is chosen exactly as in getAvailableServersNames, so this list comes from the
        // production values array.
        switch ("regularPublished") {
            case "regularPublished":
                serversArray = mContext.getResources().getStringArray(R.array.production_servers_list_values);
                break;
            case "regularBranded":
            case "invisiblePublished":
            case "invisibleBranded":
            case "hiddenPublished":
            case "hiddenBranded":
            case "invisibleNoSignInPublished":
            case "invisibleNoSignInBranded":
                serversArray = mContext.getResources().getStringArray(R.array.development_servers_list_values);
                break;
        }

        Collections.addAll(serversList, serversArray);

        return serversList;
    }

    @Override
    public String getUserSelectedServer() {
        // Returns "-" when no server has been saved, which logIn treats as missing.
        return mPreferences.getString("selected_server", "-");
    }

    @Override
    public boolean isUserLoggedIn() {
        return mPreferences.getBoolean("user_logged_in", false);
    }

    @Override
    public void setIsUserLoggedIn(boolean loggedIn) {
        mPreferences.edit().putBoolean("user_logged_in", loggedIn).apply();
    }

    @Override
    public void logIn(final String imei) {
        String server = getUserSelectedServer();
        if (imei == null || imei.equals("") || imei.equals("-")) {
            Log.d(TAG, "onLogInClicked: invitationCode == null");
            mView.onLoadingFinished();
            mView.onError(R.string.error_wrong_device_identifier);
            return;
        }
        // validateServerURL also shows a Toast when it fails, so an invalid URL produces both a
        // Toast and the view error.
        if (server == null || server.equals("-") || !validateServerURL(server)) {
            Log.d(TAG, "onLogInClicked: server == null");
            mView.onLoadingFinished();
            mView.onError(R.string.error_wrong_server);
            return;
        }

        Call<LoginResult> call = NetworkManager
                .getLoginApi(mContext)
                .login(imei);

        // enqueue runs the request asynchronously; either onResponse or onFailure receives the
        // outcome.
        call.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                if (response.isSuccessful()) {
                    LoginResult result = response.body();
                    // Accepts only a successful body with data whose device id is not "-".
                    // Anything else, including a null body, gives the generic error.
                    if (result != null && result.getSuccess() && result.getData() != null && !result.getData().getDeviceId().equals("-")) {
                        // The socket is created first, then the login flag, identifier and device
                        // id are saved. Only after that do loading end and the redirect happen.
                        MainApplication application = (MainApplication) ((LoginActivity) mContext).getApplication();
                        application.createSocket(NetworkManager.getChatUrl(mContext.getApplicationContext()));
                        setIsUserLoggedIn(true);
                        setDeviceIdentifier(imei);
                        setDeviceId(result.getData().getDeviceId());
                        Log.d(TAG, "onResponse: logged in");
                        mView.onLoadingFinished();
                        mView.redirectToMainActivity();
                    } else {
                        Log.d(TAG, "onResponse: result=null");
                        mView.onLoadingFinished();
                        mView.onError(R.string.error_happened);
                    }
                } else {
                    // errorBody() is only concatenated as an object here, not read. Its content
                    // therefore is still available to the string() call below, which consumes it.
                    Log.e(TAG, "onResponse: statusCode=" + response.code()
                            + ", errorBody=" + response.errorBody());

                    mView.onLoadingFinished();

                    try {
                        if (response.errorBody() != null) {
                            // For example, a body of {"message":"Unknown device"} shows that text
                            // through onError(String). A JSON body without "message", or a body
                            // that is not JSON (JSONException), falls back to the generic error
                            // string.
                            String errorString = response.errorBody().string();
                            if (errorString != null) {
                                JSONObject error = new JSONObject(errorString);
                                if (error.has("message")) {
                                    mView.onError(error.getString("message"));
                                } else {
                                    mView.onError(R.string.error_happened);
                                }
                            } else {
                                mView.onError(R.string.error_happened);
                            }
                        } else {
                            mView.onError(R.string.error_happened);
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "onResponse: IOException=", e);
                        mView.onError(R.string.error_happened);
                    } catch (JSONException e) {
                        Log.e(TAG, "onResponse: JSONException=", e);
                        mView.onError(R.string.error_happened);
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                // Reached when no HTTP response is obtained or the call cannot complete, so there
                // is no body to inspect.
                Log.e(TAG, "onFailure: error=" + t.getMessage());
                mView.onLoadingFinished();
                mView.onError(R.string.error_happened);
            }
        });
    }

    @Override
    public void logInDemo(final String imei, final String serverUrl) {
        // Follows the same success path as logIn but through the demo login API. No input check
        // runs before sending. Any non-2xx reply shows the generic error without reading the body.
        Call<LoginResult> call = NetworkManager
                .getLoginApiDemo(mContext)
                .login(imei);

        call.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                if (response.isSuccessful()) {
                    LoginResult result = response.body();
                    if (result != null && result.getSuccess() && result.getData() != null && !result.getData().getDeviceId().equals("-")) {
                        MainApplication application = (MainApplication) ((LoginActivity) mContext).getApplication();
                        application.createSocket(NetworkManager.getChatUrl(mContext.getApplicationContext()));
                        setIsUserLoggedIn(true);
                        setDeviceIdentifier(imei);
                        setDeviceId(result.getData().getDeviceId());
                        Log.d(TAG, "onResponse: logged in");
                        mView.onLoadingFinished();
                        mView.redirectToMainActivity();
                    } else {
                        Log.d(TAG, "onResponse: result=null");
                        mView.onLoadingFinished();
                        mView.onError(R.string.error_happened);
                    }
                } else {
                    Log.e(TAG, "onResponse: statusCode=" + response.code()
                            + ", errorBody=" + response.errorBody());

                    mView.onLoadingFinished();
                    mView.onError(R.string.error_happened);
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                Log.e(TAG, "onFailure: error=" + t.getMessage());
                mView.onLoadingFinished();
                mView.onError(R.string.error_happened);
            }
        });
    }

    @Override
    public void openYoutube(String videoID) {
        // Tries the YouTube app scheme first. If no activity handles it, startActivity throws
        // ActivityNotFoundException and the web page intent is started instead.
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoID));
        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" + videoID));
        try {
            mContext.startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            mContext.startActivity(webIntent);
        }
    }

    @Override
    public void openSendEmail(String emailAddress) {

        String[] TO = {emailAddress};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        // The message/rfc822 type lets the chooser offer apps that handle email. A null title
        // leaves the chooser with the system default title.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Android  tracker");

        Intent mail = Intent.createChooser(emailIntent, null);
        mContext.startActivity(mail);
    }

    @Override
    public void showPopUp(String text, int[] location) {
        // Inflates a fresh copy of the login fragment layout only to get a view for
        // showAtLocation. The popup itself is placed by the coordinates below.
        LinearLayout anchor = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_login, null)
                .findViewById(R.id.linearLayout_buttons_container);
        ViewGroup container = (ViewGroup) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_popup_text, null);
        TextView popupTextView = container.findViewById(R.id.textView_popup);
        popupTextView.setText(text);
        // Width 900 and height 320 are in pixels; true makes the popup focusable so it receives
        // touch input.
        final PopupWindow popupWindow = new PopupWindow(
                container,
                900,
                320,
                true
        );

        // The offsets shift the popup left and up from the given point: a location of (1000, 500)
        // places its top-left corner at (280, 430).
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - 720, location[1] - 70);
        // Any touch on the popup content dismisses it and consumes the event.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                popupWindow.dismiss();
                return true;
            }
        });
    }

    @Override
    public void showVideo() {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Views are looked up after setContentView; before it, findViewById would find nothing.
        dialog.setContentView(R.layout.item_video_player);
        final AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mVideoView = dialog.findViewById(R.id.videoPlayer);
        mVolumeSeekBar = dialog.findViewById(R.id.seekBar_volume);
        mPlayTimeSeekBar = dialog.findViewById(R.id.seekBar_play_timer);
        final ImageButton playButton = dialog.findViewById(R.id.button_play);

        // Builds an android.resource URI from the package name and the raw resource id, so the
        // video is read from the app's own resources.
        String videoPath = "android.resource://" + mContext.getPackageName() + "/" + R.raw.advertisement_video;
        Log.d("VIDEO PATH", videoPath);

        Uri uri = Uri.parse(videoPath);
        mVideoView.setVideoURI(uri);
        mVideoView.requestFocus();
        // Draws the video surface above the dialog window.
        mVideoView.setZOrderOnTop(true);
        // The bar range equals the music stream's volume steps. With a maximum of 15, moving the
        // bar to 7 sets stream volume 7, and flag 0 changes it without showing system volume UI.
        mVolumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mVolumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        mVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The duration is known only once the video is prepared. The bar max is therefore
                // set here in milliseconds, the same unit seekTo and getCurrentPosition use.
                mPlayTimeSeekBar.setMax(mVideoView.getDuration());
                Log.d("max", String.valueOf(mVideoView.getDuration()));
            }
        });

        mPlayTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. Progress set by updateTimeSeekBar also fires this
                // listener, and seeking there would jump the video at each tick.
                if (fromUser) {
                    mVideoView.seekTo(progress);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Playback starts at once, and the refresh loop first runs one second later.
        mVideoView.start();
        playCircle();

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between pause and play and swaps the icon to match.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    playButton.setImageResource(R.drawable.ic_play);
                } else {
                    mVideoView.start();
                    playButton.setImageResource(R.drawable.ic_pause);
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Stops the refresh loop; otherwise the Runnable would keep re-posting itself
                // after the dialog is gone. mHandler was set by playCircle before the dialog was
                // shown.
                mHandler.removeCallbacksAndMessages(null);
            }
        });
        dialog.show();
    }

    /**
     * Starts a loop on the calling thread's Looper that refreshes the play-time bar once per 1000
     * ms. Each run re-posts itself until the video dialog is dismissed.
     */
    private void playCircle() {
        // Each call replaces mHandler, so the dismiss listener clears the most recently started
        // loop.
        mHandler = new Handler();

        Runnable r = new Runnable() {
            @Override
            public void run() {
                updateTimeSeekBar();
                // Re-posts after each update, so ticks stay about 1000 ms apart.
                mHandler.postDelayed(this, 1000);
            }
        };
        mHandler.postDelayed(r, 1000);
    }

    private void updateTimeSeekBar() {
        // While paused or stopped, the bar keeps its last value.
        if (mVideoView.isPlaying()) {
            mPlayTimeSeekBar.setProgress(mVideoView.getCurrentPosition());
        }
    }

    private boolean validateServerURL(String userUrl) {
        boolean isValid = true;
        if (!URLUtil.isValidUrl(userUrl) || !URLUtil.isHttpUrl(userUrl) && !URLUtil.isHttpsUrl(userUrl)) {
            Toast toast = Toast.makeText(mContext, R.string.error_msg_invalid_url, Toast.LENGTH_LONG);
            toast.show();
            isValid = false;
        }
        return isValid;
    }

    @Override
    public void setRememberMeChecked(boolean checked) {
        // Saved with apply(); onCreate reads it on a later start together with the logged-in flag.
        mPreferences.edit().putBoolean("remember_me_checked", checked).apply();
    }

    @Override
    public boolean isRememberMeChecked() {
        return mPreferences.getBoolean("remember_me_checked", false);
    }
}
