package dev.solbevan.mo_mana;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's shared constants: its logger and ids in the {@code mo_mana} namespace. */
public final class MoMana {
    public static final Logger LOGGER = LoggerFactory.getLogger("mo_mana");

    private MoMana() {
    }

    /** {@code mo_mana:<path>}. */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("mo_mana", path);
    }
}
