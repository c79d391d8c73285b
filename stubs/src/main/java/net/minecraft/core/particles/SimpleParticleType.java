// Stand-in for SimpleParticleType (net.minecraft.core.particles): a particle kind with no options.
package net.minecraft.core.particles;

public record SimpleParticleType(String name) implements ParticleOptions {}
