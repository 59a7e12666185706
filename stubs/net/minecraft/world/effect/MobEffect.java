// Stand-in for Minecraft 1.21.1 net.minecraft.world.effect.MobEffect (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.effect;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    /**
     * Modifiers sit in a list, so two for one attribute are both kept, while the game keys them by
     * attribute and a second one replaces the first.
     */
    private final List<Template> modifiers = new ArrayList<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount,
            AttributeModifier.Operation operation) {
        modifiers.add(new Template(attribute, id, amount, operation));
        return this;
    }

    /** Hands each attribute modifier of this effect at the given amplifier to the consumer. */
    public void createModifiers(int amplifier, BiConsumer<Holder<Attribute>, AttributeModifier> output) {
        for (Template t : modifiers) {
            output.accept(t.attribute(), new AttributeModifier(t.id(), t.amount() * (amplifier + 1), t.operation()));
        }
    }

    private record Template(Holder<Attribute> attribute, ResourceLocation id, double amount,
            AttributeModifier.Operation operation) {
    }
}
