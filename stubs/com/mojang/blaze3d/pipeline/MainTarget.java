// Stand-in for Minecraft 1.21.1 com.mojang.blaze3d.pipeline.MainTarget (host program, not its code): the window's target.
package com.mojang.blaze3d.pipeline;

public class MainTarget extends RenderTarget {
    public MainTarget(int width, int height) {
        resize(width, height, false);
    }
}
