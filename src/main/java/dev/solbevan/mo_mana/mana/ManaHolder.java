package dev.solbevan.mo_mana.mana;

/** Mixed into every LivingEntity (mixin/LivingEntityMixin): the entity's mana pool. */
public interface ManaHolder {
    ManaData mo_mana$getManaData();
}
