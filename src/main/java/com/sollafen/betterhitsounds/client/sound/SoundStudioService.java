/*
 * Keeps one custom OGG hit sound per category and variant slot under the config folder's
 * betterhitsounds/sounds directory, and keeps the shared BHSConfig selection in step with what is
 * on disk. prepareStartup moves loose legacy files, creates every slot folder, trims each slot to
 * its newest .ogg, asks the config to forget missing sounds, and starts one daemon folder watcher;
 * any .ogg change the watcher sees runs reloadSounds. Imports from the file picker or from dropped
 * files validate the source, empty the slot, write a renamed copy, then select and enable it.
 * Preview, preset and playback-mode methods switch useOggSounds and save the config. Status text
 * is shared between the client thread, the picker's async task and the watcher thread.
 */
package com.sollafen.betterhitsounds.client.sound;

import com.sollafen.betterhitsounds.BetterHitSounds;
import com.sollafen.betterhitsounds.client.config.BHSConfig;
import com.sollafen.betterhitsounds.client.config.CustomSoundCategory;
import com.sollafen.betterhitsounds.client.config.HitSoundVariant;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Util;

public class SoundStudioService {
    /**
     * Written from the client thread, from the async picker callback and from the watcher thread,
     * so it is held atomically; whichever thread writes last decides the text the UI reads.
     */
    private final AtomicReference<String> statusMessage = new AtomicReference<>("BetterHitSounds is ready.");
    private final Path rootDir = FabricLoader.getInstance().getConfigDir().resolve("betterhitsounds");
    private final Path soundsDir = rootDir.resolve("sounds");
    /**
     * Read and set inside the synchronized startWatcherIfNeeded, so repeated prepareStartup calls
     * start at most one watcher thread per instance.
     */
    private volatile boolean watcherStarted;

    /**
     * Called again by imports, reloads and opening the folder, so each step must tolerate folders
     * and selections that already exist. The first exception in any slot skips the remaining
     * slots, the config save and the watcher start, and only sets a status message.
     */
    public void prepareStartup() {
        try {
            for (CustomSoundCategory category : CustomSoundCategory.values()) {
                // Runs before the variant folders are created, so .ogg files lying directly in a
                // category folder end up in its HIT folder before that slot is trimmed.
                migrateLegacyCategoryFolder(category);
                for (HitSoundVariant variant : HitSoundVariant.values()) {
                    // Every slot folder must exist before watchLoop registers them, because
                    // registering a missing directory throws and stops the watcher.
                    Files.createDirectories(getSoundDirectory(category, variant));
                    enforceSingleSound(category, variant);
                }
            }

            // Runs only after every slot's selection has been rewritten by enforceSingleSound.
            BHSConfig.INSTANCE.forgetMissingSounds();
            BHSConfig.save();
            startWatcherIfNeeded();
        } catch (Exception exception) {
            BetterHitSounds.LOGGER.warn("Failed to prepare BetterHitSounds sound folders.", exception);
            setStatus("Could not prepare sound folders: " + userMessage(exception));
        }
    }

    public String getStatusMessage() {
        return this.statusMessage.get();
    }

    public void setStatus(String status) {
        this.statusMessage.set(status);
    }

    /**
     * Slot folder layout is sounds, then the category's folder name, then the variant's folder
     * name; the category folder alone is the legacy location.
     */
    public Path getSoundDirectory(CustomSoundCategory category, HitSoundVariant variant) {
        return this.soundsDir.resolve(category.folderName()).resolve(variant.folderName());
    }

    /**
     * Empty when no name is stored, the name is blank, or the named file is no longer a regular
     * file in the slot folder, for example after it was deleted outside the game.
     */
    public Optional<Path> getSelectedSoundPath(CustomSoundCategory category, HitSoundVariant variant) {
        String selected = BHSConfig.INSTANCE.getSelectedSound(category, variant);
        if (selected == null || selected.isBlank()) return Optional.empty();

        Path file = getSoundDirectory(category, variant).resolve(selected);
        return Files.isRegularFile(file) ? Optional.of(file) : Optional.empty();
    }

