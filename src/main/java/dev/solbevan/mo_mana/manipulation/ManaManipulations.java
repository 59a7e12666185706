/*
 * Holds one shared instance of each manipulation family as a static constant, each created and
 * passed through ManaManipulationRegistry.register while this class initialises, so the registry
 * is filled on the first touch of this class. A family elsewhere registered under one of these ids
 * first would make that initialisation throw.
 */
package dev.solbevan.mo_mana.manipulation;

/** The seven families, registered in this order. */
public final class ManaManipulations {
    /**
     * Field order is registration order, so reordering these lines reorders what
     * ManaManipulationRegistry.all() returns.
     */
    public static final ManaManipulation IGNITE = ManaManipulationRegistry.register(new IgniteManipulation());
    public static final ManaManipulation EXTRACT = ManaManipulationRegistry.register(new ExtractManipulation());
    public static final ManaManipulation DESTABILIZE = ManaManipulationRegistry.register(new DestabilizeManipulation());
    public static final ManaManipulation LIQUEFY = ManaManipulationRegistry.register(new LiquefyManipulation());
    public static final ManaManipulation CONDENSE = ManaManipulationRegistry.register(new CondenseManipulation());
    public static final ManaManipulation MOBILIZE = ManaManipulationRegistry.register(new MobilizeManipulation());
    public static final ManaManipulation PROJECT = ManaManipulationRegistry.register(new ProjectManipulation());

    private ManaManipulations() {
    }

    /** Only forces class initialisation, which registers the families above. */
    public static void register() {
    }
}
