package dev.solbevan.atlasvfx;

import dev.architectury.event.events.client.ClientTickEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.DoubleSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The client's running effects: shapes with their lives, and one shared pool of free motes. Created on first use,
 * it ticks itself after every client tick and draws itself in {@link WorldRenderHook#AFTER_TRANSLUCENT}.
 */
public final class FxWorld {
    private static final int MAX_MOTES = 2_048;
    private static FxWorld instance;

    private final List<FxHandle> running = new ArrayList<>();
    private final MotePool motes = new MotePool(MAX_MOTES);
    private final Random random = new Random();

    private FxWorld() {
        ClientTickEvent.CLIENT_POST.register(this::tick);
        WorldRenderHook.AFTER_TRANSLUCENT.register(this::render);
    }

    public static FxWorld get() {
        if (instance == null) {
            instance = new FxWorld();
        }
        return instance;
    }

    /** Starts a shape; {@code density} is read every tick and handed to its tick. */
    public FxHandle add(FxShape shape, DoubleSupplier density) {
        FxHandle handle = new FxHandle(shape, density);
        running.add(handle);
        return handle;
    }

    /** Starts a shape that nobody keeps a handle to. */
    public void play(FxShape shape, DoubleSupplier density) {
        add(shape, density);
    }

    public MotePool motes() {
        return motes;
    }

    public boolean hasRoom() {
        return motes.hasRoom();
    }

    public Random random() {
        return random;
    }

    /** A uniformly random unit direction. */
    public static Vector3f unit(Random random) {
        return Mote.randomUnit(random);
    }

    /** One free mote, if the pool has room. */
    public void spawn(MoteRecipe recipe, Vec3 at, Vec3 velocity, float scale) {
        if (hasRoom()) {
            motes.add(Mote.free(recipe, at, velocity, random, scale));
        }
    }

    /** {@code count} motes thrown from {@code from} within {@code halfAngle} degrees of {@code dir}, carrying about {@code range}. */
    public void jet(MoteRecipe recipe, Vec3 from, Vec3 dir, float halfAngle, float range, int count) {
        Vec3 axis = dir.lengthSqr() < 1.0E-6 ? new Vec3(0.0, 1.0, 0.0) : dir.normalize();
        Quaternionf toAxis = new Quaternionf().rotationTo(0.0F, 0.0F, 1.0F, (float) axis.x, (float) axis.y, (float) axis.z);
        double speed = range / Math.max(1, recipe.life());
        for (int i = 0; i < count; i++) {
            // A direction inside the cone: a random tilt off +z up to the half angle, turned about it, then onto the axis.
            float tilt = (float) Math.toRadians(halfAngle) * (float) Math.sqrt(random.nextFloat());
            float turn = random.nextFloat() * (float) (Math.PI * 2);
            Vector3f d = toAxis.transform(new Vector3f((float) (Math.sin(tilt) * Math.cos(turn)),
                    (float) (Math.sin(tilt) * Math.sin(turn)), (float) Math.cos(tilt)));
            spawn(recipe, from, new Vec3(d.x, d.y, d.z).scale(speed * (0.7 + random.nextDouble() * 0.6)), 1.0F);
        }
    }

    /** {@code count} motes splashing up and out from a patch {@code width} wide. */
    public void spray(MoteRecipe recipe, Vec3 at, float width, int count) {
        for (int i = 0; i < count; i++) {
            Vector3f d = unit(random);
            Vec3 from = at.add(d.x * width * 0.5, d.y * width * 0.5, d.z * width * 0.5);
            spawn(recipe, from, new Vec3(d.x, Math.abs(d.y) + 0.5, d.z).scale(recipe.speed()), 1.0F);
        }
    }

    private void tick(Minecraft client) {
        if (client.level == null) {
            running.clear();
            motes.clear();
            return;
        }
        // A snapshot, so a shape that starts another while ticking does not upset the loop.
        for (FxHandle handle : List.copyOf(running)) {
            if (handle.alive()) {
                handle.shape.tick(this, handle.life, (float) handle.density.getAsDouble());
                handle.life.age++;
            }
        }
        running.removeIf(handle -> !handle.alive());
        motes.tick();
    }

    private void render(WorldRenderHook.Context context) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || context.consumers() == null || context.matrices() == null
                || running.isEmpty() && motes.isEmpty()) {
            return;
        }
        float tickDelta = context.tickDelta();
        FxPainter painter = FxPainter.world(context.consumers(), context.matrices().last().pose(),
                new Quaternionf(context.camera().rotation()), context.camera().getPosition());
        for (FxPass pass : FxPass.ordered()) {
            painter.begin(pass);
            for (FxHandle handle : running) {
                handle.shape.draw(painter, level, handle.life, tickDelta);
            }
            motes.draw(painter, level, false, tickDelta, -1);
        }
        painter.finish();
    }
}
