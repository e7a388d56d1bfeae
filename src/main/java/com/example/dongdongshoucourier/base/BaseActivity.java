/*
 * Gives activities one reusable progress dialog and a short toast helper. The dialog is created on
 * first show and reused with a new message after that.
 */
package com.example.dongdongshoucourier.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

public class BaseActivity extends Activity {
	private ProgressDialog mProgressDialog;

	public void showProgressDialog(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			// Touching outside the dialog does not close it; only hideProgressDialog does.
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	public void hideProgressDialog() {
		// Calling hide before any show, or twice in a row, does nothing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
