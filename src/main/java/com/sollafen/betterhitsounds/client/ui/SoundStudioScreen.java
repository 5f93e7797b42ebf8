/*
 * Draws a single centred card with four tab buttons that switch between options, OGG import,
 * preset and guide pages, all backed by one SoundStudioService and the global BHSConfig. Every
 * button that changes something calls refresh(), which rebuilds the widgets by running init()
 * again. init() re-runs the service's startup step, re-reads the active preset, recomputes the
 * card layout and builds only the current page. The page and the viewed category and variant live
 * in fields that init() never resets, so they survive each rebuild. extractRenderState then paints
 * the card and page-specific text from those same layout fields before the widgets draw.
 */
package com.sollafen.betterhitsounds.client.ui;

import com.sollafen.betterhitsounds.client.config.BHSConfig;
import com.sollafen.betterhitsounds.client.config.CustomSoundCategory;
import com.sollafen.betterhitsounds.client.config.HitSoundVariant;
import com.sollafen.betterhitsounds.client.sound.SoundPresetProfile;
import com.sollafen.betterhitsounds.client.sound.SoundStudioService;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SoundStudioScreen extends Screen {
    /**
     * ARGB colours used only by extractRenderState; the high byte is alpha, so the panel and
     * border values are partly see-through.
     */
    private static final int BACKGROUND_TOP = 0xFF12071F;
    private static final int BACKGROUND_BOTTOM = 0xFF25103E;
    private static final int PANEL = 0xA0140A24;
    private static final int PANEL_BORDER = 0xAA9A5CFF;
    private static final int ACCENT = 0xFFE4D2FF;
    private static final int MUTED = 0xFFBDA9DC;
    private static final int SUCCESS = 0xFFD6FFC7;

    /**
     * Screen shown again by onClose.
     */
    private final Screen parent;
    private final SoundStudioService soundStudio;
    /**
     * Starts on the Customization tab; tab clicks change it and it is kept across rebuilds.
     */
    private Page page = Page.OGG;
    /**
     * Category and variant that the import, preview and drop actions act on; the Preset page
     * shares viewedCategory for its preview target.
     */
    private CustomSoundCategory viewedCategory = CustomSoundCategory.PLAYER;
    private HitSoundVariant viewedVariant = HitSoundVariant.HIT;
    /**
     * Set again from activePreset() on every init, so after any rebuild it always matches what the
     * service reports as active.
     */
    private SoundPresetProfile presetProfile;

    /**
     * Layout values computed in init and read by both the page builders and extractRenderState;
     * they are only valid once init has run for the current size.
     */
    private int cardX;
    private int cardY;
    private int cardWidth;
    private int cardHeight;
    private int contentX;
    private int columnWidth;
    private int rightColumnX;

    public SoundStudioScreen(Screen parent, SoundStudioService soundStudio) {
        super(Component.literal("BetterHitSounds"));
        this.parent = parent;
        this.soundStudio = soundStudio;
    }

    /**
     * Called on open and on each resize or refresh; clearWidgets first so a rebuild never leaves
     * the previous page's buttons behind.
     */
    @Override
    protected void init() {
        clearWidgets();
        soundStudio.prepareStartup();
        this.presetProfile = soundStudio.activePreset();

        // For an 854-wide window: cardWidth = 460, cardX = (854 - 460) / 2 = 197, columnWidth =
        // (460 - 36) / 2 = 212, rightColumnX = 209 + 224 = 433. The 36 leaves a 12px left margin,
        // a 12px gap between columns and a 12px right margin.
        this.cardWidth = Math.min(460, this.width - 24);
        this.cardHeight = this.height - 52;
        // The max keeps a 12px left margin when the window is narrower than 484 and the card
        // shrinks to width - 24.
        this.cardX = Math.max(12, (this.width - this.cardWidth) / 2);
        this.cardY = 16;
        this.contentX = this.cardX + 12;
        this.columnWidth = (this.cardWidth - 36) / 2;
        this.rightColumnX = this.contentX + this.columnWidth + 12;

        buildPageTabs(this.cardX, this.cardY, this.cardWidth);
        // Only the selected page's widgets are added; content starts 72px below the card top,
        // under the title bar and page heading text.
        switch (page) {
            case OPTIONS -> buildOptionsPage(this.cardX + 12, this.cardY + 72);
            case OGG -> buildOggPage(this.cardX + 12, this.cardY + 72);
            case PRESETS -> buildPresetPage(this.cardX + 12, this.cardY + 72);
            case GUIDE -> buildGuidePage(this.cardX + 12, this.cardY + 72);
        }

        // Done is added after the page so it sits at the card bottom on every tab.
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
                .bounds(this.width / 2 - 40, this.cardY + this.cardHeight - 30, 80, 20)
                .build());
    }

    /**
     * Four tabs share the card width: with width 460, tabWidth = 112 and 4 * 112 + 3 gaps of 4 =
     * 460.
     */
    private void buildPageTabs(int x, int y, int width) {
        int tabWidth = (width - 12) / 4;
        int currentX = x;
        for (Page currentPage : Page.values()) {
            // Copied into a local so each button's lambda keeps its own page rather than reading
            // the loop variable.
            Page destination = currentPage;
            addRenderableWidget(Button.builder(Component.literal(currentPage.label), button -> {
                this.page = destination;
                refresh();
            }).bounds(currentX, y, tabWidth, 20).build());
            currentX += tabWidth + 4;
        }
    }

    /**
     * Options are laid out as two columns of toggles and sliders; every control writes straight
     * into BHSConfig.INSTANCE and saves it.
     */
    private void buildOptionsPage(int x, int y) {
        addRenderableWidget(toggleButton(x, y, columnWidth, BHSConfig.INSTANCE.enableMod, "Mod Enabled", "Mod Disabled", value -> BHSConfig.INSTANCE.enableMod = value));
        addRenderableWidget(toggleButton(rightColumnX, y, columnWidth, BHSConfig.INSTANCE.replaceVanillaHitSound, "Replace Vanilla On", "Replace Vanilla Off", value -> BHSConfig.INSTANCE.replaceVanillaHitSound = value));

        addRenderableWidget(toggleButton(x, y + 28, columnWidth, BHSConfig.INSTANCE.playerSoundsEnabled, "Player Sounds On", "Player Sounds Off", value -> BHSConfig.INSTANCE.playerSoundsEnabled = value));
        addRenderableWidget(toggleButton(rightColumnX, y + 28, columnWidth, BHSConfig.INSTANCE.mobSoundsEnabled, "Mob Sounds On", "Mob Sounds Off", value -> BHSConfig.INSTANCE.mobSoundsEnabled = value));

        addRenderableWidget(toggleButton(x, y + 56, columnWidth, BHSConfig.INSTANCE.useOggSounds, "Playback: OGG", "Playback: Presets", value -> BHSConfig.INSTANCE.useOggSounds = value));
        addRenderableWidget(toggleButton(rightColumnX, y + 56, columnWidth, BHSConfig.INSTANCE.randomPitchEnabled, "Random Pitch On", "Random Pitch Off", value -> BHSConfig.INSTANCE.randomPitchEnabled = value));

        addRenderableWidget(new ConfigSlider(x, y + 104, columnWidth, 20, "Master Volume", BHSConfig.INSTANCE.masterVolume, 0.0f, 2.0f, value -> BHSConfig.INSTANCE.masterVolume = value));
        addRenderableWidget(new ConfigSlider(rightColumnX, y + 104, columnWidth, 20, "Player Volume", BHSConfig.INSTANCE.playerVolume, 0.0f, 2.0f, value -> BHSConfig.INSTANCE.playerVolume = value));

        addRenderableWidget(new ConfigSlider(x, y + 132, columnWidth, 20, "Mob Volume", BHSConfig.INSTANCE.mobVolume, 0.0f, 2.0f, value -> BHSConfig.INSTANCE.mobVolume = value));
        // Raising Min Pitch above Max Pitch drags Max Pitch up to match, so the config always
        // keeps minPitch no greater than maxPitch.
        addRenderableWidget(new ConfigSlider(rightColumnX, y + 132, columnWidth, 20, "Min Pitch", BHSConfig.INSTANCE.minPitch, 0.5f, 2.0f, value -> {
            BHSConfig.INSTANCE.minPitch = value;
            if (BHSConfig.INSTANCE.minPitch > BHSConfig.INSTANCE.maxPitch) {
                BHSConfig.INSTANCE.maxPitch = BHSConfig.INSTANCE.minPitch;
            }
        }));

        // Mirror of the Min Pitch rule: lowering Max Pitch below Min Pitch pulls Min Pitch down
        // with it.
        addRenderableWidget(new ConfigSlider(x, y + 160, columnWidth, 20, "Max Pitch", BHSConfig.INSTANCE.maxPitch, 0.5f, 2.0f, value -> {
            BHSConfig.INSTANCE.maxPitch = value;
            if (BHSConfig.INSTANCE.maxPitch < BHSConfig.INSTANCE.minPitch) {
                BHSConfig.INSTANCE.minPitch = BHSConfig.INSTANCE.maxPitch;
            }
        }));
    }

    /**
     * Target and Sound Type pick the slot; the import, preview and drop actions all use that pair.
     */
    private void buildOggPage(int x, int y) {
        addRenderableWidget(Button.builder(Component.literal("Target: " + viewedCategory.displayName()), button -> {
            // Toggles between the two categories; any other value also lands on PLAYER.
            viewedCategory = viewedCategory == CustomSoundCategory.PLAYER ? CustomSoundCategory.MOB : CustomSoundCategory.PLAYER;
            refresh();
        }).bounds(x, y, columnWidth, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Sound Type: " + viewedVariant.displayName()), button -> {
            viewedVariant = nextVariant(viewedVariant);
            refresh();
        }).bounds(rightColumnX, y, columnWidth, 20).build());

        // The service is given refresh as a callback so the imported-file label updates once the
        // picker finishes.
        addRenderableWidget(Button.builder(Component.literal("Import Current Slot"), button ->
                soundStudio.importWithFilePicker(viewedCategory, viewedVariant, minecraft, this::refresh)
        ).bounds(x, y + 40, columnWidth, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Preview Current OGG"), button ->
                soundStudio.previewSelected(viewedCategory, viewedVariant)
        ).bounds(rightColumnX, y + 40, columnWidth, 20).build());

        // Reload rebuilds afterwards so status and slot labels reflect the reloaded sounds.
        addRenderableWidget(Button.builder(Component.literal("Reload Sounds"), button -> {
            soundStudio.reloadSounds();
            refresh();
        }).bounds(x, y + 68, columnWidth, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Open Sounds Folder"), button ->
                soundStudio.openSoundsFolder()
        ).bounds(rightColumnX, y + 68, columnWidth, 20).build());
    }

    /**
     * On each rebuild presetProfile is replaced by activePreset(), so the name shown after a cycle
     * click is whatever the service reports as active.
     */
    private void buildPresetPage(int x, int y) {
        addRenderableWidget(Button.builder(Component.literal("Preset: " + presetProfile.name()), button -> {
            presetProfile = soundStudio.cyclePreset();
            refresh();
        }).bounds(x, y, columnWidth, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Apply Preset"), button -> {
            // Applies the previewed preset by id, then re-reads the active one so the label
            // matches the service.
            soundStudio.applyPreset(presetProfile.id());
            presetProfile = soundStudio.activePreset();
            refresh();
        }).bounds(rightColumnX, y, columnWidth, 20).build());

        // Hit and Combo split the left column into two buttons: with columnWidth 212 the first is
        // 66 wide at x and the second starts at x + 70 and is 74 wide, ending at x + 144.
        addRenderableWidget(Button.builder(Component.literal("Preview Hit"), button ->
                soundStudio.previewPreset(viewedCategory, HitSoundVariant.HIT)
        ).bounds(x, y + 40, columnWidth / 3 - 4, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Preview Combo"), button ->
                soundStudio.previewPreset(viewedCategory, HitSoundVariant.COMBO)
        ).bounds(x + columnWidth / 3, y + 40, columnWidth / 3 + 4, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Preview Crit"), button ->
                soundStudio.previewPreset(viewedCategory, HitSoundVariant.CRIT)
        ).bounds(rightColumnX, y + 40, columnWidth, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Preview Target: " + viewedCategory.displayName()), button -> {
            viewedCategory = viewedCategory == CustomSoundCategory.PLAYER ? CustomSoundCategory.MOB : CustomSoundCategory.PLAYER;
            refresh();
        }).bounds(x, y + 68, columnWidth, 20).build());

        // Disabled button used only as a label; its empty handler never runs.
        Button modeButton = Button.builder(Component.literal("Mode: Presets"), button -> {
        }).bounds(rightColumnX, y + 68, columnWidth, 20).build();
        modeButton.active = false;
        addRenderableWidget(modeButton);
    }

    private void buildGuidePage(int x, int y) {
        // Disabled full-width button used as a heading for the guide page.
        Button infoButton = Button.builder(Component.literal("Setup Guide"), button -> {
        }).bounds(x, y, cardWidth - 24, 20).build();
        infoButton.active = false;
        addRenderableWidget(infoButton);

        addRenderableWidget(Button.builder(Component.literal("Open Sounds Folder"), button ->
                soundStudio.openSoundsFolder()
        ).bounds(x, y + 36, columnWidth, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Reload Sounds"), button -> {
            soundStudio.reloadSounds();
            refresh();
        }).bounds(rightColumnX, y + 36, columnWidth, 20).build());
    }

    /**
     * The label and the value written are both fixed from the value captured at build time; a
     * click stores !value, saves, and rebuilds so the next button captures the new state. Without
     * the refresh a second click would write the same value again.
     */
    private Button toggleButton(int x, int y, int width, boolean value, String enabledLabel, String disabledLabel, Consumer<Boolean> setter) {
        return Button.builder(Component.literal(value ? enabledLabel : disabledLabel), button -> {
            setter.accept(!value);
            BHSConfig.save();
            refresh();
        }).bounds(x, y, width, 20).build();
    }

    /**
     * Imports dropped paths into the slot chosen by the Target and Sound Type buttons, then
     * rebuilds so the labels update.
     */
    public void onFilesDrop(List<Path> paths) {
        soundStudio.importDroppedFiles(this.viewedCategory, this.viewedVariant, paths);
        refresh();
    }

    @Override
    public void onClose() {
        // Skipped when minecraft has not been set, since there is nothing to switch screens on.
        if (this.minecraft != null) {
            this.minecraft.gui.setScreen(this.parent);
        }
    }

    /**
     * Draw order matters: background, card and text first, then super draws the widgets on top.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        context.fillGradient(0, 0, this.width, this.height, BACKGROUND_TOP, BACKGROUND_BOTTOM);

        context.fill(cardX, cardY, cardX + cardWidth, cardY + cardHeight, PANEL);
        // Title bar gradient covering the top 28px of the card, under the centred title.
        context.fillGradient(cardX, cardY, cardX + cardWidth, cardY + 28, 0xCC5B22A6, 0xCC8E44FF);
        // Four 1px strips form the card border: top, bottom, left and right.
        context.fill(cardX, cardY, cardX + cardWidth, cardY + 1, PANEL_BORDER);
        context.fill(cardX, cardY + cardHeight - 1, cardX + cardWidth, cardY + cardHeight, PANEL_BORDER);
        context.fill(cardX, cardY, cardX + 1, cardY + cardHeight, PANEL_BORDER);
        context.fill(cardX + cardWidth - 1, cardY, cardX + cardWidth, cardY + cardHeight, PANEL_BORDER);

        context.centeredText(this.font, this.title, this.width / 2, cardY + 9, 0xFFFFFFFF);
        context.text(this.font, Component.literal(page.label), cardX + 12, cardY + 38, ACCENT);
        context.text(this.font, Component.literal(pageDescription()), cardX + 12, cardY + 50, MUTED);

        // Each page's helper text sits below that page's buttons; the Customization lines start at
        // cardY + 176, under the last button row, which ends at cardY + 160.
        if (page == Page.OGG) {
            context.text(this.font, Component.literal("Current selection"), cardX + 12, cardY + 176, ACCENT);
            context.text(this.font, Component.literal(viewedCategory.displayName() + " " + viewedVariant.displayName() + " sound"), cardX + 12, cardY + 190, 0xFFFFFFFF);
            // Label comes from the service, so it changes after an import, a drop or a reload.
            context.text(this.font, Component.literal("Imported file: " + soundStudio.getSelectedLabel(viewedCategory, viewedVariant)), cardX + 12, cardY + 204, MUTED);
            context.text(this.font, Component.literal("Importing a new file replaces the current sound for this slot."), cardX + 12, cardY + 222, MUTED);
            context.text(this.font, Component.literal("Normal = first hit, Combo = fast chain, Crit = crit."), cardX + 12, cardY + 236, MUTED);
        } else if (page == Page.PRESETS) {
            context.text(this.font, Component.literal("Preset behavior"), cardX + 12, cardY + 170, ACCENT);
            context.text(this.font, Component.literal("Every preset has different Normal, Combo, and Crit playback."), cardX + 12, cardY + 184, MUTED);
            context.text(this.font, Component.literal("Minecraft Default matches vanilla weak, strong, and crit attack sounds."), cardX + 12, cardY + 198, MUTED);
            context.text(this.font, Component.literal("Applying a preset also switches the mod to preset mode."), cardX + 12, cardY + 212, MUTED);
        } else if (page == Page.GUIDE) {
            context.text(this.font, Component.literal("Quick setup"), cardX + 12, cardY + 128, ACCENT);
            context.text(this.font, Component.literal("1. Choose OGG or Presets in Options."), cardX + 12, cardY + 144, MUTED);
            context.text(this.font, Component.literal("2. For custom sounds, open Customization."), cardX + 12, cardY + 158, MUTED);
            context.text(this.font, Component.literal("3. Pick Target: Player or Mob."), cardX + 12, cardY + 172, MUTED);
            context.text(this.font, Component.literal("4. Pick Sound Type: Normal, Combo, or Crit."), cardX + 12, cardY + 186, MUTED);
            context.text(this.font, Component.literal("5. Click Import Current Slot and choose one .ogg."), cardX + 12, cardY + 200, MUTED);
            context.text(this.font, Component.literal("6. Click Preview Current OGG to test it."), cardX + 12, cardY + 214, MUTED);
            context.text(this.font, Component.literal("7. For built-in sounds, open Presets and click Apply Preset."), cardX + 12, cardY + 228, MUTED);

            context.text(this.font, Component.literal("Folders"), cardX + 12, cardY + 254, ACCENT);
            context.text(this.font, Component.literal("Player Normal: config/betterhitsounds/sounds/player/hit"), cardX + 12, cardY + 270, 0xFFFFFFFF);
            context.text(this.font, Component.literal("Player Combo: config/betterhitsounds/sounds/player/combo"), cardX + 12, cardY + 284, 0xFFFFFFFF);
            context.text(this.font, Component.literal("Player Crit: config/betterhitsounds/sounds/player/crit"), cardX + 12, cardY + 298, 0xFFFFFFFF);
            context.text(this.font, Component.literal("Mob Normal: config/betterhitsounds/sounds/mob/hit"), cardX + 12, cardY + 312, 0xFFFFFFFF);
            context.text(this.font, Component.literal("Mob Combo: config/betterhitsounds/sounds/mob/combo"), cardX + 12, cardY + 326, 0xFFFFFFFF);
            context.text(this.font, Component.literal("Mob Crit: config/betterhitsounds/sounds/mob/crit"), cardX + 12, cardY + 340, 0xFFFFFFFF);
        } else {
            context.text(this.font, Component.literal("Playback source"), cardX + 12, cardY + 252, ACCENT);
            context.text(this.font, Component.literal(BHSConfig.INSTANCE.useOggSounds ? "Imported OGG sounds are active." : "Built-in preset sounds are active."), cardX + 12, cardY + 266, MUTED);
            context.text(this.font, Component.literal("Use Customization for .ogg files. Use Presets for built-in styles."), cardX + 12, cardY + 280, MUTED);
            // Reads the config live, so pitch slider changes show on the next frame without a
            // rebuild.
            context.text(this.font, Component.literal("Pitch range: " + format(BHSConfig.INSTANCE.minPitch) + " to " + format(BHSConfig.INSTANCE.maxPitch)), cardX + 12, cardY + 294, MUTED);
        }

        // Status line near the card bottom, filled from the service on every frame.
        context.text(this.font, Component.literal(soundStudio.getStatusMessage()), cardX + 12, cardY + cardHeight - 20, SUCCESS);
        super.extractRenderState(context, mouseX, mouseY, delta);
    }

    private String pageDescription() {
        return switch (page) {
            case OPTIONS -> "Core settings, playback mode, and pitch tuning.";
            case OGG -> "Import separate Normal, Combo, and Crit sounds for Player and Mob.";
            case PRESETS -> "Built-in sound styles with separate Normal, Combo, and Crit behavior.";
            case GUIDE -> "Simple setup steps and folder locations.";
        };
    }

    /**
     * rebuildWidgets clears the widgets and runs init() again, which recomputes layout and
     * re-reads the active preset.
     */
    private void refresh() {
        rebuildWidgets();
    }

    /**
     * Cycles HIT to COMBO to CRIT and back to HIT; the switch must cover every constant to
     * compile.
     */
    private HitSoundVariant nextVariant(HitSoundVariant current) {
        return switch (current) {
            case HIT -> HitSoundVariant.COMBO;
            case COMBO -> HitSoundVariant.CRIT;
            case CRIT -> HitSoundVariant.HIT;
        };
    }

    /**
     * Locale.ROOT keeps a dot as the decimal mark whatever the system locale, so 1.5f always shows
     * as "1.50".
     */
    private String format(float value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * label is shown both on the tab buttons and as the page heading.
     */
    private enum Page {
        OPTIONS("Options"),
        OGG("Customization"),
        PRESETS("Presets"),
        GUIDE("Guide");

        private final String label;

        Page(String label) {
            this.label = label;
        }
    }

    /**
     * Setter taking a primitive float, so slider values reach config fields without boxing.
     */
    @FunctionalInterface
    private interface FloatSetter {
        void set(float value);
    }

    /**
     * Slider that maps its 0..1 position onto [min, max] and writes and saves the config on every
     * change.
     */
    private final class ConfigSlider extends AbstractSliderButton {
        private final String label;
        private final float min;
        private final float max;
        private final FloatSetter setter;

        private ConfigSlider(int x, int y, int width, int height, String label, float initialValue, float min, float max, FloatSetter setter) {
            // Starting position is the value's fraction of the range: master volume 1.0 in 0..2
            // gives 0.5, and min pitch 1.0 in 0.5..2 gives 0.333.
            super(x, y, width, height, Component.empty(), (initialValue - min) / (max - min));
            this.label = label;
            this.min = min;
            this.max = max;
            this.setter = setter;
            // The super constructor gets an empty message, so the label must be filled in here.
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            this.setMessage(Component.literal(label + ": " + SoundStudioScreen.this.format(currentValue())));
        }

        /**
         * Saves the config on each value change while dragging, not just when the slider is
         * released.
         */
        @Override
        protected void applyValue() {
            setter.set(currentValue());
            BHSConfig.save();
        }

        /**
         * Inverse of the constructor mapping: position 0.25 on a 0.5..2 slider gives 0.5 + 0.25 *
         * 1.5 = 0.875.
         */
        private float currentValue() {
            return min + (float) this.value * (max - min);
        }
    }
}
