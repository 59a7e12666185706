/*
 * Shifts the first-person hands: at the start of drawing each arm a pose is pushed, moved by the
 * cast release pose if one is active, and its matrix is handed to HandAnchors; at that method's
 * return the pose is popped. After both hands are drawn, CastFx draws the first-person cast
 * effects. The push at HEAD and the pop at RETURN must stay paired, or the pose stack would be
 * left unbalanced for everything drawn after the hands.
 */
package dev.solbevan.mo_mana.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.solbevan.mo_mana.client.ClientCastRelease;
import dev.solbevan.mo_mana.client.ReleaseAnimation;
import dev.solbevan.mo_mana.client.fx.CastFx;
import dev.solbevan.mo_mana.client.fx.HandAnchors;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The first-person hands: each drawn hand takes the cast pose and its matrix is recorded for
 * hand-anchored effects, and once both are drawn our own cast effects are drawn at them.
 */
@Mixin(ItemInHandRenderer.class)
public abstract class HeldItemRendererMixin {

    /**
     * While winding up or releasing, the hand rises and spreads outward by the cast pose; then, before
     * the arm's own transform, its point is recorded where HandAnchors expects it.
     */
    @Inject(method = "renderArmWithItem(Lnet/minecraft/client/player/AbstractClientPlayer;FFLnet/minecraft/world/InteractionHand;FLnet/minecraft/world/item/ItemStack;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"))
    private void mo_mana$captureHand(AbstractClientPlayer player, float partialTick, float pitch, InteractionHand hand,
                                     float swingProgress, ItemStack stack, float equippedProgress, PoseStack poseStack,
                                     MultiBufferSource buffer, int packedLight, CallbackInfo ci) {
        // The off hand uses the opposite of the player's main arm, so for a left-handed player the
        // main hand resolves to LEFT.
        HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
        // The pose is looked up by entity id at tick count plus partial tick, so it moves smoothly
        // between ticks; null means no wind-up or release is running.
        ReleaseAnimation.Hands pose = ClientCastRelease.hands(player.getId(), player.tickCount + partialTick);
        poseStack.pushPose();
        if (pose != null) {
            // Spread is mirrored so both hands move outward: a spread of 0.1 shifts the right arm
            // by +0.1 on x and the left arm by -0.1.
            float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
            poseStack.translate(side * pose.spread(), pose.lift(), 0.0F);
        }
        HandAnchors.captureFirstPerson(arm, poseStack.last().pose());
    }

    @Inject(method = "renderArmWithItem(Lnet/minecraft/client/player/AbstractClientPlayer;FFLnet/minecraft/world/InteractionHand;FLnet/minecraft/world/item/ItemStack;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("RETURN"))
    private void mo_mana$restoreHand(AbstractClientPlayer player, float partialTick, float pitch, InteractionHand hand,
                                     float swingProgress, ItemStack stack, float equippedProgress, PoseStack poseStack,
                                     MultiBufferSource buffer, int packedLight, CallbackInfo ci) {
        // Pops the pose pushed at the start of renderArmWithItem, undoing the cast offset before
        // the next arm or anything drawn later.
        poseStack.popPose();
    }

    @Inject(method = "renderHandsWithItems(FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource$BufferSource;Lnet/minecraft/client/player/LocalPlayer;I)V",
            at = @At("RETURN"))
    private void mo_mana$castEffects(float partialTick, PoseStack poseStack, MultiBufferSource.BufferSource buffer,
                                     LocalPlayer player, int packedLight, CallbackInfo ci) {
        CastFx.renderFirstPerson(poseStack, buffer, partialTick, packedLight);
    }
}
