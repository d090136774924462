// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.village.poi.PoiTypes, written for this project; not the game's code.
package net.minecraft.world.entity.ai.village.poi;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class PoiTypes {
    private static final ResourceKey<Registry<PoiType>> REGISTRY_KEY = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("point_of_interest_type"));
    private static final MappedRegistry<PoiType> REGISTRY = new MappedRegistry<>(REGISTRY_KEY);
    private static final Map<BlockState, Holder<PoiType>> TYPE_BY_STATE = new HashMap<>();

    public static final ResourceKey<PoiType> HOME = createKey("home");
    public static final ResourceKey<PoiType> MEETING = createKey("meeting");

    static {
        // The game's home type covers only the head half of every bed colour. Here both halves of
        // the white bed count, and no other bed does.
        register(HOME, Blocks.WHITE_BED, 1, 1);
        register(MEETING, Blocks.BELL, 32, 6);
    }

    private static ResourceKey<PoiType> createKey(String name) {
        return ResourceKey.create(REGISTRY_KEY, ResourceLocation.withDefaultNamespace(name));
    }

    private static void register(ResourceKey<PoiType> key, Block block, int maxTickets, int validRange) {
        Set<BlockState> states = Set.copyOf(block.getStateDefinition().getPossibleStates());
        Holder<PoiType> holder = Registry.registerForHolder(REGISTRY, key.location(), new PoiType(states, maxTickets, validRange));
        states.forEach(state -> TYPE_BY_STATE.put(state, holder));
    }

    public static Optional<Holder<PoiType>> forState(BlockState state) {
        return Optional.ofNullable(TYPE_BY_STATE.get(state));
    }

    public static boolean hasPoi(BlockState state) {
        return TYPE_BY_STATE.containsKey(state);
    }
}
