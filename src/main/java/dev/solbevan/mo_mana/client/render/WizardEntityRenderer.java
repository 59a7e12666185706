package dev.solbevan.mo_mana.client.render;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.client.fx.TattooFx;
import dev.solbevan.mo_mana.entity.WizardEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Wizards wear the player model, so the casting arm poses of the player-model mixin apply to them,
 * and carry glowing tattoos, face included.
 */
public class WizardEntityRenderer extends MobRenderer<WizardEntity, PlayerModel<WizardEntity>> {
    private static final ResourceLocation TEXTURE = MoMana.id("textures/entity/wizard.png");

    public WizardEntityRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
        addLayer(new TattooFeatureRenderer<>(this, TattooFx::isMarked, true));
    }

    @Override
    public ResourceLocation getTextureLocation(WizardEntity entity) {
        return TEXTURE;
    }
}
