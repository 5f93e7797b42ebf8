/*
 * Static accessor that returns the shared BHSConfig instance.
 */
package com.sollafen.betterhitsounds.client.config;

public class BHSConfigHolder {
    public static BHSConfig get() {
        return BHSConfig.INSTANCE;
    }
}
