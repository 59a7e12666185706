package dev.solbevan.mo_mana.entity;

/** What a summon does when not fighting. The ordinal is saved and synced, so the order is fixed. */
public enum SummonOrder {
    /** Stay with the summoner. */
    FOLLOW,
    /** Attack the focus target. */
    FOCUS,
    /** Stay at the block where the order was given. */
    HOLD;

    /** The order with this ordinal; an unknown one reads as FOLLOW. */
    public static SummonOrder byId(int id) {
        SummonOrder[] orders = values();
        return id >= 0 && id < orders.length ? orders[id] : FOLLOW;
    }
}
