/*
 * Exercises SoundStudioService directly in a fresh game directory per test, with the bundled
 * hit.ogg as input. It covers how dropped files are validated, renamed and made the slot's only
 * file, how reload and startup tidy the slot folders, how the folder watcher updates selections
 * from another thread, preview decoding, deletion, playback mode, preset cycling and applying, and
 * the random pitch. Results are checked on disk and in BHSConfig.INSTANCE, with bounded polling
 * wherever work finishes on another thread.
 */
package com.sollafen.betterhitsounds.client.sound;

import static com.sollafen.betterhitsounds.client.config.CustomSoundCategory.MOB;
import static com.sollafen.betterhitsounds.client.config.CustomSoundCategory.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollafen.betterhitsounds.client.config.BHSConfig;
import com.sollafen.betterhitsounds.client.config.HitSoundVariant;

import com.sollafen.betterhitsounds.GameDirs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SoundStudioServiceTest {
    private Path gameDir;
    private SoundStudioService service;
    private Path ogg;

    @BeforeEach
    void startInEmptyGameDir() throws Exception {
        gameDir = GameDirs.fresh();
        BHSConfig.INSTANCE = new BHSConfig();
        service = new SoundStudioService();
        ogg = Path.of(getClass().getResource("/hit.ogg").toURI());
    }

    @Test
    void droppedOggReplacesTheSlotsFileUnderACleanNameAndSwitchesToOgg() throws Exception {
        // Dropping a second file replaces the first, so the slot ends with one file.
        service.importDroppedFiles(MOB, HitSoundVariant.CRIT, List.of(ogg));
        // The clean name lowercases, turns the space into an underscore and drops the parentheses:
        // "My Hit (v2).OGG" becomes "my_hit_v2.ogg", and its label "my hit v2" shows underscores
        // as spaces and no extension.
        Path renamed = Files.copy(ogg, gameDir.resolve("My Hit (v2).OGG"));
        service.importDroppedFiles(MOB, HitSoundVariant.CRIT, List.of(renamed));

        Path slot = service.getSoundDirectory(MOB, HitSoundVariant.CRIT);
        assertEquals(List.of("my_hit_v2.ogg"), files(slot));
        assertEquals(slot.resolve("my_hit_v2.ogg"), service.getEnabledSound(MOB, HitSoundVariant.CRIT).orElseThrow());
        assertEquals("my hit v2", service.getSelectedLabel(MOB, HitSoundVariant.CRIT));
        assertTrue(BHSConfig.INSTANCE.useOggSounds);

        // The picker opens in the slot's folder, so its own file can be picked again.
        service.importDroppedFiles(MOB, HitSoundVariant.CRIT, List.of(slot.resolve("my_hit_v2.ogg")));
        assertEquals("Sound imported successfully.", service.getStatusMessage());
        // Re-importing the slot's own file must not delete it while replacing.
        assertEquals(List.of("my_hit_v2.ogg"), files(slot));
        assertEquals("my hit v2", service.getSelectedLabel(MOB, HitSoundVariant.CRIT));
    }

    @Test
    void rejectedDropsLeaveTheSlotAsItWas() throws Exception {
        service.importDroppedFiles(PLAYER, HitSoundVariant.HIT, List.of(ogg));
        Path notOgg = Files.copy(ogg, gameDir.resolve("hit.wav"));
        // Content that does not start with "OggS".
        Path noSignature = Files.writeString(gameDir.resolve("fake.ogg"), "RIFF....WAVE");
        Path undecodable = Files.writeString(gameDir.resolve("broken.ogg"), "OggS and then nothing a decoder can read");
        // One byte over 2 MiB.
        Path tooLarge = Files.write(gameDir.resolve("large.ogg"), new byte[2 * 1024 * 1024 + 1]);

        // A missing path is rejected the same way as a bad file.
        for (Path rejected : List.of(notOgg, noSignature, undecodable, tooLarge, gameDir.resolve("missing.ogg"))) {
            service.importDroppedFiles(PLAYER, HitSoundVariant.HIT, List.of(rejected));
            assertEquals("No valid .ogg files were imported.", service.getStatusMessage(), rejected.toString());
            // Each rejection leaves the earlier hit.ogg as the only file and still selected.
            assertEquals(List.of("hit.ogg"), files(service.getSoundDirectory(PLAYER, HitSoundVariant.HIT)));
            assertEquals("hit", service.getSelectedLabel(PLAYER, HitSoundVariant.HIT));
        }
    }

    @Test
    void reloadKeepsOnlyTheNewestOggOfASlot() throws Exception {
        Path slot = Files.createDirectories(service.getSoundDirectory(PLAYER, HitSoundVariant.COMBO));
        // An old modified time, so the plain copy made next is the newer file.
        Files.setLastModifiedTime(Files.copy(ogg, slot.resolve("old.ogg")), FileTime.fromMillis(1_000_000L));
        Files.copy(ogg, slot.resolve("new.ogg"));

        service.reloadSounds();

        assertEquals(List.of("new.ogg"), files(slot));
        // The surviving file also becomes the selection.
        assertEquals("new", service.getSelectedLabel(PLAYER, HitSoundVariant.COMBO));
    }

    @Test
    void looseOggOfACategoryFolderMovesIntoItsHitSlotAtStart() throws Exception {
        Path categoryFolder = Files.createDirectories(gameDir.resolve("config/betterhitsounds/sounds/mob"));
        // Placed in the category folder, outside any variant folder.
        Files.copy(ogg, categoryFolder.resolve("loose.ogg"));

        service.prepareStartup();

        assertFalse(Files.exists(categoryFolder.resolve("loose.ogg")));
        assertEquals(List.of("loose.ogg"), files(service.getSoundDirectory(MOB, HitSoundVariant.HIT)));
        assertEquals("loose", service.getSelectedLabel(MOB, HitSoundVariant.HIT));
    }

    @Test
    void folderWatcherPicksUpAddedAndRemovedFiles() throws Exception {
        // Startup also starts the folder watcher.
        service.prepareStartup();
        // The watcher registers the folders on its own thread.
        Thread.sleep(1000);
        Path slot = service.getSoundDirectory(MOB, HitSoundVariant.COMBO);
        Path added = Files.copy(ogg, slot.resolve("added.ogg"));
        // Polls up to 100 times at 50 ms, five seconds in all, since the watcher updates the
        // selection on its own thread.
        awaitSelection("added.ogg");
        assertEquals("Sound folders changed. Lists refreshed instantly.", service.getStatusMessage());

        Files.delete(added);
        // Deleting the file clears the selection too.
        awaitSelection(null);
    }

    @Test
    void previewPlaysTheFilesOwnSamples() throws Exception {
        // sine.ogg: `sox -n -r 22050 -c 2 sine.ogg synth 0.2 sine 441 sine 882 vol 0.5`; sine.raw is
        // sox's decoding of it, signed 16-bit little-endian.
        service.importDroppedFiles(PLAYER, HitSoundVariant.HIT, List.of(Path.of(getClass().getResource("/sine.ogg").toURI())));
        byte[] expected = getClass().getResourceAsStream("/sine.raw").readAllBytes();
        // Preview is expected to write its decoded output here; any earlier file is removed so a
        // stale one cannot pass.
        Path played = Path.of("target/last-sound.raw");
        Files.deleteIfExists(played);

        service.previewSelected(PLAYER, HitSoundVariant.HIT);
        // Waits up to five seconds until the file holds at least as many bytes as the reference.
        for (int wait = 0; wait < 100 && (!Files.exists(played) || Files.size(played) < expected.length); wait++) {
            Thread.sleep(50);
        }

        byte[] actual = Files.readAllBytes(played);
        // Playback may run longer than the reference, so only the reference's length is compared.
        assertTrue(actual.length >= expected.length, actual.length + " bytes played");
        int largestDifference = 0;
        // Steps two bytes, one 16-bit sample, through the interleaved channels.
        for (int index = 0; index < expected.length; index += 2) {
            int difference = Math.abs(sample(actual, index) - sample(expected, index));
            largestDifference = Math.max(largestDifference, difference);
        }
        // Each sample may differ from the reference by at most 2 out of the 16-bit range.
        assertTrue(largestDifference <= 2, "a sample differs by " + largestDifference);
    }

    @Test
    void deleteCurrentRemovesTheSelectedFileOrSaysThereIsNone() throws Exception {
        service.importDroppedFiles(MOB, HitSoundVariant.HIT, List.of(ogg));

        service.deleteCurrent(MOB, HitSoundVariant.HIT);
        assertEquals("Deleted Mob normal sound.", service.getStatusMessage());
        assertEquals(List.of(), files(service.getSoundDirectory(MOB, HitSoundVariant.HIT)));
        // With no file left the label reads "none".
        assertEquals("none", service.getSelectedLabel(MOB, HitSoundVariant.HIT));

        // A second delete finds nothing and reports that instead of failing.
        service.deleteCurrent(MOB, HitSoundVariant.HIT);
        assertEquals("Nothing to delete for Mob normal sound.", service.getStatusMessage());
    }

    @Test
    void togglePlaybackModeFlipsAndSaves() {
        service.togglePlaybackMode();
        assertEquals("Playback mode: Use OGG Sounds.", service.getStatusMessage());
        // Loading from disk proves the toggle was saved.
        BHSConfig.load();
        assertTrue(BHSConfig.INSTANCE.useOggSounds);

        service.togglePlaybackMode();
        assertFalse(BHSConfig.INSTANCE.useOggSounds);
    }

    @Test
    void cyclePresetStepsAndWrapsAfterTheLast() {
        // The default preset is expected first in ALL, so one step gives the second.
        assertEquals(SoundPresetProfile.ALL.get(1), service.cyclePreset());
        BHSConfig.INSTANCE.activePreset = SoundPresetProfile.ALL.getLast().id();
        // From the last entry the cycle wraps to the first and stores its id.
        assertEquals(SoundPresetProfile.ALL.getFirst(), service.cyclePreset());
        assertEquals(SoundPresetProfile.ALL.getFirst().id(), BHSConfig.INSTANCE.activePreset);
    }

    @Test
    void applyPresetSetsItsValuesAndPresetMode() {
        BHSConfig.INSTANCE.useOggSounds = true;
        service.applyPreset("deep_bass");
        BHSConfig.load();

        BHSConfig config = BHSConfig.INSTANCE;
        assertEquals("deep_bass", config.activePreset);
        assertFalse(config.useOggSounds);
        // Deep Bass sets these five values in this order: master, player and mob volume, then min
        // and max pitch.
        assertEquals(List.of(1.20F, 1.24F, 1.14F, 0.80F, 0.92F), List.of(config.masterVolume, config.playerVolume, config.mobVolume, config.minPitch, config.maxPitch));
        assertEquals("Applied preset: Deep Bass.", service.getStatusMessage());

        // An unknown id leaves activePreset at the default id.
        service.applyPreset("no_such_preset");
        assertEquals("minecraft_default", BHSConfig.INSTANCE.activePreset);
    }

    @Test
    void randomPitchStaysInTheRange() {
        BHSConfig.INSTANCE.minPitch = 0.9F;
        BHSConfig.INSTANCE.maxPitch = 1.1F;
        // 500 draws make an out-of-range result unlikely to slip through.
        for (int draw = 0; draw < 500; draw++) {
            float pitch = service.randomPitch();
            assertTrue(pitch >= 0.9F && pitch <= 1.1F, "pitch " + pitch);
        }
        BHSConfig.INSTANCE.randomPitchEnabled = false;
        // With random pitch off the result is exactly 1.0, whatever the range.
        assertEquals(1.0F, service.randomPitch());
    }

    private static void awaitSelection(String fileName) throws InterruptedException {
        for (int wait = 0; wait < 100 && !Objects.equals(fileName, BHSConfig.INSTANCE.getSelectedSound(MOB, HitSoundVariant.COMBO)); wait++) {
            Thread.sleep(50);
        }
        assertEquals(fileName, BHSConfig.INSTANCE.getSelectedSound(MOB, HitSoundVariant.COMBO));
    }

    private static int sample(byte[] pcm, int index) {
        // Little-endian: the high byte keeps its sign and the low byte is masked, so bytes 0x00,
        // 0x80 give -32768 and 0xFF, 0x7F give 32767.
        return (short) ((pcm[index + 1] << 8) | (pcm[index] & 0xFF));
    }

    private static List<String> files(Path folder) throws Exception {
        try (Stream<Path> stream = Files.list(folder)) {
            // Sorted so lists compare equal whatever order the directory lists them in.
            return stream.map(path -> path.getFileName().toString()).sorted().toList();
        }
    }
}
