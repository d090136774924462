// Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.ClientLevel, written for this project; not the game's code.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The integrated client's view of the server level: the same blocks and entities, no copies. */
public class ClientLevel extends Level {
    private final Level serverLevel;

    public ClientLevel(Level serverLevel) {
        super(serverLevel, true);
        this.serverLevel = serverLevel;
    }

    @Override
    public List<? extends Player> players() {
        return serverLevel.players();
    }

    public Iterable<Entity> entitiesForRendering() {
        return List.copyOf(entityList());
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        Minecraft.getInstance().particleEngine.createParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        onSoundPlayed(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound), source, x, y, z, volume, pitch, null);
    }

    /** Each client tick: random blocks within 16 and within 32 blocks of the player (nearer ones more often) get their display tick. */
    public void animateTick(int x, int y, int z) {
        for (int i = 0; i < 667; i++) {
            for (int range : new int[] {16, 32}) {
                BlockPos pos = new BlockPos(x + random.nextInt(range) - random.nextInt(range), y + random.nextInt(range) - random.nextInt(range),
                        z + random.nextInt(range) - random.nextInt(range));
                BlockState state = getBlockState(pos);
                state.getBlock().animateTick(state, this, pos, random);
            }
        }
    }
}
