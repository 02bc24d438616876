/* Part of the networking stand-in (see com.androidnetworking.AndroidNetworking). */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}
