// Stand-in for the host (Minecraft): only what the mod calls; not the game.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
