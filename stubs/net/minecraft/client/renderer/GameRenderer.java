// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.GameRenderer (host program, not its code): only the members mo_mana calls. No shaders are loaded, so the shader getters give null.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();
    public final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();

    public static ShaderInstance getPositionColorShader() {
        return null;
    }

    public static ShaderInstance getPositionTexColorShader() {
        return null;
    }

    public static ShaderInstance getParticleShader() {
        return null;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public LightTexture lightTexture() {
        return lightTexture;
    }
}
