// Stand-in for the host (Minecraft): only what the mod calls; not the game.
package net.minecraft.world.entity;

import java.util.concurrent.atomic.AtomicInteger;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final int id = NEXT_ID.getAndIncrement();
    private double x;
    private double y;
    private double z;
    private boolean onGround = true;
    public double fallDistance;

    public int getId() {
        return id;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    /**
     * Always false here; in Minecraft this reports whether the entity is in water.
     */
    public boolean isInWater() {
        return false;
    }

    public boolean isPassenger() {
        return false;
    }
}
