package dev.solbevan.mo_mana.form;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.rune.PracticeTracker;
import dev.solbevan.mo_mana.runespell.RuneKind;
import dev.solbevan.mo_mana.runespell.RuneSpellServer;

import net.minecraft.server.level.ServerPlayer;

/**
 * The quick stroke's hidden form: lays the family's Rune Spell on the target or the ground below
 * the aim. A family with no rune kind strikes its aim at once instead.
 */
public class RuneForm extends SpellForm {
    public RuneForm() {
        super("rune");
    }

    @Override
    public boolean cast(SpellContext context) {
        ManaManipulation family = context.composition().manipulation();
        if (RuneKind.forFamily(family.id().getPath()) != null) {
            return RuneSpellServer.place(context);
        }
        ServerPlayer player = context.casterPlayer();
        if (family.quickCast(context) && player != null) {
            PracticeTracker.recordPractice(player, context.rune());
        }
        return true;
    }
}
