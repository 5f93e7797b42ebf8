/*
 * Holds the client settings in one mutable singleton, INSTANCE, which load replaces from
 * config/betterhitsounds.json through Gson and save writes back. Besides the flat fields, two maps
 * carry per-slot state: selectedSounds maps a "category/variant" slot to its chosen file name, and
 * enabledSounds maps "category/variant/file" to an on or off flag. forgetSound and
 * forgetMissingSounds prune both maps, the second by testing each key against the sound folders on
 * disk. A reference to INSTANCE kept across load goes stale, because load assigns a new object
 * rather than updating the old one.
 */
package com.sollafen.betterhitsounds.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sollafen.betterhitsounds.BetterHitSounds;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The mod's settings, kept as JSON in config/betterhitsounds.json. Slots are keyed by their folder
 * path below config/betterhitsounds/sounds, for example "mob/crit".
 */
public class BHSConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Gson skips static fields, so INSTANCE itself is never written into the JSON.
     */
    public static BHSConfig INSTANCE = new BHSConfig();

    public boolean enableMod = true;
    public boolean replaceVanillaHitSound = true;
    public boolean playerSoundsEnabled = true;
    public boolean mobSoundsEnabled = true;
    public boolean useOggSounds = false;
    public boolean randomPitchEnabled = true;
    public float masterVolume = 1.0F;
    /**
     * Defaults come from the category enum; the tests expect 1.0 for players and 0.95 for mobs.
     */
    public float playerVolume = CustomSoundCategory.PLAYER.defaultVolume();
    public float mobVolume = CustomSoundCategory.MOB.defaultVolume();
    public float minPitch = 0.98F;
    public float maxPitch = 1.02F;
    public String activePreset = "minecraft_default";
    /**
     * Concurrent because the folder watcher and the client thread both change them.
     */
    private ConcurrentMap<String, String> selectedSounds = new ConcurrentHashMap<>();
    /**
     * Keys extend the slot key with a file name, and each value is that file's flag.
     */
    private ConcurrentMap<String, Boolean> enabledSounds = new ConcurrentHashMap<>();

    /**
     * A missing or unreadable file gives the defaults, and fields missing from the file keep theirs.
     */
    public static void load() {
        // Stays null when the file is absent, when parsing throws, or when Gson returns null for
        // an empty file, and each of these ends in a fresh default object.
        BHSConfig loaded = null;
        Path file = configFile();
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                // Gson builds the object through the no-argument constructor, so keys missing from
                // the JSON keep their field initializer values.
                loaded = GSON.fromJson(reader, BHSConfig.class);
            } catch (Exception exception) {
                BetterHitSounds.LOGGER.warn("Could not read {}; using the defaults.", file, exception);
            }
        }
        INSTANCE = loaded == null ? new BHSConfig() : loaded;
    }

    /**
     * Failures are only logged, so a caller cannot tell whether the settings reached the disk.
     */
    public static void save() {
        Path file = configFile();
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(INSTANCE));
        } catch (Exception exception) {
            BetterHitSounds.LOGGER.warn("Could not save {}.", file, exception);
        }
    }

    public boolean categoryEnabled(CustomSoundCategory category) {
        // Every category other than PLAYER reads the mob fields.
        return category == CustomSoundCategory.PLAYER ? playerSoundsEnabled : mobSoundsEnabled;
    }

    public float categoryVolume(CustomSoundCategory category) {
        return category == CustomSoundCategory.PLAYER ? playerVolume : mobVolume;
    }

    public String getSelectedSound(CustomSoundCategory category, HitSoundVariant variant) {
        return selectedSounds.get(slot(category, variant));
    }

    /**
     * A blank name clears the slot's selection.
     */
    public void setSelectedSound(CustomSoundCategory category, HitSoundVariant variant, String fileName) {
        if (fileName == null || fileName.isBlank()) {
            selectedSounds.remove(slot(category, variant));
        } else {
            selectedSounds.put(slot(category, variant), fileName);
        }
    }

    public void setSoundEnabled(CustomSoundCategory category, HitSoundVariant variant, String fileName, boolean enabled) {
        // For MOB, CRIT and "boom.ogg" the key is "mob/crit/boom.ogg".
        enabledSounds.put(slot(category, variant) + "/" + fileName, enabled);
    }

    public void forgetSound(CustomSoundCategory category, HitSoundVariant variant, String fileName) {
        enabledSounds.remove(slot(category, variant) + "/" + fileName);
        // The two-argument remove clears the selection only when it equals fileName, so forgetting
        // some other file of the slot keeps the current choice.
        selectedSounds.remove(slot(category, variant), fileName);
    }

    /**
     * Drops the selections and entries whose file is no longer in its slot folder.
     */
    public void forgetMissingSounds() {
        Path soundsDir = FabricLoader.getInstance().getConfigDir().resolve("betterhitsounds").resolve("sounds");
        // A selection "mob/hit" with "kept.ogg" survives only while sounds/mob/hit/kept.ogg is a
        // regular file.
        selectedSounds.entrySet().removeIf(entry -> !Files.isRegularFile(soundsDir.resolve(entry.getKey()).resolve(entry.getValue())));
        // These keys already end in the file name, so they resolve straight to the file.
        enabledSounds.keySet().removeIf(key -> !Files.isRegularFile(soundsDir.resolve(key)));
    }

    private static String slot(CustomSoundCategory category, HitSoundVariant variant) {
        // MOB with CRIT gives "mob/crit", the same relative path as the slot folder below the
        // sounds directory.
        return category.folderName() + "/" + variant.folderName();
    }

    private static Path configFile() {
        return FabricLoader.getInstance().getConfigDir().resolve(BetterHitSounds.MOD_ID + ".json");
    }
}
