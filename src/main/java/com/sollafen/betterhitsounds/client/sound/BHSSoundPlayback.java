/*
 * Turns one attack into a sound: either a custom OGG file played through OggSoundEngine, or a
 * vanilla SoundEvent chosen by the active preset and the hit variant. playHitSound reads BHSConfig
 * for gating, volume and the OGG toggle. It asks the SoundStudioService for the preset, a random
 * pitch and any enabled file, then notifies HitSoundState so vanilla attack sounds can be muted
 * briefly. previewPresetSound reuses the preset path for auditioning. The preset tables map each
 * preset id and variant to a sound event, a base pitch and a volume factor, and any unknown id
 * falls to a default row.
 */
package com.sollafen.betterhitsounds.client.sound;

import com.sollafen.betterhitsounds.BetterHitSounds;
import com.sollafen.betterhitsounds.client.config.BHSConfig;
import com.sollafen.betterhitsounds.client.config.CustomSoundCategory;
import com.sollafen.betterhitsounds.client.config.HitSoundVariant;

import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class BHSSoundPlayback {
    private BHSSoundPlayback() {
    }

    public static void playHitSound(Minecraft client,
                                    SoundStudioService soundStudio,
                                    Player player,
                                    Entity target,
                                    CustomSoundCategory category,
                                    HitSoundVariant variant) {
        // Returns silently when there is no world, or when the mod or this category is disabled.
        if (client == null || client.level == null || !BHSConfig.INSTANCE.enableMod || !BHSConfig.INSTANCE.categoryEnabled(category)) {
            return;
        }

        // Everything after the gating sits in one try that catches Throwable, so any failure,
        // Errors included, is logged instead of escaping into the attack event.
        try {
            SoundPresetProfile preset = soundStudio.activePreset();
            // Volume is master times category, clamped to 0..2. For example, 1.5 times 1.5 gives
            // 2.25, which plays as 2.0.
            float volume = clamp(BHSConfig.INSTANCE.masterVolume * BHSConfig.INSTANCE.categoryVolume(category), 0.0F, 2.0F);
            // The random pitch is clamped here, and the preset path clamps again after multiplying
            // in its base pitch.
            float pitch = clamp(soundStudio.randomPitch(), 0.5F, 2.0F);
            // With OGG sounds off, the file lookup is skipped entirely and the preset path is
            // forced.
            Optional<Path> customSound = BHSConfig.INSTANCE.useOggSounds
                    ? soundStudio.getEnabledSound(category, variant)
                    : Optional.empty();

            // A custom file takes priority and plays with the raw volume and pitch, without the
            // preset's per-variant pitch or volume factors.
            if (customSound.isPresent()) {
                OggSoundEngine.play(customSound.get(), volume, pitch);
                HitSoundState.markCustomHitPlayed();
                return;
            }

            // Both paths mark the hit as played, so the vanilla-sound mute window opens whichever
            // sound was used.
            playPresetSound(client, player, target, preset, variant, volume, pitch);
            HitSoundState.markCustomHitPlayed();
        } catch (Throwable throwable) {
            BetterHitSounds.LOGGER.warn("BetterHitSounds safely caught a hit playback failure.", throwable);
        }
    }

    /**
     * Audition path that, unlike playHitSound, skips the enableMod and category checks, requires
     * client.player and has no try block.
     */
    public static void previewPresetSound(Minecraft client,
                                          CustomSoundCategory category,
                                          HitSoundVariant variant,
                                          SoundPresetProfile preset) {
        if (client == null || client.level == null || client.player == null) {
            return;
        }
        float volume = clamp(BHSConfig.INSTANCE.masterVolume * BHSConfig.INSTANCE.categoryVolume(category), 0.0F, 2.0F);
        // A fixed pitch lets the preview sound at exactly the preset's base pitch for the variant.
        float pitch = 1.0F;
        playPresetSound(client, client.player, client.player, preset, variant, volume, pitch);
    }

    /**
     * Final volume is volume times preset multiplier times variant boost, and final pitch is pitch
     * times base pitch, each clamped again. For example, volume 0.95 with multiplier 1.0 and the
     * CRIT boost of 1.1 gives 1.045. Pitch 1.7 with the sharp_click CRIT base of 1.28 gives 2.176,
     * clamped to 2.0.
     */
    private static void playPresetSound(Minecraft client,
                                        Player player,
                                        Entity target,
                                        SoundPresetProfile preset,
                                        HitSoundVariant variant,
                                        float volume,
                                        float pitch) {
        SoundEvent soundEvent = presetSoundEvent(preset, variant);
        // The sound plays at the target's position under the PLAYERS source.
        client.level.playSound(
                player,
                target.getX(),
                target.getY(),
                target.getZ(),
                soundEvent,
                SoundSource.PLAYERS,
                clamp(volume * presetVolumeMultiplier(preset, variant), 0.0F, 2.0F),
                clamp(pitch * basePresetPitch(preset, variant), 0.5F, 2.0F)
        );
    }

    /**
     * Each inner switch lists every HitSoundVariant constant without a default, so adding a
     * constant will not compile until every row handles it. The two value() calls unwrap fields
     * that hold the event inside a holder.
     */
    private static SoundEvent presetSoundEvent(SoundPresetProfile preset, HitSoundVariant variant) {
        return switch (preset.id()) {
            case "arena_punch" -> switch (variant) {
                case CRIT -> SoundEvents.PLAYER_ATTACK_CRIT;
                case COMBO -> SoundEvents.PLAYER_ATTACK_KNOCKBACK;
                case HIT -> SoundEvents.PLAYER_ATTACK_STRONG;
            };
            case "sharp_click" -> switch (variant) {
                case CRIT -> SoundEvents.CHAIN_HIT;
                case COMBO -> SoundEvents.STONE_BUTTON_CLICK_ON;
                case HIT -> SoundEvents.TRIPWIRE_CLICK_ON;
            };
            case "soft_tap" -> switch (variant) {
                case CRIT -> SoundEvents.WOODEN_BUTTON_CLICK_ON;
                case COMBO -> SoundEvents.LEVER_CLICK;
                case HIT -> SoundEvents.BAMBOO_WOOD_BUTTON_CLICK_ON;
            };
            case "metallic" -> switch (variant) {
                case CRIT -> SoundEvents.ANVIL_LAND;
                case COMBO -> SoundEvents.ANVIL_USE;
                case HIT -> SoundEvents.ANVIL_HIT;
            };
            case "retro" -> switch (variant) {
                case CRIT -> SoundEvents.UI_BUTTON_CLICK.value();
                case COMBO -> SoundEvents.EXPERIENCE_ORB_PICKUP;
                case HIT -> SoundEvents.NOTE_BLOCK_HAT.value();
            };
            case "deep_bass" -> switch (variant) {
                case CRIT -> SoundEvents.IRON_GOLEM_DAMAGE;
                case COMBO -> SoundEvents.IRON_GOLEM_ATTACK;
                case HIT -> SoundEvents.ZOGLIN_ATTACK;
            };
            case "minecraft_default" -> switch (variant) {
                case CRIT -> SoundEvents.PLAYER_ATTACK_CRIT;
                case COMBO -> SoundEvents.PLAYER_ATTACK_STRONG;
                case HIT -> SoundEvents.PLAYER_ATTACK_WEAK;
            };
            // Any preset id not listed above falls back to this row.
            default -> switch (variant) {
                case CRIT -> SoundEvents.PLAYER_ATTACK_CRIT;
                case COMBO -> SoundEvents.PLAYER_ATTACK_SWEEP;
                case HIT -> SoundEvents.PLAYER_ATTACK_STRONG;
            };
        };
    }

    /**
     * In every row CRIT has the highest base pitch and HIT the lowest.
     */
    private static float basePresetPitch(SoundPresetProfile preset, HitSoundVariant variant) {
        return switch (preset.id()) {
            case "arena_punch" -> switch (variant) {
                case CRIT -> 0.98F;
                case COMBO -> 0.9F;
                case HIT -> 0.86F;
            };
            case "sharp_click" -> switch (variant) {
                case CRIT -> 1.28F;
                case COMBO -> 1.16F;
                case HIT -> 1.08F;
            };
            case "soft_tap" -> switch (variant) {
                case CRIT -> 1.1F;
                case COMBO -> 1.0F;
                case HIT -> 0.96F;
            };
            case "metallic" -> switch (variant) {
                case CRIT -> 1.18F;
                case COMBO -> 1.1F;
                case HIT -> 1.02F;
            };
            case "retro" -> switch (variant) {
                case CRIT -> 1.34F;
                case COMBO -> 1.24F;
                case HIT -> 1.14F;
            };
            case "deep_bass" -> switch (variant) {
                case CRIT -> 0.88F;
                case COMBO -> 0.82F;
                case HIT -> 0.76F;
            };
            case "minecraft_default" -> switch (variant) {
                case CRIT -> 1.18F;
                case COMBO -> 1.04F;
                case HIT -> 1.0F;
            };
            default -> switch (variant) {
                case CRIT -> 1.16F;
                case COMBO -> 1.02F;
                case HIT -> 0.98F;
            };
        };
    }

    /**
     * The preset multiplier is scaled by a variant boost shared across all presets: CRIT +10%,
     * COMBO +4%, HIT -4%.
     */
    private static float presetVolumeMultiplier(SoundPresetProfile preset, HitSoundVariant variant) {
        float variantBoost = switch (variant) {
            case CRIT -> 1.1F;
            case COMBO -> 1.04F;
            case HIT -> 0.96F;
        };
        return preset.volumeMultiplier() * variantBoost;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
