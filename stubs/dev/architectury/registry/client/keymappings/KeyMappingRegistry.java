// Stand-in for Architectury API 13 dev.architectury.registry.client.keymappings.KeyMappingRegistry (host library, not its code): only the members mo_mana calls.
package dev.architectury.registry.client.keymappings;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

public final class KeyMappingRegistry {
    private KeyMappingRegistry() {
    }

    /** Adds the mapping to the client's options, as the loader does. */
    public static void register(KeyMapping mapping) {
        Options options = Minecraft.getInstance().options;
        options.keyMappings = Arrays.copyOf(options.keyMappings, options.keyMappings.length + 1);
        options.keyMappings[options.keyMappings.length - 1] = mapping;
    }
}
