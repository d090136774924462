// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.BlockBehaviour, written for this project; not the game's code.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.function.ToIntFunction;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final boolean hasCollision;
    protected final float explosionResistance;
    protected final SoundType soundType;
    protected final BlockBehaviour.Properties properties;

    public BlockBehaviour(BlockBehaviour.Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
        this.explosionResistance = properties.explosionResistance;
        this.soundType = properties.soundType;
    }

    public BlockBehaviour.Properties properties() {
        return properties;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) {
            level.removeBlockEntity(pos);
        }
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hitResult) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /**
     * Vanilla's getShape also takes a CollisionContext; without it, a shape here cannot depend on
     * the entity asking.
     */
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return hasCollision ? state.getShape(level, pos) : Shapes.empty();
    }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    /**
     * Vanilla's version takes the placement context and also refuses when the held stack is this
     * block's own item; here only the replaceable flag counts.
     */
    protected boolean canBeReplaced(BlockState state) {
        return properties.replaceable;
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        private final int lightEmission;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            super(owner, values);
            this.lightEmission = owner.properties().lightEmission.applyAsInt(asState());
        }

        protected abstract BlockState asState();

        public Block getBlock() {
            return owner;
        }

        public boolean is(Block block) {
            return owner == block;
        }

        public boolean is(TagKey<Block> tag) {
            return BuiltInRegistries.BLOCK.wrapAsHolder(owner).is(tag);
        }

        public boolean isAir() {
            return owner.properties().isAir;
        }

        public int getLightEmission() {
            return lightEmission;
        }

        public boolean canOcclude() {
            return owner.properties().canOcclude;
        }

        /**
         * Vanilla judges solidity from the size of the collision shape's bounds unless the block
         * forces it. Here every colliding block that is neither replaceable nor air is solid,
         * whatever its shape.
         */
        public boolean isSolid() {
            return owner.properties().hasCollision && !owner.properties().replaceable && !owner.properties().isAir;
        }

        public boolean blocksMotion() {
            return isSolid();
        }

        public boolean canBeReplaced() {
            return owner.canBeReplaced(asState());
        }

        public boolean hasBlockEntity() {
            return owner instanceof net.minecraft.world.level.block.EntityBlock;
        }

        public FluidState getFluidState() {
            return owner.getFluidState(asState());
        }

        public SoundType getSoundType(LevelReader level, BlockPos pos, @Nullable Entity entity) {
            return owner.getSoundType(asState(), level, pos, entity);
        }

        public VoxelShape getShape(BlockGetter level, BlockPos pos) {
            return owner.getShape(asState(), level, pos);
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            return owner.getCollisionShape(asState(), level, pos);
        }

        /**
         * Vanilla compares the actual support shape on that face, but this checks only the shape's
         * bounds, so gaps inside full bounds still count as sturdy. For a bottom slab with face
         * UP, x and z span 0 to 1 but max y is 0.5, so the result is false.
         */
        public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
            VoxelShape shape = getCollisionShape(level, pos);
            if (shape.isEmpty()) {
                return false;
            }
            Direction.Axis axis = face.getAxis();
            boolean full = true;
            for (Direction.Axis other : Direction.Axis.values()) {
                if (other != axis && (shape.min(other) > 0.0 || shape.max(other) < 1.0)) {
                    full = false;
                }
            }
            boolean reachesFace = face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? shape.max(axis) >= 1.0 : shape.min(axis) <= 0.0;
            return full && reachesFace;
        }

        public boolean canSurvive(LevelReader level, BlockPos pos) {
            return owner.canSurvive(asState(), level, pos);
        }

        public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
            owner.onPlace(asState(), level, pos, oldState, movedByPiston);
        }

        public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
            owner.onRemove(asState(), level, pos, newState, movedByPiston);
        }

        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
            return owner.useWithoutItem(asState(), level, hitResult.getBlockPos(), player, hitResult);
        }

        public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hitResult) {
            return owner.useItemOn(stack, asState(), level, hitResult.getBlockPos(), player, hand, hitResult);
        }
    }

    /**
     * Holds only these settings; vanilla's Properties also has map colour, tool requirements,
     * random ticking and more, with no counterpart in this stub.
     */
    public static class Properties {
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean replaceable;
        boolean isAir;
        float destroyTime;
        float explosionResistance;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = state -> 0;

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties source = block.properties;
            Properties copy = new Properties();
            copy.hasCollision = source.hasCollision;
            copy.canOcclude = source.canOcclude;
            copy.replaceable = source.replaceable;
            copy.isAir = source.isAir;
            copy.destroyTime = source.destroyTime;
            copy.explosionResistance = source.explosionResistance;
            copy.soundType = source.soundType;
            copy.lightEmission = source.lightEmission;
            return copy;
        }

        public Properties noCollission() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }
    }
}
