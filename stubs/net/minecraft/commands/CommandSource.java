// Stand-in for Minecraft 1.21.1 net.minecraft.commands.CommandSource (host program, not its code): what a command's messages go to.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);

    boolean acceptsSuccess();

    boolean acceptsFailure();
}
