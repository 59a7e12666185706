// Stand-in for Minecraft 1.21.1 net.minecraft.commands.CommandBuildContext (host program, not its code): the type only.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

/** The registries commands are built against; the tree only passes it along. */
public interface CommandBuildContext extends HolderLookup.Provider {}
