package dev.solbevan.mo_mana.client.hud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dev.architectury.platform.Platform;
import dev.solbevan.mo_mana.MoMana;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Where the mana HUD sits, kept as {@code mo_mana_hud.json} in the config folder: the bar's top
 * left as shares of the screen, and its scale.
 */
public final class ManaHudConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static ManaHudConfig current = new ManaHudConfig();

    public float x = 0.02F;
    public float y = 0.86F;
    public float scale = 1.0F;

    public static ManaHudConfig get() {
        return current;
    }

    /** Reads the saved layout; a missing or unreadable file leaves the defaults. */
    public static void load() {
        Path file = file();
        if (!Files.exists(file)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            ManaHudConfig read = GSON.fromJson(reader, ManaHudConfig.class);
            if (read != null) {
                current = read;
            }
        } catch (IOException | JsonParseException e) {
            MoMana.LOGGER.warn("Could not read {}, using the default HUD layout: {}", file, e.toString());
        }
    }

    public static void save() {
        Path file = file();
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                GSON.toJson(current, writer);
            }
        } catch (IOException e) {
            MoMana.LOGGER.warn("Could not write {}: {}", file, e.toString());
        }
    }

    private static Path file() {
        return Platform.getConfigFolder().resolve("mo_mana_hud.json");
    }
}
