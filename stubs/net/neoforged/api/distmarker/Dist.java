// Stand-in for NeoForge 21.1 net.neoforged.api.distmarker.Dist (host program, not its code): only the members mo_mana uses.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
