/*
 * Holds a banner's three display flags and its remove-mobs cooldown, saves all four to NBT and
 * pushes flag changes to clients. Each flag setter marks the entity dirty and calls
 * sendBlockUpdated. That makes the server send getUpdatePacket, whose tag comes from getUpdateTag
 * and so from saveAdditional. The client reads that tag back through loadAdditional, which is how
 * the block's animateTick sees new settings. The cooldown setter only marks the entity dirty and
 * sends no update of its own.
 */
package com.renratec.villagerpatrols.block.entity;

import com.renratec.villagerpatrols.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The ward banner's settings and its mob-removal cooldown. The settings are also sent to clients,
 * where the renderer and the block's ambience read them.
 */
public class WardBannerBlockEntity extends BlockEntity {
    /**
     * These keys are shared by saving, loading and the client update tag. Changing one changes
     * both the save format and what clients receive.
     */
    private static final String TAG_MUTED = "muted";
    private static final String TAG_SHOW_CRYSTAL = "show_crystal";
    private static final String TAG_SHOW_PARTICLES = "show_particles";
    private static final String TAG_NEXT_REMOVE_MOBS_TICK = "next_remove_mobs_tick";

    /**
     * Starts false, so a new banner chimes.
     */
    private boolean muted;
    /**
     * A new banner starts with the crystal and particles shown.
     */
    private boolean showCrystal = true;
    private boolean showParticles = true;
    /**
     * Game time before which remove-mobs is refused.
     */
    private long nextRemoveMobsTick;

    public WardBannerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WARD_BANNER.get(), pos, state);
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        this.changedAndSynced();
    }

    public boolean isShowCrystal() {
        return showCrystal;
    }

    public void setShowCrystal(boolean showCrystal) {
        this.showCrystal = showCrystal;
        this.changedAndSynced();
    }

    public boolean isShowParticles() {
        return showParticles;
    }

    public void setShowParticles(boolean showParticles) {
        this.showParticles = showParticles;
        this.changedAndSynced();
    }

    public long getNextRemoveMobsTick() {
        return nextRemoveMobsTick;
    }

    /**
     * The cooldown only marks the entity for saving. Clients get the new value only with the next
     * tag sent, since the update tag includes it.
     */
    public void setNextRemoveMobsTick(long nextRemoveMobsTick) {
        this.nextRemoveMobsTick = nextRemoveMobsTick;
        this.setChanged();
    }

    /**
     * level is null before the entity is placed in a level, so the check skips the update then. On
     * the server, passing the same state as both old and new changes no block but queues the block
     * entity's update packet for players watching the chunk.
     */
    private void changedAndSynced() {
        this.setChanged();
        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean(TAG_MUTED, muted);
        tag.putBoolean(TAG_SHOW_CRYSTAL, showCrystal);
        tag.putBoolean(TAG_SHOW_PARTICLES, showParticles);
        tag.putLong(TAG_NEXT_REMOVE_MOBS_TICK, nextRemoveMobsTick);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        muted = tag.getBoolean(TAG_MUTED);
        showCrystal = tag.getBoolean(TAG_SHOW_CRYSTAL);
        showParticles = tag.getBoolean(TAG_SHOW_PARTICLES);
        nextRemoveMobsTick = tag.getLong(TAG_NEXT_REMOVE_MOBS_TICK);
    }

    /**
     * The client gets the same tag as a save, in the chunk data and after each settings change.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // saveWithoutMetadata goes through saveAdditional, so the client tag holds all four
        // values, the cooldown included.
        return this.saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so clients get the same data as the chunk sync.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
