/*
 * On each client tick, while a level is loaded and the game is not paused, this spawns vampire
 * portal particles around living, non-removed mobs that are VampireEntity instances or visual
 * vampire villagers.
 */
package com.renratec.villagerpatrols.client;

import com.renratec.villagerpatrols.ModParticles;
import com.renratec.villagerpatrols.entity.VampireEntity;
import com.renratec.villagerpatrols.entity.VampireEntitySupport;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "villagerpatrols", value = Dist.CLIENT)
public final class VampireParticleClientState {
   private VampireParticleClientState() {
   }

   @SubscribeEvent
   public static void onClientTick(ClientTickEvent.Post event) {
      Minecraft minecraft = Minecraft.getInstance();
      // No particles spawn with no level or while paused, so pausing freezes the effect.
      if (minecraft.level != null && !minecraft.isPaused()) {
         for (Entity entity : minecraft.level.entitiesForRendering()) {
            // nextInt(4) == 0 gives each qualifying mob a one in four chance per tick, about five
            // particles a second at 20 ticks per second.
            if (entity instanceof Mob mob && shouldSpawnParticles(mob) && mob.getRandom().nextInt(4) == 0) {
               // Height factor is 0.35 + [0,1) * 0.45, so for a 2.0-high mob particles start 0.7
               // to 1.6 above its feet; x and z speeds fall in [-1, 1) and y speed in (-1, 0],
               // drifting down.
               minecraft.level
                  .addParticle(
                     ModParticles.VAMPIRE_PORTAL.get(),
                     mob.getRandomX(0.5),
                     mob.getY() + mob.getBbHeight() * (0.35 + mob.getRandom().nextDouble() * 0.45),
                     mob.getRandomZ(0.5),
                     (mob.getRandom().nextDouble() - 0.5) * 2.0,
                     -mob.getRandom().nextDouble(),
                     (mob.getRandom().nextDouble() - 0.5) * 2.0
                  );
            }
         }
      }
   }

   private static boolean shouldSpawnParticles(Mob mob) {
      return mob.isAlive() && !mob.isRemoved() && (mob instanceof VampireEntity || VampireEntitySupport.isVisualVampireVillager(mob));
   }
}
