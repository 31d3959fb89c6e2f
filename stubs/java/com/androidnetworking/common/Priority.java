// Stand-in written for this project, replacing the library Fast Android Networking
// (com.androidnetworking), with only the members the app calls.
package com.androidnetworking.common;

/** Request priority; accepted and ignored by this stand-in. */
public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