    /**
     * Being selected and being enabled are the same thing here: it returns exactly what
     * getSelectedSoundPath returns.
     */
    public Optional<Path> getEnabledSound(CustomSoundCategory category, HitSoundVariant variant) {
        return getSelectedSoundPath(category, variant);
    }

    /**
     * A selected file named heavy_punch.ogg is shown as "heavy punch"; an empty slot shows "none".
     */
    public String getSelectedLabel(CustomSoundCategory category, HitSoundVariant variant) {
        return getSelectedSoundPath(category, variant)
                .map(path -> prettify(path.getFileName().toString()))
                .orElse("none");
    }

    /**
     * Only the selected file is removed; the config entry is dropped after the file is gone and
     * the engine cache is cleared, then the config is saved.
     */
    public void deleteCurrent(CustomSoundCategory category, HitSoundVariant variant) {
        Optional<Path> selected = getSelectedSoundPath(category, variant);
        if (selected.isEmpty()) {
            setStatus("Nothing to delete for " + slotLabel(category, variant) + ".");
            return;
        }

        try {
            Files.deleteIfExists(selected.get());
            OggSoundEngine.clearCache();
            BHSConfig.INSTANCE.forgetSound(category, variant, selected.get().getFileName().toString());
            BHSConfig.save();
            setStatus("Deleted " + slotLabel(category, variant) + ".");
        } catch (Exception exception) {
            BetterHitSounds.LOGGER.warn("Failed to delete BetterHitSounds file {}.", selected.get(), exception);
            setStatus("Delete failed: " + userMessage(exception));
        }
    }

    /**
     * prepareStartup first, so the chooser opens inside an existing slot folder. The dialog runs
     * on a pool thread through supplyAsync. Cancelling or a picker failure only sets a status and
     * never calls onComplete.
     */
    public void importWithFilePicker(CustomSoundCategory category, HitSoundVariant variant, Minecraft client, Runnable onComplete) {
        prepareStartup();
        CompletableFuture.supplyAsync(() -> openFilePicker(getSoundDirectory(category, variant)))
                .thenAccept(path -> {
                    if (path == null) {
                        setStatus("Import cancelled.");
                        return;
                    }
                    // The import and the callback are moved onto the client thread. importSound
                    // catches its own exceptions, so exceptionally only sees picker failures.
                    client.execute(() -> {
                        importSound(category, variant, path);
                        onComplete.run();
                    });
                })
                .exceptionally(throwable -> {
                    BetterHitSounds.LOGGER.warn("BetterHitSounds file picker failed.", throwable);
                    setStatus("File picker failed: " + userMessage(throwable));
                    return null;
                });
    }

    /**
     * Each valid file replaces the slot in turn, so with several valid files only the last one
     * stays. The final status overwrites the per-file ones, and an empty list gives the "No valid"
     * message.
     */
    public void importDroppedFiles(CustomSoundCategory category, HitSoundVariant variant, List<Path> paths) {
        prepareStartup();
        int imported = 0;
        for (Path path : paths) {
            if (importSound(category, variant, path)) {
                imported++;
            }
        }

        if (imported == 0) {
            setStatus("No valid .ogg files were imported.");
        } else {
            setStatus("Sound imported successfully.");
        }
    }

    /**
     * prepareStartup already trims every slot; this second pass only logs an IOException instead
     * of turning it into a status message.
     */
    public void reloadSounds() {
        prepareStartup();
        try {
            for (CustomSoundCategory category : CustomSoundCategory.values()) {
                for (HitSoundVariant variant : HitSoundVariant.values()) {
                    enforceSingleSound(category, variant);
                }
            }
        } catch (IOException exception) {
            BetterHitSounds.LOGGER.warn("Failed to normalize BetterHitSounds sound folders during reload.", exception);
        }
        // Cleared after trimming, so files deleted from extra slots are not kept in the engine
        // cache.
        OggSoundEngine.clearCache();
        BHSConfig.INSTANCE.forgetMissingSounds();
        BHSConfig.save();
        setStatus("Sounds reloaded instantly from config/betterhitsounds/sounds.");
    }

