// Stand-in for the host (Minecraft): only what the mod calls; not the game.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public class Player extends LivingEntity {
    /** Always fully charged: the stand-in has no attack cooldown. */
    public float getAttackStrengthScale(float partialTick) {
        return 1.0F;
    }
}
