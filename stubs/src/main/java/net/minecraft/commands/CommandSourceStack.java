// Stand-in for CommandSourceStack (net.minecraft.commands): who runs a command, where, with which permissions, and where feedback goes.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** {@code output} is null when feedback is suppressed. */
public record CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity,
                                 LevelBasedPermissionSet permissions, Consumer<Component> output) {

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException(() -> "A player is required to run this command here");
    }

    public CommandSourceStack withPermission(LevelBasedPermissionSet p) { return new CommandSourceStack(server, level, position, entity, p, output); }
    public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(server, level, position, entity, permissions, null); }

    /**
     * broadcastToAdmins is ignored; Minecraft also relays the message to operators when it is
     * true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { if (output != null) output.accept(message.get()); }
    public void sendFailure(Component message) { if (output != null) output.accept(message); }
}
