package dev.solbevan.mo_mana.client.particle;

import java.util.List;

/** The batches of one spell's particle display, each after its delay in ticks. */
public record ParticlePattern(List<Step> steps) {
    public record Step(int delayTicks, ParticleBatch batch) {
    }
}
