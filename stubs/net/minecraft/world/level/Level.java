// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.Level, written for this project; not the game's code.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A flat world kept in maps: bedrock at the bottom, stone, three dirt, grass at sea level (63), air above; placed
 * blocks override the generator. Entities live in an id-ordered map. A client-side view (ClientLevel) can share
 * the same world state through {@link #Level(Level, boolean)}.
 */
public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    public static final int MIN_Y = -64;
    public static final int HEIGHT = 384;
    public static final int SEA_LEVEL = 63;
    private static final float[] MOON_BRIGHTNESS_PER_PHASE = {1.0F, 0.75F, 0.5F, 0.25F, 0.0F, 0.25F, 0.5F, 0.75F};
    protected static final Logger LOGGER = LoggerFactory.getLogger("Level");

    public final RandomSource random;
    public final boolean isClientSide;
    protected final WorldState world;

    /** Everything a server level and its client views share. */
    protected static final class WorldState {
        final ResourceKey<Level> dimension;
        final Holder<Biome> biome;
        final Map<Long, BlockState> blocks = new HashMap<>();
        final Map<Long, Integer> columnTop = new HashMap<>();
        final Map<Long, Integer> lightSources = new HashMap<>();
        final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
        final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
        final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
        /**
         * Always the empty registry access, where the game's level holds the loaded registries.
         */
        final RegistryAccess registryAccess = RegistryAccess.EMPTY;
        final List<Level> views = new ArrayList<>();
        DamageSources damageSources;
        long gameTime;
        long dayTime;
        Difficulty difficulty = Difficulty.NORMAL;

        WorldState(ResourceKey<Level> dimension, Holder<Biome> biome, long seed) {
            this.dimension = dimension;
            this.biome = biome;
        }
    }

    protected Level(ResourceKey<Level> dimension, Holder<Biome> biome, long seed, boolean isClientSide) {
        this.world = new WorldState(dimension, biome, seed);
        this.world.views.add(this);
        this.isClientSide = isClientSide;
        // Seeded from the world seed; the game's level starts an unseeded random.
        this.random = RandomSource.create(seed);
    }

    /** A view onto another level's world (the same blocks, entities and time). */
    protected Level(Level shared, boolean isClientSide) {
        this.world = shared.world;
        this.world.views.add(this);
        this.isClientSide = isClientSide;
        this.random = RandomSource.create();
    }

    public ResourceKey<Level> dimension() {
        return world.dimension;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Nullable
    @Override
    public MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        return world.registryAccess;
    }

    public DamageSources damageSources() {
        if (world.damageSources == null) {
            world.damageSources = new DamageSources(registryAccess());
        }
        return world.damageSources;
    }

    // ---- height ----

    @Override
    public int getHeight() {
        // One height range for every dimension; in the game the nether and end run from 0 to 256
        // high.
        return HEIGHT;
    }

    @Override
    public int getMinBuildHeight() {
        return MIN_Y;
    }

    @Override
    public int getSeaLevel() {
        return SEA_LEVEL;
    }

    // ---- chunks: every chunk inside the world border counts as loaded ----

    @Override
    public boolean hasChunk(int x, int z) {
        return Math.abs(x) <= 1875000 && Math.abs(z) <= 1875000;
    }

    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Nullable
    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean requireChunk) {
        // Builds a new chunk object on every call, where the game hands back the chunk it keeps
        // loaded.
        return hasChunk(x, z) ? new LevelChunk(this, new ChunkPos(x, z)) : null;
    }

    // ---- blocks ----

    private static long column(int x, int z) {
        return ChunkPos.asLong(x, z);
    }

    /** The flat generator: bedrock, stone, three dirt, grass at sea level, air above. */
    protected BlockState generatedState(int y) {
        if (y < MIN_Y || y > SEA_LEVEL) {
            return Blocks.AIR.defaultBlockState();
        }
        if (y == MIN_Y) {
            return Blocks.BEDROCK.defaultBlockState();
        }
        if (y == SEA_LEVEL) {
            return Blocks.GRASS_BLOCK.defaultBlockState();
        }
        return y >= SEA_LEVEL - 3 ? Blocks.DIRT.defaultBlockState() : Blocks.STONE.defaultBlockState();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) {
            // Plain air outside the build height, where the game gives void air.
            return Blocks.AIR.defaultBlockState();
        }
        BlockState placed = world.blocks.get(pos.asLong());
        return placed != null ? placed : generatedState(pos.getY());
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return isOutsideBuildHeight(pos) ? Fluids.EMPTY.defaultFluidState() : getBlockState(pos).getFluidState();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        putBlock(pos, state);
        // Only the piston-move flag is read and recursionLeft is ignored: no neighbour, shape or
        // client updates follow, although the game's setBlock sends them when the flags ask for
        // them.
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        if (!isClientSide) {
            old.onRemove(this, pos, state, moved);
        } else if (!old.is(state.getBlock()) && old.hasBlockEntity()) {
            removeBlockEntity(pos);
        }
        if (!getBlockState(pos).is(state.getBlock())) {
            return false;
        }
        if (!isClientSide && !moved) {
            state.onPlace(this, pos, old, false);
        }
        if (state.hasBlockEntity()) {
            BlockEntity blockEntity = getBlockEntity(pos);
            if (blockEntity == null || !blockEntity.getType().isValid(state)) {
                blockEntity = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (blockEntity != null) {
                    setBlockEntity(blockEntity);
                }
            } else {
                blockEntity.setBlockState(state);
            }
        }
        onBlockStateChange(pos, old, state);
        return true;
    }

    /** Puts a block into the world with no updates: setBlock's first step, and a saved block read back at start. */
    protected void putBlock(BlockPos pos, BlockState state) {
        long key = pos.asLong();
        world.blocks.put(key, state);
        world.columnTop.merge(column(pos.getX(), pos.getZ()), pos.getY(), Math::max);
        if (state.getLightEmission() > 0) {
            world.lightSources.put(key, state.getLightEmission());
        } else {
            world.lightSources.remove(key);
        }
    }

    /** The blocks set since the flat world was made, by packed position. */
    protected Map<Long, BlockState> placedBlocks() {
        return world.blocks;
    }

    /** Called after a block changed; the server level updates points of interest and logs. */
    public void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        FluidState fluid = getFluidState(pos);
        // Only a water source is kept; the game puts back whatever fluid's block was there, lava
        // and flowing water included.
        BlockState replacement = fluid.isSourceOfType(Fluids.WATER) ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
        return setBlock(pos, replacement, Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        FluidState fluid = getFluidState(pos);
        // Data 0, where the game passes the removed state's block id (and skips the event for
        // fire).
        levelEvent(2001, pos, 0);
        if (dropBlock) {
            Block.dropResources(state, this, pos, getBlockEntity(pos), entity, net.minecraft.world.item.ItemStack.EMPTY);
        }
        BlockState replacement = fluid.isSourceOfType(Fluids.WATER) && !state.is(Blocks.WATER) ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
        boolean changed = setBlock(pos, replacement, Block.UPDATE_ALL, recursionLeft);
        if (changed) {
            gameEvent(GameEvent.BLOCK_DESTROY, pos, GameEvent.Context.of(entity, state));
        }
        return changed;
    }

    /**
     * Does nothing; the game's server level sends the change on to watching clients.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
    }

    // ---- block entities ----

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity blockEntity = world.blockEntities.get(pos.asLong());
        return blockEntity == null || blockEntity.isRemoved() ? null : blockEntity;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) {
            return;
        }
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity previous = world.blockEntities.put(pos.asLong(), blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = world.blockEntities.remove(pos.asLong());
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /** Ticks every block entity whose block gives a ticker for this side. */
    @SuppressWarnings("unchecked")
    protected void tickBlockEntities() {
        for (BlockEntity blockEntity : new ArrayList<>(world.blockEntities.values())) {
            if (blockEntity.isRemoved()) {
                continue;
            }
            BlockState state = getBlockState(blockEntity.getBlockPos());
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntityTicker<BlockEntity> ticker = entityBlock.getTicker(this, state, (BlockEntityType<BlockEntity>) blockEntity.getType());
                if (ticker != null) {
                    ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
                }
            }
        }
    }

    // ---- heights and light ----

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = Math.max(SEA_LEVEL, world.columnTop.getOrDefault(column(x, z), MIN_Y));
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(x, 0, z);
        return Heightmap.firstAvailable(type, top, MIN_Y, y -> getBlockState(cursor.setY(y)));
    }

    /** True when no block above the position stops sky light (an occluding solid block). */
    private boolean openToSky(BlockPos pos) {
        int top = Math.max(SEA_LEVEL, world.columnTop.getOrDefault(column(pos.getX(), pos.getZ()), MIN_Y));
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(pos.getX(), 0, pos.getZ());
        for (int y = top; y > pos.getY(); y--) {
            BlockState state = getBlockState(cursor.setY(y));
            if (state.canOcclude() && state.isSolid()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            // Sky light is all or nothing, 15 or 0, with none of the sideways spread of the game's
            // light engine.
            return openToSky(pos) ? 15 : 0;
        }
        int light = getBlockState(pos).getLightEmission();
        // Block light is each source's emission minus its Manhattan distance, straight through
        // walls: a torch (14) three blocks off gives 11 even behind stone, unlike in the game.
        for (Map.Entry<Long, Integer> source : world.lightSources.entrySet()) {
            BlockPos at = BlockPos.of(source.getKey());
            int distance = Math.abs(at.getX() - pos.getX()) + Math.abs(at.getY() - pos.getY()) + Math.abs(at.getZ() - pos.getZ());
            light = Math.max(light, source.getValue() - distance);
        }
        return Math.max(0, Math.min(15, light));
    }

    /** 0 by day, 11 at night, in between at dusk and dawn, from the day time. */
    @Override
    public int getSkyDarken() {
        // Leaves out rain and thunder, which darken the sky further in the game.
        double sun = Math.cos(2.0 * Math.PI * ((world.dayTime % 24000L) - 6000L) / 24000.0);
        double daylight = Math.max(0.0, Math.min(1.0, 1.0 + 2.0 * sun));
        return (int) Math.round((1.0 - daylight) * 11.0);
    }

    public boolean isDay() {
        // No fixed-time check: in the game a nether or end level is never day and never night,
        // while here they follow the clock.
        return getSkyDarken() < 4;
    }

    public boolean isNight() {
        return !isDay();
    }

    public float getMoonBrightness() {
        return MOON_BRIGHTNESS_PER_PHASE[getMoonPhase()];
    }

    // ---- time and difficulty ----

    public long getGameTime() {
        return world.gameTime;
    }

    public long getDayTime() {
        return world.dayTime;
    }

    @Override
    public long dayTime() {
        return world.dayTime;
    }

    public void setDayTime(long time) {
        world.dayTime = time;
    }

    /** Host side: a world read back from its save resumes at its saved game time. */
    protected void setGameTime(long gameTime) {
        world.gameTime = gameTime;
    }

    /** Advances game time and day time by one tick. */
    protected void advanceTime() {
        // Day time always advances here; the game moves it only while the daylight cycle game rule
        // is on.
        world.gameTime++;
        world.dayTime++;
    }

    @Override
    public Difficulty getDifficulty() {
        return world.difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        world.difficulty = difficulty;
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Passes game time where the game passes the chunk's inhabited time, so local difficulty
        // grows as if every chunk were always occupied.
        return new DifficultyInstance(getDifficulty(), getDayTime(), getGameTime(), getMoonBrightness());
    }

    // ---- biome ----

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        // One biome for all positions; the game looks the biome up per position.
        return world.biome;
    }

    // ---- entities ----

    protected Collection<Entity> entityList() {
        world.entitiesById.values().removeIf(this::dropIfRemoved);
        return world.entitiesById.values();
    }

    private boolean dropIfRemoved(Entity entity) {
        if (!entity.isRemoved()) {
            return false;
        }
        world.entitiesByUuid.remove(entity.getUUID(), entity);
        for (Level view : world.views) {
            view.onEntityRemoved(entity);
        }
        return true;
    }

    /** Puts the entity into the world's lists (no event): used by addFreshEntity. */
    protected void addEntityToWorld(Entity entity) {
        world.entitiesById.put(entity.getId(), entity);
        world.entitiesByUuid.put(entity.getUUID(), entity);
    }

    /** Called on every view of the world once a removed entity leaves the lists: posts EntityLeaveLevelEvent. */
    protected void onEntityRemoved(Entity entity) {
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    @Nullable
    public Entity getEntity(int id) {
        Entity entity = world.entitiesById.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    @Nullable
    protected Entity entityByUuid(UUID uuid) {
        Entity entity = world.entitiesByUuid.get(uuid);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> result = new ArrayList<>();
        // Whole entities only: the game also returns the parts of multipart entities such as the
        // ender dragon.
        for (Entity entity : new ArrayList<>(entityList())) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && predicate.test(entity)) {
                result.add(entity);
            }
        }
        return result;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> entityClass, AABB box, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (Entity entity : new ArrayList<>(entityList())) {
            if (entityClass.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)) {
                T cast = entityClass.cast(entity);
                if (predicate.test(cast)) {
                    result.add(cast);
                }
            }
        }
        return result;
    }

    // ---- sounds, particles, events ----

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSeededSound(player, x, y, z, BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound), source, volume, pitch, random.nextLong());
    }

    @Override
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSeededSound(@Nullable Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source,
            float volume, float pitch, long seed) {
        PlayLevelSoundEvent.AtPosition event = NeoForge.EVENT_BUS.post(new PlayLevelSoundEvent.AtPosition(this, new Vec3(x, y, z), sound, source, volume, pitch));
        if (!event.isCanceled() && event.getSound() != null) {
            onSoundPlayed(event.getSound(), event.getSource(), x, y, z, event.getNewVolume(), event.getNewPitch(), null);
        }
    }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch, distanceDelay);
    }

    /** Client only: plays a sound for the local player (the client level overrides this). */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    /** A sound that was not cancelled: logged with its id, unless the client (when there is one) does not know it. */
    protected void onSoundPlayed(Holder<SoundEvent> sound, SoundSource source, double x, double y, double z, float volume, float pitch, @Nullable Entity at) {
        if (FMLEnvironment.dist.isClient() && !SoundManager.isKnown(sound.value().getLocation())) {
            return;
        }
        LOGGER.info("[{}] sound {} ({}) at {} {} {}{} vol {} pitch {}", isClientSide ? "client" : "server", sound.value().getLocation(), source,
                fmt(x), fmt(y), fmt(z), at == null ? "" : " from #" + at.getId(), volume, pitch);
    }

    protected static String fmt(double value) {
        return String.format(java.util.Locale.ROOT, "%.1f", value);
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    @Override
    public void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) {
        // Only logged at debug level; the game's server level broadcasts the event to nearby
        // players.
        LOGGER.debug("level event {} at {} ({})", type, pos, data);
    }

    @Override
    public void gameEvent(Holder<GameEvent> gameEvent, Vec3 pos, GameEvent.Context context) {
        // Only logged: no listener such as a sculk sensor hears it, unlike in the game.
        LOGGER.debug("game event at {}", pos);
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension().location() + "]";
    }
}
