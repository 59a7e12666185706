package dev.solbevan.mo_mana.mixin;

import dev.solbevan.mo_mana.casting.HeldSpell;
import dev.solbevan.mo_mana.casting.HeldSpellHolder;
import dev.solbevan.mo_mana.casting.RecastMemory;
import dev.solbevan.mo_mana.casting.RecastMemoryHolder;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Gives every Player its held spells and recast memory, as ServerCastingManager expects. */
@Mixin(Player.class)
public abstract class PlayerEntityMixin implements HeldSpellHolder, RecastMemoryHolder {

    @Unique
    private final HeldSpell mo_mana$heldSpell = new HeldSpell();

    @Unique
    private final RecastMemory mo_mana$recastMemory = new RecastMemory();

    @Override
    public HeldSpell mo_mana$getHeldSpell() {
        return mo_mana$heldSpell;
    }

    @Override
    public RecastMemory mo_mana$getRecastMemory() {
        return mo_mana$recastMemory;
    }
}
