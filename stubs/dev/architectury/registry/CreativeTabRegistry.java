// Stand-in for Architectury API 13 dev.architectury.registry.CreativeTabRegistry (host library, not its code): only the members mo_mana calls.
package dev.architectury.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ItemLike;

public final class CreativeTabRegistry {
    private static final Map<ResourceKey<CreativeModeTab>, List<Supplier<? extends ItemLike>>> APPENDED = new HashMap<>();

    private CreativeTabRegistry() {
    }

    public static CreativeModeTab create(Consumer<CreativeModeTab.Builder> callback) {
        CreativeModeTab.Builder builder = CreativeModeTab.builder();
        callback.accept(builder);
        return builder.build();
    }

    /** Adds the items to an existing tab's contents; they are resolved when the tab is shown. */
    @SafeVarargs
    public static <I extends ItemLike, T extends Supplier<I>> void append(ResourceKey<CreativeModeTab> tab, T... items) {
        APPENDED.computeIfAbsent(tab, key -> new ArrayList<>()).addAll(List.of(items));
    }

    /** Stand-in only: the items appended to a tab, in order. */
    public static List<ItemLike> appended(ResourceKey<CreativeModeTab> tab) {
        List<ItemLike> items = new ArrayList<>();
        for (Supplier<? extends ItemLike> item : APPENDED.getOrDefault(tab, List.of())) items.add(item.get());
        return items;
    }
}
