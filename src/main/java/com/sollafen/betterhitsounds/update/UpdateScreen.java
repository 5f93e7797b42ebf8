/*
 * Client-only prompt telling the player that a newer BetterHitSounds version exists, with the
 * current and latest version strings and a changelog line. Open Download hands the stored URL to
 * the platform and leaves the screen open. Ignore passes the latest version to
 * VersionChecker.ignoreVersion, then closes. Later only closes. Closing returns to the parent
 * screen given to the constructor.
 */
package com.sollafen.betterhitsounds.update;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

@Environment(EnvType.CLIENT)
public class UpdateScreen extends Screen {
    /**
     * Screen handed back to the game when this prompt closes.
     */
    private final Screen parent;
    private final String latest;
    private final String current;
    private final String url;
    private final String changelog;

    public UpdateScreen(Screen parent, String latest, String current, String url, String changelog) {
        super(Component.literal("BetterHitSounds Update"));
        this.parent = parent;
        this.latest = latest;
        this.current = current;
        this.url = url;
        this.changelog = changelog;
    }

    protected void init() {
        int centerX = this.width / 2;
        int centerY = this.height / 2;
        // The two 98-wide buttons at centerX-100 and centerX+2 leave a 4-pixel gap and together
        // span 200 pixels centred on screen. Later is 80 wide at centerX-40, so it is centred 24
        // pixels below them.
        this.addRenderableWidget(Button.builder(Component.literal("Open Download"), (button) -> Util.getPlatform().openUri(this.url)).bounds(centerX - 100, centerY + 52, 98, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Ignore"), (button) -> {
            // The version is recorded before closing, so the call runs even though the screen then
            // goes away.
            VersionChecker.ignoreVersion(this.latest);
            this.onClose();
        }).bounds(centerX + 2, centerY + 52, 98, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Later"), (button) -> this.onClose()).bounds(centerX - 40, centerY + 76, 80, 20).build());
    }

    public void onClose() {
        // With minecraft null nothing happens and this screen stays open.
        if (this.minecraft != null) {
            this.minecraft.gui.setScreen(this.parent);
        }

    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        this.extractBackground(context, mouseX, mouseY, delta);
        context.centeredText(this.font, this.title, this.width / 2, this.height / 2 - 58, 16777215);
        context.centeredText(this.font, "A new BetterHitSounds version is available.", this.width / 2, this.height / 2 - 34, 16777215);
        context.centeredText(this.font, "Current: " + this.current, this.width / 2, this.height / 2 - 18, 16746632);
        context.centeredText(this.font, "Latest: " + this.latest, this.width / 2, this.height / 2 - 4, 8978312);
        context.centeredText(this.font, this.changelog, this.width / 2, this.height / 2 + 18, 13421772);
        // This runs after the text, so the buttons added in init are drawn over the background and
        // labels.
        super.extractRenderState(context, mouseX, mouseY, delta);
    }
}
