// Launcher of the stand-in host (the game's start and console), written for this project; not the game's code.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.slf4j.Logger;

/**
 * Starts the mod as the host does: FML's loading (see {@link ModLoader}), the config, the mod-bus events in order,
 * the commands, then one overworld with one player, ticked 20 times a second (or as fast as it can with --fast), and
 * a console on standard input. Options: --server, --biome ID, --seed N, --slimpatch, --guardvillagers, --fast, --gameDir DIR.
 */
public final class Launcher {
    private static final Logger LOG = ModLoader.LOG;
    private final ModLoader loader = new ModLoader();
    private final List<net.neoforged.bus.api.IEventBus> modBuses = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    public final Dist dist;
    /** Also load the Guard Villagers stand-in (its guard type). */
    public boolean guardVillagers;
    public MinecraftServer server;
    public ServerLevel level;
    public ServerPlayer player;
    private Path gameDir;

    public Launcher(Dist dist) {
        this.dist = dist;
    }

    public static void main(String[] given) throws Exception {
        String[] args = String.join(" ", given).trim().split("\\s+");
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            boolean valued = arg.equals("--biome") || arg.equals("--seed") || arg.equals("--gameDir");
            options.put(arg, valued && i + 1 < args.length ? args[++i] : "true");
        }
        Launcher launcher = new Launcher(options.containsKey("--server") ? Dist.DEDICATED_SERVER : Dist.CLIENT);
        launcher.guardVillagers = options.containsKey("--guardvillagers");
        launcher.load(Path.of(options.getOrDefault("--gameDir", "run")), options.containsKey("--slimpatch"));
        launcher.startWorld(ResourceLocation.parse(options.getOrDefault("--biome", "minecraft:plains")),
                Long.parseLong(options.getOrDefault("--seed", "0")));
        launcher.runConsole(options.containsKey("--fast"));
    }

    public CommandDispatcher<CommandSourceStack> dispatcher() {
        return dispatcher;
    }

    public net.neoforged.fml.ModContainer container() {
        return loader.container;
    }

    /** FML's part: construct the mod, load its config, post the mod-bus events and register the commands. */
    public void load(Path gameDir, boolean slimpatch) throws Exception {
        this.gameDir = gameDir;
        for (Class<?> vanilla : new Class<?>[] {net.minecraft.sounds.SoundEvents.class, net.minecraft.world.level.block.Blocks.class,
                EntityType.class, net.minecraft.world.item.Items.class, net.minecraft.core.particles.ParticleTypes.class}) {
            Class.forName(vanilla.getName(), true, Launcher.class.getClassLoader());
        }
        CreativeModeTabs.bootstrap(BuiltInRegistries.CREATIVE_MODE_TAB);
        loader.load(dist);
        modBuses.add(loader.modBus);
        if (slimpatch) {
            com.renratec.slimpatch.SlimPatch.load(companionBus());
            LOG.info("Loaded companion mod slimpatch");
        }
        if (guardVillagers) {
            tallestegg.guardvillagers.GuardVillagers.load(companionBus());
            LOG.info("Loaded companion mod guardvillagers");
        }
        ConfigTracker.loadConfigs(loader.container, gameDir.resolve("config"));
        postRegistries();
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new HashMap<>();
        postToModBuses(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);
        SpawnPlacements.fireSpawnPlacementEvent(this::postToModBuses);
        postToModBuses(new RegisterPayloadHandlersEvent());
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            // Tabs are built with an empty registry access, while the game passes the world's
            // registry lookup to ItemDisplayParameters.
            CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(true, net.minecraft.core.RegistryAccess.EMPTY);
            tab.buildContents(parameters);
            postToModBuses(new BuildCreativeModeTabContentsEvent(tab, BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(tab).orElseThrow(),
                    parameters, tab.getDisplayItems()));
            LOG.info("Creative tab {}: {} items", BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab), tab.getDisplayItems().size());
        }
        if (dist.isClient()) {
            Minecraft.getInstance().setupClient(this::postToModBuses);
        }
        // The selection is always ALL, even on a dedicated server. In the game, listeners see
        // DEDICATED or INTEGRATED depending on the server, so code that checks
        // getCommandSelection() may register different commands here than in the game.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher, Commands.CommandSelection.ALL));
    }

    /** A companion mod's own mod bus, posted to with the others. */
    private net.neoforged.bus.api.IEventBus companionBus() {
        net.neoforged.bus.api.IEventBus bus = net.neoforged.bus.api.BusBuilder.builder()
                .markerType(net.neoforged.fml.event.IModBusEvent.class).build();
        modBuses.add(bus);
        return bus;
    }

    private void postRegistries() {
        // Only these seven registries get a RegisterEvent, while NeoForge posts one for every
        // registry. A DeferredRegister for any other registry therefore never has its entries
        // created here, and its holders fail on get().
        List<ResourceKey<? extends Registry<?>>> keys = List.of(Registries.SOUND_EVENT, Registries.BLOCK, Registries.ENTITY_TYPE,
                Registries.ITEM, Registries.PARTICLE_TYPE, Registries.BLOCK_ENTITY_TYPE, Registries.CREATIVE_MODE_TAB);
        for (ResourceKey<? extends Registry<?>> key : keys) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(key.location());
            postToModBuses(new RegisterEvent(key, registry));
            LOG.info("Registry {}: {} entries", key.location(), registry.keySet().size());
        }
    }

    private void postToModBuses(Event event) {
        for (net.neoforged.bus.api.IEventBus bus : modBuses) {
            bus.post(event);
        }
    }

    /** The server's part: one overworld (kept in the game dir's world folder) with one player at spawn; on the client, the integrated client joins it. */
    public void startWorld(ResourceLocation biome, long seed) {
        server = new MinecraftServer(gameDir.resolve("world"), biome, seed, !dist.isClient());
        level = server.overworld();
        player = new ServerPlayer(server, level, "Player");
        level.addNewPlayer(player);
        if (dist.isClient()) {
            Minecraft minecraft = Minecraft.getInstance();
            minecraft.setLevel(new ClientLevel(level));
            minecraft.setCameraEntity(player);
            NetworkRegistry.connectClient(player, () -> player);
        }
    }

    /** One game tick: the server (unless the client is paused), then the client. */
    public void tick() {
        boolean paused = dist.isClient() && Minecraft.getInstance().isPaused();
        if (!paused) {
            server.tickServer(() -> true); // a normally running server has time left in its tick
            NetworkRegistry.updateTracking(level);
        }
        if (dist.isClient()) {
            Minecraft.getInstance().tick();
        }
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            tick();
        }
    }

    private void runConsole(boolean fast) throws Exception {
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    input.add(line);
                }
            } catch (Exception e) {
                LOG.error("Console failed", e);
            }
            input.add("quit");
        }, "console");
        reader.setDaemon(true);
        reader.start();
        LOG.info("Ready. Console: /command, tick N, summon ID X Y Z, tp X Y Z, setblock X Y Z ID, give ID [N], use X Y Z, "
                + "interact N, attack N, sleep, click TEXT, render, config, list, quit");
        long next = System.nanoTime();
        while (true) {
            String line = fast ? input.poll() : input.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line != null) {
                if (!execute(line.trim())) break;
                continue;
            }
            tick();
            // The schedule advances by 50 ms per tick with no cap. After a long command or a slow
            // tick, the poll timeout stays at zero and the missed ticks run back to back until the
            // loop catches up, while the game's server gives up on a backlog of more than two
            // seconds and skips those ticks.
            next += 50_000_000L;
        }
        quit();
    }

    public void quit() {
        server.stopServer();
        if (dist.isClient()) {
            Minecraft.getInstance().setLevel(null);
            NetworkRegistry.disconnectClient();
        }
        LOG.info("Stopped");
    }

    /** Runs one console line; false on quit. */
    public boolean execute(String line) {
        if (line.isEmpty() || line.startsWith("#")) return true;
        String[] w = line.split("\\s+");
        try {
            switch (w[0]) {
                case "quit" -> {
                    return false;
                }
                case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "summon" -> {
                    EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(w[1]));
                    BlockPos pos = w.length >= 5 ? pos(w, 2) : player.blockPosition();
                    Entity entity = type.spawn(level, pos, MobSpawnType.COMMAND);
                    LOG.info(entity == null ? "Summon failed" : "Summoned #" + entity.getId());
                }
                case "tp" -> player.teleportTo(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                case "setblock" -> {
                    Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(w[4]));
                    level.setBlock(pos(w, 1), block.defaultBlockState(), Block.UPDATE_ALL);
                }
                case "give" -> {
                    ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(w[1])), w.length > 2 ? Integer.parseInt(w[2]) : 1);
                    player.setItemSlot(EquipmentSlot.MAINHAND, stack);
                    LOG.info("Player holds {}", stack);
                }
                case "use" -> {
                    BlockPos pos = pos(w, 1);
                    LOG.info("Use on {}: {}", pos, player.useItemOn(InteractionHand.MAIN_HAND,
                            new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false)));
                }
                case "interact" -> LOG.info("Interact: {}", player.interactOn(entity(w[1]), InteractionHand.MAIN_HAND));
                case "attack" -> player.attack(entity(w[1]));
                case "sleep" -> LOG.info("Sleep: {}", String.valueOf(player.startSleepInBed(player.blockPosition())));
                case "click" -> LOG.info("Click '{}': {}", line.substring(6), Minecraft.getInstance().clickButton(line.substring(6)));
                case "render" -> Minecraft.getInstance().renderFrame(0f, 64);
                case "config" -> Minecraft.getInstance().setScreen(loader.container
                        .getCustomExtension(net.neoforged.neoforge.client.gui.IConfigScreenFactory.class).orElseThrow()
                        .createScreen(loader.container, null));
                case "list" -> list();
                default -> {
                    if (!line.startsWith("/")) {
                        LOG.warn("Unknown console command: {}", line);
                        return true;
                    }
                    CommandSourceStack source = new CommandSourceStack(player, player.position(), Vec2.ZERO, level, 4,
                            player.getName().getString(), player.getDisplayName(), server, player);
                    LOG.info("Command {} returned {}", line, dispatcher.execute(line.substring(1), source));
                }
            }
        } catch (Exception e) {
            LOG.error("Console command '{}' failed: {}", line, e.toString());
        }
        return true;
    }

    private static BlockPos pos(String[] w, int from) {
        return BlockPos.containing(Double.parseDouble(w[from]), Double.parseDouble(w[from + 1]), Double.parseDouble(w[from + 2]));
    }

    private Entity entity(String id) {
        Entity entity = level.getEntity(Integer.parseInt(id));
        if (entity == null) throw new IllegalArgumentException("no entity #" + id);
        return entity;
    }

    private void list() {
        for (Entity e : level.getAllEntities()) {
            StringBuilder sb = new StringBuilder();
            sb.append('#').append(e.getId()).append(' ').append(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()))
                    .append(String.format(" at %.1f %.1f %.1f", e.getX(), e.getY(), e.getZ()));
            if (e instanceof LivingEntity living) {
                sb.append(String.format(" health %.1f/%.1f", living.getHealth(), living.getMaxHealth()))
                        .append(" hands ").append(living.getMainHandItem()).append(" / ").append(living.getOffhandItem());
            }
            if (e instanceof Mob mob && mob.getTarget() != null) sb.append(" target #").append(mob.getTarget().getId());
            if (e.getVehicle() != null) sb.append(" riding #").append(e.getVehicle().getId());
            sb.append(" tags ").append(e.getTags());
            if (!e.getPersistentData().isEmpty()) sb.append(" data ").append(e.getPersistentData());
            LOG.info(sb.toString());
        }
    }
}
