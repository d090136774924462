// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerLevel, written for this project; not the game's code.
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * The server's level: created by {@link MinecraftServer} (one overworld), ticked by {@link MinecraftServer#tickServer}.
 * Each tick advances time, ticks block entities, then every entity that is not a passenger (its passengers after it),
 * with {@code EntityTickEvent.Pre/Post} around each. Its saved data, the blocks (and block entities) set since the flat
 * world was made and its entities are kept under the world folder: {@link #save} writes them, {@link #load} reads them back.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final Path chunksFile;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final DimensionDataStorage dataStorage;
    private final PoiManager poiManager = new PoiManager();
    private final Map<Integer, BlockPos> breakingBlocks = new HashMap<>();
    private final Map<ResourceLocation, Integer> particleCounts = new HashMap<>();
    private BlockPos spawnPos;
    private boolean spawnEnemies = true;
    private boolean spawnFriendlies = true;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ResourceLocation biomeId, long seed, Path worldDir) {
        super(dimension, Biomes.createHolder(biomeId), seed, false);
        this.server = server;
        this.chunksFile = worldDir.resolve("chunks.dat");
        this.dataStorage = new DimensionDataStorage(worldDir.resolve("data"), registryAccess());
        // The spawn here is the top of the column at the origin, while the game reads the spawn
        // position from the level data.
        this.spawnPos = getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.ZERO);
        LOGGER.info("Level {} created: flat world, biome {}, seed {}", dimension.location(), biomeId, seed);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public PoiManager getPoiManager() {
        return poiManager;
    }

    public BlockPos getSharedSpawnPos() {
        return spawnPos;
    }

    // ---- saving and loading ----

    /** Writes the saved data, then the game time, each set block (with its block entity) and each entity that saves itself (Entity.save). */
    public void save() {
        // The game saves each chunk to region files, with entities in separate entity files; this
        // stub writes every changed block, its block entity and every entity into one compressed
        // chunks.dat under the world folder.
        dataStorage.save();
        ListTag blocks = new ListTag();
        placedBlocks().forEach((key, state) -> {
            CompoundTag block = new CompoundTag();
            block.putLong("Pos", key);
            block.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            CompoundTag properties = new CompoundTag();
            state.getValues().forEach((property, value) -> properties.putString(property.getName(), valueName(property, value)));
            block.put("Properties", properties);
            BlockEntity blockEntity = getBlockEntity(BlockPos.of(key));
            if (blockEntity != null) {
                block.put("block_entity", blockEntity.saveWithFullMetadata(registryAccess()));
            }
            blocks.add(block);
        });
        ListTag entities = new ListTag();
        for (Entity entity : entityList()) {
            CompoundTag tag = new CompoundTag();
            if (entity.save(tag)) {
                entities.add(tag);
            }
        }
        CompoundTag chunks = new CompoundTag();
        chunks.putLong("Time", getGameTime());
        chunks.put("Blocks", blocks);
        chunks.put("Entities", entities);
        try {
            Files.createDirectories(chunksFile.getParent());
            NbtIo.writeCompressed(chunks, chunksFile);
            LOGGER.info("Saved {} blocks and {} entities to {}", blocks.size(), entities.size(), chunksFile);
        } catch (IOException e) {
            LOGGER.error("Could not save {}", chunksFile, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    /** Reads back what {@link #save} wrote, as chunks load: the game time, blocks with no updates, block entities, entities with their passengers. */
    public void load() {
        if (!Files.exists(chunksFile)) {
            return;
        }
        try {
            CompoundTag chunks = NbtIo.readCompressed(chunksFile, NbtAccounter.unlimitedHeap());
            setGameTime(chunks.getLong("Time"));
            for (Tag t : chunks.getList("Blocks", Tag.TAG_COMPOUND)) {
                CompoundTag block = (CompoundTag) t;
                BlockPos pos = BlockPos.of(block.getLong("Pos"));
                BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(block.getString("Name"))).defaultBlockState();
                CompoundTag properties = block.getCompound("Properties");
                for (String name : properties.getAllKeys()) {
                    state = withValue(state, state.getBlock().getStateDefinition().getProperty(name), properties.getString(name));
                }
                putBlock(pos, state);
                PoiTypes.forState(state).ifPresent(type -> poiManager.add(pos, type));
                if (block.contains("block_entity")) {
                    BlockEntity blockEntity = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                    blockEntity.loadWithComponents(block.getCompound("block_entity"), registryAccess());
                    setBlockEntity(blockEntity);
                }
            }
            for (Tag t : chunks.getList("Entities", Tag.TAG_COMPOUND)) {
                loadEntity((CompoundTag) t, null);
            }
            LOGGER.info("Loaded {} blocks and {} entities from {}", chunks.getList("Blocks", Tag.TAG_COMPOUND).size(),
                    chunks.getList("Entities", Tag.TAG_COMPOUND).size(), chunksFile);
        } catch (IOException e) {
            LOGGER.error("Could not load {}", chunksFile, e);
        }
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }

    private void loadEntity(CompoundTag tag, @Nullable Entity vehicle) {
        EntityType.create(tag, this).ifPresent(entity -> {
            addFreshEntity(entity);
            if (vehicle != null) {
                entity.startRiding(vehicle, true);
            }
            for (Tag passenger : tag.getList("Passengers", Tag.TAG_COMPOUND)) {
                loadEntity((CompoundTag) passenger, entity);
            }
        });
    }

    // ---- ticking ----

    public void tick(BooleanSupplier hasTimeLeft) {
        advanceTime();
        NaturalSpawner.spawnNearPlayers(this, spawnEnemies, spawnFriendlies);
        // The game ticks block entities after the entities and runs natural spawning through its
        // chunk source; here block entities tick first, before any entity.
        tickBlockEntities();
        for (Entity entity : new ArrayList<>(entityList())) {
            if (entity.isRemoved()) {
                continue;
            }
            if (entity instanceof Mob mob) {
                mob.checkDespawn();
                if (entity.isRemoved()) {
                    continue;
                }
            }
            if (!entity.isPassenger()) {
                tickNonPassenger(entity);
            }
        }
        entityList();
    }

    public void tickNonPassenger(Entity entity) {
        entity.setOldPosAndRot();
        entity.tickCount++;
        if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        for (Entity passenger : new ArrayList<>(entity.getPassengers())) {
            tickPassenger(entity, passenger);
        }
    }

    private void tickPassenger(Entity vehicle, Entity passenger) {
        if (passenger.isRemoved() || passenger.getVehicle() != vehicle) {
            passenger.stopRiding();
            return;
        }
        passenger.setOldPosAndRot();
        passenger.tickCount++;
        if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(passenger)).isCanceled()) {
            passenger.rideTick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(passenger));
        }
        for (Entity next : new ArrayList<>(passenger.getPassengers())) {
            tickPassenger(passenger, next);
        }
    }

    // ---- entities ----

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entityByUuid(entity.getUUID()) != null) {
            LOGGER.warn("UUID of added entity already exists or entity removed: {}", entity);
            return false;
        }
        if (entity.level() != this) {
            entity.setLevel(this);
        }
        addEntityToWorld(entity);
        if (entity instanceof ServerPlayer player && !players.contains(player)) {
            players.add(player);
        }
        LOGGER.info("Entity added: #{} {} at {} {} {}{}", entity.getId(), BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()),
                fmt(entity.getX()), fmt(entity.getY()), fmt(entity.getZ()), entity instanceof ItemEntity item ? " stack " + item.getItem()
                        + (item.getItem().getDamageValue() > 0 ? " damage " + item.getItem().getDamageValue() + "/" + item.getItem().getMaxDamage() : "") : "");
        return true;
    }

    public void addNewPlayer(ServerPlayer player) {
        // This also puts the player in the server's player list, which the game does in PlayerList
        // when it places a new player, not in ServerLevel.
        addFreshEntity(player);
        if (!server.getPlayerList().getPlayers().contains(player)) {
            server.getPlayerList().getPlayers().add(player);
        }
    }

    @Override
    protected void onEntityRemoved(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            players.remove(player);
            server.getPlayerList().getPlayers().remove(player);
        }
        LOGGER.info("Entity removed: #{} {} at {} {} {} ({}){}", entity.getId(), BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()),
                fmt(entity.getX()), fmt(entity.getY()), fmt(entity.getZ()), entity.getRemovalReason(),
                entity instanceof LivingEntity living && living.droppedExperience > 0 ? " dropped " + living.droppedExperience + " experience" : "");
        super.onEntityRemoved(entity);
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        return entityByUuid(uuid);
    }

    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entityList());
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> predicate) {
        List<ServerPlayer> result = new ArrayList<>();
        for (ServerPlayer player : players) {
            if (predicate.test(player)) {
                result.add(player);
            }
        }
        return result;
    }

    // ---- blocks, villages ----

    @Override
    public void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
        // The game removes and adds points of interest later through server.execute; this stub
        // changes them at once, while the block is being set.
        if (oldState.getBlock() != newState.getBlock() || PoiTypes.hasPoi(oldState) != PoiTypes.hasPoi(newState)) {
            PoiTypes.forState(oldState).ifPresent(type -> poiManager.remove(pos));
            PoiTypes.forState(newState).ifPresent(type -> poiManager.add(pos, type));
        }
        LOGGER.info("Block set at {} {} {}: {}", pos.getX(), pos.getY(), pos.getZ(), newState);
    }

    public boolean isCloseToVillage(BlockPos pos, int sections) {
        return sections <= 6 && poiManager.sectionsToVillage(pos) <= sections;
    }

    @Override
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
        // The game sends the progress to nearby players other than the breaker; this stub only
        // remembers which position each breaker is working on.
        if (progress < 0 || progress >= 10) {
            if (breakingBlocks.remove(breakerId) != null) {
                LOGGER.debug("Block breaking by #{} at {} cleared", breakerId, pos);
            }
        } else {
            breakingBlocks.put(breakerId, pos.immutable());
            LOGGER.debug("Block breaking by #{} at {}: {}", breakerId, pos, progress);
        }
    }

    // ---- particles ----

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type.getType());
        // Nothing is sent to clients; the count is only added up per particle type, and the return
        // is the number of players in the level, while the game returns only the players within 32
        // blocks that were sent the packet.
        particleCounts.merge(id, Math.max(1, count), Integer::sum);
        LOGGER.debug("particles {} x{} at {} {} {}", id, count, fmt(x), fmt(y), fmt(z));
        return players.size();
    }
}
