// Stand-in for Firebase Cloud Messaging: hands out one token made for this process, with no
// network. Not the real library.
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    // Hex digits and '-' only, so it is safe as a database key.
    private static final String TOKEN = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return new TokenTask();
    }

    private static final class TokenTask extends Task<String> {

        @Override
        public boolean isSuccessful() {
            // Never fails here, unlike Firebase, whose token fetch can fail offline.
            return true;
        }

        @Override
        public String getResult() {
            return TOKEN;
        }

        @Override
        public Task<String> addOnCompleteListener(OnCompleteListener<String> listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
            return this;
        }
    }
}
