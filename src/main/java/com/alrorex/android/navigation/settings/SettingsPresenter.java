package com.alrorex.android.navigation.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.alrorex.android.R;
import com.alrorex.android.network.NetworkManager;

import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Presenter for the settings screen. Every value lives in the default SharedPreferences, so each
 * getter returns its fixed default until a setter stores something, and again after logout clears
 * the file.
 */
public class SettingsPresenter implements SettingsContract.Presenter {

    private static final String TAG = SettingsPresenter.class.getSimpleName();
    private final Context mContext;
    private final SharedPreferences mPreferences;
    private final SettingsContract.View mView;
    private Socket mSocket;

    public SettingsPresenter(Context context, @NonNull SettingsContract.View view) {
        mContext = context;
        // Throws NullPointerException for a null view; only then does the presenter register
        // itself with the view.
        mView = Preconditions.checkNotNull(view, "view cannot be null!");
        mView.setPresenter(this);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public String getDeviceIdentifier() {

        return mPreferences.getString("imei", "-");
    }

    @Override
    public String getUserSelectedServerName() {
        int serverPosition = mPreferences.getInt("selected_server_position", 0);
        String serverName;
        // Position 3 reads a separately stored server name instead of indexing the list. Any other
        // stored position must be a valid index into getAvailableServersNames(), or get() throws
        // IndexOutOfBoundsException.
        if (serverPosition == 3) {
            serverName = mPreferences.getString("selected_server", "-");
        } else {
            ArrayList<String> serversNames = getAvailableServersNames();
            serverName = serversNames.get(serverPosition);
        }

        return serverName;
    }

    @Override
    public ArrayList<String> getAvailableServersNames() {
        ArrayList<String> serversNamesArray = new ArrayList<>();
        String[] serversNamesStringArray = new String[0];
        // The server list depends on the build flavor
        switch("regularPublished") {
            case "regularPublished":
                serversNamesStringArray = mContext.getResources().getStringArray(R.array.production_servers_list_names);
                break;
            case "invisiblePublished":
            case "invisibleBranded":
            case "regularBranded":
            case "invisibleNoSignInPublished":
            case "invisibleNoSignInBranded":
            case "hiddenPublished":
            case "hiddenBranded":
                serversNamesStringArray = mContext.getResources().getStringArray(R.array.development_servers_list_names);
                break;
        }
        Collections.addAll(serversNamesArray, serversNamesStringArray);

        return serversNamesArray;
    }

    @Override
    public int getTrackingInterval() {

        return mPreferences.getInt("interval", 600);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public boolean setTrackingInterval(int interval) {
        boolean isValidInput = true;

        // Zero and positive values are stored. A negative value is rejected: the view is shown an
        // error, false is returned, and the stored value stays unchanged.
        if (interval != -1 &&
                interval >= 0) {
            // commit() writes synchronously, so the value is on disk when this method returns;
            // this is why ApplySharedPref is suppressed.
            mPreferences.edit().putInt("interval", interval).commit();
        } else {
            isValidInput = false;
            Log.d(TAG, "setTrackingInterval: " + "interval == null");
            mView.onError(R.string.error_wrong_value);
        }

        return isValidInput;
    }

    @Override
    public int getTrackingDistance() {

        return mPreferences.getInt("distance", 0);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public boolean setTrackingDistance(int distance) {
        boolean isValidInput = true;

        if (distance != -1 &&
                distance >= 0) {
            mPreferences.edit().putInt("distance", distance).commit();
        } else {
            isValidInput = false;
            Log.d(TAG, "setTrackingDistance: " + "distance == null");
            mView.onError(R.string.error_wrong_value);
        }

        return isValidInput;
    }

    @Override
    public int getTrackingAngle() {

        return mPreferences.getInt("angle", 0);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public boolean setTrackingAngle(int angle) {
        boolean isValidInput = true;

        if (angle != -1 &&
                angle >= 0) {
            mPreferences.edit().putInt("angle", angle).commit();
        } else {
            isValidInput = false;
            Log.d(TAG, "setTrackingAngle: " + "angle == null");
            mView.onError(R.string.error_wrong_value);
        }

        return isValidInput;
    }

    @Override
    public String getLocationProvider() {

        return mPreferences.getString("provider", "gps");
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public boolean setLocationProvider(String provider) {
        boolean isValidInput = true;

        // "-" counts as no value, the same placeholder getDeviceIdentifier returns when nothing is
        // stored.
        if (provider != null &&
                !provider.equals("-")) {
            mPreferences.edit().putString("provider", provider).commit();
        } else {
            isValidInput = false;
            Log.d(TAG, "setLocationProvider: " + "angle == null");
            mView.onError(R.string.error_wrong_value);
        }

        return isValidInput;
    }

    @Override
    public boolean isTracking() {

        return mPreferences.getBoolean("is_tracking", false);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void setIsTracking(boolean isTracking) {

        mPreferences.edit().putBoolean("is_tracking", isTracking).commit();
    }

    @Override
    public String getHash() {

        // Returns null until setHash has stored a value, and again after onLogout, so callers must
        // handle null.
        return mPreferences.getString("hash", null);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public boolean setHash(String hash) {
        boolean isValidInput = true;

        if (hash != null && !hash.equals("-")) {
            mPreferences.edit().putString("hash", hash).commit();
        } else {
            isValidInput = false;
            Log.d(TAG, "setHash: " + "hash == null");
            mView.onError(R.string.error_wrong_value);
        }

        return isValidInput;
    }

    @Override
    public int getSelectedProviderPosition() {

        return mPreferences.getInt("selected_provider_position", 0);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public boolean setSelectedProviderPosition(int selectedProviderPosition) {
        boolean isValidInput = true;

        // Only -1 is rejected here; other negative positions are stored as given.
        if (selectedProviderPosition != -1) {
            mPreferences.edit().putInt("selected_provider_position", selectedProviderPosition).commit();
        } else {
            isValidInput = false;
            Log.d(TAG, "setHash: " + "hash == null");
            mView.onError(R.string.error_wrong_value);
        }

        return isValidInput;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onLogout() {
        // Removes every key in this file, not only the session ones, so tracking settings and
        // is_tracking fall back to their defaults (600, 0, 0, "gps", false).
        mPreferences.edit().clear().commit();
        NetworkManager.reset();
    }

    @Override
    public ArrayList<String> getAvailableProvidersNames() {
        ArrayList<String> providersNamesArray = new ArrayList<>();
        String[] providersNamesStringArray = mContext.getResources().getStringArray(R.array.settings_provider_names);
        Collections.addAll(providersNamesArray, providersNamesStringArray);

        return providersNamesArray;
    }

    @Override
    public ArrayList<String> getAvailableProvidersValues() {
        ArrayList<String> providersValuesArray = new ArrayList<>();
        String[] providersValuesStringArray = mContext.getResources().getStringArray(R.array.settings_provider_values);
        Collections.addAll(providersValuesArray, providersValuesStringArray);

        return providersValuesArray;
    }
}
