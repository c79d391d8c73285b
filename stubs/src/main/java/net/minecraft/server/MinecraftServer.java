// Stand-in for MinecraftServer (net.minecraft.server): the integrated server's levels, players, commands and task queue.
package net.minecraft.server;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.logging.LogUtils;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList(overworld);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Commands commands;

    public ServerLevel overworld() { return overworld; }
    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }
    public PlayerList getPlayerList() { return playerList; }

    /** Created on first use, after the mods' entry points ran, so their commands are registered. */
    public Commands getCommands() { return commands != null ? commands : (commands = new Commands()); }

    /** Queues a task for the server thread; {@link #runTasks} runs the queue. */
    public void execute(Runnable task) { tasks.add(task); }
    public void runTasks() { for (Runnable r; (r = tasks.poll()) != null; ) r.run(); }

    /** The server console: full permissions, feedback to the log. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld, Vec3.ZERO, null, LevelBasedPermissionSet.OWNER, c -> LogUtils.getLogger().info("[Server] {}", c.getString()));
    }
}
