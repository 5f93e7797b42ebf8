// Stand-in for the host (Fabric Loader): reads every fabric.mod.json on the class path; the game
// directory is the working directory, or the system property fabric.gameDir.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final List<Mod> mods = new ArrayList<>();

    private FabricLoader() {
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(new Mod(JsonParser.parseReader(reader).getAsJsonObject()));
                }
            }
        } catch (Exception exception) {
            throw new IllegalStateException("Could not read fabric.mod.json", exception);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Path.of(System.getProperty("fabric.gameDir", "")).toAbsolutePath().normalize();
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    public Optional<ModContainer> getModContainer(String id) {
        return mods.stream().filter(mod -> mod.json.get("id").getAsString().equals(id)).map(ModContainer.class::cast).findFirst();
    }

    /** Creates the classes that the mods name under this entrypoint key, in the order written. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (Mod mod : mods) {
            JsonObject all = mod.json.getAsJsonObject("entrypoints");
            if (all == null || !all.has(key)) continue;
            for (JsonElement name : all.getAsJsonArray(key)) {
                try {
                    // Only a class name with a public no-argument constructor works here; Fabric
                    // Loader's default adapter also takes a static field or method reference
                    // (Class::member) and an object entry naming an adapter, which this stub
                    // rejects.
                    entrypoints.add(type.cast(Class.forName(name.getAsString()).getConstructor().newInstance()));
                } catch (ReflectiveOperationException exception) {
                    // Fabric Loader throws EntrypointException here, not IllegalStateException.
                    throw new IllegalStateException("Could not create entrypoint " + name, exception);
                }
            }
        }
        return entrypoints;
    }

    public interface ModContainer {
        ModMetadata getMetadata();
    }

    public interface ModMetadata {
        Version getVersion();
    }

    public interface Version {
        String getFriendlyString();
    }

    private record Mod(JsonObject json) implements ModContainer, ModMetadata, Version {
        public ModMetadata getMetadata() {
            return this;
        }

        public Version getVersion() {
            return this;
        }

        public String getFriendlyString() {
            return json.get("version").getAsString();
        }
    }
}
