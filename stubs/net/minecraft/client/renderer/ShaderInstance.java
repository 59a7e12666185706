// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.ShaderInstance (host program, not its code): a shader program; the stand-in loads none.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
