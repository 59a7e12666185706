// Stand-in for Minecraft 1.21.1 net.minecraft.server.packs.resources.PreparableReloadListener (host program, not its code): only the members mo_mana calls.
package net.minecraft.server.packs.resources;

/** Something that reloads with the resources; the stand-in host has no asynchronous reload stages. */
public interface PreparableReloadListener {
}
