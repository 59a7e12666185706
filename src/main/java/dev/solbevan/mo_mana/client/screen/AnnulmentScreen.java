/*
 * Lists the tattoo types the local player wears, tracks which row the mouse is over, and on a left
 * click sends the chosen type's ordinal to the server and closes. The worn list is rebuilt only in
 * init while render re-reads the counts each frame, so counts shown can change but the set of rows
 * stays as captured.
 */
package dev.solbevan.mo_mana.client.screen;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.item.TattooData;
import dev.solbevan.mo_mana.item.TattooType;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.network.AnnulTattooC2SPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Opened by the Annulment item: one row per tattoo the player wears; clicking a row annuls one of it. */
public class AnnulmentScreen extends Screen {
    private static final int TOP = 50;
    private static final int ROW = 14;

    private final List<TattooType> worn = new ArrayList<>();

    public AnnulmentScreen() {
        super(Component.translatable("screen.mo_mana.annulment"));
    }

    @Override
    protected void init() {
        worn.clear();
        if (minecraft.player != null) {
            TattooData tattoos = Tattoos.of(minecraft.player);
            for (TattooType type : TattooType.values()) {
                // Types with a count of zero are left out, so row indices map onto worn rather
                // than onto TattooType.values().
                if (tattoos.count(type) > 0) {
                    worn.add(type);
                }
            }
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        MagicCircleRenderer.draw(graphics, width / 2, height / 2, Math.min(width, height) - 20, 7L);
        graphics.drawCenteredString(font, title, width / 2, 20, 0xE0C0FF);
        if (worn.isEmpty()) {
            graphics.drawCenteredString(font, Component.translatable("screen.mo_mana.annulment.none"), width / 2, TOP, 0xA0A0A0);
            return;
        }
        TattooData tattoos = Tattoos.of(minecraft.player);
        for (int i = 0; i < worn.size(); i++) {
            TattooType type = worn.get(i);
            int y = TOP + i * ROW;
            boolean hovered = row(mouseY) == i;
            graphics.drawCenteredString(font, Component.translatable("screen.mo_mana.annulment.row",
                    type.displayName(), tattoos.count(type)), width / 2, y, hovered ? 0xFFFFFF : 0xB0A0C0);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int row = row(mouseY);
        // Only the left button on a row acts; clicks above the list or below its last row return
        // false.
        if (button != 0 || row < 0) {
            return false;
        }
        // The type is sent as its ordinal in TattooType.
        NetworkManager.sendToServer(new AnnulTattooC2SPayload(worn.get(row).ordinal()));
        onClose();
        return true;
    }

    /** The row under the mouse, or -1. */
    private int row(double mouseY) {
        // Flooring keeps rows aligned: with TOP 50 and ROW 14, mouseY 63.9 maps to row 0 and 64 to
        // row 1; anything above TOP gives a negative row and is reported as -1.
        int row = (int) Math.floor((mouseY - TOP) / ROW);
        return mouseY >= TOP && row < worn.size() ? row : -1;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
