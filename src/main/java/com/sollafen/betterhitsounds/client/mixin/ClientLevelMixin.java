package com.sollafen.betterhitsounds.client.mixin;

import com.sollafen.betterhitsounds.client.sound.HitSoundState;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Every sound the client level plays, the server's attack sounds among them, passes this private
 * playSound. Cancelling it mutes the game's own attack sound right after a custom hit sound.
 */
@Mixin(ClientLevel.class)
public class ClientLevelMixin {
    @Inject(method = "playSound(DDDLnet/minecraft/sounds/SoundEvent;Lnet/minecraft/sounds/SoundSource;FFZJ)V", at = @At("HEAD"), cancellable = true)
    private void betterhitsounds$muteVanillaAttackSound(double x, double y, double z, SoundEvent sound, SoundSource source,
                                                        float volume, float pitch, boolean distanceDelay, long seed, CallbackInfo callback) {
        if (HitSoundState.shouldSuppressVanilla(sound)) {
            callback.cancel();
        }
    }
}
