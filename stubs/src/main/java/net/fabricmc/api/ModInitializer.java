// Stand-in for the host (Fabric Loader): only what the mod calls; not the real loader.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
