// Stand-in for DamageSource (net.minecraft.world.damagesource): a damage type with its direct and causing entities.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final DamageType type;
    private final Entity direct, causing;

    /**
     * The position argument is dropped here, while the game's DamageSource keeps it as the source
     * position.
     */
    public DamageSource(DamageType type, Entity direct, Entity causing, Vec3 pos) {
        this.type = type; this.direct = direct; this.causing = causing;
    }

    public DamageType typeHolder() { return type; }
    public String getMsgId() { return type.msgId(); }
    public Entity getDirectEntity() { return direct; }
    public Entity getEntity() { return causing; }
    public boolean is(TagKey tag) { return tag.contains(type.id()); }
    public boolean is(DamageType key) { return type == key; }
}
