// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.biome.Biomes, written for this project; not the game's code.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.DataFiles;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Biomes {
    private static final Logger LOGGER = LoggerFactory.getLogger("Biomes");
    private static final List<ResourceKey<Biome>> OVERWORLD = new ArrayList<>();
    public static final ResourceKey<Biome> PLAINS = register("plains");
    public static final ResourceKey<Biome> SUNFLOWER_PLAINS = register("sunflower_plains");
    public static final ResourceKey<Biome> SNOWY_PLAINS = register("snowy_plains");
    public static final ResourceKey<Biome> ICE_SPIKES = register("ice_spikes");
    public static final ResourceKey<Biome> DESERT = register("desert");
    public static final ResourceKey<Biome> SWAMP = register("swamp");
    public static final ResourceKey<Biome> FOREST = register("forest");
    public static final ResourceKey<Biome> BIRCH_FOREST = register("birch_forest");
    public static final ResourceKey<Biome> DARK_FOREST = register("dark_forest");
    public static final ResourceKey<Biome> TAIGA = register("taiga");
    public static final ResourceKey<Biome> SNOWY_TAIGA = register("snowy_taiga");
    public static final ResourceKey<Biome> SAVANNA = register("savanna");
    public static final ResourceKey<Biome> MEADOW = register("meadow");
    public static final ResourceKey<Biome> JUNGLE = register("jungle");
    public static final ResourceKey<Biome> BADLANDS = register("badlands");
    public static final ResourceKey<Biome> MUSHROOM_FIELDS = register("mushroom_fields");
    public static final ResourceKey<Biome> DEEP_DARK = register("deep_dark");
    public static final ResourceKey<Biome> OCEAN = register("ocean");
    public static final ResourceKey<Biome> RIVER = register("river");
    public static final ResourceKey<Biome> BEACH = register("beach");

    private static ResourceKey<Biome> register(String name) {
        ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name));
        OVERWORLD.add(key);
        return key;
    }

    // ---- host side (no counterpart in the game): the one biome of a stand-in level ----

    /**
     * Builds the biome with this id as a holder bound to its key: vanilla-like spawns (types looked up by id, so
     * only those the stand-in registers), then every {@code data/<ns>/neoforge/biome_modifier/*.json} of type
     * {@code neoforge:add_spawns} / {@code neoforge:remove_spawns} on the class path that selects it. Its tags come
     * from {@code data/<ns>/tags/worldgen/biome/*.json} through {@link Holder#is(net.minecraft.tags.TagKey)}.
     */
    public static Holder<Biome> createHolder(ResourceLocation id) {
        ResourceLocation overworldTag = ResourceLocation.withDefaultNamespace("is_overworld");
        // The minecraft:is_overworld tag built here holds only the twenty keys registered above,
        // far fewer than the game's tag.
        DataFiles.addBuiltIn("worldgen/biome", overworldTag, OVERWORLD.stream().map(ResourceKey::location).toArray(ResourceLocation[]::new));
        try {
            Class.forName(EntityType.class.getName(), true, Biomes.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        List<Object[]> spawns = new ArrayList<>();
        boolean cave = id.getPath().equals("deep_dark");
        boolean mushroom = id.getPath().equals("mushroom_fields");
        // These lists are one shared approximation: the game gives each biome its own spawns, such
        // as desert husks and rabbits, mooshrooms in mushroom fields and the slime and bat entries
        // of most overworld biomes, none of which appear here.
        if (!mushroom) {
            if (!cave) {
                addVanilla(spawns, MobCategory.CREATURE, "sheep", 12, 4, 4);
                addVanilla(spawns, MobCategory.CREATURE, "pig", 10, 4, 4);
                addVanilla(spawns, MobCategory.CREATURE, "chicken", 10, 4, 4);
                addVanilla(spawns, MobCategory.CREATURE, "cow", 8, 4, 4);
                addVanilla(spawns, MobCategory.MONSTER, "zombie", 95, 4, 4);
                addVanilla(spawns, MobCategory.MONSTER, "zombie_villager", 5, 1, 1);
                addVanilla(spawns, MobCategory.MONSTER, "skeleton", 100, 4, 4);
                addVanilla(spawns, MobCategory.MONSTER, "spider", 100, 4, 4);
                addVanilla(spawns, MobCategory.MONSTER, "creeper", 100, 4, 4);
                addVanilla(spawns, MobCategory.MONSTER, "enderman", 10, 1, 4);
                addVanilla(spawns, MobCategory.MONSTER, "witch", 5, 1, 1);
            }
            if (id.getPath().contains("plains") || id.getPath().equals("savanna") || id.getPath().equals("meadow")) {
                addVanilla(spawns, MobCategory.CREATURE, "horse", 5, 2, 6);
                addVanilla(spawns, MobCategory.CREATURE, "donkey", 1, 1, 3);
            }
        }
        MobSpawnSettings.Builder builder = new MobSpawnSettings.Builder();
        for (Object[] spawn : spawns) {
            builder.addSpawn((MobCategory) spawn[0], (MobSpawnSettings.SpawnerData) spawn[1]);
        }
        applyBiomeModifiers(id, builder);
        MappedRegistry<Biome> registry = new MappedRegistry<>(Registries.BIOME);
        return Registry.registerForHolder(registry, id, new Biome.BiomeBuilder().mobSpawnSettings(builder.build()).build());
    }

    private static void addVanilla(List<Object[]> spawns, MobCategory category, String name, int weight, int min, int max) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.withDefaultNamespace(name));
        if (type != null && BuiltInRegistries.ENTITY_TYPE.containsKey(ResourceLocation.withDefaultNamespace(name))) {
            spawns.add(new Object[] {category, new MobSpawnSettings.SpawnerData(type, weight, min, max)});
        }
    }

    private static boolean selects(Object biomes, ResourceLocation id) {
        if (biomes instanceof List<?> list) {
            return list.stream().anyMatch(entry -> selects(entry, id));
        }
        if (biomes instanceof String text) {
            return text.startsWith("#") ? DataFiles.contains("worldgen/biome", ResourceLocation.parse(text.substring(1)), id) : ResourceLocation.parse(text).equals(id);
        }
        return false;
    }

    private static void applyBiomeModifiers(ResourceLocation id, MobSpawnSettings.Builder builder) {
        for (Map.Entry<ResourceLocation, Object> file : DataFiles.readJson("neoforge/biome_modifier").entrySet()) {
            if (!(file.getValue() instanceof Map<?, ?> modifier) || !selects(modifier.get("biomes"), id)) {
                continue;
            }
            Object type = modifier.get("type");
            if ("neoforge:add_spawns".equals(type)) {
                Object spawners = modifier.get("spawners");
                for (Object entry : spawners instanceof List<?> list ? list : List.of(spawners)) {
                    if (entry instanceof Map<?, ?> spawner) {
                        ResourceLocation typeId = ResourceLocation.parse(String.valueOf(spawner.get("type")));
                        // An unknown entity type only skips that entry with a warning here;
                        // NeoForge fails to decode the whole modifier.
                        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(typeId)) {
                            LOGGER.warn("Biome modifier {}: unknown entity type {}", file.getKey(), typeId);
                            continue;
                        }
                        EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(typeId);
                        builder.addSpawn(entityType.getCategory(), new MobSpawnSettings.SpawnerData(entityType,
                                number(spawner.get("weight")), number(spawner.get("minCount")), number(spawner.get("maxCount"))));
                    }
                }
            } else if ("neoforge:remove_spawns".equals(type)) {
                // NeoForge's remove_spawns modifier drops the listed entity types from the
                // selected biomes' spawns; this stub only logs it.
                LOGGER.info("Biome modifier {} (remove_spawns) is not applied by the stand-in", file.getKey());
            }
        }
    }

    private static int number(Object value) {
        // A missing or non-numeric weight, minCount or maxCount becomes 1 here, while NeoForge's
        // spawner codec requires all three fields.
        return value instanceof Number number ? number.intValue() : 1;
    }
}
