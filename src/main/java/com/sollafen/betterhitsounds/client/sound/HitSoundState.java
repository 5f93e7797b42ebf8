/*
 * Keeps the timing state behind hit sounds: per-target dedupe, combo detection and a short window
 * in which vanilla player attack sounds are muted. The attack callback calls shouldPlayForTarget
 * and then classifyHit, and playback calls markCustomHitPlayed. shouldSuppressVanilla answers
 * whether a given sound falls inside the mute window, and the client tick calls clearOldEntries to
 * prune the dedupe map. All state is static, measured with System.currentTimeMillis and held in a
 * ConcurrentHashMap and volatile fields.
 */
package com.sollafen.betterhitsounds.client.sound;

import com.sollafen.betterhitsounds.client.config.BHSConfig;
import com.sollafen.betterhitsounds.client.config.HitSoundVariant;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;

public final class HitSoundState {
    /**
     * All three values are milliseconds: repeat hits on one target within 65 are dropped, a hit
     * within 550 of the previous classified hit is a combo, and vanilla attack sounds stay muted
     * for 80 after a custom one.
     */
    private static final long DUPLICATE_COOLDOWN_MILLIS = 65L;
    private static final long COMBO_WINDOW_MILLIS = 550L;
    private static final long VANILLA_SUPPRESSION_MILLIS = 80L;

    /**
     * Maps an entity id to the time of the latest attack attempt on it.
     */
    private static final Map<Integer, Long> RECENT_TARGETS = new ConcurrentHashMap<>();
    /**
     * These registry ids are compared as strings against the sound event's registry key.
     */
    private static final Set<String> VANILLA_ATTACK_SOUND_IDS = Set.of(
            "minecraft:entity.player.attack.crit",
            "minecraft:entity.player.attack.knockback",
            "minecraft:entity.player.attack.hit",
            "minecraft:entity.player.attack.strong",
            "minecraft:entity.player.attack.sweep",
            "minecraft:entity.player.attack.weak",
            "minecraft:entity.player.attack.nodamage"
    );

    private static volatile long suppressVanillaUntil;
    /**
     * This starts at 0, so the first hit after startup is never a combo.
     */
    private static volatile long lastHitAt;

    private HitSoundState() {
    }

    public static boolean shouldPlayForTarget(int entityId) {
        long now = System.currentTimeMillis();
        // put records now even when the result is false, so the cooldown runs from the latest
        // attempt. Attempts at 1000, 1040 and 1090 ms give true, false, false, because 1090 minus
        // 1040 is only 50.
        Long last = RECENT_TARGETS.put(entityId, now);
        return last == null || now - last >= DUPLICATE_COOLDOWN_MILLIS;
    }

    public static void markCustomHitPlayed() {
        suppressVanillaUntil = System.currentTimeMillis() + VANILLA_SUPPRESSION_MILLIS;
    }

    public static HitSoundVariant classifyHit(Player player) {
        long now = System.currentTimeMillis();
        boolean combo = now - lastHitAt <= COMBO_WINDOW_MILLIS;
        // The timer is stamped before the crit test, so a crit still extends the combo chain for
        // the next hit.
        lastHitAt = now;
        if (isCritical(player)) {
            return HitSoundVariant.CRIT;
        }
        return combo ? HitSoundVariant.COMBO : HitSoundVariant.HIT;
    }

    public static boolean shouldSuppressVanilla(SoundEvent soundEvent) {
        if (!BHSoundFlags.replaceVanillaHitSoundEnabled()) {
            return false;
        }
        // Outside the window, or for a null event, nothing is suppressed.
        if (System.currentTimeMillis() > suppressVanillaUntil || soundEvent == null) {
            return false;
        }
        Identifier id = BuiltInRegistries.SOUND_EVENT.getKey(soundEvent);
        // An event without a registry key is never suppressed.
        return id != null && VANILLA_ATTACK_SOUND_IDS.contains(id.toString());
    }

    /**
     * Drops entries older than the cooldown. A missing entry and a stale one both make
     * shouldPlayForTarget return true, so pruning only bounds the map's size.
     */
    public static void clearOldEntries() {
        long cutoff = System.currentTimeMillis() - DUPLICATE_COOLDOWN_MILLIS;
        RECENT_TARGETS.entrySet().removeIf(entry -> entry.getValue() < cutoff);
    }

    /**
     * A hit counts as critical when the player is falling, airborne, not climbing, not in water,
     * not riding, and attack charge is above 0.9.
     */
    private static boolean isCritical(Player player) {
        return player != null
                && player.fallDistance > 0.0
                && !player.onGround()
                && !player.onClimbable()
                && !player.isInWater()
                && !player.isPassenger()
                && player.getAttackStrengthScale(0.5F) > 0.9F;
    }

    private static final class BHSoundFlags {
        private static boolean replaceVanillaHitSoundEnabled() {
            return BHSConfig.INSTANCE.replaceVanillaHitSound;
        }
    }
}
