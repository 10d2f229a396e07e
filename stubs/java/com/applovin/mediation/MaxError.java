// Stand-in for AppLovin MAX's MaxError: the failure handed to MAX listeners.
package com.applovin.mediation;

public interface MaxError {
    String getMessage();
}
