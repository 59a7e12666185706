// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.ai.attributes.AttributeSupplier (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;

import org.jetbrains.annotations.Nullable;

/** The base values of a kind of entity, keyed by the attribute each holder points at. */
public class AttributeSupplier {
    private final Map<Attribute, AttributeInstance> instances;

    AttributeSupplier(Map<Attribute, AttributeInstance> instances) {
        this.instances = Map.copyOf(instances);
    }

    private AttributeInstance getAttributeInstance(Holder<Attribute> attribute) {
        AttributeInstance instance = instances.get(attribute.value());
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        }
        return instance;
    }

    public double getValue(Holder<Attribute> attribute) {
        return getAttributeInstance(attribute).getValue();
    }

    @Nullable
    public AttributeInstance createInstance(Consumer<AttributeInstance> onDirty, Holder<Attribute> attribute) {
        AttributeInstance template = instances.get(attribute.value());
        if (template == null) {
            return null;
        }
        // Copies only the base value, whereas Minecraft's supplier also copies the template's
        // modifiers, though the templates built here never carry any.
        AttributeInstance instance = new AttributeInstance(template.getAttribute(), onDirty);
        instance.setBaseValue(template.getBaseValue());
        return instance;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> values = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> attribute) {
            values.put(attribute, null);
            return this;
        }

        public Builder add(Holder<Attribute> attribute, double baseValue) {
            values.put(attribute, baseValue);
            return this;
        }

        public AttributeSupplier build() {
            Map<Attribute, AttributeInstance> built = new LinkedHashMap<>();
            values.forEach((holder, base) -> {
                AttributeInstance instance = new AttributeInstance(holder, changed -> { });
                if (base != null) {
                    instance.setBaseValue(base);
                }
                built.put(holder.value(), instance);
            });
            // Unlike Minecraft, the builder is not frozen by build, so later add calls still
            // succeed.
            return new AttributeSupplier(built);
        }
    }
}
