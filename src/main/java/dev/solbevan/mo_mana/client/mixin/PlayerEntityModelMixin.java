package dev.solbevan.mo_mana.client.mixin;

import dev.solbevan.mo_mana.client.CastingArms;
import dev.solbevan.mo_mana.client.ClientCastRelease;
import dev.solbevan.mo_mana.client.ReleaseAnimation;
import dev.solbevan.mo_mana.client.fx.HandAnchors;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Resets the body turn and shoulder positions before the player model is posed, and blends the arms
 * toward the cast pose while a release animation is in play. The final arm positions are recorded for
 * hand-anchored effects.
 */
@Mixin(PlayerModel.class)
public abstract class PlayerEntityModelMixin {

    @Shadow @Final public ModelPart leftSleeve;
    @Shadow @Final public ModelPart rightSleeve;
    @Shadow @Final public ModelPart jacket;

    /**
     * The right arm sits at -SHOULDER_X and the left at +SHOULDER_X.
     */
    private static final float SHOULDER_X = 5.0f;

    /**
     * Model parts keep their values from one call to the next. Without this reset, the body turn
     * and shoulder shifts set by the RETURN hook would carry into the next pose.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("HEAD"))
    private void mo_mana$straighten(LivingEntity entity, float limbAngle, float limbDistance,
                                    float animationProgress, float headYaw, float headPitch,
                                    CallbackInfo ci) {
        PlayerModel<?> self = (PlayerModel<?>) (Object) this;

        // Back to an unturned body and plain shoulders before the model poses itself.
        self.body.yRot = 0;
        self.rightArm.x = -SHOULDER_X; self.rightArm.z = 0;
        self.leftArm.x  =  SHOULDER_X; self.leftArm.z  = 0;
    }

    /**
     * This runs after the model has posed itself, so every lerp blends from that pose toward the
     * cast pose.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("RETURN"))
    private void mo_mana$castingArms(LivingEntity entity, float limbAngle, float limbDistance,
                                     float animationProgress, float headYaw, float headPitch,
                                     CallbackInfo ci) {
        boolean mainIsRight = entity.getMainArm() == HumanoidArm.RIGHT;
        ReleaseAnimation.Pose pose =
                ClientCastRelease.modelPose(entity.getId(), animationProgress, mainIsRight);
        PlayerModel<?> self = (PlayerModel<?>) (Object) this;
        if (pose == null) {
            // No release in play: only record where the hands are.
            HandAnchors.captureModel(entity, self.rightArm, self.leftArm);
            return;
        }

        ModelPart main = mainIsRight ? self.rightArm : self.leftArm;
        ModelPart off = mainIsRight ? self.leftArm : self.rightArm;

        // A weight of 0 leaves the model's own pose and 1 gives the full cast pose.
        float weight = pose.weight();
        // The shoulders turn with the body, scaled by the pose's weight.
        float twist = pose.twist() * weight;
        self.body.yRot = Mth.lerp(weight, self.body.yRot, pose.twist());
        self.rightArm.x = CastingArms.shoulderX(-SHOULDER_X, twist);
        self.rightArm.z = CastingArms.shoulderZ(-SHOULDER_X, twist);
        self.leftArm.x  = CastingArms.shoulderX( SHOULDER_X, twist);
        self.leftArm.z  = CastingArms.shoulderZ( SHOULDER_X, twist);

        off.xRot = Mth.lerp(weight, off.xRot, pose.offPitch());
        off.yRot = Mth.lerp(weight, off.yRot, pose.offYaw());
        off.zRot = Mth.lerp(weight, off.zRot, pose.offRoll());

        main.xRot = Mth.lerp(weight, main.xRot, pose.mainPitch());
        // The main arm's yaw includes the body twist, so it turns with the body as well as by its
        // own amount.
        main.yRot = Mth.lerp(weight, main.yRot, pose.twist() + pose.mainYaw());
        main.zRot = Mth.lerp(weight, main.zRot, pose.mainRoll());

        // The outer layers follow the moved body and arms.
        jacket.copyFrom(self.body);
        rightSleeve.copyFrom(self.rightArm);
        leftSleeve.copyFrom(self.leftArm);

        // Record the hands' final positions for anchored effects.
        HandAnchors.captureModel(entity, self.rightArm, self.leftArm);
    }
}
