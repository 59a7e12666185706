/*
 * Asks for confirmation before a rebirth: render draws the backdrop circle, title and prompt, and
 * Enter or any left click calls confirm, which sends a rebirth request to the server and closes
 * the screen. Other keys go to the base Screen, which is where Escape closes it without sending
 * anything.
 */
package dev.solbevan.mo_mana.client.screen;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.mo_mana.network.RebirthC2SPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Opened by the Rebirth item: asks before stripping every tattoo. Enter or a click confirms, Escape backs out. */
public class RebirthScreen extends Screen {
    /** GLFW_KEY_ENTER. */
    private static final int KEY_ENTER = 257;

    public RebirthScreen() {
        super(Component.translatable("screen.mo_mana.rebirth"));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        MagicCircleRenderer.draw(graphics, width / 2, height / 2, Math.min(width, height) - 20, 11L);
        graphics.drawCenteredString(font, title, width / 2, 20, 0xE0C0FF);
        graphics.drawCenteredString(font, Component.translatable("screen.mo_mana.rebirth.prompt"), width / 2, height / 2 - 6, 0xFFFFFF);
        graphics.drawCenteredString(font, Component.translatable("screen.mo_mana.rebirth.confirm"), width / 2, height / 2 + 10, 0xA0A0A0);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_ENTER) {
            confirm();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A left click anywhere on the screen confirms, since there is no button to aim at; other
        // buttons are ignored.
        if (button != 0) {
            return false;
        }
        confirm();
        return true;
    }

    private void confirm() {
        // The request carries no data, so nothing read from this screen affects what the server
        // does.
        NetworkManager.sendToServer(new RebirthC2SPayload());
        onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the screen in single player.
        return false;
    }
}
