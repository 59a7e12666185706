// Stand-in for Architectury API 13 dev.architectury.registry.ReloadListenerRegistry (host library, not its code): only the members mo_mana calls.
package dev.architectury.registry;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;

/** Listeners run, in order, each time the resources (client) or data (server) of that pack type load. */
public final class ReloadListenerRegistry {
    private static final Map<PackType, List<PreparableReloadListener>> LISTENERS = new EnumMap<>(PackType.class);

    private ReloadListenerRegistry() {
    }

    public static void register(PackType type, PreparableReloadListener listener) {
        LISTENERS.computeIfAbsent(type, key -> new ArrayList<>()).add(listener);
    }
}
