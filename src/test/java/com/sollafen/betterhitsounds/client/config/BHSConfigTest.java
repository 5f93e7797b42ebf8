/*
 * Checks BHSConfig against files in a fresh game directory per test: a save and load round trip of
 * flat fields and a slot selection, the fallback to defaults for a missing or broken file, and the
 * pruning done by forgetMissingSounds and forgetSound. Each test starts from a new INSTANCE, so
 * settings changed by one test do not carry into the next.
 */
package com.sollafen.betterhitsounds.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollafen.betterhitsounds.GameDirs;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BHSConfigTest {
    private Path gameDir;

    @BeforeEach
    void useGameDir() throws Exception {
        // A new directory each time means no config file from an earlier test can be loaded.
        gameDir = GameDirs.fresh();
        BHSConfig.INSTANCE = new BHSConfig();
    }

    @Test
    void saveThenLoadKeepsTheValues() {
        BHSConfig.INSTANCE.useOggSounds = true;
        BHSConfig.INSTANCE.mobSoundsEnabled = false;
        BHSConfig.INSTANCE.masterVolume = 1.5F;
        BHSConfig.INSTANCE.maxPitch = 1.3F;
        BHSConfig.INSTANCE.activePreset = "retro";
        BHSConfig.INSTANCE.setSelectedSound(CustomSoundCategory.MOB, HitSoundVariant.CRIT, "boom.ogg");
        BHSConfig.save();

        // Replacing INSTANCE before load makes sure the values come from the file, not from the
        // object that was saved.
        BHSConfig.INSTANCE = new BHSConfig();
        BHSConfig.load();

        assertTrue(BHSConfig.INSTANCE.useOggSounds);
        assertFalse(BHSConfig.INSTANCE.categoryEnabled(CustomSoundCategory.MOB));
        assertEquals(1.5F, BHSConfig.INSTANCE.masterVolume);
        assertEquals(1.3F, BHSConfig.INSTANCE.maxPitch);
        assertEquals("retro", BHSConfig.INSTANCE.activePreset);
        // The selection map survives the round trip along with the plain fields.
        assertEquals("boom.ogg", BHSConfig.INSTANCE.getSelectedSound(CustomSoundCategory.MOB, HitSoundVariant.CRIT));
    }

    @Test
    void missingOrUnreadableFileGivesTheDefaults() throws Exception {
        // A non-default value before load shows that load replaced the object rather than leaving
        // it as it was.
        BHSConfig.INSTANCE.enableMod = false;
        BHSConfig.load();
        assertDefaults();

        Files.createDirectories(gameDir.resolve("config"));
        // Truncated JSON, so Gson throws and load falls back to the defaults.
        Files.writeString(gameDir.resolve("config/betterhitsounds.json"), "{\"enableMod\": fals");
        BHSConfig.INSTANCE.enableMod = false;
        BHSConfig.load();
        assertDefaults();
    }

    @Test
    void forgottenAndMissingFilesLoseTheirSelection() throws Exception {
        Path mobHit = gameDir.resolve("config/betterhitsounds/sounds/mob/hit");
        Files.createDirectories(mobHit);
        // Only kept.ogg exists on disk; gone.ogg is selected without a file behind it.
        Files.writeString(mobHit.resolve("kept.ogg"), "x");
        BHSConfig.INSTANCE.setSelectedSound(CustomSoundCategory.MOB, HitSoundVariant.HIT, "kept.ogg");
        BHSConfig.INSTANCE.setSelectedSound(CustomSoundCategory.PLAYER, HitSoundVariant.HIT, "gone.ogg");

        BHSConfig.INSTANCE.forgetMissingSounds();
        assertEquals("kept.ogg", BHSConfig.INSTANCE.getSelectedSound(CustomSoundCategory.MOB, HitSoundVariant.HIT));
        assertNull(BHSConfig.INSTANCE.getSelectedSound(CustomSoundCategory.PLAYER, HitSoundVariant.HIT));

        // Forgetting a file that is not the selection leaves the selection alone.
        BHSConfig.INSTANCE.forgetSound(CustomSoundCategory.MOB, HitSoundVariant.HIT, "other.ogg");
        assertEquals("kept.ogg", BHSConfig.INSTANCE.getSelectedSound(CustomSoundCategory.MOB, HitSoundVariant.HIT));
        BHSConfig.INSTANCE.forgetSound(CustomSoundCategory.MOB, HitSoundVariant.HIT, "kept.ogg");
        assertNull(BHSConfig.INSTANCE.getSelectedSound(CustomSoundCategory.MOB, HitSoundVariant.HIT));
    }

    private static void assertDefaults() {
        BHSConfig config = BHSConfig.INSTANCE;
        assertTrue(config.enableMod && config.replaceVanillaHitSound && config.playerSoundsEnabled && config.mobSoundsEnabled && config.randomPitchEnabled);
        assertFalse(config.useOggSounds);
        assertEquals(1.0F, config.masterVolume);
        assertEquals(1.0F, config.categoryVolume(CustomSoundCategory.PLAYER));
        assertEquals(0.95F, config.categoryVolume(CustomSoundCategory.MOB));
        assertEquals(0.98F, config.minPitch);
        assertEquals(1.02F, config.maxPitch);
        assertEquals("minecraft_default", config.activePreset);
    }
}
