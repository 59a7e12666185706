// Stand-in for Minecraft 1.21.1 net.minecraft.advancements.Advancement (host program, not its code): only the members mo_mana calls.
package net.minecraft.advancements;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** An advancement as the stand-in keeps it: its parent and what completes it. */
public record Advancement(Optional<ResourceLocation> parent, AdvancementRequirements requirements) {
}
