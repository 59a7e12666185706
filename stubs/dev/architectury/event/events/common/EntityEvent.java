// Stand-in for Architectury API 13 dev.architectury.event.events.common.EntityEvent (host library, not its code): only the members mo_mana calls.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public interface EntityEvent {
    /** Listeners run until one interrupts; an interrupt with false cancels the death. */
    Event<LivingDeath> LIVING_DEATH = EventFactory.createEventResult();

    interface LivingDeath {
        EventResult die(LivingEntity entity, DamageSource source);
    }
}
