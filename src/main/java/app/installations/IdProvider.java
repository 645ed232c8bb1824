package app.installations;

import com.google.android.gms.tasks.Task;

import com.google.firebase.installations.InstallationTokenResult;

/**
 * Exposes getToken and getId; both return Task wrappers rather than plain values.
 */
public interface IdProvider {

    Task<InstallationTokenResult> getToken(boolean reset);

    Task<String> getId();
}
