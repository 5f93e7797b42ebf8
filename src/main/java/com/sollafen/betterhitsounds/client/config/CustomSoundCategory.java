/*
 * Two hit-sound target groups, each with a folder name, a display label and a default volume.
 */
package com.sollafen.betterhitsounds.client.config;

public enum CustomSoundCategory {
    PLAYER("player", "Player", 1.0F),
    /**
     * Mob hits default slightly quieter than player hits, at 0.95 against 1.0.
     */
    MOB("mob", "Mob", 0.95F);

    private final String folderName;
    private final String displayName;
    private final float defaultVolume;

    CustomSoundCategory(String folderName, String displayName, float defaultVolume) {
        this.folderName = folderName;
        this.displayName = displayName;
        this.defaultVolume = defaultVolume;
    }

    public String folderName() {
        return folderName;
    }

    public String displayName() {
        return displayName;
    }

    public float defaultVolume() {
        return defaultVolume;
    }
}
