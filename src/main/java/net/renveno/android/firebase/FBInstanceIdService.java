package net.renveno.android.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Runs whenever the instance token changes and passes the new token on, so the server side always
 * gets the newest one.
 */
public class FBInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
       String sRecentToken = FirebaseInstanceId.getInstance().getToken();

        sendRegistrationToServer(sRecentToken);
    }

    // send Token to Server code
    private void sendRegistrationToServer(String sRecentToken) {
        // Add custom implementation, as needed.
    }
}
