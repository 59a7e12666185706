// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.pipeline.RenderCall (host program, not its code).
package com.mojang.blaze3d.pipeline;

@FunctionalInterface
public interface RenderCall {
    void execute();
}
