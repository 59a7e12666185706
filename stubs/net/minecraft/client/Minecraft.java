// Stand-in for Minecraft 1.21.1 net.minecraft.client.Minecraft (host program, not its code): only the members mo_mana calls, plus tick() and the setters the stand-in host uses.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.MainTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.event.events.common.InteractionEvent;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The one client. Its player and level stay null until the stand-in host sets them (a LocalPlayer in a
 * ClientLevel), as joining a world does; nothing is drawn.
 */
public class Minecraft {
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public HitResult hitResult;
    @Nullable
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Window window = new Window(854, 480);
    private final RenderTarget mainRenderTarget = new MainTarget(854, 480);
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(new EntityModelSet());
    private DeltaTracker timer = DeltaTracker.ZERO;
    @Nullable
    private Entity cameraEntity;
    @Nullable
    private MinecraftServer singleplayerServer;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * Stand-in: one client tick, as the game loop runs it: the tick events around the screen, the use
     * button (with no screen open), the level's entities and sounds.
     */
    public void tick() {
        ClientTickEvent.CLIENT_PRE.invoker().tick(this);
        if (screen != null) screen.tick();
        while (screen == null && player != null && options.keyUse.consumeClick()) startUseItem();
        if (level != null) level.tickEntities();
        soundManager.tick(false);
        ClientTickEvent.CLIENT_POST.invoker().tick(this);
    }

    /**
     * The use button, for each hand in turn: the block under the crosshair is clicked, then the item
     * in the hand is used, unless a listener of the click events interrupts (there is no server side
     * to the use here, and no block reacts).
     */
    private void startUseItem() {
        for (InteractionHand hand : InteractionHand.values()) {
            if (hitResult instanceof BlockHitResult block && block.getType() == HitResult.Type.BLOCK
                    && InteractionEvent.RIGHT_CLICK_BLOCK.invoker().click(player, hand, block.getBlockPos(),
                            block.getDirection()).interruptsFurtherEvaluation()) {
                return;
            }
            ItemStack stack = player.getItemInHand(hand);
            if (!stack.isEmpty()) {
                if (InteractionEvent.RIGHT_CLICK_ITEM.invoker().click(player, hand).interruptsFurtherEvaluation()) {
                    return;
                }
                stack.getItem().use(level, player, hand);
            }
        }
    }

    /** Glowing effects and spectator outlines are not kept here: nothing glows unless a mod says so. */
    public boolean shouldEntityAppearGlowing(Entity entity) {
        return false;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** The camera follows the player until something else is set, as joining a world does. */
    @Nullable
    public Entity getCameraEntity() {
        return cameraEntity != null ? cameraEntity : player;
    }

    public DeltaTracker getTimer() {
        return timer;
    }

    @Nullable
    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** Stand-in only: the server running in this process, as single-player starts one. */
    public void setSingleplayerServer(@Nullable MinecraftServer server) {
        singleplayerServer = server;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public Window getWindow() {
        return window;
    }
}
