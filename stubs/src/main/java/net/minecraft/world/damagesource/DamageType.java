// Stand-in for a damage type and its key (net.minecraft.world.damagesource): id and death-message id.
package net.minecraft.world.damagesource;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public record DamageType(Identifier id, String msgId) {
    DamageType(String id, String msgId) {
        this(Identifier.withDefaultNamespace(id), msgId);
        BuiltInRegistries.DAMAGE_TYPE.register(this.id, this);
    }

    public Optional<String> unwrapKey() { return Optional.of("ResourceKey[minecraft:damage_type / " + id + "]"); }
}
