/*
 * Registers two particle types under the "villagerpatrols" namespace through a deferred register.
 * Each holder builds a plain particle type with no extra parameters when the particle registry is
 * filled.
 */
package com.renratec.villagerpatrols;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModParticles {

    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES = DeferredRegister.create(
            Registries.PARTICLE_TYPE, "villagerpatrols");

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> VAMPIRE_PORTAL = PARTICLE_TYPES.register(
            "vampire_portal",
            () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WIZARD_MAGIC = PARTICLE_TYPES.register(
            "wizard_magic",
            () -> new SimpleParticleType(false));

    private ModParticles() {
    }
}
