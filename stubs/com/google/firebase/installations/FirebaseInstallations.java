// Stand-in for Firebase Installations (com.google.firebase:firebase-installations): there is no Firebase server
// here, so a token request fails at once. Only the members the launcher calls (SecretCommandHelper).
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    private FirebaseInstallations() {}

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        return Tasks.forException(new IllegalStateException("No Firebase installations server"));
    }
}
