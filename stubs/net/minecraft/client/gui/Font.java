// Stand-in for Minecraft 1.21.1 net.minecraft.client.gui.Font (host program, not its code): only the members mo_mana calls; no glyphs, a text is as wide as its character count.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public int width(String text) {
        return text.length();
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
