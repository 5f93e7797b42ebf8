/*
 * Drives the whole client through onInitializeClient once per JVM, then acts on it as a player
 * would: pressing the studio key, clicking widgets by label, dragging sliders, dropping files and
 * firing AttackEntityCallback. The client level's playSound is overridden to record each played
 * sound into PLAYED, which assertPlayed drains one entry at a time, and screens are read back
 * through the text that rendering extracts. Settings, the PLAYED list and hit timing are shared
 * static state, so BeforeEach resets the config, clears the list and waits out the previous hit
 * before every test.
 */
package com.sollafen.betterhitsounds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollafen.betterhitsounds.client.config.BHSConfig;
import com.sollafen.betterhitsounds.client.config.CustomSoundCategory;
import com.sollafen.betterhitsounds.client.config.HitSoundVariant;
import com.sollafen.betterhitsounds.client.sound.HitSoundState;
import com.sollafen.betterhitsounds.client.sound.SoundStudioService;
import com.sollafen.betterhitsounds.client.ui.ModMenuIntegration;
import com.sollafen.betterhitsounds.client.ui.SoundStudioScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * The mod as onInitializeClient joins it to the game, once for this JVM.
 */
class BetterHitSoundsClientTest {
    private static final Minecraft GAME = Minecraft.getInstance();
    private static final List<Played> PLAYED = new ArrayList<>();
    /**
     * Set once by startClient; the slot folders the tests check sit below it.
     */
    private static Path gameDir;
    /**
     * The service the client built during init, so files imported through it reach the hits the
     * tests fire.
     */
    private static SoundStudioService studio;
    /**
     * A distinct screen instance, so assertSame can prove that Done returned to exactly this one.
     */
    private final Screen previous = new Screen(Component.literal("Previous")) {
    };

