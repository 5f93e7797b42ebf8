// Stand-in for the host (Minecraft): only what the mod calls; not the game.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    /** The slider's position, from 0 to 1. */
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(message);
        this.value = value;
    }

    /** Moving the slider: a changed value is applied, then the label is updated. */
    public void setValue(double value) {
        double previous = this.value;
        this.value = Math.max(0.0, Math.min(1.0, value));
        if (previous != this.value) {
            applyValue();
        }
        updateMessage();
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();
}
