/*
 * Registers a config-screen factory with Mod Menu; each time the menu asks, it builds a
 * SoundStudioScreen that returns to the calling screen and uses the shared client sound-studio
 * service.
 */
package com.sollafen.betterhitsounds.client.ui;

import com.sollafen.betterhitsounds.BetterHitSoundsClient;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.minecraft.client.gui.screens.Screen;

public class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> new SoundStudioScreen(parent, BetterHitSoundsClient.getSoundStudioService());
    }
}
