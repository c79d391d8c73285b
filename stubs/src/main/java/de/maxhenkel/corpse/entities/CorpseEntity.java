// Stand-in for Corpse's CorpseEntity (de.maxhenkel.corpse.entities): a dead player's body, with its owner's UUID.
package de.maxhenkel.corpse.entities;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class CorpseEntity extends Entity {
    private UUID playerUUID;
    private String playerName;
    private DummyPlayer dummy;

    public CorpseEntity(EntityType<?> type, Level level) { super(type, level); }

    public void setOwner(Player p) {
        playerUUID = p.getUUID();
        playerName = p.getName().getString();
        setPos(p.getX(), p.getY(), p.getZ());
        yRot = p.yBodyRot;
    }

    public UUID getPlayerUUID() { return playerUUID; }

    @Override public void recreateFromPacket(Entity server) { playerUUID = ((CorpseEntity) server).playerUUID; playerName = ((CorpseEntity) server).playerName; }

    /** Client side: the owner's player model that is drawn where the corpse lies. */
    DummyPlayer dummy() {
        if (dummy == null) dummy = new DummyPlayer((ClientLevel) level(), playerUUID, playerName);
        dummy.setPos(getX(), getY(), getZ());
        dummy.xo = getX(); dummy.yo = getY(); dummy.zo = getZ();
        return dummy;
    }
}
