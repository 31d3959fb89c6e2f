// Stand-in written for this project, replacing the library Fast Android Networking
// (com.androidnetworking), with only the members the app calls.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/** Receives a response parsed by Gson, on the main thread. */
public interface ParsedRequestListener<T> {

    void onResponse(T response);

    void onError(ANError anError);
}
