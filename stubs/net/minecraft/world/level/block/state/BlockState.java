// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.state.BlockState (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/** One block with one set of property values; the same values always give the same instance. */
public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public boolean is(Block block) { return owner == block; }

    public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.wrapAsHolder(owner).is(tag); }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Comparable<?> current = values.get(property);
        if (current == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (current.equals(value)) return this;
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
        }
        Map<Property<?>, Comparable<?>> wanted = new HashMap<>(values);
        wanted.put(property, value);
        for (BlockState state : owner.getStateDefinition().getPossibleStates()) {
            if (state.values.equals(wanted)) return state;
        }
        throw new IllegalStateException("No state of " + owner + " has " + wanted);
    }

    public boolean isAir() { return owner.properties.isAir; }

    public boolean canBeReplaced() { return owner.properties.replaceable; }

    /**
     * No Properties setter turns liquid on in this stub, so this gives false for every block,
     * unlike Minecraft, whose Properties can mark a block liquid.
     */
    public boolean liquid() { return owner.properties.liquid; }

    /** Whether entities collide with it (and a collider ray stops at it). */
    public boolean blocksMotion() { return owner.properties.hasCollision; }

    /** A solid full block: one with collision that hides its neighbours. */
    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
        // By default Minecraft asks whether the collision shape is a full block, and blocks can
        // override that, while this stub only combines the collision and occlusion flags and
        // ignores level and pos.
        return owner.properties.hasCollision && owner.properties.canOcclude;
    }

    public void entityInside(Level level, BlockPos pos, Entity entity) { owner.entityInside(this, level, pos, entity); }

    @Override
    public String toString() {
        String text = owner.toString();
        if (values.isEmpty()) return text;
        return text + values.entrySet().stream().map(this::describe).collect(Collectors.joining(",", "[", "]"));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private String describe(Map.Entry<Property<?>, Comparable<?>> entry) {
        Property property = entry.getKey();
        return property.getName() + "=" + property.getName(entry.getValue());
    }
}
