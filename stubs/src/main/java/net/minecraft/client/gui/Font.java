// Stand-in for the host (Minecraft): only what the mod calls; not the game.
package net.minecraft.client.gui;

public class Font {
}
