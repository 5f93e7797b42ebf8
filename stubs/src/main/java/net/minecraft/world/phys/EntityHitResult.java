// Stand-in for the host (Minecraft): only what the mod calls; not the game.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public record EntityHitResult(Entity entity) {
}
