// Stand-in for Architectury API 13 dev.architectury.registry.client.rendering.RenderTypeRegistry (host library, not its code): only the members mo_mana calls.
package dev.architectury.registry.client.rendering;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.Block;

public final class RenderTypeRegistry {
    private static final Map<Block, RenderType> BLOCKS = new HashMap<>();

    private RenderTypeRegistry() {
    }

    public static void register(RenderType type, Block... blocks) {
        for (Block block : blocks) BLOCKS.put(block, type);
    }
}