    /**
     * Previewing a custom file also switches playback to OGG mode, and the config is saved only
     * when the flag actually changes.
     */
    public void previewSelected(CustomSoundCategory category, HitSoundVariant variant) {
        try {
            if (!BHSConfig.INSTANCE.useOggSounds) {
                BHSConfig.INSTANCE.useOggSounds = true;
                BHSConfig.save();
            }

            Optional<Path> selected = getSelectedSoundPath(category, variant);
            if (selected.isEmpty()) {
                setStatus("No file imported for " + slotLabel(category, variant) + ".");
                return;
            }

            // Decoding first turns a broken file into a "Preview failed" status instead of a
            // playback error; Throwable is caught so errors as well as exceptions end there.
            OggSoundEngine.validateReadable(selected.get());
            // Volume is the product of master and category volume, for example 0.84 times 0.80
            // gives 0.672.
            float volume = BHSConfig.INSTANCE.masterVolume * BHSConfig.INSTANCE.categoryVolume(category);
            float pitch = previewPitch();
            OggSoundEngine.play(selected.get(), volume, pitch);
            setStatus("Previewing " + slotLabel(category, variant) + ".");
        } catch (Throwable throwable) {
            BetterHitSounds.LOGGER.warn("BetterHitSounds preview failed safely.", throwable);
            setStatus("Preview failed: " + userMessage(throwable));
        }
    }

    /**
     * Mirror of previewSelected: switches to preset mode, saves only on change, and plays the
     * active preset's sound for the slot.
     */
    public void previewPreset(CustomSoundCategory category, HitSoundVariant variant) {
        try {
            if (BHSConfig.INSTANCE.useOggSounds) {
                BHSConfig.INSTANCE.useOggSounds = false;
                BHSConfig.save();
            }

            SoundPresetProfile preset = activePreset();
            BHSSoundPlayback.previewPresetSound(Minecraft.getInstance(), category, variant, preset);
            setStatus("Previewing " + preset.name() + " " + variant.displayName() + " on " + category.displayName() + ".");
        } catch (Throwable throwable) {
            BetterHitSounds.LOGGER.warn("BetterHitSounds preset preview failed safely.", throwable);
            setStatus("Preset preview failed: " + userMessage(throwable));
        }
    }

    /**
     * Flips the flag and saves it; the status text names the new mode.
     */
    public void togglePlaybackMode() {
        BHSConfig.INSTANCE.useOggSounds = !BHSConfig.INSTANCE.useOggSounds;
        BHSConfig.save();
        setStatus(BHSConfig.INSTANCE.useOggSounds ? "Playback mode: Use OGG Sounds." : "Playback mode: Use Preset Sounds.");
    }

    public void openSoundsFolder() {
        prepareStartup();
        Util.getPlatform().openFile(this.soundsDir.toFile());
    }

    /**
     * Picks a uniform pitch between minPitch and maxPitch, for example min 0.90, max 1.00 and a
     * draw of 0.5 give 0.95. When the bounds are within 0.0001 of each other, min is returned
     * directly.
     */
    public float randomPitch() {
        if (!BHSConfig.INSTANCE.randomPitchEnabled) {
            return 1.0F;
        }

        float min = BHSConfig.INSTANCE.minPitch;
        float max = BHSConfig.INSTANCE.maxPitch;
        if (Math.abs(max - min) < 0.0001F) {
            return min;
        }

        return min + (ThreadLocalRandom.current().nextFloat() * (max - min));
    }

    public SoundPresetProfile activePreset() {
        return SoundPresetProfile.byId(BHSConfig.INSTANCE.activePreset);
    }

    /**
     * Moves to the preset after the active id, wrapping from the last entry back to index 0. If
     * the active id matches none, index stays 0 and the first preset is chosen. Only the id
     * changes; volumes and pitch are left as they are, unlike applyPreset.
     */
    public SoundPresetProfile cyclePreset() {
        int index = 0;
        for (int current = 0; current < SoundPresetProfile.ALL.size(); current++) {
            if (SoundPresetProfile.ALL.get(current).id().equals(BHSConfig.INSTANCE.activePreset)) {
                index = (current + 1) % SoundPresetProfile.ALL.size();
                break;
            }
        }

        SoundPresetProfile preset = SoundPresetProfile.ALL.get(index);
        BHSConfig.INSTANCE.activePreset = preset.id();
        BHSConfig.save();
        return preset;
    }

