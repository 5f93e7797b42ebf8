// Stand-in for the host (Minecraft): only what the mod calls; not the game.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> REGISTERED = new CopyOnWriteArrayList<>();
    private final int keyCode;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.keyCode = keyCode;
    }

    public static void register(KeyMapping keyMapping) {
        REGISTERED.add(keyMapping);
    }

    /** One press of the key with this GLFW code, queued on every mapping bound to it. */
    public static void click(int keyCode) {
        for (KeyMapping keyMapping : REGISTERED) {
            if (keyMapping.keyCode == keyCode) {
                keyMapping.clickCount++;
            }
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
