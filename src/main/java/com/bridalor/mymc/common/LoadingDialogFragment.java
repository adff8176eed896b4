package com.bridalor.mymc.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The modal "Loading..." dialog with a spinning indicator that screens show while they wait for
 * the server.
 */
public class LoadingDialogFragment extends DialogFragment {

	public static LoadingDialogFragment newInstance() {
		return new LoadingDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		dialog.setMessage("Loading...");
		return dialog;
	}
}
