// Stand-in for the host (Minecraft): only what the mod calls; not the game.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public final Gui gui = new Gui(this);
    public ClientLevel level;
    public Player player;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Tasks from any thread run on the game thread at the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One client tick: the END_CLIENT_TICK listeners, then the posted tasks. */
    public void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }
}
