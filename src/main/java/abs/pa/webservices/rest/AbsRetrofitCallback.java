/*
 * Wraps a Retrofit callback so that a progress dialog, shown when the callback is constructed, is
 * dismissed once the call ends, and then routes the result. A 2xx response hands the parsed body
 * to the subclass's onSuccessResponse. Error statuses and transport failures are turned into user
 * messages instead. Because the dialog appears in the constructor, building the callback right at
 * enqueue time keeps it visible for the call's whole duration.
 */
package abs.pa.webservices.rest;

import abs.pa.R;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.util.CustomToast;
import abs.pa.util.Utils;
import abs.pa.webservices.ErrorCodes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class AbsRetrofitCallback<T> implements Callback<T> {
    private final ProgressDialog progressDialog;
    private final Context context;

    /**
     * The dialog is shown here, at construction, not when the request starts, so an instance
     * should be created only at the moment its call is enqueued.
     */
    protected AbsRetrofitCallback(Context context, String strProgressMessage) {
        progressDialog = Utils.showProgressDialog(context, "", strProgressMessage);
        this.context = context;
    }

    /**
     * When showProgressDialog is false, progressDialog stays null and both completion paths skip
     * dismissal.
     */
    protected AbsRetrofitCallback(Context context, String strProgressMessage, boolean showProgressDialog) {
        this.context = context;
        if (showProgressDialog) {
            progressDialog = Utils.showProgressDialog(context, "", strProgressMessage);
        } else progressDialog = null;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // The cast requires context to be an Activity; dismissal is skipped when that activity is
        // already finishing.
        if (progressDialog != null && progressDialog.isShowing() && !((Activity) context).isFinishing())
            progressDialog.dismiss();

        if (response.isSuccessful()) {
            onSuccessResponse(response.body());
        } else {
            // Only non-2xx codes reach here: 401 maps to the invalid-login message, 404 to
            // connection-not-OK, and every other code to the unexpected-error message.
            if (response.code() == 401) {
                CustomToast.showShort(PackingAssistantApp.getContext(), R.string.CODE_LOGIN_INVALID_SYS_USER);
            } else if (response.code() == 404)
                CustomToast.showShort(PackingAssistantApp.getContext(), R.string.CODE_TEST_CONNECTION_NOT_OK);
            else
                CustomToast.showShort(PackingAssistantApp.getContext(), R.string.CODE_UNEXPECTED);
        }

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        ErrorCodes.showConnectionErrorsOnTaskFail(t);
    }

    /**
     * Called only for 2xx responses; Retrofit can pass a null body here, for example on a 204.
     */
    public abstract void onSuccessResponse(T responseBody);
}
