package dev.solbevan.mo_mana.form;

import dev.solbevan.mo_mana.entity.SummonForm;

/** The built-in forms. The drawable ones come first; the quick stroke's rune form is hidden. */
public final class SpellForms {
    public static final SpellForm PROJECTILE = SpellFormRegistry.register(new ProjectileForm());
    public static final SpellForm BLAST = SpellFormRegistry.register(new BlastForm());
    public static final SpellForm NOVA = SpellFormRegistry.register(new NovaForm());
    public static final SpellForm SUMMON = SpellFormRegistry.register(new SummonForm());
    public static final SpellForm RUNE = SpellFormRegistry.registerHidden(new RuneForm());

    private SpellForms() {
    }

    /** Only forces class initialisation, which registers the forms above. */
    public static void register() {
    }
}
