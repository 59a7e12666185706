package dev.solbevan.mo_mana.staff;

/** Registers the bespoke staff spells, one per school, and the hooks their lasting effects need. */
public final class ModStaffSpells {
    private ModStaffSpells() {
    }

    public static void register() {
        StaffSpells.register(new Fireball());
        StaffSpells.register(new Torrent());
        StaffSpells.register(new Boulder());
        StaffSpells.register(new Waterbending());
        StaffSpells.register(new Launch());
        StaffSpells.register(new Freeze());
        StaffSpells.register(new ChainLightning());
    }

    /** Burn timers, launch cushions, freeze locks and chain jumps tick on the server. */
    public static void registerLifecycleHooks() {
        Manaburn.registerLifecycleHooks();
        Launch.registerLifecycleHooks();
        FreezeLocks.registerLifecycleHooks();
        ChainLightning.registerLifecycleHooks();
    }
}
