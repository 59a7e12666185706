// Stand-in for Minecraft 1.21.1 net.minecraft.world.phys.shapes.CollisionContext (host program, not its code): only the members mo_mana calls.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() { return Empty.INSTANCE; }

    /** The context of no entity. */
    final class Empty implements CollisionContext {
        static final Empty INSTANCE = new Empty();

        private Empty() {}
    }
}
