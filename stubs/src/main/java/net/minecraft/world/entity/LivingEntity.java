// Stand-in for the host (Minecraft): only what the mod calls; not the game.
package net.minecraft.world.entity;

public class LivingEntity extends Entity {
    public boolean onClimbable() {
        return false;
    }
}
