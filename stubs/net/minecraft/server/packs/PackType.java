// Stand-in for Minecraft 1.21.1 net.minecraft.server.packs.PackType (host program, not its code): only the members mo_mana calls.
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES,
    SERVER_DATA
}
