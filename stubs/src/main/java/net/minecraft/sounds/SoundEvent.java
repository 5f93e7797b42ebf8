// Stand-in for the host (Minecraft): only what the mod calls; not the game.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
}
