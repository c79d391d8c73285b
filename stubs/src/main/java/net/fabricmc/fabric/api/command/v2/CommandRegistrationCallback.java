// Stand-in for CommandRegistrationCallback (net.fabricmc.fabric.api.command.v2): fired when the server's commands are created.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandSourceStack;

@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(ls -> (d, r, e) -> ls.forEach(l -> l.register(d, r, e)));

    void register(CommandDispatcher<CommandSourceStack> dispatcher, Object registryAccess, Object environment);
}
