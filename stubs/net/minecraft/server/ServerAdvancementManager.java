// Stand-in for Minecraft 1.21.1 net.minecraft.server.ServerAdvancementManager (host program, not its code): only the members mo_mana calls.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * The advancements by id, read from the data packs on the class path
 * (data/&lt;namespace&gt;/advancement/&lt;path&gt;.json) when first asked for.
 */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Optional<AdvancementHolder>> advancements = new HashMap<>();

    @Nullable
    public AdvancementHolder get(ResourceLocation id) {
        // Unlike the game, which loads all advancements on a data reload, this stub reads a file
        // only when its id is first asked for; a missing file is cached as empty, so it stays
        // null.
        return advancements.computeIfAbsent(id, ServerAdvancementManager::load).orElse(null);
    }

    private static Optional<AdvancementHolder> load(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/advancement/" + id.getPath() + ".json";
        try (InputStream in = ServerAdvancementManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return Optional.empty();
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // Only the criterion names are kept, not their triggers.
            List<String> criteria = new ArrayList<>(json.getAsJsonObject("criteria").keySet());
            AdvancementRequirements requirements = AdvancementRequirements.allOf(criteria);
            if (json.has("requirements")) {
                List<List<String>> groups = new ArrayList<>();
                for (JsonElement group : json.getAsJsonArray("requirements")) {
                    List<String> names = new ArrayList<>();
                    for (JsonElement name : (JsonArray) group) {
                        names.add(name.getAsString());
                    }
                    groups.add(names);
                }
                requirements = new AdvancementRequirements(groups);
            }
            Optional<ResourceLocation> parent = json.has("parent")
                    ? Optional.ofNullable(ResourceLocation.tryParse(json.get("parent").getAsString()))
                    : Optional.empty();
            return Optional.of(new AdvancementHolder(id, new Advancement(parent, requirements)));
        } catch (IOException e) {
            throw new UncheckedIOException("Couldn't read advancement " + id, e);
        }
    }
}
