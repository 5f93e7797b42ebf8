package com.sollafen.betterhitsounds.update;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class UpdateScreen extends class_437 {
    private final class_437 parent;
    private final String latest;
    private final String current;
    private final String url;
    private final String changelog;

    public UpdateScreen(class_437 parent, String latest, String current, String url, String changelog) {
        super(class_2561.method_43470("BetterHitSounds Update"));
        this.parent = parent;
        this.latest = latest;
        this.current = current;
        this.url = url;
        this.changelog = changelog;
    }

    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;
        // The two 98-wide buttons span centerX-100..centerX-2 and centerX+2..centerX+100, leaving
        // a 4 px gap centred on the screen.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Open Download"), (button) -> class_156.method_668().method_670(this.url)).method_46434(centerX - 100, centerY + 52, 98, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Ignore"), (button) -> {
            // The ignore is recorded before leaving, so it holds even though the screen then
            // switches away.
            VersionChecker.ignoreVersion(this.latest);
            this.method_25419();
        }).method_46434(centerX + 2, centerY + 52, 98, 20).method_46431());
        // Centred under the first row: 80 wide from centerX-40, and 76 = 52 + 20 height + 4 gap.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Later"), (button) -> this.method_25419()).method_46434(centerX - 40, centerY + 76, 80, 20).method_46431());
    }

    public void method_25419() {
        // With field_22787 null nothing happens and this screen stays open.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }

    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Called before any text so the lines below are drawn over whatever it paints.
        this.method_25420(context, mouseX, mouseY, delta);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, this.field_22790 / 2 - 58, 16777215);
        context.method_25300(this.field_22793, "A new BetterHitSounds version is available.", this.field_22789 / 2, this.field_22790 / 2 - 34, 16777215);
        context.method_25300(this.field_22793, "Current: " + this.current, this.field_22789 / 2, this.field_22790 / 2 - 18, 16746632);
        context.method_25300(this.field_22793, "Latest: " + this.latest, this.field_22789 / 2, this.field_22790 / 2 - 4, 8978312);
        context.method_25300(this.field_22793, this.changelog, this.field_22789 / 2, this.field_22790 / 2 + 18, 13421772);
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
