package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Installations' entry point ({@code firebase-installations}; the served
 * class needs an initialised FirebaseApp, and the app has no Firebase project configuration, so
 * Firebase is never initialised here). It answers what an installation without Firebase answers:
 * the ID lookup fails, so its success listeners never run.
 */
public class FirebaseInstallations {
    private static final FirebaseInstallations instance = new FirebaseInstallations();

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance() {
        return instance;
    }

    /** Fails with the message the served class gives when no FirebaseApp is initialised. */
    public Task<String> getId() {
        return Tasks.forException(new IllegalStateException("Default FirebaseApp is not initialized"));
    }
}
