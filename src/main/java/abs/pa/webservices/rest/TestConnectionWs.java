/*
 * Runs the server connectivity check by enqueuing the test-connection call, which carries empty
 * credentials. When a 2xx reply arrives, a long toast reports whether the server answered exactly
 * "OK".
 */
package abs.pa.webservices.rest;

import abs.pa.R;
import abs.pa.essentials.PackingAssistantLog;
import abs.pa.util.CustomToast;
import abs.pa.webservices.retrofit.RetrofitClient2;

import android.app.Activity;

import retrofit2.Call;

public class TestConnectionWs {
    private final static String TAG = TestConnectionWs.class.getName();

    private TestConnectionWs() {

    }

    public static void testConnection(Activity activity) {
        Call<String> call = RetrofitClient2.testConnection();

        call.enqueue(new AbsRetrofitCallback<String>(activity, activity.getString(R.string.msgCheckDataConectivity)) {
            @Override
            public void onSuccessResponse(String body) {
                PackingAssistantLog.d(TAG, body);
                // The comparison is exact and case-sensitive, so a reply such as "ok" or "OK " is
                // reported as not OK.
                if (body.equals("OK"))
                    CustomToast.showLong(activity, activity.getString(R.string.CODE_TEST_CONNECTION_OK));
                else CustomToast.showLong(activity, activity.getString(R.string.CODE_TEST_CONNECTION_NOT_OK));
            }
        });
    }

}
