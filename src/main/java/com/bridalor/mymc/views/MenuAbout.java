/*
 * Shows the about screen as a support-library Fragment and makes its breadcrumb text switch to
 * MenuHome when tapped. The view is inflated in onCreateView, and the listener is attached later
 * in onActivityCreated, when getView() can return it.
 */
package com.bridalor.mymc.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridalor.mymc.R;
import com.bridalor.mymc.Sirva;

public class MenuAbout  extends Fragment {

    private Sirva appState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With a null parent, the root's layout params are not applied. The cast requires the
        // layout's root to be a LinearLayout.
        LinearLayout retval = (LinearLayout)inflater.inflate(R.layout.menu_about, null);

        return retval;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException unless the application object is a Sirva.
        appState = (Sirva)getActivity().getApplicationContext();

        TextView tv = (TextView)getView().findViewById(R.id.breadcrumbText);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appState.SwitchFragment(new MenuHome());
            }
        });
    }


}
