// Stand-in for MobEffect (net.minecraft.world.effect): a status effect kind.
package net.minecraft.world.effect;

public record MobEffect(String id) {}
