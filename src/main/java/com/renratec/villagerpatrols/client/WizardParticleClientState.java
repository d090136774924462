/*
 * On each client tick, while a level is loaded and the game is not paused, this spawns wizard
 * magic particles around living, non-removed mobs that count as visual wizard villagers.
 */
package com.renratec.villagerpatrols.client;

import com.renratec.villagerpatrols.ModParticles;
import com.renratec.villagerpatrols.entity.WizardEntitySupport;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "villagerpatrols", value = Dist.CLIENT)
public final class WizardParticleClientState {
   private WizardParticleClientState() {
   }

   @SubscribeEvent
   public static void onClientTick(ClientTickEvent.Post event) {
      Minecraft minecraft = Minecraft.getInstance();
      if (minecraft.level != null && !minecraft.isPaused()) {
         for (Entity entity : minecraft.level.entitiesForRendering()) {
            // Each qualifying mob has a one in four chance per tick, about five particles a second
            // at 20 ticks per second.
            if (entity instanceof Mob mob && shouldSpawnParticles(mob) && mob.getRandom().nextInt(4) == 0) {
               // Particles start between 35% and 80% of the mob's height; x and z speeds fall in
               // [-0.8, 0.8) and y speed in (-0.8, 0], gentler than the vampire effect.
               minecraft.level
                  .addParticle(
                     ModParticles.WIZARD_MAGIC.get(),
                     mob.getRandomX(0.5),
                     mob.getY() + mob.getBbHeight() * (0.35 + mob.getRandom().nextDouble() * 0.45),
                     mob.getRandomZ(0.5),
                     (mob.getRandom().nextDouble() - 0.5) * 1.6,
                     -mob.getRandom().nextDouble() * 0.8,
                     (mob.getRandom().nextDouble() - 0.5) * 1.6
                  );
            }
         }
      }
   }

   private static boolean shouldSpawnParticles(Mob mob) {
      return mob.isAlive() && !mob.isRemoved() && WizardEntitySupport.isVisualWizardVillager(mob);
   }
}
