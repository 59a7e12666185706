/*
 * Declares the mod's sound events and queues each one for registration. Every static field calls
 * the private register(String), which builds an id from the path, creates one event and hands the
 * deferred register a supplier returning that same instance, so each field and its registered
 * entry are one object. Fields initialize in declaration order when the class loads, and the
 * public register() must then be called once during setup to submit the queued entries.
 */
package dev.solbevan.mo_mana.sound;

import dev.architectury.registry.registries.DeferredRegister;
import dev.solbevan.mo_mana.MoMana;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class ModSounds {
    /**
     * Must stay above every sound field: static initializers run top to bottom, so a field
     * declared earlier would call register(String) while this is still null.
     */
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create("mo_mana", Registries.SOUND_EVENT);

    /**
     * Cast and impact cues come in pairs, one pair per spell manipulation; each path string
     * becomes the sound id under the mod's namespace.
     */
    public static final SoundEvent IGNITE_CAST = register("spell.ignite.cast");
    public static final SoundEvent IGNITE_IMPACT = register("spell.ignite.impact");
    public static final SoundEvent EXTRACT_CAST = register("spell.extract.cast");
    public static final SoundEvent EXTRACT_IMPACT = register("spell.extract.impact");
    public static final SoundEvent DESTABILIZE_CAST = register("spell.destabilize.cast");
    public static final SoundEvent DESTABILIZE_IMPACT = register("spell.destabilize.impact");
    public static final SoundEvent LIQUEFY_CAST = register("spell.liquefy.cast");
    public static final SoundEvent LIQUEFY_IMPACT = register("spell.liquefy.impact");
    public static final SoundEvent CONDENSE_CAST = register("spell.condense.cast");
    public static final SoundEvent CONDENSE_IMPACT = register("spell.condense.impact");
    public static final SoundEvent MOBILIZE_CAST = register("spell.mobilize.cast");
    public static final SoundEvent MOBILIZE_IMPACT = register("spell.mobilize.impact");
    public static final SoundEvent PROJECT_CAST = register("spell.project.cast");
    public static final SoundEvent PROJECT_IMPACT = register("spell.project.impact");
    /** The sound of a Heavy form's mana tail. */
    public static final SoundEvent HEAVY_TAIL = register("spell.heavy_tail");
    /** A prepared cast is ready to release. */
    public static final SoundEvent CAST_PREPARED = register("cast.prepared");
    /** A cast that went catastrophically wrong. */
    public static final SoundEvent CATASTROPHE = register("cast.catastrophe");

    // Interface feedback.
    public static final SoundEvent UI_RUNE_ACCEPTED = register("ui.rune_accepted");
    public static final SoundEvent UI_RUNE_REJECTED = register("ui.rune_rejected");
    public static final SoundEvent UI_COMMIT = register("ui.commit");
    public static final SoundEvent UI_COMMIT_OVERDRAW = register("ui.commit_overdraw");

    /** Per-element charge cues: a start sound and a hold sound for each element. */
    public static final SoundEvent CHARGE_START_FIRE = register("charge.start.fire");
    public static final SoundEvent CHARGE_START_ELECTRIC = register("charge.start.electric");
    public static final SoundEvent CHARGE_START_ICE = register("charge.start.ice");
    public static final SoundEvent CHARGE_START_MANA = register("charge.start.mana");
    /**
     * Hold cues are registered as events separate from the start cues, so each element has two
     * sounds.
     */
    public static final SoundEvent CHARGE_HOLD_FIRE = register("charge.hold.fire");
    public static final SoundEvent CHARGE_HOLD_ELECTRIC = register("charge.hold.electric");
    public static final SoundEvent CHARGE_HOLD_ICE = register("charge.hold.ice");
    public static final SoundEvent CHARGE_HOLD_MANA = register("charge.hold.mana");
    public static final SoundEvent UI_CHIME = register("ui.chime");
    public static final SoundEvent UI_BIND = register("ui.bind");
    public static final SoundEvent UI_UNBIND = register("ui.unbind");
    public static final SoundEvent GROUND_LIGHTNING = register("ground.lightning");
    public static final SoundEvent GROUND_ICE = register("ground.ice");
    public static final SoundEvent GROUND_FIRE = register("ground.fire");
    public static final SoundEvent SIGNATURE_BLAZE = register("signature.blaze");
    public static final SoundEvent SIGNATURE_DETONATION = register("signature.detonation");
    public static final SoundEvent SIGNATURE_RUPTURE = register("signature.rupture");

    private ModSounds() {
    }

    /**
     * A variable-range event's audible distance grows with the volume it is played at, so no fixed
     * range is set here.
     */
    private static SoundEvent register(String path) {
        ResourceLocation id = MoMana.id(path);
        SoundEvent event = SoundEvent.createVariableRangeEvent(id);
        SOUNDS.register(id, () -> event);
        return event;
    }

    /**
     * Calling this loads the class first, so every field above is already queued when the deferred
     * register is submitted.
     */
    public static void register() {
        SOUNDS.register();
    }
}
