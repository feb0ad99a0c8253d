// Stand-in for the ad service's load error.
package com.velvitra.ads.core;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError: " + message;
    }
}