    /**
     * Sets the id byId resolves to, switches to preset mode, and overwrites master, player and mob
     * volume and the pitch range with fixed values for that id. Random pitch is turned on in every
     * branch.
     */
    public void applyPreset(String presetId) {
        SoundPresetProfile preset = SoundPresetProfile.byId(presetId);
        BHSConfig.INSTANCE.activePreset = preset.id();
        BHSConfig.INSTANCE.useOggSounds = false;

        // The switch uses the resolved preset's id, not the argument, so an id that byId does not
        // map to a listed case gets the default values.
        switch (preset.id()) {
            case "minecraft_default" -> {
                BHSConfig.INSTANCE.masterVolume = 1.00F;
                BHSConfig.INSTANCE.playerVolume = 1.00F;
                BHSConfig.INSTANCE.mobVolume = 1.00F;
                BHSConfig.INSTANCE.randomPitchEnabled = true;
                BHSConfig.INSTANCE.minPitch = 0.98F;
                BHSConfig.INSTANCE.maxPitch = 1.02F;
            }
            case "arena_punch" -> {
                BHSConfig.INSTANCE.masterVolume = 1.10F;
                BHSConfig.INSTANCE.playerVolume = 1.18F;
                BHSConfig.INSTANCE.mobVolume = 1.06F;
                BHSConfig.INSTANCE.randomPitchEnabled = true;
                BHSConfig.INSTANCE.minPitch = 0.90F;
                BHSConfig.INSTANCE.maxPitch = 1.00F;
            }
            case "sharp_click" -> {
                BHSConfig.INSTANCE.masterVolume = 0.96F;
                BHSConfig.INSTANCE.playerVolume = 1.05F;
                BHSConfig.INSTANCE.mobVolume = 0.92F;
                BHSConfig.INSTANCE.randomPitchEnabled = true;
                BHSConfig.INSTANCE.minPitch = 1.02F;
                BHSConfig.INSTANCE.maxPitch = 1.16F;
            }
            case "soft_tap" -> {
                BHSConfig.INSTANCE.masterVolume = 0.84F;
                BHSConfig.INSTANCE.playerVolume = 0.84F;
                BHSConfig.INSTANCE.mobVolume = 0.80F;
                BHSConfig.INSTANCE.randomPitchEnabled = true;
                BHSConfig.INSTANCE.minPitch = 0.96F;
                BHSConfig.INSTANCE.maxPitch = 1.03F;
            }
            case "metallic" -> {
                BHSConfig.INSTANCE.masterVolume = 1.02F;
                BHSConfig.INSTANCE.playerVolume = 1.08F;
                BHSConfig.INSTANCE.mobVolume = 0.98F;
                BHSConfig.INSTANCE.randomPitchEnabled = true;
                BHSConfig.INSTANCE.minPitch = 1.04F;
                BHSConfig.INSTANCE.maxPitch = 1.14F;
            }
            case "retro" -> {
                BHSConfig.INSTANCE.masterVolume = 0.92F;
                BHSConfig.INSTANCE.playerVolume = 0.96F;
                BHSConfig.INSTANCE.mobVolume = 0.92F;
                BHSConfig.INSTANCE.randomPitchEnabled = true;
                BHSConfig.INSTANCE.minPitch = 1.10F;
                BHSConfig.INSTANCE.maxPitch = 1.24F;
            }
            case "deep_bass" -> {
                BHSConfig.INSTANCE.masterVolume = 1.20F;
                BHSConfig.INSTANCE.playerVolume = 1.24F;
                BHSConfig.INSTANCE.mobVolume = 1.14F;
                BHSConfig.INSTANCE.randomPitchEnabled = true;
                BHSConfig.INSTANCE.minPitch = 0.80F;
                BHSConfig.INSTANCE.maxPitch = 0.92F;
            }
            // Default values for any id without its own case.
            default -> {
                BHSConfig.INSTANCE.masterVolume = 1.00F;
                BHSConfig.INSTANCE.playerVolume = 1.00F;
                BHSConfig.INSTANCE.mobVolume = 0.95F;
                BHSConfig.INSTANCE.randomPitchEnabled = true;
                BHSConfig.INSTANCE.minPitch = 0.95F;
                BHSConfig.INSTANCE.maxPitch = 1.08F;
            }
        }

        // One save after all fields are set, so the stored config never holds half of a preset.
        BHSConfig.save();
        setStatus("Applied preset: " + preset.name() + ".");
    }

