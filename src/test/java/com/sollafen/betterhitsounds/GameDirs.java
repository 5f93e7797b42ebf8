package com.sollafen.betterhitsounds;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Game directories for tests, left in target/games: a folder watcher keeps its folders alive.
 */
public final class GameDirs {
    private GameDirs() {
    }

    /** A new, empty game directory that the stand-in loader now uses. */
    public static Path fresh() throws Exception {
        Path gameDir = Files.createTempDirectory(Files.createDirectories(Path.of("target/games")), "game");
        System.setProperty("fabric.gameDir", gameDir.toString());
        return gameDir;
    }
}
