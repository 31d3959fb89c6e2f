// Stand-in written for this project, replacing the library Fast Android Networking
// (com.androidnetworking), with only the members the app calls. Requests go to OkHttp.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

/** Entry point: starts a GET or POST request builder. */
public final class AndroidNetworking {

    private AndroidNetworking() {
    }

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder("GET", url);
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder("POST", url);
    }
}
