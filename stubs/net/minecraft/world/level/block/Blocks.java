// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.Blocks, written for this project; not the game's code.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.DataFiles;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

/** The vanilla blocks that the flat world, the mod and the host use. */
public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().noCollission().replaceable().air()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block GRANITE = register("granite", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block DIORITE = register("diorite", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block ANDESITE = register("andesite", new Block(Properties.of().strength(1.5F, 6.0F)));
    /**
     * Grass, sand, short grass, bed, bell and lantern are plain Block here. So, unlike vanilla,
     * grass never spreads, sand never falls, short grass needs no support, and the bed, bell and
     * lantern do nothing when used.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6F).sound(SoundType.GRASS)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().strength(2.0F, 6.0F)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1.0F, 3600000.0F)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().noCollission().replaceable().strength(100.0F)));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().noCollission().replaceable().strength(100.0F).lightLevel(state -> 15)));
    public static final Block SAND = register("sand", new Block(Properties.of().strength(0.5F)));
    public static final Block SHORT_GRASS = register("short_grass", new Block(Properties.of().noCollission().replaceable().instabreak().sound(SoundType.GRASS)));
    public static final Block WHITE_WOOL = register("white_wool", new Block(Properties.of().strength(0.8F).sound(SoundType.WOOL)));
    public static final Block GLOWSTONE = register("glowstone", new Block(Properties.of().strength(0.3F).sound(SoundType.GLASS).lightLevel(state -> 15)));
    public static final Block TORCH = register("torch", new TorchBlock(Properties.of().noCollission().instabreak().sound(SoundType.WOOD).lightLevel(state -> 14)));
    public static final Block WHITE_BED = register("white_bed", new Block(Properties.of().strength(0.2F).sound(SoundType.WOOD).noOcclusion()));
    public static final Block OAK_SLAB = register("oak_slab", new SlabBlock(Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD)));
    public static final Block STONE_SLAB = register("stone_slab", new SlabBlock(Properties.of().strength(2.0F, 6.0F)));
    public static final Block BELL = register("bell", new Block(Properties.of().strength(5.0F).noOcclusion()));
    public static final Block LANTERN = register("lantern", new Block(Properties.of().strength(3.5F).sound(SoundType.LANTERN).noOcclusion().lightLevel(state -> 15)));
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(Properties.of().strength(2.0F).sound(SoundType.WOOD).noOcclusion()
            .lightLevel(state -> state.getValue(CampfireBlock.LIT) ? 15 : 0)));
    public static final Block DEEPSLATE = register("deepslate", new Block(Properties.of().strength(3.0F, 6.0F).sound(SoundType.DEEPSLATE)));
    public static final Block TUFF = register("tuff", new Block(Properties.of().strength(1.5F, 6.0F).sound(SoundType.TUFF)));

    static {
        // Only these two slabs are listed under slabs, whereas vanilla's slabs block tag covers
        // every slab.
        DataFiles.addBuiltIn("block", ResourceLocation.withDefaultNamespace("slabs"),
                BuiltInRegistries.BLOCK.getKey(OAK_SLAB), BuiltInRegistries.BLOCK.getKey(STONE_SLAB));
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
