/*
 * Mixes two per-player stores into Player, a held spell and a recast memory, each created with the
 * player and handed out through the holder interfaces this class implements. It also extends the
 * attribute set built for players, so player entities carry instances of the mana and spell-power
 * attributes.
 */
package dev.solbevan.mo_mana.mixin;

import dev.solbevan.mo_mana.casting.HeldSpell;
import dev.solbevan.mo_mana.casting.HeldSpellHolder;
import dev.solbevan.mo_mana.casting.RecastMemory;
import dev.solbevan.mo_mana.casting.RecastMemoryHolder;
import dev.solbevan.mo_mana.mana.ManaAttributes;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Gives every Player its held spells and recast memory, as ServerCastingManager expects, and its mana attributes. */
@Mixin(Player.class)
public abstract class PlayerEntityMixin implements HeldSpellHolder, RecastMemoryHolder {

    /**
     * Final and created once per player, so every call to the getter returns this same object for
     * the player's lifetime.
     */
    @Unique
    private final HeldSpell mo_mana$heldSpell = new HeldSpell();

    @Unique
    private final RecastMemory mo_mana$recastMemory = new RecastMemory();

    /** Players carry the mana and spell-power attributes that ManaData, tattoos, staves and Manaweave act on. */
    @Inject(method = "createAttributes", at = @At("RETURN"))
    private static void mo_mana$manaAttributes(CallbackInfoReturnable<AttributeSupplier.Builder> cir) {
        // Runs after the vanilla method has built its builder and adds to that builder; without
        // these entries a player's getAttribute finds no instance, and ManaData then falls back to
        // each attribute's default value.
        AttributeSupplier.Builder builder = cir.getReturnValue().add(ManaAttributes.maxMana()).add(ManaAttributes.manaRegen())
                .add(ManaAttributes.maxManaDebt()).add(ManaAttributes.manaEfficiency()).add(ManaAttributes.catastropheResistance());
        // Spell-power attributes come from a list, so entries added to that list reach players
        // without changing this mixin.
        for (Holder<Attribute> power : ManaAttributes.spellPowerAttributes()) builder.add(power);
    }

    @Override
    public HeldSpell mo_mana$getHeldSpell() {
        return mo_mana$heldSpell;
    }

    @Override
    public RecastMemory mo_mana$getRecastMemory() {
        return mo_mana$recastMemory;
    }
}
