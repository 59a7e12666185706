// Stand-in for Minecraft 1.21.1 net.minecraft.server.packs.resources.ResourceManager (host program, not its code): only the members mo_mana calls.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
