/*
 * Gives fragments the same progress dialog and toast helpers, built from the host activity.
 */
package com.example.dongdongshoucourier.base;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.widget.Toast;

public class BaseFragment extends Fragment {
	private ProgressDialog mProgressDialog;

	public void showProgressDialog(String message) {
		if (mProgressDialog == null) {
			// The dialog is bound to the activity attached at the first show, so the first call
			// must come while the fragment is attached.
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	public void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public void showShortToast(String text) {
		// When the fragment is detached, for example after a late network callback, the toast is
		// skipped instead of failing on a null context.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		}
	}
}
