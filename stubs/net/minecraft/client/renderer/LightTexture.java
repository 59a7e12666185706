// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.LightTexture (host program, not its code): only the members mo_mana calls.
package net.minecraft.client.renderer;

/** Packs block and sky light (0..15 each) the way the light map reads them. */
public class LightTexture {
    public static final int FULL_BRIGHT = 15728880;

    public static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    public void turnOnLightLayer() {
    }

    public void turnOffLightLayer() {
    }
}