    /**
     * Order: validate the source, read it into memory, empty the slot, write the copy, decode the
     * copy, then update and save the config. Returns whether the import succeeded;
     * importDroppedFiles counts the true results.
     */
    private boolean importSound(CustomSoundCategory category, HitSoundVariant variant, Path source) {
        try {
            validateSourceFile(source);
            // Read before clearSlot: the source may be a file of this slot's own folder.
            byte[] content = Files.readAllBytes(source);
            clearSlot(category, variant);

            // The name is normalized, for example "My Hit!!.OGG" becomes "my_hit.ogg", and one
            // that sanitizes to nothing becomes "sound.ogg".
            String targetName = sanitizeImportName(source.getFileName().toString());
            Path target = getSoundDirectory(category, variant).resolve(targetName);

            Files.write(target, content);
            OggSoundEngine.validateReadable(target);

            // Selecting an imported sound also turns OGG playback mode on.
            BHSConfig.INSTANCE.useOggSounds = true;
            BHSConfig.INSTANCE.setSelectedSound(category, variant, targetName);
            BHSConfig.INSTANCE.setSoundEnabled(category, variant, targetName, true);
            BHSConfig.save();
            OggSoundEngine.clearCache();
            setStatus("Sound imported successfully.");
            return true;
        } catch (Exception exception) {
            BetterHitSounds.LOGGER.warn("BetterHitSounds import failed for {}.", source, exception);
            setStatus("Import failed: " + userMessage(exception));
            return false;
        }
    }

    /**
     * Checks run from cheap to costly: the file exists, the name ends in .ogg in any case, the
     * size is at most 2097152 bytes (2 MiB), the first four bytes are the OGG "OggS" capture
     * pattern, and the engine can decode it.
     */
    private void validateSourceFile(Path source) throws IOException {
        if (!Files.isRegularFile(source)) {
            throw new IOException("That file does not exist.");
        }

        String name = source.getFileName().toString().toLowerCase(Locale.ROOT);
        if (!name.endsWith(".ogg")) {
            throw new IOException("Only .ogg files can be imported.");
        }

        if (Files.size(source) > 2097152L) {
            throw new IOException("Files larger than 2 MB are not allowed.");
        }

        try (InputStream inputStream = Files.newInputStream(source)) {
            byte[] signature = inputStream.readNBytes(4);
            // readNBytes may return fewer bytes for a tiny file, so files shorter than four bytes
            // are rejected here rather than failing on an index.
            if (signature.length < 4 || signature[0] != 'O' || signature[1] != 'g' || signature[2] != 'g' || signature[3] != 'S') {
                throw new IOException("The selected file is not a valid OGG stream.");
            }
        }

        try {
            OggSoundEngine.validateReadable(source);
        } catch (Exception exception) {
            // Decoder failures are wrapped with their root message, so the import status shows the
            // underlying cause.
            throw new IOException("Could not decode imported OGG: " + userMessage(exception), exception);
        }
    }

