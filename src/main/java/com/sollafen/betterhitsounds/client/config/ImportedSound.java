/*
 * Immutable description of one imported sound file and its flags.
 */
package com.sollafen.betterhitsounds.client.config;

public record ImportedSound(String fileName, String displayName, CustomSoundCategory category, boolean enabled, boolean selected) {
}
