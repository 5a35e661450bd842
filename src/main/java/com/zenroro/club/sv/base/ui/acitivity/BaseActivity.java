/*
 * Gives every screen one reusable progress dialog: loading shows it, dismissProgressDialog hides
 * it, and onDestroy hides it so it does not outlive the screen.
 */
package com.zenroro.club.sv.base.ui.acitivity;

import android.app.ProgressDialog;

import androidx.fragment.app.FragmentActivity;

/**
 * The app's screens: a FragmentActivity with one progress dialog for requests in flight.
 */
public class BaseActivity extends FragmentActivity {
    private ProgressDialog progressDialog;

    public void loading() {
        loading(true);
    }

    public void loading(boolean cancelable) {
        // Built on first use and reused, so repeated loading calls never stack dialogs; each call
        // still updates whether it can be cancelled.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(cancelable);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super so the dialog's window is not left attached to a destroyed
        // screen.
        dismissProgressDialog();
        super.onDestroy();
    }
}
