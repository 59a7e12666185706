// Stand-in for NeoForge 21.1 net.neoforged.fml.loading.FMLEnvironment (host program, not its code): only the members mo_mana uses.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The physical side; a dedicated server unless the stand-in host sets CLIENT before constructing the mod. */
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }
}
