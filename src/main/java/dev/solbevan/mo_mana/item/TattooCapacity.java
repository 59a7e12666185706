package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.rune.RuneKnowledge;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;

import net.minecraft.server.level.ServerPlayer;

/** Tattoo capacity a player has earned. */
public final class TattooCapacity {
  private TattooCapacity() {}

  /** Capacity earned from known rune families and bound runes, scaled by config. */
  public static int earnedBy(ServerPlayer player) {
    MoManaConfig.Tattoos cfg = MoManaConfig.get().tattoos;
    RuneKnowledge knowledge = RuneKnowledgeManager.of(player);
    return knowledge.knownFamilyCount() * Math.max(0, cfg.capacityPerRune)
        + knowledge.boundCount() * Math.max(0, cfg.capacityPerBoundRune);
  }
}
