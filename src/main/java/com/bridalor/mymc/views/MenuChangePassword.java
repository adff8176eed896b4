/*
 * A Fragment that only inflates and returns a layout, with no listeners or state.
 */
package com.bridalor.mymc.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridalor.mymc.R;

public class MenuChangePassword extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates R.layout.menu_about with a null parent, so its root must be a LinearLayout.
        LinearLayout retval = (LinearLayout)inflater.inflate(R.layout.menu_about, null);

        return retval;
    }



}
