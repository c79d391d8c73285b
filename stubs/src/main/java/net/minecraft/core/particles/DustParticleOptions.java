// Stand-in for DustParticleOptions (net.minecraft.core.particles): coloured dust of a given size.
package net.minecraft.core.particles;

public record DustParticleOptions(int color, float scale) implements ParticleOptions {}
