// Stand-in for Minecraft 1.21.1's net.minecraft.server.MinecraftServer, written for this project; not the game's code.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.function.BooleanSupplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * The stand-in server: one overworld (a flat {@link ServerLevel} with the biome and seed given, read back from the world
 * folder) and a player list. The launcher calls {@link #tickServer} once per tick and {@link #stopServer} on quit.
 */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final boolean dedicated;
    private Thread serverThread;
    private int tickCount;
    private boolean running = true;

    public MinecraftServer(Path worldDir, ResourceLocation biomeId, long seed, boolean dedicated) {
        this.dedicated = dedicated;
        this.serverThread = Thread.currentThread();
        this.playerList = new PlayerList(this);
        ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD, biomeId, seed, worldDir);
        levels.put(Level.OVERWORLD, overworld);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(overworld));
        overworld.load();
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    public void setDifficulty(Difficulty difficulty, boolean forced) {
        for (ServerLevel level : levels.values()) {
            level.setDifficulty(difficulty);
        }
    }

    /** One server tick: queued tasks, then each level with LevelTickEvent.Pre/Post around its tick. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        serverThread = Thread.currentThread();
        tickCount++;
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) {
                break;
            }
            task.run();
        }
        for (ServerLevel level : levels.values()) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, level));
            level.tick(hasTimeLeft);
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, level));
        }
    }

    /** Saves each level (data, blocks, entities) and posts LevelEvent.Unload for it. */
    public void stopServer() {
        running = false;
        for (ServerLevel level : levels.values()) {
            level.save();
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        }
    }
}
