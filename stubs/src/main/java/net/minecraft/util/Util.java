// Stand-in for the host (Minecraft): only what the mod calls; not the game.
// Opening a folder or a web page is only printed.
package net.minecraft.util;

import java.io.File;

public final class Util {
    private static final OS PLATFORM = new OS();

    private Util() {
    }

    public static OS getPlatform() {
        return PLATFORM;
    }

    public static final class OS {
        public void openFile(File file) {
            System.out.println("[host] would open the folder " + file);
        }

        public void openUri(String uri) {
            System.out.println("[host] would open " + uri);
        }
    }
}
