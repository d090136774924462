/*
 * Checks the target veto that keeps Guard Villagers' guard from targeting the mod's friendly
 * knights and elves while still letting it target the hostile evil knight. Two unregistered entity
 * types, one building the exact Guard class and one a subclass, show that only the exact class is
 * vetoed. Each check sets a target and reads back what the mob kept.
 */
package com.renratec.villagerpatrols;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import standin.Launcher;
import tallestegg.guardvillagers.common.entities.Guard;

/** Guard Villagers' guard and the faction rules behind the target veto: who may not target the mod's friendly units. */
class FactionRulesTest {
    /** A subclass is not Guard Villagers' guard: the rule matches the exact class name. */
    static final class OtherGuard extends Guard {
        /**
         * Only passes its arguments to Guard; the class name is the only difference.
         */
        OtherGuard(EntityType<? extends Guard> type, Level level) {
            super(type, level);
        }
    }

    /**
     * Both types are built unregistered with the same size and category, differing only in which
     * constructor they call.
     */
    static final EntityType<Guard> GUARD = EntityType.Builder.<Guard>of(Guard::new, MobCategory.CREATURE).sized(0.6F, 1.95F).build("guard");
    static final EntityType<Guard> OTHER_GUARD = EntityType.Builder.<Guard>of(OtherGuard::new, MobCategory.CREATURE).sized(0.6F, 1.95F).build("other_guard");

    /**
     * Places the mob at a fixed point and adds it to the level, returning the same mob so calls
     * can be chained.
     */
    static <T extends Mob> T add(Launcher launcher, T mob) {
        mob.moveTo(4.5, 64, 4.5, 0, 0);
        launcher.level.addFreshEntity(mob);
        return mob;
    }

    /**
     * Returns the target the attacker holds after the set call, which is null when the veto
     * refused a mob that had no target before.
     */
    static LivingEntity targetAfter(Mob attacker, LivingEntity target) {
        attacker.setTarget(target);
        return attacker.getTarget();
    }

    @Test
    void protectorsMayNotTargetFriendlyUnits() throws Exception {
        Launcher launcher = TestHost.newWorld("minecraft:plains");
        // Default attributes are put in place before create, since a living entity reads its
        // attribute supplier when constructed.
        DefaultAttributes.put(GUARD, Mob.createMobAttributes().build());
        DefaultAttributes.put(OTHER_GUARD, Mob.createMobAttributes().build());
        BlockPos pos = new BlockPos(2, 64, 2);
        // All three units spawn at the same block with the COMMAND spawn type.
        LivingEntity knight = ModEntities.KNIGHT.get().spawn(launcher.level, pos, MobSpawnType.COMMAND);
        LivingEntity elf = ModEntities.ELF.get().spawn(launcher.level, pos, MobSpawnType.COMMAND);
        LivingEntity evilKnight = ModEntities.EVIL_KNIGHT.get().spawn(launcher.level, pos, MobSpawnType.COMMAND);

        Guard guard = add(launcher, GUARD.create(launcher.level));
        assertNull(targetAfter(guard, knight), "Guard Villagers' guard spares a knight");
        assertNull(targetAfter(guard, elf), "and an elf");
        assertSame(evilKnight, targetAfter(guard, evilKnight), "a hostile unit may be targeted");
        // A guard of the subclass keeps the knight as its target, because the rule matches the
        // exact class.
        assertSame(knight, targetAfter(add(launcher, OTHER_GUARD.create(launcher.level)), knight), "another class is no protector");
        assertSame(knight, targetAfter((Mob) evilKnight, knight), "the mod's hostiles keep their target");
    }
}
