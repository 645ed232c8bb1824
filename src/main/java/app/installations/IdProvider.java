package app.installations;

import I2.j_2;

import com.google.firebase.installations.f_2;

/**
 * Exposes getToken and getId; both return j_2 wrappers rather than plain values.
 */
public interface IdProvider {

    j_2<f_2> getToken(boolean reset);

    j_2<String> getId();
}
