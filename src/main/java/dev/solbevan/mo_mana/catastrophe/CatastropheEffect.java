package dev.solbevan.mo_mana.catastrophe;

import net.minecraft.network.chat.Component;

/** One way a family's cast can go wrong. */
public interface CatastropheEffect {
    void apply(CatastropheContext context);

    /** What happened, for the caster. */
    Component description();
}
