/*
 * Registers two item data component types in the "mo_mana" namespace through a deferred register:
 * an ordered list of runegrafts and the woven-armor donor stats. Each type has a persistent codec
 * so it is saved with the stack and a network codec so it syncs to clients, and its encoding is
 * cached. The static fields only queue these entries, and register() must be called to submit
 * them.
 */
package dev.solbevan.mo_mana.item;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import dev.solbevan.mo_mana.MoMana;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;

/**
 * The mod's item data components: installed runegrafts and woven armor stats.
 */
public final class ModComponents {
    /**
     * A static holder, so it is never instantiated.
     */
    private ModComponents() {}

    /**
     * Holds the component suppliers queued by the fields below until register() submits them to
     * the data component registry.
     */
    private static final DeferredRegister<DataComponentType<?>> TYPES =
            DeferredRegister.create("mo_mana", Registries.DATA_COMPONENT_TYPE);

    /** The installed grafts, in order. */
    public static final RegistrySupplier<DataComponentType<List<Runegraft>>> RUNEGRAFTS =
            TYPES.register(MoMana.id("runegrafts"), () -> DataComponentType.<List<Runegraft>>builder()
                    .persistent(Runegraft.CODEC.listOf())
                    .networkSynchronized(Runegraft.PACKET_CODEC.apply(ByteBufCodecs.list()))
                    .cacheEncoding()
                    .build());

    /**
     * The donor stats of a woven Manaweave piece.
     */
    public static final RegistrySupplier<DataComponentType<WovenArmor>> WOVEN_ARMOR =
            TYPES.register(MoMana.id("woven_armor"), () -> DataComponentType.<WovenArmor>builder()
                    .persistent(WovenArmor.CODEC)
                    .networkSynchronized(WovenArmor.PACKET_CODEC)
                    .cacheEncoding()
                    .build());

    /** Registers the deferred component type register. */
    public static void register() { TYPES.register(); }
}
