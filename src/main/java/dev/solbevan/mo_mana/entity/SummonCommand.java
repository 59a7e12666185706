package dev.solbevan.mo_mana.entity;

import dev.solbevan.mo_mana.MoMana;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * An order button: the order it gives and whether it needs a focus target. The ordinal is the
 * command id on the wire.
 */
public enum SummonCommand {
    FOLLOW(SummonOrder.FOLLOW, false),
    FOCUS(SummonOrder.FOCUS, true),
    HOLD(SummonOrder.HOLD, false),
    /** Follow, and summons too far off are teleported to the summoner. */
    RECALL(SummonOrder.FOLLOW, false);

    private final SummonOrder order;
    private final boolean needsTarget;

    SummonCommand(SummonOrder order, boolean needsTarget) {
        this.order = order;
        this.needsTarget = needsTarget;
    }

    /** The command with this id, or null for an unknown id. */
    @Nullable
    public static SummonCommand byId(int id) {
        SummonCommand[] commands = values();
        return id >= 0 && id < commands.length ? commands[id] : null;
    }

    public SummonOrder order() {
        return order;
    }

    public boolean needsTarget() {
        return needsTarget;
    }

    private String path() {
        return name().toLowerCase(Locale.ROOT);
    }

    public Component displayName() {
        return Component.translatable("order.mo_mana." + path());
    }

    /** The glyph that gives this command: {@code mo_mana:order/<command>}, beside the form glyphs. */
    public ResourceLocation runeId() {
        return MoMana.id("order/" + path());
    }
}
