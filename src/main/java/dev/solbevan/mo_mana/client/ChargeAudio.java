package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.rune.RuneDefinitionRegistry;
import dev.solbevan.mo_mana.sound.ModSounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * Plays the charge sounds: a start sound when an entity begins charging, and a looping hold sound
 * that follows it while it keeps charging.
 *
 * <p>The sounds come from the rune's manipulation, falling back to the mana defaults when the rune
 * is unknown. One loop exists per charging entity.
 */
public final class ChargeAudio {

	/** Live loops per charging entity. */
	private static final Map<Integer, Loop> LOOPS = new HashMap<>();

	private ChargeAudio() {}

	/**
	 * An entity started or stopped charging; {@code rune} selects the sounds. Any existing loop for
	 * the entity is stopped first.
	 */
	public static void windUpChanged(int entityId, boolean charging, @Nullable ResourceLocation rune) {
		Minecraft client = Minecraft.getInstance();

		// With no level nothing happens, and any existing loop for the entity stays in the map.
		if (client.level == null) return;

		// Stop the old loop before a new one starts, so the two never overlap.
		Loop old = LOOPS.remove(entityId);

		if (old != null) old.end();

		if (!charging) return;

		Entity entity = client.level.getEntity(entityId);

		// An entity the client does not know gets no sound, though its old loop was already
		// stopped.
		if (entity == null) return;

		RuneDefinition definition = rune == null ? null : RuneDefinitionRegistry.get(rune);
		ManaManipulation family = definition == null ? null : definition.manipulation();
		SoundEvent start = family == null ? ModSounds.CHARGE_START_MANA : family.chargeStartSound();
		SoundEvent hold = family == null ? ModSounds.CHARGE_HOLD_MANA : family.chargeHoldSound();

		// The start sound plays at volume 0.8 and pitch 1.0 at the entity's position, without a
		// distance delay.
		client.level.playLocalSound(entity.getX(), entity.getY(), entity.getZ(), start, SoundSource.PLAYERS, 0.8f, 1.0f, false);

		Loop loop = new Loop(entityId, hold);
		// The loop is mapped before it plays, so its first tick can find and remove itself.
		LOOPS.put(entityId, loop);
		client.getSoundManager().play(loop);
	}

	/** Stops and forgets every loop. */
	public static void clear() {
		for (Loop loop : LOOPS.values()) loop.end();

		LOOPS.clear();
	}

	/**
	 * A hold loop that follows its entity while it charges and stops once it no longer does.
	 */
	private static final class Loop extends AbstractTickableSoundInstance {

		private final int entityId;

		Loop(int entityId, SoundEvent sound) {
			super(sound, SoundSource.PLAYERS, RandomSource.create());

			this.entityId = entityId;

			// The hold loop repeats at once, at half the start sound's volume.
			looping = true;
			delay = 0;
			volume = 0.4f;
		}

		/** Ends the loop from outside; the sound's own stop() is protected. */
		void end() {
			stop();
		}

		@Override
		public void tick() {
			Entity entity = Minecraft.getInstance().level == null ? null : Minecraft.getInstance().level.getEntity(entityId);

			// The loop ends once it is stopped, its entity is gone or removed, or the entity is no
			// longer charging.
			if (isStopped() || entity == null || entity.isRemoved() || !ClientCastingPoses.isCharging(entityId)) {
				stop();
				// Remove only if this loop is still mapped, so a newer loop for the same entity
				// survives.
				LOOPS.remove(entityId, this);

				return;
			}

			// Follow the charging entity.
			x = entity.getX();
			y = entity.getY();
			z = entity.getZ();
		}
	}
}
