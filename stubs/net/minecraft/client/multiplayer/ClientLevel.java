// Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.ClientLevel, written for this project; not the game's code.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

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
}
