/*
 * Login form that reads the identifier, the remember-me choice and the server from its widgets. It
 * stores them through the presenter and then asks the presenter to log in. The spinner stays up
 * until the presenter reports back through onLoadingFinished or an error. A successful login ends
 * in redirectToMainActivity, which swaps this activity for the navigation screen. The presenter
 * must be set before the fragment is created, since onCreate and onCreateView both read from it.
 */
package com.alrorex.android.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.common.base.Preconditions;
import com.alrorex.android.R;
import com.alrorex.android.base.BaseFragment;
import com.alrorex.android.navigation.NavigationActivity;

public class LoginFragment extends BaseFragment implements LoginContract.View, View.OnClickListener {

    private LoginContract.Presenter mPresenter;
    private EditText mIdentifierEditText;
    private EditText mCustomServerEditText;
    private Spinner mServersSpinner;
    private CheckBox mRememberMeCheckBox;

    public static LoginFragment newInstance() {

        return new LoginFragment();
    }

    @Override
    public void setPresenter(@NonNull LoginContract.Presenter presenter) {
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
        View root = inflater.inflate(R.layout.fragment_login, container, false);
        mIdentifierEditText = root.findViewById(R.id.editText_identifier);
        mCustomServerEditText = root.findViewById(R.id.editText_custom_server);
        mRememberMeCheckBox = root.findViewById(R.id.checkBox_remember_me);
        // The checkbox and the spinner start from the values the presenter holds, so a remembered
        // choice reappears.
        mRememberMeCheckBox.setChecked(mPresenter.isRememberMeChecked());
        mServersSpinner = root.findViewById(R.id.spinner_servers);
        mServersSpinner.setAdapter(new ArrayAdapter<>(root.getContext(),
                android.R.layout.simple_spinner_dropdown_item, mPresenter.getAvailableServersNames()));
        mServersSpinner.setSelection(mPresenter.getUserSelectedServerPosition());
        mServersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 3 is the custom server: its URL is stored when Log in is pressed.
                mCustomServerEditText.setVisibility(position == 3 ? View.VISIBLE : View.GONE);
                // The custom entry is skipped here because its text field is still empty when it
                // is picked; storeServer reads that field only at log in. Any other position is
                // saved at once.
                if (position != 3) {
                    storeServer(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        for (int id : new int[]{R.id.button_log_in, R.id.button_demo, R.id.button_video_help,
                R.id.button_email, R.id.button_info, R.id.button_advertisement}) {
            root.findViewById(id).setOnClickListener(this);
        }
        return root;
    }

    /**
     * Writes the position, then the address. For position 3 the address is the raw text of the
     * custom field; for any other position it is the address list entry at the same index, so the
     * names and addresses lists must line up.
     */
    private void storeServer(int position) {
        mPresenter.setUserSelectedServerPosition(position);
        mPresenter.setUserSelectedServer(position == 3 ? mCustomServerEditText.getText().toString()
                : mPresenter.getAvailableServersAddresses().get(position));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_log_in:
                // The spinner is shown first and hidden only when the presenter calls
                // onLoadingFinished, so a log in that never answers leaves it on screen. The
                // remember-me choice and the server are stored before logIn, so logIn sees the
                // current values.
                showLoading();
                mPresenter.setRememberMeChecked(mRememberMeCheckBox.isChecked());
                storeServer(mServersSpinner.getSelectedItemPosition());
                mPresenter.logIn(mIdentifierEditText.getText().toString());
                break;
            case R.id.button_demo:
                showLoading();
                mPresenter.setRememberMeChecked(mRememberMeCheckBox.isChecked());
                // The demo log in skips storeServer and gives the demo server URL straight to the
                // presenter, leaving the stored server as it was.
                mPresenter.logInDemo(mIdentifierEditText.getText().toString(), getString(R.string.demo_server_url));
                break;
            case R.id.button_video_help:
                mPresenter.openYoutube(getString(R.string.video_help_id));
                break;
            case R.id.button_email:
                mPresenter.openSendEmail(getString(R.string.support_email));
                break;
            case R.id.button_info:
                // getLocationOnScreen fills the array with the button's x then y screen position,
                // which goes to showPopUp along with the text.
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                mPresenter.showPopUp(getString(R.string.info_text), location);
                break;
            case R.id.button_advertisement:
                mPresenter.showVideo();
                break;
        }
    }

    @Override
    public void onLoadingFinished() {
        hideLoading();
    }

    @Override
    public void redirectToMainActivity() {
        // A detached fragment has no activity, and the redirect is then dropped. Finishing the
        // login activity keeps the back key from returning to it.
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), NavigationActivity.class));
            getActivity().finish();
        }
    }
}