    @BeforeAll
    static void startClient() throws Exception {
        // The game directory is set before init, which creates the slot folders below it.
        gameDir = GameDirs.fresh();
        new BetterHitSoundsClient().onInitializeClient();
        studio = BetterHitSoundsClient.getSoundStudioService();
        // The player and level are installed after init; every attack and preset assertion uses
        // these two.
        GAME.player = new Player();
        GAME.level = new ClientLevel() {
            // Records instead of playing, so PLAYED holds each preset sound with its final volume
            // and pitch.
            @Override
            public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
                PLAYED.add(new Played(sound, volume, pitch));
            }
        };
    }

    @BeforeEach
    void resetSettings() throws InterruptedException {
        // A new object puts every setting back to its default without touching the file on disk.
        BHSConfig.INSTANCE = new BHSConfig();
        PLAYED.clear();
        // Past the combo window of any earlier hit.
        Thread.sleep(600);
    }

    @Test
    void startupMakesEverySlotFolder() {
        for (CustomSoundCategory category : CustomSoundCategory.values()) {
            for (HitSoundVariant variant : HitSoundVariant.values()) {
                // Every category and variant pair must exist as a folder, for example
                // config/betterhitsounds/sounds/mob/crit.
                assertTrue(Files.isDirectory(gameDir.resolve("config/betterhitsounds/sounds/" + category.folderName() + "/" + variant.folderName())));
            }
        }
    }

    @Test
    void keyKOpensTheStudioOverTheCurrentScreenAndDoneReturns() {
        GAME.gui.setScreen(previous);
        KeyMapping.click(GLFW.GLFW_KEY_K);
        // The key press is acted on during the next tick, so the screen is checked after
        // GAME.tick.
        GAME.tick();
        assertInstanceOf(SoundStudioScreen.class, GAME.gui.screen());

        press("Done");
        assertSame(previous, GAME.gui.screen());
    }

    @Test
    void modMenuFactoryBuildsTheStudioOverItsParent() {
        // The factory gets the previous screen as its parent, which Done returns to.
        GAME.gui.setScreen(new ModMenuIntegration().getModConfigScreenFactory().create(previous));
        assertInstanceOf(SoundStudioScreen.class, GAME.gui.screen());
        press("Done");
        assertSame(previous, GAME.gui.screen());
    }

    @Test
    void presetHitsFollowTargetVariantAndTheRepeatWindow() throws InterruptedException {
        LivingEntity mob = new LivingEntity();
        attack(mob, InteractionHand.MAIN_HAND);
        // First hit on a mob: the weak sound at mob volume 0.95 times 0.96, pitch near 1.0.
        assertPlayed(SoundEvents.PLAYER_ATTACK_WEAK, 1.0F * 0.95F * 0.96F, 1.0F);

        // 100 ms later the next hit is still inside the combo window that the reset waits out, so
        // the strong sound plays at 0.95 times 1.04 with pitch near 1.04.
        Thread.sleep(100);
        attack(mob, InteractionHand.MAIN_HAND);
        assertPlayed(SoundEvents.PLAYER_ATTACK_STRONG, 0.95F * 1.04F, 1.04F);
        // No pause before this hit, so it lands within the repeat window of the last one and
        // nothing is recorded.
        attack(mob, InteractionHand.MAIN_HAND);
        assertEquals(0, PLAYED.size(), "a repeat on the same target within 65 ms");

        // A fall distance of 2.0 while off the ground makes the next hit a crit; both values are
        // put back at once so later hits start from the ground.
        GAME.player.fallDistance = 2.0;
        GAME.player.setOnGround(false);
        // A player target uses player volume 1.0, so the crit plays at 1.1 with pitch near 1.18.
        attack(new Player(), InteractionHand.MAIN_HAND);
        GAME.player.fallDistance = 0.0;
        GAME.player.setOnGround(true);
        assertPlayed(SoundEvents.PLAYER_ATTACK_CRIT, 1.0F * 1.1F, 1.18F);
    }

    @Test
    void nothingPlaysForOtherTargetsHandsSidesOrWhatIsTurnedOff() {
        // Not a LivingEntity, so no sound.
        attack(new Entity(), InteractionHand.MAIN_HAND);
        // Off-hand attacks play nothing.
        attack(new LivingEntity(), InteractionHand.OFF_HAND);
        // A plain Level instead of the client level, with no hit result, plays nothing and still
        // passes the attack on.
        assertEquals(InteractionResult.PASS, AttackEntityCallback.EVENT.invoker()
                .interact(GAME.player, new Level(false), InteractionHand.MAIN_HAND, new LivingEntity(), null));
        // Turning mobs off silences the mob hit, and turning the whole mod off silences even a
        // player hit, whose category is still on.
        BHSConfig.INSTANCE.mobSoundsEnabled = false;
        attack(new LivingEntity(), InteractionHand.MAIN_HAND);
        BHSConfig.INSTANCE.enableMod = false;
        attack(new Player(), InteractionHand.MAIN_HAND);
        assertEquals(List.of(), PLAYED);
    }

    @Test
    void oggModeHitPlaysTheSlotsFileAndAnEmptySlotFallsBackToThePreset() throws Exception {
        // Importing a file also switches to OGG mode, as the service test shows.
        studio.importDroppedFiles(CustomSoundCategory.MOB, HitSoundVariant.HIT, List.of(Path.of(getClass().getResource("/hit.ogg").toURI())));
        Thread.sleep(600);

        // The mob hit plays the imported file through a path PLAYED does not record, so the
        // evidence is that vanilla suppression is now armed.
        attack(new LivingEntity(), InteractionHand.MAIN_HAND);
        assertEquals(List.of(), PLAYED);
        assertTrue(HitSoundState.shouldSuppressVanilla(SoundEvents.PLAYER_ATTACK_STRONG), "the file played");

        // The player slot has no file, so after the combo window this hit falls back to the
        // preset's weak sound at 1.0 times 0.96.
        Thread.sleep(600);
        attack(new Player(), InteractionHand.MAIN_HAND);
        assertPlayed(SoundEvents.PLAYER_ATTACK_WEAK, 0.96F, 1.0F);
    }

    @Test
    void optionsPageTogglesAndSlidersSaveAndPitchBoundsPullEachOther() {
        openStudio("Options");
        // Button labels show the current value, so pressing "Mob Sounds On" turns mob sounds off.
        press("Mob Sounds On");
        // Fraction 1.0 is the top of the range, 2.0; raising the minimum above the maximum pulls
        // the maximum up with it, as the rendered range text shows.
        slide("Min Pitch", 1.0);
        assertTrue(render().containsAll(List.of("Built-in preset sounds are active.", "Pitch range: 2.00 to 2.00")));

        // Reloading from disk proves the toggle and slider saved on change.
        BHSConfig.load();
        assertFalse(BHSConfig.INSTANCE.mobSoundsEnabled);
        assertEquals(2.0F, BHSConfig.INSTANCE.maxPitch);
        // Fraction 0.0 sets the maximum to 0.5, and the minimum follows it down.
        slide("Max Pitch", 0.0);
        assertEquals(0.5F, BHSConfig.INSTANCE.minPitch);
    }

    @Test
    void customizationPagePicksTheSlotThatPreviewAndDroppedFilesUse() throws Exception {
        openStudio("Customization");
        // Each press advances the shown value: target Player to Mob and type Normal to Combo,
        // which the preview message then names.
        press("Target: Player");
        press("Sound Type: Normal");
        press("Preview Current OGG");
        assertTrue(render().contains("No file imported for Mob combo sound."));

        // A file that is not an OGG is refused with a status line.
        GAME.gui.screen().onFilesDrop(List.of(Path.of("README.md")));
        assertTrue(render().contains("No valid .ogg files were imported."));
        GAME.gui.screen().onFilesDrop(List.of(Path.of(getClass().getResource("/hit.ogg").toURI())));
        assertTrue(render().contains("Imported file: hit"));
        // The dropped file becomes the selection of the slot picked above, mob combo.
        assertEquals("hit.ogg", BHSConfig.INSTANCE.getSelectedSound(CustomSoundCategory.MOB, HitSoundVariant.COMBO));
    }

    @Test
    void presetsPageAppliesAndPreviewsOnTheViewedTarget() {
        // OGG mode is on so the test can show that applying a preset turns it off.
        BHSConfig.INSTANCE.useOggSounds = true;
        openStudio("Presets");
        // Pressing switches the preview target from Player to Mob, hence the mob volume 0.95 in
        // the expected sound.
        press("Preview Target: Player");
        press("Preview Crit");
        // Minecraft Default's crit plays at the pitch a crit hit on a mob plays at.
        assertEquals(new Played(SoundEvents.PLAYER_ATTACK_CRIT, 0.95F * 1.0F * 1.1F, 1.18F), PLAYED.getFirst());

        // Advances from Minecraft Default to the next preset, whose id is "balanced".
        press("Preset: Minecraft Default");
        press("Apply Preset");
        assertEquals("balanced", BHSConfig.INSTANCE.activePreset);
        assertFalse(BHSConfig.INSTANCE.useOggSounds);
    }

    @Test
    void guidePageShowsTheFoldersAndReloads() {
        openStudio("Guide");
        // Reload reports its source folder, and the page lists every slot folder.
        press("Reload Sounds");
        List<String> text = render();
        assertTrue(text.contains("Mob Crit: config/betterhitsounds/sounds/mob/crit"));
        assertTrue(text.contains("Sounds reloaded instantly from config/betterhitsounds/sounds."));
    }

    private static void attack(Entity target, InteractionHand hand) {
        // Every attack must return PASS, so the mod never cancels or consumes the hit.
        assertEquals(InteractionResult.PASS, AttackEntityCallback.EVENT.invoker()
                .interact(GAME.player, GAME.level, hand, target, new EntityHitResult(target)));
    }

    private static void assertPlayed(SoundEvent sound, float volume, float pitch) {
        // Exactly one sound must have played; it is removed so the next call sees only what came
        // after.
        assertEquals(1, PLAYED.size(), PLAYED.toString());
        Played played = PLAYED.removeFirst();
        assertEquals(sound, played.sound());
        assertEquals(volume, played.volume(), 0.001F);
        // The random pitch range is 0.98 to 1.02 by default.
        assertEquals(pitch, played.pitch(), pitch * 0.021F);
    }

    private void openStudio(String page) {
        // Built directly over previous with the shared service, then switched to the named page by
        // its tab button.
        GAME.gui.setScreen(new SoundStudioScreen(previous, studio));
        press(page);
    }

    private static void press(String label) {
        // Fails when the label matches no widget or matches one that is not a button.
        assertInstanceOf(Button.class, widget(label)).onPress();
    }

    private static void slide(String label, double fraction) {
        // The fraction runs from 0.0 to 1.0 across the slider's range.
        assertInstanceOf(AbstractSliderButton.class, widget(label)).setValue(fraction);
    }

    private static AbstractWidget widget(String label) {
        // Matches by prefix, so a label such as "Target: Player" only needs its start; the first
        // matching child wins.
        return GAME.gui.screen().children().stream()
                .filter(widget -> widget.getMessage().getString().startsWith(label)).findFirst().orElseThrow(() -> new AssertionError(label));
    }

    private static List<String> render() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // Extracting the render state collects every drawn string, which the tests search for
        // status and info lines.
        GAME.gui.screen().extractRenderState(graphics, 0, 0, 0.0F);
        return graphics.texts();
    }

    private record Played(SoundEvent sound, float volume, float pitch) {
    }
}
