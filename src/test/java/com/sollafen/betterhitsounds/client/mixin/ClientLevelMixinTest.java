/*
 * Calls the mixin's private handler by reflection, without weaving, to check when it cancels a
 * sound: it cancels an attack sound right after markCustomHitPlayed, but not before the mark, not
 * for an anvil sound, not with replaceVanillaHitSound off, and not once 100 ms have passed.
 */
package com.sollafen.betterhitsounds.client.mixin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollafen.betterhitsounds.client.config.BHSConfig;
import com.sollafen.betterhitsounds.client.sound.HitSoundState;

import java.lang.reflect.Method;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class ClientLevelMixinTest {
    @Test
    void vanillaAttackSoundIsMutedOnlyJustAfterACustomHitWhileReplaceVanillaIsOn() throws Exception {
        assertFalse(cancels(SoundEvents.PLAYER_ATTACK_STRONG));
        HitSoundState.markCustomHitPlayed();
        assertTrue(cancels(SoundEvents.PLAYER_ATTACK_STRONG));
        assertFalse(cancels(SoundEvents.ANVIL_HIT));
        // The mark is still fresh here, so the false result comes from the setting alone.
        BHSConfig.INSTANCE.replaceVanillaHitSound = false;
        assertFalse(cancels(SoundEvents.PLAYER_ATTACK_CRIT));

        BHSConfig.INSTANCE.replaceVanillaHitSound = true;
        Thread.sleep(100);
        assertFalse(cancels(SoundEvents.PLAYER_ATTACK_STRONG));
    }

    /** Calls the handler as the woven ClientLevel.playSound does at its head. */
    private static boolean cancels(SoundEvent sound) throws Exception {
        // The handler is private, so it is looked up by its full parameter list and made
        // accessible.
        Method handler = ClientLevelMixin.class.getDeclaredMethod("betterhitsounds$muteVanillaAttackSound", double.class, double.class,
                double.class, SoundEvent.class, SoundSource.class, float.class, float.class, boolean.class, long.class, CallbackInfo.class);
        handler.setAccessible(true);
        // Cancellable, so callback.cancel inside the handler takes effect and isCancelled reports
        // it.
        CallbackInfo callback = new CallbackInfo("playSound", true);
        handler.invoke(new ClientLevelMixin(), 0.0, 64.0, 0.0, sound, SoundSource.PLAYERS, 1.0F, 1.0F, false, 0L, callback);
        return callback.isCancelled();
    }
}
