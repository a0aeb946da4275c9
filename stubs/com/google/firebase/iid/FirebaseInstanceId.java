// Stand-in for Firebase's token service (com.google.firebase.iid), which is not served: one token
// for this app instance.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /** Set only by a test's own call: no token is handed back, as when Firebase can't be reached. */
    public static boolean unreachable;

    private final String mToken = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return unreachable ? null : mToken;
    }
}
