package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's MaxError (ads are not rebuilt). Why a load or a show failed: an
 * error code and a message.
 */
public interface MaxError {

    int getCode();

    String getMessage();
}
