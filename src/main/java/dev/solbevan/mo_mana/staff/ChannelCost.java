package dev.solbevan.mo_mana.staff;

/** The upkeep of a channelled staff spell: {@code manaPerPulse} every {@code pulseTicks}. */
public record ChannelCost(int pulseTicks, double manaPerPulse) {
    private static final ChannelCost STANDARD = new ChannelCost(5, 3.0);

    /** The upkeep of a CHANNEL spell that sets none of its own. */
    public static ChannelCost standard() {
        return STANDARD;
    }
}
