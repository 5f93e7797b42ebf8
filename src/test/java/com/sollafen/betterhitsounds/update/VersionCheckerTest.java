/*
 * Runs the mod's update check against canned replies: checkOn serves JSON from a local HTTP
 * server, points the client at it through system properties, starts the client and ticks the game
 * until the title screen is replaced or 3 s pass. Each case then reads the resulting screen's text
 * through texts and presses its buttons by label through press. The ignored version lives in user
 * Preferences, which persist between runs, so each case sets or removes it first.
 */
package com.sollafen.betterhitsounds.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sollafen.betterhitsounds.BetterHitSoundsClient;
import com.sollafen.betterhitsounds.GameDirs;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.prefs.Preferences;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.Test;

/**
 * The check runs once per JVM, and each test class has a JVM of its own (see the pom), so each case
 * is a class of this file. The mod's version is 1.0.0.
 */
class VersionCheckerTest {
    static final Minecraft GAME = Minecraft.getInstance();
    /**
     * The node for VersionChecker's package, where the cases read and write ignored_version.
     */
    static final Preferences PREFS = Preferences.userNodeForPackage(VersionChecker.class);

    @Test
    void newerVersionOpensTheUpdateScreenAndIgnoreRemembersIt() throws Exception {
        PREFS.remove("ignored_version");
        TitleScreen title = new TitleScreen();
        Screen update = checkOn(title, "{\"latest_version\": \"1.2.0\", \"update_url\": \"https://example.invalid/dl\", \"changelog\": \"Faster hits\"}", null);

        assertInstanceOf(UpdateScreen.class, update);
        assertTrue(texts(update).containsAll(List.of("Current: 1.0.0", "Latest: 1.2.0", "Faster hits")));
        // Ignore must store the offered version and bring back the same title screen that was
        // showing before the check.
        press(update, "Ignore");
        assertEquals("1.2.0", PREFS.get("ignored_version", ""));
        assertSame(title, GAME.gui.screen());
    }

    /**
     * Serves the lookups (null: not found), starts the client with the title screen showing and
     * ticks until the screen changes or 3 s have passed.
     */
    static Screen checkOn(TitleScreen title, String primary, String fallback) throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Only /version.json gets the primary body; every other path, such as /versions, gets
            // the fallback.
            String body = exchange.getRequestURI().getPath().equals("/version.json") ? primary : fallback;
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A null body answers 404 with length -1, which in the JDK server means no body, so
            // the empty write that follows sends nothing.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        System.setProperty("betterhitsounds.versionUrl", base + "/version.json");
        System.setProperty("betterhitsounds.fallbackVersionUrl", base + "/versions");
        GameDirs.fresh();
        new BetterHitSoundsClient().onInitializeClient();

        GAME.gui.setScreen(title);
        // The reply may arrive on another thread, so the loop ticks the game, which also runs
        // tasks posted with execute, every 20 ms until the screen is no longer title or 3000 ms
        // pass; a case that expects no change always waits the full 3 s.
        long deadline = System.currentTimeMillis() + 3000;
        while (GAME.gui.screen() == title && System.currentTimeMillis() < deadline) {
            GAME.tick();
            Thread.sleep(20);
        }
        // The server stops only after the wait, so a late fallback request still gets its reply.
        server.stop(0);
        return GAME.gui.screen();
    }

    static List<String> texts(Screen screen) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, 0, 0, 0.0F);
        return graphics.texts();
    }

    static void press(Screen screen, String label) {
        // Throws NoSuchElementException when no widget carries the label, and ClassCastException
        // if the first match is not a Button.
        screen.children().stream().filter(widget -> widget.getMessage().getString().equals(label))
                .map(Button.class::cast).findFirst().orElseThrow().onPress();
    }
}

class VersionFallbackTest {
    @Test
    void failedLookupFallsBackToTheFirstEntryOfTheVersionList() throws Exception {
        VersionCheckerTest.PREFS.remove("ignored_version");
        TitleScreen title = new TitleScreen();
        // The primary lookup gets 404, so the check must read the list at /versions and take its
        // first entry, mc1.21-2.0.0, even though 1.5.0 follows it, and show that entry's name.
        Screen update = VersionCheckerTest.checkOn(title, null, "[{\"version_number\": \"mc1.21-2.0.0\", \"name\": \"Big update\"}, {\"version_number\": \"1.5.0\"}]");

        assertInstanceOf(UpdateScreen.class, update);
        assertTrue(VersionCheckerTest.texts(update).containsAll(List.of("Latest: mc1.21-2.0.0", "Big update")));
        VersionCheckerTest.press(update, "Later");
        assertSame(title, VersionCheckerTest.GAME.gui.screen());
    }
}

class IgnoredVersionTest {
    @Test
    void ignoredVersionOpensNothing() throws Exception {
        // The offered 1.2.0 equals the ignored version, so the title screen must stay.
        VersionCheckerTest.PREFS.put("ignored_version", "1.2.0");
        TitleScreen title = new TitleScreen();
        assertSame(title, VersionCheckerTest.checkOn(title, "{\"latest_version\": \"1.2.0\", \"update_url\": \"u\", \"changelog\": \"c\"}", null));
    }
}

class OlderVersionTest {
    @Test
    void olderVersionOpensNothing() throws Exception {
        VersionCheckerTest.PREFS.remove("ignored_version");
        TitleScreen title = new TitleScreen();
        // 0.9.9 is below the mod's 1.0.0, so nothing is offered.
        assertSame(title, VersionCheckerTest.checkOn(title, "{\"latest_version\": \"0.9.9\", \"update_url\": \"u\", \"changelog\": \"c\"}", null));
    }
}
