/*
 * Client-side mod entry point: it only logs that the mod has initialized, under the shared logger
 * that the other classes also use.
 */
package com.sollafen.betterhitsounds;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BetterHitSounds implements ModInitializer {
    public static final String MOD_ID = "betterhitsounds";
    public static final String MOD_NAME = "BetterHitSounds";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_NAME);

    @Override
    public void onInitialize() {
        LOGGER.info("{} initialized.", MOD_NAME);
    }
}