    /**
     * Runs on a pool thread, not the client thread. A failure to apply the system look and feel is
     * ignored and the default Swing look is used.
     */
    private Path openFilePicker(Path startingDirectory) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ignored) {
        }

        JFileChooser chooser = new JFileChooser(startingDirectory.toFile());
        chooser.setDialogTitle("Import BetterHitSounds OGG");
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileFilter(new FileNameExtensionFilter("OGG Audio (*.ogg)", "ogg"));

        // A null parent means the dialog is not attached to any game window. Cancel or no
        // selection returns null, which the caller reports as cancelled.
        int result = chooser.showOpenDialog(null);
        if (result == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
            return chooser.getSelectedFile().toPath();
        }
        return null;
    }

    /**
     * The flag is set before the thread starts, so a watcher that later fails is never started
     * again.
     */
    private synchronized void startWatcherIfNeeded() {
        if (this.watcherStarted) return;
        this.watcherStarted = true;

        Thread watcherThread = new Thread(this::watchLoop, "BetterHitSounds-FolderWatcher");
        // Daemon, so this endless loop does not keep the JVM alive when the game exits.
        watcherThread.setDaemon(true);
        watcherThread.start();
    }

    /**
     * Registers every slot folder for create, delete and modify events, then blocks on take()
     * forever. reloadSounds runs on this thread; when it deletes extra files, those deletions
     * raise new events and cause one more reload, which finds nothing left to delete.
     */
    private void watchLoop() {
        try (WatchService watchService = FileSystems.getDefault().newWatchService()) {
            for (CustomSoundCategory category : CustomSoundCategory.values()) {
                for (HitSoundVariant variant : HitSoundVariant.values()) {
                    getSoundDirectory(category, variant).register(
                            watchService,
                            StandardWatchEventKinds.ENTRY_CREATE,
                            StandardWatchEventKinds.ENTRY_DELETE,
                            StandardWatchEventKinds.ENTRY_MODIFY
                    );
                }
            }

            while (true) {
                WatchKey key = watchService.take();
                boolean changed = false;
                for (WatchEvent<?> event : key.pollEvents()) {
                    Object context = event.context();
                    // The event context is a name relative to the watched folder; changes to
                    // non-.ogg files never trigger a reload.
                    if (context instanceof Path path && path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".ogg")) {
                        changed = true;
                    }
                }
                // Without reset the key stops delivering further events for that folder.
                key.reset();

                if (changed) {
                    reloadSounds();
                    setStatus("Sound folders changed. Lists refreshed instantly.");
                }
            }
        } catch (Exception exception) {
            // Any failure, including registration, ends watching for good; manual reload still
            // works.
            BetterHitSounds.LOGGER.warn("BetterHitSounds folder watcher failed; manual reload remains available.", exception);
            setStatus("Folder watcher unavailable. Reload Sounds still works.");
        }
    }

    /**
     * Sorts the slot's .ogg files newest first by modification time, keeps the first and deletes
     * the rest, then selects and enables the kept one. An empty slot gets an empty selection.
     * Config changes stay in memory until the caller saves.
     */
    private void enforceSingleSound(CustomSoundCategory category, HitSoundVariant variant) throws IOException {
        Path directory = getSoundDirectory(category, variant);
        if (!Files.exists(directory)) return;

        List<Path> files;
        try (Stream<Path> stream = Files.list(directory)) {
            files = stream
                    .filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".ogg"))
                    .sorted(Comparator.comparingLong(this::lastModifiedSafe).reversed())
                    .toList();
        }

        if (files.isEmpty()) {
            BHSConfig.INSTANCE.setSelectedSound(category, variant, "");
            return;
        }

        Path keep = files.getFirst();
        for (int index = 1; index < files.size(); index++) {
            Path extra = files.get(index);
            // A file that cannot be deleted is only logged and stays in its config entry; the loop
            // goes on with the next file.
            try {
                Files.deleteIfExists(extra);
                BHSConfig.INSTANCE.forgetSound(category, variant, extra.getFileName().toString());
            } catch (IOException exception) {
                BetterHitSounds.LOGGER.warn("Failed to remove extra BetterHitSounds file {}.", extra, exception);
            }
        }

        String keptName = keep.getFileName().toString();
        BHSConfig.INSTANCE.setSelectedSound(category, variant, keptName);
        BHSConfig.INSTANCE.setSoundEnabled(category, variant, keptName, true);
    }

    /**
     * Files directly in the category folder are from the older one-folder-per-category layout.
     * Only regular .ogg files move, so the variant subfolders themselves are skipped, and a
     * same-named file already in HIT is overwritten.
     */
    private void migrateLegacyCategoryFolder(CustomSoundCategory category) throws IOException {
        Path legacyDirectory = this.soundsDir.resolve(category.folderName());
        if (!Files.exists(legacyDirectory)) return;

        Path hitDirectory = getSoundDirectory(category, HitSoundVariant.HIT);
        Files.createDirectories(hitDirectory);

        try (Stream<Path> stream = Files.list(legacyDirectory)) {
            List<Path> legacyFiles = stream
                    .filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".ogg"))
                    .toList();

            for (Path legacyFile : legacyFiles) {
                Path target = hitDirectory.resolve(legacyFile.getFileName().toString());
                Files.move(legacyFile, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Removes every .ogg in the slot and its config entry, then clears the selection and the
     * engine cache; files of other types stay.
     */
    private void clearSlot(CustomSoundCategory category, HitSoundVariant variant) throws IOException {
        Path directory = getSoundDirectory(category, variant);
        if (!Files.exists(directory)) return;

        try (Stream<Path> stream = Files.list(directory)) {
            for (Path path : stream.filter(Files::isRegularFile)
                    .filter(file -> file.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".ogg"))
                    .toList()) {
                Files.deleteIfExists(path);
                BHSConfig.INSTANCE.forgetSound(category, variant, path.getFileName().toString());
            }
        }

        BHSConfig.INSTANCE.setSelectedSound(category, variant, "");
        OggSoundEngine.clearCache();
    }

    private String sanitizeImportName(String originalFileName) {
        String sanitizedBase = sanitizeBaseName(stripExtension(originalFileName));
        if (sanitizedBase.isBlank()) {
            sanitizedBase = "sound";
        }
        return sanitizedBase + ".ogg";
    }

    /**
     * Steps: lowercase, spaces to underscores, drop all but a to z, digits, underscore and hyphen,
     * collapse underscore runs, trim leading and trailing underscores and hyphens. For example
     * "--Hit  Sound--" becomes "hit_sound".
     */
    private String sanitizeBaseName(String name) {
        return name.toLowerCase(Locale.ROOT)
                .replace(' ', '_')
                .replaceAll("[^a-z0-9_-]+", "")
                .replaceAll("_+", "_")
                .replaceAll("^[_-]+|[_-]+$", "");
    }

    /**
     * Cuts at the last dot only, so "a.b.ogg" becomes "a.b"; sanitizing later removes the inner
     * dot, giving "ab". A name without a dot is returned whole.
     */
    private String stripExtension(String fileName) {
        int index = fileName.lastIndexOf('.');
        return index >= 0 ? fileName.substring(0, index) : fileName;
    }

    private String prettify(String fileName) {
        return stripExtension(fileName).replace('_', ' ');
    }

    /**
     * Walks to the innermost cause and uses its message; a null or blank message falls back to the
     * class's simple name, such as "NullPointerException".
     */
    private String userMessage(Throwable throwable) {
        Throwable root = throwable;
        while (root.getCause() != null) {
            root = root.getCause();
        }

        String message = root.getMessage();
        return message == null || message.isBlank() ? root.getClass().getSimpleName() : message;
    }

    /**
     * A category shown as "X" and a variant shown as "Y" give "X y sound"; only the variant is
     * lowercased.
     */
    private String slotLabel(CustomSoundCategory category, HitSoundVariant variant) {
        return category.displayName() + " " + variant.displayName().toLowerCase(Locale.ROOT) + " sound";
    }

    /**
     * Unlike randomPitch, the preview uses the fixed midpoint of the range, for example 0.90 and
     * 1.00 give 0.95, so repeated previews sound the same.
     */
    private float previewPitch() {
        if (!BHSConfig.INSTANCE.randomPitchEnabled) {
            return 1.0F;
        }
        return (BHSConfig.INSTANCE.minPitch + BHSConfig.INSTANCE.maxPitch) * 0.5F;
    }

    /**
     * Long.MIN_VALUE makes a file whose time cannot be read sort last in the newest-first order,
     * so enforceSingleSound deletes it rather than keeping it.
     */
    private long lastModifiedSafe(Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException exception) {
            return Long.MIN_VALUE;
        }
    }
}
