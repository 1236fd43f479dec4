/*
 * Settings screen that fills its fields from the presenter when the view is built and writes
 * changes back. The provider is written as soon as it is picked; the three tracking numbers are
 * written only on Save. Log out tells the presenter and then replaces the whole activity with the
 * login screen. The presenter must be set before the fragment is created.
 */
package com.alrorex.android.navigation.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.alrorex.android.R;
import com.alrorex.android.base.BaseFragment;
import com.alrorex.android.login.LoginActivity;

public class SettingsFragment extends BaseFragment implements SettingsContract.View {

    private SettingsContract.Presenter mPresenter;
    private EditText mIntervalEditText;
    private EditText mDistanceEditText;
    private EditText mAngleEditText;

    public static SettingsFragment newInstance() {

        return new SettingsFragment();
    }

    @Override
    public void setPresenter(@NonNull SettingsContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter.onCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings, container, false);
        ((TextView) root.findViewById(R.id.textView_identifier)).setText(mPresenter.getDeviceIdentifier());
        ((TextView) root.findViewById(R.id.textView_server)).setText(mPresenter.getUserSelectedServerName());
        mIntervalEditText = root.findViewById(R.id.editText_interval);
        mDistanceEditText = root.findViewById(R.id.editText_distance);
        mAngleEditText = root.findViewById(R.id.editText_angle);
        // Numbers are shown as plain text; whatever the user types is read back only on Save.
        mIntervalEditText.setText(String.valueOf(mPresenter.getTrackingInterval()));
        mDistanceEditText.setText(String.valueOf(mPresenter.getTrackingDistance()));
        mAngleEditText.setText(String.valueOf(mPresenter.getTrackingAngle()));

        Spinner providerSpinner = root.findViewById(R.id.spinner_provider);
        providerSpinner.setAdapter(new ArrayAdapter<>(root.getContext(),
                android.R.layout.simple_spinner_dropdown_item, mPresenter.getAvailableProvidersNames()));
        providerSpinner.setSelection(mPresenter.getSelectedProviderPosition());
        providerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The same position indexes both the names shown in the spinner and the values
                // list, so the two lists must line up.
                mPresenter.setSelectedProviderPosition(position);
                mPresenter.setLocationProvider(mPresenter.getAvailableProvidersValues().get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        root.findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each field is sent on its own. A bad field is passed as -1 and does not keep the
                // other two from being sent.
                mPresenter.setTrackingInterval(readNumber(mIntervalEditText));
                mPresenter.setTrackingDistance(readNumber(mDistanceEditText));
                mPresenter.setTrackingAngle(readNumber(mAngleEditText));
            }
        });
        root.findViewById(R.id.button_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The presenter is told first. Then the login screen starts and this activity
                // finishes, so back does not return to settings.
                mPresenter.onLogout();
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }
        });
        return root;
    }

    /**
     * An empty field or one that holds no number is passed on as -1, which the presenter refuses.
     */
    private int readNumber(EditText editText) {
        // For example "30" gives 30, while "", "3.5" or a number past int range raise
        // NumberFormatException and give -1.
        try {
            return Integer.parseInt(editText.getText().toString());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
