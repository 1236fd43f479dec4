/*
 * Pairs the settings screen with its presenter. The view reads every shown value from the
 * presenter and writes edits back, and the presenter talks back only through onError.
 */
package com.alrorex.android.navigation.settings;

import java.util.ArrayList;

public interface SettingsContract {

    interface View {
        void setPresenter(Presenter presenter);

        void onError(int errorResourceId);
    }

    interface Presenter {
        void onCreate();

        void onResume();

        String getDeviceIdentifier();

        String getUserSelectedServerName();

        ArrayList<String> getAvailableServersNames();

        int getTrackingInterval();

        boolean setTrackingInterval(int interval);

        int getTrackingDistance();

        boolean setTrackingDistance(int distance);

        int getTrackingAngle();

        boolean setTrackingAngle(int angle);

        String getLocationProvider();

        boolean setLocationProvider(String provider);

        boolean isTracking();

        void setIsTracking(boolean isTracking);

        String getHash();

        boolean setHash(String hash);

        /**
         * The provider's list position is kept next to its value, and names and values are read as
         * two lists with matching indexes.
         */
        int getSelectedProviderPosition();

        boolean setSelectedProviderPosition(int selectedProviderPosition);

        void onLogout();

        ArrayList<String> getAvailableProvidersNames();

        ArrayList<String> getAvailableProvidersValues();
    }
}
