// Stand-in for the host: does Fabric Loader's and the game's part, so a person can start the mod and
// use it with typed commands (see the README). It weaves no mixins.
package standin;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;

public final class Launcher {
    private static final String HELP = "commands: tick [n] | key K | join | attack player|mob|other [crit] | wait MS | screen"
            + " | click LABEL | slide LABEL FRACTION | drop FILE... | mods | title | quit";
    private static final Minecraft GAME = Minecraft.getInstance();
    private static Entity otherPlayer;
    private static Entity mob;
    private static Entity item;

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            System.setProperty("fabric.gameDir", args[0]);
        }
        FabricLoader loader = FabricLoader.getInstance();
        System.out.println("game directory: " + loader.getGameDir());
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        List<ModMenuApi> modMenus = loader.getEntrypoints("modmenu", ModMenuApi.class);
        GAME.gui.setScreen(new TitleScreen());
        System.out.println(HELP);
        System.out.println("screen: " + GAME.gui.screen().getTitle());

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = input.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            try {
                if (!run(words, line.trim(), modMenus)) {
                    break;
                }
            } catch (Exception exception) {
                System.out.println("failed: " + exception);
            }
        }
        System.exit(0);
    }

    private static boolean run(String[] words, String line, List<ModMenuApi> modMenus) throws Exception {
        Screen screen = GAME.gui.screen();
        switch (words[0]) {
            case "" -> {
            }
            case "tick" -> {
                int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int tick = 0; tick < count; tick++) {
                    // Unlike the game, which ticks about twenty times a second by itself, time
                    // here moves only through these calls, so a pressed key reaches the mod only
                    // at the next tick command.
                    GAME.tick();
                }
                System.out.println("screen: " + title(GAME.gui.screen()));
            }
            case "key" -> {
                // GLFW's codes for letters are their upper-case ASCII codes.
                KeyMapping.click(Character.toUpperCase(words[1].charAt(0)));
                System.out.println("pressed " + words[1] + "; the mod sees it at the next tick");
            }
            case "join" -> {
                GAME.level = new ClientLevel();
                GAME.player = new Player();
                otherPlayer = new Player();
                otherPlayer.setPos(1.5, 64, 0);
                mob = new LivingEntity();
                mob.setPos(0, 64, 1.5);
                item = new Entity();
                item.setPos(-1.5, 64, 0);
                System.out.println("joined a world with another player (" + otherPlayer.getId() + "), a mob (" + mob.getId()
                        + ") and an entity that is not living (" + item.getId() + ")");
            }
            case "attack" -> attack(words[1], words.length > 2 && words[2].equals("crit"));
            case "wait" -> Thread.sleep(Long.parseLong(words[1]));
            case "screen" -> show(screen);
            case "click" -> {
                AbstractWidget widget = find(screen, line.substring(6).trim());
                if (!(widget instanceof Button button) || !button.active) {
                    System.out.println("no active button " + line.substring(6).trim());
                    return true;
                }
                button.onPress();
                System.out.println("clicked " + widget.getMessage() + "; screen: " + title(GAME.gui.screen()));
            }
            case "slide" -> {
                String label = line.substring(6, line.lastIndexOf(' ')).trim();
                if (!(find(screen, label) instanceof AbstractSliderButton slider)) {
                    System.out.println("no slider " + label);
                    return true;
                }
                slider.setValue(Double.parseDouble(words[words.length - 1]));
                System.out.println("set " + slider.getMessage());
            }
            case "drop" -> {
                screen.onFilesDrop(Arrays.stream(words).skip(1).map(Path::of).toList());
                System.out.println("dropped " + (words.length - 1) + " file(s)");
            }
            case "mods" -> {
                for (ModMenuApi modMenu : modMenus) {
                    // Mod Menu opens one mod's config screen, picked from its list; here every
                    // registered factory is opened in turn over the same parent, so with several
                    // mods only the last one's screen stays shown.
                    GAME.gui.setScreen(modMenu.getModConfigScreenFactory().create(screen));
                }
                System.out.println("screen: " + title(GAME.gui.screen()));
            }
            case "title" -> {
                GAME.gui.setScreen(new TitleScreen());
                System.out.println("screen: " + title(GAME.gui.screen()));
            }
            case "quit" -> {
                return false;
            }
            default -> System.out.println(HELP);
        }
        return true;
    }

    /** The local player hits with the main hand; when the listeners let the attack go on, the game plays its own sound. */
    private static void attack(String kind, boolean crit) {
        if (GAME.level == null) {
            System.out.println("join a world first");
            return;
        }
        Entity target = switch (kind) {
            case "player" -> otherPlayer;
            case "mob" -> mob;
            default -> item;
        };
        Player player = GAME.player;
        // In the game a hit is critical only under further conditions as well, such as a charged
        // attack, no sprinting and not being in water; here falling distance and leaving the
        // ground are the only ones set.
        player.fallDistance = crit ? 1.0 : 0.0;
        player.setOnGround(!crit);
        InteractionResult result = AttackEntityCallback.EVENT.invoker()
                .interact(player, GAME.level, InteractionHand.MAIN_HAND, target, new EntityHitResult(target));
        if (result == InteractionResult.PASS) {
            GAME.level.playSeededSound(null, target.getX(), target.getY(), target.getZ(),
                    crit ? SoundEvents.PLAYER_ATTACK_CRIT : SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS,
                    1.0F, 1.0F, ThreadLocalRandom.current().nextLong());
        } else {
            System.out.println("the attack was stopped: " + result);
        }
        player.fallDistance = 0.0;
        player.setOnGround(true);
    }

    private static AbstractWidget find(Screen screen, String label) {
        if (screen == null) {
            return null;
        }
        return screen.children().stream().filter(widget -> widget.getMessage().getString().startsWith(label)).findFirst().orElse(null);
    }

    private static void show(Screen screen) {
        if (screen == null) {
            System.out.println("no screen");
            return;
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, 0, 0, 0.0F);
        System.out.println("== " + screen.getTitle() + " ==");
        graphics.texts().forEach(text -> System.out.println("  " + text));
        for (AbstractWidget widget : screen.children()) {
            System.out.println("  [" + widget.getMessage() + "]" + (widget.active ? "" : " (inactive)")
                    + (widget instanceof AbstractSliderButton ? " (slider)" : ""));
        }
    }

    private static String title(Screen screen) {
        return screen == null ? "none" : screen.getTitle().getString();
    }
}
