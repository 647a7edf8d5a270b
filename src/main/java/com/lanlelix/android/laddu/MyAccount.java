/*
 * Inflates the static fragment_my_account layout and returns it, with no data loading or
 * listeners.
 */
package com.lanlelix.android.laddu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnezo.laddupilot.R;

public class MyAccount extends Fragment {


    /**
     * The system recreates fragments through a public no-argument constructor after a
     * configuration change or process restart.
     */
    public MyAccount() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_account, container, false);
    }

}
