// Stand-in for Minecraft 1.21.1 net.minecraft.server.packs.resources.ResourceManagerReloadListener (host program, not its code): only the members mo_mana calls.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager manager);
}
