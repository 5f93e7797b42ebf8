/*
 * Names a hit-sound preset by id and display name and carries its tuning numbers, together with a
 * fixed list of eight presets and a lookup by id.
 */
package com.sollafen.betterhitsounds.client.sound;

import java.util.List;

public record SoundPresetProfile(
        String id,
        String name,
        float volumeMultiplier,
        float pitchMin,
        float pitchMax,
        float transientBoost,
        float saturation,
        float lowPassMix,
        float highPassMix,
        float trimRatio
) {
    /**
     * Fixed, unmodifiable list; its first entry, minecraft_default, is the fallback for byId.
     */
    public static final List<SoundPresetProfile> ALL = List.of(
            new SoundPresetProfile("minecraft_default", "Minecraft Default", 1.00f, 0.98f, 1.02f, 0.0f, 0.00f, 0.00f, 0.00f, 1.00f),
            new SoundPresetProfile("balanced", "Balanced", 1.00f, 0.96f, 1.05f, 0.12f, 0.08f, 0.10f, 0.06f, 1.00f),
            new SoundPresetProfile("arena_punch", "Arena Punch", 1.18f, 0.88f, 0.96f, 0.30f, 0.28f, 0.22f, 0.04f, 0.88f),
            new SoundPresetProfile("sharp_click", "Sharp Click", 0.96f, 1.05f, 1.18f, 0.38f, 0.10f, 0.04f, 0.24f, 0.68f),
            new SoundPresetProfile("soft_tap", "Soft Tap", 0.82f, 0.95f, 1.02f, 0.05f, 0.04f, 0.18f, 0.02f, 0.94f),
            new SoundPresetProfile("metallic", "Metallic", 1.02f, 1.06f, 1.16f, 0.26f, 0.12f, 0.02f, 0.30f, 0.78f),
            new SoundPresetProfile("retro", "Retro", 0.92f, 1.10f, 1.22f, 0.22f, 0.18f, 0.00f, 0.36f, 0.62f),
            new SoundPresetProfile("deep_bass", "Deep Bass", 1.24f, 0.80f, 0.90f, 0.18f, 0.30f, 0.30f, 0.00f, 0.92f)
    );

    /**
     * Returns the first preset whose id matches exactly; an unknown or null id gives the first
     * preset, minecraft_default, rather than null.
     */
    public static SoundPresetProfile byId(String id) {
        return ALL.stream().filter(profile -> profile.id.equals(id)).findFirst().orElse(ALL.getFirst());
    }
}
