// Stand-in for ParticleOptions (net.minecraft.core.particles): what kind of particle to spawn.
package net.minecraft.core.particles;

public interface ParticleOptions {}
