// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.ItemInHandRenderer (host program, not its code): only the members mo_mana calls. The first-person hands: it walks both arms as the real one does and draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {
    public void renderHandsWithItems(float partialTick, PoseStack poseStack, MultiBufferSource.BufferSource buffer,
            LocalPlayer player, int packedLight) {
        for (InteractionHand hand : InteractionHand.values()) {
            renderArmWithItem(player, partialTick, player.getXRot(), hand, 0.0F, player.getItemInHand(hand), 0.0F,
                    poseStack, buffer, packedLight);
        }
        buffer.endBatch();
    }

    private void renderArmWithItem(AbstractClientPlayer player, float partialTick, float pitch, InteractionHand hand,
            float swingProgress, ItemStack stack, float equippedProgress, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight) {
    }
}
