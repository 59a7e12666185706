// Stand-in for Architectury API 13 dev.architectury.platform.Platform (host library, not its code): only the members mo_mana calls.
package dev.architectury.platform;

import dev.architectury.utils.Env;

import java.nio.file.Path;
import java.util.Set;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

public final class Platform {
    /** The mods the stand-in host loads: mo_mana and the hosts it runs on; no other mod. */
    private static final Set<String> LOADED = Set.of("mo_mana", "minecraft", "neoforge", "architectury");

    private Platform() {
    }

    /** Follows {@link FMLEnvironment#dist}. */
    public static Env getEnvironment() {
        return FMLEnvironment.dist == Dist.CLIENT ? Env.CLIENT : Env.SERVER;
    }

    /** The system property {@code mo_mana.configDir} when set, else {@code run/config} under the working directory. */
    public static Path getConfigFolder() {
        String dir = System.getProperty("mo_mana.configDir");
        return dir != null ? Path.of(dir) : Path.of("run", "config");
    }

    public static boolean isModLoaded(String id) {
        return LOADED.contains(id);
    }
}
