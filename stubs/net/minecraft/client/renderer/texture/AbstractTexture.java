// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.texture.AbstractTexture (host program, not its code): a loaded texture; no pixels.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
}
