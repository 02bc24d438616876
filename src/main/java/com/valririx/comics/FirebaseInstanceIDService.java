/*
 * Sends each refreshed Firebase instance ID token to the app's server. onTokenRefresh reads the
 * current token and passes it to saveToken, which POSTs it to savetoken.php and shows a toast for
 * any reply other than "saved" and for any network error.
 */
package com.valririx.comics;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        saveToken(token);
    }

    public void saveToken(final String token){
        AndroidNetworking.post(getResources().getString(R.string.url)+"savetoken.php")
                .addBodyParameter("token",token)
                .setTag("token")
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is trimmed and compared ignoring case, so "Saved\n" counts as
                        // success and stays silent.
                        if(response.trim().equalsIgnoreCase("saved")==false){
                            MyResources.showToast(getApplicationContext(),response);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                                MyResources.showToast(getApplicationContext(),anError.getMessage());
                    }
                });
    }
}
