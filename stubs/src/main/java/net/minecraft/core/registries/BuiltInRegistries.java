// Stand-in for the host (Minecraft): only what the mod calls; not the game.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class BuiltInRegistries {
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>();

    private BuiltInRegistries() {
    }

    public static final class Registry<T> {
        private final Map<T, Identifier> keys = new ConcurrentHashMap<>();

        public T register(Identifier id, T value) {
            keys.put(value, id);
            return value;
        }

        /** Null for a value that was never registered. */
        public Identifier getKey(T value) {
            return keys.get(value);
        }
    }
}
