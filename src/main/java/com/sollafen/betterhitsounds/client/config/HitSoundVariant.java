package com.sollafen.betterhitsounds.client.config;

/**
 * Kind of hit within a target's sounds. Each variant carries its slot folder name and a UI label.
 */
public enum HitSoundVariant {
    HIT("hit", "Normal"),
    COMBO("combo", "Combo"),
    CRIT("crit", "Crit");

    private final String folderName;
    private final String displayName;

    HitSoundVariant(String folderName, String displayName) {
        this.folderName = folderName;
        this.displayName = displayName;
    }

    public String folderName() {
        return folderName;
    }

    public String displayName() {
        return displayName;
    }
}
