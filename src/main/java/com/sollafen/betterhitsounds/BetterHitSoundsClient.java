/*
 * Wires the client side together. The config is loaded and the shared sound studio service is
 * prepared once, and a key mapping is registered for opening the studio screen. Every end of
 * client tick prunes the hit bookkeeping, lets the OGG engine clean up, runs the version check and
 * opens one studio screen for each queued key press. The attack callback filters down to
 * client-side main-hand attacks on living entities while the mod is enabled. It then drops repeat
 * hits on the same target, classifies the hit and hands it to BHSSoundPlayback. The callback
 * always returns PASS, so the attack itself is never blocked or consumed.
 */
package com.sollafen.betterhitsounds;

import com.mojang.blaze3d.platform.InputConstants;
import com.sollafen.betterhitsounds.client.config.BHSConfig;
import com.sollafen.betterhitsounds.client.config.CustomSoundCategory;
import com.sollafen.betterhitsounds.client.config.HitSoundVariant;
import com.sollafen.betterhitsounds.client.sound.BHSSoundPlayback;
import com.sollafen.betterhitsounds.client.sound.HitSoundState;
import com.sollafen.betterhitsounds.client.sound.OggSoundEngine;
import com.sollafen.betterhitsounds.client.sound.SoundStudioService;
import com.sollafen.betterhitsounds.client.ui.SoundStudioScreen;
import com.sollafen.betterhitsounds.update.VersionChecker;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.lwjgl.glfw.GLFW;

public class BetterHitSoundsClient implements ClientModInitializer {
    /**
     * A single service instance is shared by the attack path, the studio screens and
     * getSoundStudioService.
     */
    private static final SoundStudioService SOUND_STUDIO = new SoundStudioService();
    private static KeyMapping openStudioKey;

    @Override
    public void onInitializeClient() {
        // The config is loaded first so BHSConfig.INSTANCE is populated before any callback
        // registered below can read it.
        BHSConfig.load();
        SOUND_STUDIO.prepareStartup();

        openStudioKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.betterhitsounds.open_studio",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_K,
                KeyMapping.Category.register(Identifier.fromNamespaceAndPath(BetterHitSounds.MOD_ID, "configmenu"))
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            HitSoundState.clearOldEntries();
            OggSoundEngine.tickCleanup();
            VersionChecker.checkOnTitleScreen(client);
            // The loop drains every click queued since the last tick, and each screen opened here
            // takes the current screen as its parent.
            while (openStudioKey.consumeClick()) {
                client.gui.setScreen(new SoundStudioScreen(client.gui.screen(), SOUND_STUDIO));
            }
        });

        AttackEntityCallback.EVENT.register((player, world, hand, target, hitResult) -> {
            // Server-side calls, off-hand attacks and a disabled mod are all skipped, so sounds
            // are produced only on the client.
            if (!world.isClientSide() || hand != InteractionHand.MAIN_HAND || !BHSConfig.INSTANCE.enableMod) {
                return InteractionResult.PASS;
            }
            if (!(target instanceof LivingEntity)) {
                return InteractionResult.PASS;
            }
            // This runs after the living-entity filter, so only living targets are recorded in the
            // dedupe map.
            if (!HitSoundState.shouldPlayForTarget(target.getId())) {
                return InteractionResult.PASS;
            }

            play(player, target);
            // PASS is returned even after a sound plays, so vanilla attack handling continues
            // unchanged.
            return InteractionResult.PASS;
        });
    }

    private void play(Player player, Entity target) {
        // Player targets use the PLAYER category, and every other living entity uses MOB.
        CustomSoundCategory category = target instanceof Player ? CustomSoundCategory.PLAYER : CustomSoundCategory.MOB;
        // classifyHit also stamps the combo timer, so only hits that passed every filter count
        // toward a combo.
        HitSoundVariant variant = HitSoundState.classifyHit(player);
        BHSSoundPlayback.playHitSound(Minecraft.getInstance(), SOUND_STUDIO, player, target, category, variant);
    }

    public static SoundStudioService getSoundStudioService() {
        return SOUND_STUDIO;
    }
}
