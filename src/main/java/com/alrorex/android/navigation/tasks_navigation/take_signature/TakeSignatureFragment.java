/*
 * Signature screen for one task. The task arrives as JSON in the fragment arguments, and Submit
 * hands that JSON and the pad's picture to the presenter, which does the sending and the error
 * display.
 */
package com.alrorex.android.navigation.tasks_navigation.take_signature;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Preconditions;
import com.alrorex.android.R;
import com.alrorex.android.base.BaseFragment;

public class TakeSignatureFragment extends BaseFragment {

    private TakeSignaturePresenter mPresenter;

    /**
     * The JSON is kept under the "task" key, which onCreateView's click handler reads back at
     * submit time.
     */
    public static TakeSignatureFragment newInstance(String taskJson) {
        TakeSignatureFragment fragment = new TakeSignatureFragment();
        Bundle arguments = new Bundle();
        arguments.putString("task", taskJson);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setPresenter(@NonNull TakeSignaturePresenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_take_signature, container, false);
        final SignatureView signatureView = root.findViewById(R.id.signatureView);
        root.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picture is taken at the moment of the tap, so it holds every stroke drawn so
                // far.
                mPresenter.sendSignature(getArguments().getString("task"), signatureView.getSignature());
            }
        });
        return root;
    }
}
