/*
 * On every client resource reload, scans resource packs for JSON glyph files under the
 * rune_patterns folder. Each file's namespace and path become a pattern id, its point list is
 * parsed, and the pattern is registered. A file that fails is logged and skipped.
 */
package dev.solbevan.mo_mana.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dev.architectury.registry.ReloadListenerRegistry;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.rune.RunePattern;
import dev.solbevan.mo_mana.rune.RunePatternRegistry;
import dev.solbevan.mo_mana.rune.RunePoint;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/**
 * Loads glyph patterns from resource packs: {@code assets/<ns>/rune_patterns/<path>.json}, holding
 * {@code {"points": [[x, y], ...]}} in cell space, is registered as pattern {@code <ns>:<path>} and
 * so replaces the built-in glyph of that id (for example {@code mo_mana:manipulation/ignite}).
 */
public final class RuneResourceLoader {
    private static final String FOLDER = "rune_patterns";

    private RuneResourceLoader() {
    }

    public static void register() {
        // Runs load whenever client resources reload, so changed pack glyphs reach the pattern
        // registry on the next reload.
        ReloadListenerRegistry.register(PackType.CLIENT_RESOURCES,
                (ResourceManagerReloadListener) RuneResourceLoader::load);
    }

    private static void load(ResourceManager manager) {
        Map<ResourceLocation, Resource> found = manager.listResources(FOLDER, file -> file.getPath().endsWith(".json"));
        for (Map.Entry<ResourceLocation, Resource> entry : found.entrySet()) {
            ResourceLocation file = entry.getKey();
            String path = file.getPath();
            // Strips the folder with its slash and the .json suffix, so
            // rune_patterns/manipulation/ignite.json in namespace mo_mana becomes
            // mo_mana:manipulation/ignite.
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(FOLDER.length() + 1, path.length() - ".json".length()));
            try (Reader reader = entry.getValue().openAsReader()) {
                JsonArray points = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("points");
                List<RunePoint> glyph = new ArrayList<>();
                for (JsonElement point : points) {
                    JsonArray xy = point.getAsJsonArray();
                    // Only the first two entries of each point are read and any extra ones are
                    // ignored; a shorter array or a non-number throws, and the whole file is
                    // skipped.
                    glyph.add(new RunePoint(xy.get(0).getAsDouble(), xy.get(1).getAsDouble()));
                }
                RunePatternRegistry.register(RunePattern.of(id, glyph));
            } catch (Exception e) {
                MoMana.LOGGER.warn("Skipping rune pattern {}: {}", file, e.toString());
            }
        }
    }
}
