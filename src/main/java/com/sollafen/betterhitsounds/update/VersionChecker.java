/*
 * Decides once per client run whether to offer an update popup on the title screen. A background
 * task reads version metadata from the primary JSON endpoint, falling back to a version list when
 * that fails. It compares the result with this mod's installed version. If the remote version is
 * newer and not the one the user dismissed, the popup is opened back on the client thread.
 * Dismissals are stored in user preferences, so they persist between runs.
 */
package com.sollafen.betterhitsounds.update;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollafen.betterhitsounds.BetterHitSounds;

import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

/**
 * Checks for mod updates by fetching version metadata from a remote JSON file.
 * Only shows one popup per update — dismissed versions are persisted.
 */
@Environment(EnvType.CLIENT)
public final class VersionChecker {

    /**
     * The system property lets the primary endpoint be overridden without rebuilding; otherwise
     * the default address is used.
     */
    private static final String VERSION_URL = System.getProperty("betterhitsounds.versionUrl",
            "https://updates.example/BetterHitSounds/main/version.json");
    /**
     * Shared guard that lets only the first qualifying call start a check, even if the caller
     * invokes this repeatedly.
     */
    private static final AtomicBoolean CHECK_STARTED = new AtomicBoolean(false);
    /**
     * Preferences node keyed to this class's package, holding the single dismissed version under
     * "ignored_version".
     */
    private static final Preferences PREFS = Preferences.userNodeForPackage(VersionChecker.class);
    /** Pattern to extract a trailing X.Y.Z version from a version string */
    private static final Pattern SEMVER_PATTERN = Pattern.compile("(\\d+\\.\\d+\\.\\d+)$");

    private VersionChecker() {
    }

    /**
     * Called once on the title screen to check for updates asynchronously.
     */
    public static void checkOnTitleScreen(Minecraft client) {
        // The screen test runs before the flag is claimed, so calls made while another screen is
        // open do not use up the one check.
        if (!(client.gui.screen() instanceof TitleScreen)) {
            return;
        }
        if (!CHECK_STARTED.compareAndSet(false, true)) {
            return;
        }

        // Fetching runs on the common async pool to keep network waits off the client thread. The
        // callback also runs off that thread.
        CompletableFuture.supplyAsync(VersionChecker::fetchVersionInfo)
                .thenAccept(info -> {
                    if (info == null) {
                        return;
                    }

                    String current = getCurrentVersion();
                    // Dismissal is checked only for a newer version. The stored string must equal
                    // the remote version exactly, so a later release shows the popup again.
                    if (isNewerVersion(info.latest(), current)) {
                        if (info.latest().equals(PREFS.get("ignored_version", ""))) {
                            return;
                        }

                        // Screen changes must happen on the client thread. The screen is checked
                        // again there because the user may have left the title screen during the
                        // fetch.
                        client.execute(() -> {
                            Screen currentScreen = client.gui.screen();
                            if (currentScreen instanceof TitleScreen) {
                                client.gui.setScreen(new UpdateScreen(
                                        currentScreen, info.latest(), current, info.updateUrl(), info.changelog()));
                            }
                        });
                    }
                })
                .exceptionally(throwable -> {
                    // Catches anything thrown in the callback, for example when the mod's own
                    // container is not found, so the failure never escapes the future.
                    BetterHitSounds.LOGGER.debug("BetterHitSounds update check skipped after a safe failure.", throwable);
                    return null;
                });
    }

    /**
     * Marks a version as ignored so the popup won't show again for it.
     */
    public static void ignoreVersion(String version) {
        // Overwrites any previously dismissed version, so only the latest dismissal is remembered.
        PREFS.put("ignored_version", version);
    }

    private static VersionInfo fetchVersionInfo() {
        try {
            // Each timeout is 5000 ms, so a stalled endpoint costs at most about ten seconds
            // before the fallback is tried.
            URLConnection connection = URI.create(VERSION_URL).toURL().openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                // A missing field makes get return null and the getAsString call throw. Like
                // network or parse errors, that sends control to the fallback.
                return new VersionInfo(
                        json.get("latest_version").getAsString(),
                        json.get("update_url").getAsString(),
                        json.get("changelog").getAsString());
            }
        } catch (Exception exception) {
            BetterHitSounds.LOGGER.debug("Primary BetterHitSounds version.json lookup failed, trying Modrinth fallback.", exception);
            return fetchFromModrinth();
        }
    }

    private static VersionInfo fetchFromModrinth() {
        try {
            URLConnection connection = URI.create(System.getProperty("betterhitsounds.fallbackVersionUrl",
                    "https://api.modrinth.com/v2/project/betterhitsounds/version")).toURL().openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // Treats the first entry of the returned array as the newest release. An empty
                // array yields null, so no popup appears.
                JsonArray versions = JsonParser.parseReader(reader).getAsJsonArray();
                if (versions.isEmpty()) {
                    return null;
                }
                JsonObject latest = versions.get(0).getAsJsonObject();
                return new VersionInfo(
                        latest.get("version_number").getAsString(),
                        "https://modrinth.com/mod/betterhitsounds",
                        latest.has("name") ? latest.get("name").getAsString() : "A newer BetterHitSounds build is available.");
            }
        } catch (Exception exception) {
            BetterHitSounds.LOGGER.debug("Modrinth BetterHitSounds update lookup failed.", exception);
            return null;
        }
    }

    private static String getCurrentVersion() {
        String rawVersion = FabricLoader.getInstance()
                .getModContainer("betterhitsounds")
                .orElseThrow()
                .getMetadata()
                .getVersion()
                .getFriendlyString();
        // Use the trailing X.Y.Z if present, otherwise the raw version
        Matcher matcher = SEMVER_PATTERN.matcher(rawVersion);
        // The pattern is anchored at the end, so "1.21.1-2.3.4" gives "2.3.4". "2.3.4-beta" has no
        // trailing X.Y.Z and is returned whole.
        return matcher.find() ? matcher.group(1) : rawVersion;
    }

    /**
     * Compares part by part, padding the shorter array with zeros. "2.4.0" against "2.3.9" is true
     * at the second part, while "1.2" against "1.2.0" is equal and gives false.
     */
    private static boolean isNewerVersion(String latest, String current) {
        int[] latestParts = parseSemver(latest);
        int[] currentParts = parseSemver(current);

        int length = Math.max(latestParts.length, currentParts.length);
        for (int index = 0; index < length; index++) {
            int latestValue = index < latestParts.length ? latestParts[index] : 0;
            int currentValue = index < currentParts.length ? currentParts[index] : 0;
            if (latestValue > currentValue) {
                return true;
            }
            if (latestValue < currentValue) {
                return false;
            }
        }

        return false;
    }

    private static int[] parseSemver(String version) {
        Matcher matcher = SEMVER_PATTERN.matcher(version);
        String normalized = matcher.find() ? matcher.group(1) : version;
        // Without a trailing X.Y.Z match, the raw string is split. "2.3.4-beta" becomes [2, 3, 0],
        // because any non-numeric or overflowing piece parses to 0.
        String[] pieces = normalized.split("\\.");
        int[] values = new int[pieces.length];
        for (int index = 0; index < pieces.length; index++) {
            try {
                values[index] = Integer.parseInt(pieces[index]);
            } catch (NumberFormatException ignored) {
                values[index] = 0;
            }
        }
        return values;
    }

    /**
     * Carries the remote version, the page to open and the changelog text into the popup.
     */
    @Environment(EnvType.CLIENT)
    private record VersionInfo(String latest, String updateUrl, String changelog) {
    }
}
