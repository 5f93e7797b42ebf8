// Stand-in for the host (Minecraft): only what the mod calls; not the game.
// The level prints each sound it plays; it weaves no mixins.
package net.minecraft.client.multiplayer;

import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    @Override
    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSeededSound(player, x, y, z, sound, source, volume, pitch, ThreadLocalRandom.current().nextLong());
    }

    /** The path a sound sent by the server takes on the client, the game's attack sounds among them. */
    public void playSeededSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, long seed) {
        playSound(x, y, z, sound, source, volume, pitch, false, seed);
    }

    private void playSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay, long seed) {
        System.out.printf(Locale.ROOT, "[sound] %s %s volume=%.3f pitch=%.3f%n",
                BuiltInRegistries.SOUND_EVENT.getKey(sound), source.name().toLowerCase(Locale.ROOT), volume, pitch);
    }
}
