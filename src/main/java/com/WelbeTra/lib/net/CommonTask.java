/*
 * Base for background tasks that may show a progress dialog while they run. onPreExecute builds
 * and shows the dialog when a message is set or isShowEmpty is true, and onPostExecute dismisses
 * it. Cancelling the dialog goes through onCancel to onCanceled, which sets isCanceled for
 * subclasses to check.
 */
package com.WelbeTra.lib.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

public abstract class CommonTask<T>
        extends AsyncTask<T, Void, Void>
        implements DialogInterface.OnCancelListener {

    protected Context mContext;
    protected String mInit;
    protected ProgressDialog mDialog;

    public CommonTask(Context context, String init) {
        this(context, init, true);
    }

    public CommonTask(Context context, int init) {
        this(context, init, true);
    }

    /**
     * When true, a dialog with no message is shown even though mInit is empty.
     */
    protected boolean isShowEmpty = false;

    protected boolean isOutsideDismiss = true;

    protected boolean isCanceled = false;

    public CommonTask(Context context, String init, boolean isOutsideDismiss) {
        mContext = context;
        mInit = init;
        this.isOutsideDismiss = isOutsideDismiss;
    }


    public CommonTask(Context context, int init, boolean isOutsideDismiss) {
        mContext = context;
        this.isOutsideDismiss = isOutsideDismiss;
        // A zero resource id leaves mInit null and a failed lookup sets it to empty; either way no
        // dialog appears unless isShowEmpty is set.
        if (init != 0) {
            try {
                mInit = context.getString(init);
            } catch (Exception e) {
                mInit = "";
            }
        }
    }


    @Override
    protected void onPostExecute(Void result) {
        // dismiss can throw once the dialog's window is gone, and that failure is ignored.
        try {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPreExecute() {
        // Cleared before the dialog appears, so the flag only reflects a cancel of this run's
        // dialog.
        isCanceled = false;
        if (!TextUtils.isEmpty(mInit) || isShowEmpty) {
            mDialog = new ProgressDialog(mContext);
            if (!TextUtils.isEmpty(mInit)) {
                mDialog.setMessage(mInit);
            }
            mDialog.setOnCancelListener(this);
            // When true, a touch outside the dialog cancels it, which runs onCancel and marks the
            // task canceled.
            mDialog.setCanceledOnTouchOutside(isOutsideDismiss);
            // show can throw if the context can no longer display windows; the task still runs
            // without a dialog.
            try {
                mDialog.show();
            } catch (Exception e) {
            }
        }
    }

    protected void onCanceled() {
        isCanceled = true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onCanceled();
    }
}
