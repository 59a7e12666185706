// Stand-in for Minecraft 1.21.1 net.minecraft.network.chat.ComponentContents (host program, not its code).
package net.minecraft.network.chat;

/** What a component says, without its style and siblings. */
public interface ComponentContents {
    /** Stand-in: the plain text of these contents (translated where a translation is known). */
    String resolve();
}
