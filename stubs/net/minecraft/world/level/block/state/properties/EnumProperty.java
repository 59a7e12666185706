// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.state.properties.EnumProperty (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

import net.minecraft.util.StringRepresentable;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> clazz, Collection<T> values) {
        super(name, clazz);
        this.values = List.copyOf(values);
    }

    @SafeVarargs
    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz, T... values) {
        return new EnumProperty<>(name, clazz, List.of(values.length == 0 ? clazz.getEnumConstants() : values));
    }

    @Override public Collection<T> getPossibleValues() { return values; }

    @Override
    public String getName(T value) {
        // Minecraft requires enum values to be StringRepresentable, so the lower-cased name
        // fallback exists only in this stub.
        return value instanceof StringRepresentable named ? named.getSerializedName() : value.name().toLowerCase(java.util.Locale.ROOT);
    }
}
