// Stand-in for the host (Fabric API): only what the mod calls; not the real library.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        KeyMapping.register(keyMapping);
        return keyMapping;
    }
}
