/*
 * Lets the player move the mana HUD by editing the shared ManaHudConfig instance in place while
 * the live HUD is drawn over the screen. Dragging shifts the stored position by the mouse movement
 * as a share of screen size, scrolling changes the scale, and closing the screen writes the layout
 * to disk.
 */
package dev.solbevan.mo_mana.client.hud;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** Moves the mana HUD: drag it with the mouse, scroll to resize; the layout is saved on closing. */
public class ManaHudEditorScreen extends Screen {
    public ManaHudEditorScreen() {
        super(Component.translatable("screen.mo_mana.hud_editor"));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // The real HUD is drawn, so every edit shows at once.
        ManaHudOverlay.render(graphics);
        graphics.drawCenteredString(font, title, width / 2, 20, 0xFFFFFF);
        graphics.drawCenteredString(font, Component.translatable("screen.mo_mana.hud_editor.hint"), width / 2, 34, 0xA0A0A0);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        ManaHudConfig layout = ManaHudConfig.get();
        // For example, a 24 px drag on a 480-wide screen adds 0.05. The clamp keeps the bar's
        // top-left corner on screen.
        layout.x = Mth.clamp(layout.x + (float) (dragX / width), 0.0F, 1.0F);
        layout.y = Mth.clamp(layout.y + (float) (dragY / height), 0.0F, 1.0F);
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        ManaHudConfig layout = ManaHudConfig.get();
        // Each scroll notch changes the scale by 0.1, kept between 0.5 and 3.
        layout.scale = Mth.clamp(layout.scale + (float) scrollY * 0.1F, 0.5F, 3.0F);
        return true;
    }

    @Override
    public void removed() {
        ManaHudConfig.save();
    }

    /**
     * The game keeps running while the HUD is placed.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
