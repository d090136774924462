/*
 * Tests the ward banner end to end in a plains world. Each test writes an optional config, starts
 * a fresh world, and places the banner by giving it to the player and using the block below
 * BANNER. The tests check that the mod's mobs stay out of the ward, also across a restart, and
 * come once the banner is broken. They check that the banner screen's toggles and the
 * confirm-guarded Remove Mobs work, with a cooldown and a distance check. They check that settings
 * and cooldown survive a block-entity save and load, and that the remove-mobs command needs op
 * rights.
 */
package com.renratec.villagerpatrols;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.renratec.villagerpatrols.block.entity.WardBannerBlockEntity;
import com.renratec.villagerpatrols.client.screen.WardBannerScreen;
import com.renratec.villagerpatrols.ward.WardBannerManager;
import com.renratec.villagerpatrols.ward.WardBannerSavedData;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec2;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** The ward banner, its screen and the remove-mobs command. */
class WardBannerTest {
    /**
     * The banner ends up here because world() uses the block just below, at 3 63 3. Every
     * block-entity lookup and ward-radius check in these tests goes through this position.
     */
    private static final BlockPos BANNER = new BlockPos(3, 64, 3);

    @AfterEach
    void defaults() throws Exception {
        Files.deleteIfExists(TestHost.configFile());
    }

    private static Launcher world(String config) throws Exception {
        // Any leftover config is removed first. New text is written only when the argument is not
        // empty, so "" starts the world on the mod's defaults.
        Files.deleteIfExists(TestHost.configFile());
        if (!config.isEmpty()) Files.writeString(TestHost.configFile(), config);
        Launcher host = TestHost.newWorld("minecraft:plains");
        host.execute("give villagerpatrols:ward_banner");
        // After the give, this use places the banner on top of 3 63 3.
        host.execute("use 3 63 3");
        return host;
    }

    /**
     * Counts only Mob entities whose registered type is in the mod's namespace. Vanilla mobs are
     * never counted, and neither are the mod's entities that are not Mobs.
     */
    private static long modMobs(Launcher host) {
        long count = 0;
        for (Entity e : host.level.getAllEntities()) {
            if (e instanceof Mob && BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getNamespace().equals(VillagerPatrols.MODID)) count++;
        }
        return count;
    }

    private static String lastMessage(Launcher host) {
        List<Component> messages = host.player.getReceivedMessages();
        // Returns "" when nothing has been received yet, so a failing assertEquals prints a
        // readable difference instead of throwing.
        return messages.isEmpty() ? "" : messages.getLast().getString();
    }

    @Test
    void bannerKeepsModSpawnsEventsAndSkirmishesOutUntilBroken() throws Exception {
        // Both start delays are set to zero, so mod spawns and events may begin at once. That
        // makes 30 rounds of 200 ticks (6000 ticks) with no mod mob a real check of the ward.
        Launcher host = world("[Wards]\ninitialSpawnDelayMinutes = 0\ninitialWorldEventAndSkirmishDelayMinutes = 0\n");
        for (int i = 0; i < 30; i++) {
            host.tick(200);
            // The failure message includes the game time, to show in which 200-tick round a mob
            // got through.
            assertEquals(0, modMobs(host), "nothing of the mod spawns within the ward, tick " + host.level.getGameTime());
        }
        // The ward is kept in saved data: after a restart with the same game dir it still covers its 3D radius (96).
        host.quit();
        // Restarts with quit and startWorld instead of TestHost.newWorld, so the world folder and
        // its saved data are kept and read back.
        host.startWorld(ResourceLocation.parse("minecraft:plains"), 1L);
        // Exactly 96 blocks away is still covered and 97 is not, so the radius bound is inclusive.
        assertTrue(WardBannerManager.isBlocked(host.level, BANNER.offset(0, 0, 96)));
        assertFalse(WardBannerManager.isBlocked(host.level, BANNER.offset(0, 0, 97)));
        // The point at (70, 0, 70) is about 98.99 blocks away (the square root of 9800). Each axis
        // offset is under 96, so a box of that half-size would cover it, but the sphere does not.
        assertFalse(WardBannerManager.isBlocked(host.level, BANNER.offset(70, 0, 70)), "measured as a sphere, not a box");

        host.execute("setblock 3 64 3 minecraft:air");
        // Forces the data storage to write now, so the .dat file on disk shows the state after the
        // banner was broken. In getList, the 10 is the NBT type id for compound tags.
        host.level.getDataStorage().save();
        assertEquals(0, NbtIo.readCompressed(TestHost.worldDir().resolve("data/" + WardBannerSavedData.dataName() + ".dat"),
                NbtAccounter.unlimitedHeap()).getCompound("data").getList("entries", 10).size(),
                "breaking the banner unregisters it");
        // Waits at most 30 rounds of 200 ticks and stops at the first mod mob that appears.
        for (int i = 0; i < 30 && modMobs(host) == 0; i++) {
            host.tick(200);
        }
        assertTrue(modMobs(host) > 0, "without the banner the mod's mobs come");
    }

    @Test
    void wardScreenTogglesSettingsAndRemovesModMobsWithCooldown() throws Exception {
        Launcher host = world("");
        Minecraft mc = Minecraft.getInstance();
        // One mod mob (the knight), the mod's plain male villager, and a vanilla zombie, so the
        // test can show which of them Remove Mobs takes.
        Mob knight = MobsTest.spawn(host, "villagerpatrols:knight", 10, 10);
        Mob villager = MobsTest.spawn(host, "villagerpatrols:male_villager", 8, 8);
        Mob zombie = MobsTest.spawn(host, "minecraft:zombie", 12, 12);
        // Empties the player's hand before the banner is used, so the next use opens the banner
        // screen.
        host.execute("give minecraft:air");
        host.execute("use 3 64 3");
        assertInstanceOf(WardBannerScreen.class, mc.screen);
        mc.renderFrame(0.0F, 16.0D); // the screen's background is drawn (and blurred) once a frame

        // Each button label shows the current state. Clicking "Sound: On" mutes the banner, and
        // clicking the other two turns the crystal and the particles off, as the next assertions
        // check.
        assertTrue(mc.clickButton("Sound: On"));
        assertTrue(mc.clickButton("Crystal: On"));
        assertTrue(mc.clickButton("Particles: On"));
        WardBannerBlockEntity banner = (WardBannerBlockEntity) host.level.getBlockEntity(BANNER);
        assertTrue(banner.isMuted());
        assertFalse(banner.isShowCrystal());
        assertFalse(banner.isShowParticles());

        // Remove Mobs opens a ConfirmScreen first. Cancel goes back to the banner screen without
        // removing anything.
        assertTrue(mc.clickButton("Remove Mobs"));
        assertInstanceOf(ConfirmScreen.class, mc.screen);
        assertTrue(mc.clickButton("Cancel"));
        assertInstanceOf(WardBannerScreen.class, mc.screen);
        assertTrue(knight.isAlive(), "cancel removes nothing");

        assertTrue(mc.clickButton("Remove Mobs"));
        assertTrue(mc.clickButton("Remove"));
        assertTrue(knight.isRemoved());
        assertTrue(villager.isAlive() && zombie.isAlive(), "plain villagers and vanilla mobs stay");
        // The count is 1: the knight is the only mob removed, since the mod's villager and the
        // vanilla zombie stay.
        assertEquals("Removed 1 mobs.", lastMessage(host));
        // The two survivors are discarded so they cannot affect the cooldown and distance checks
        // that follow.
        villager.discard();
        zombie.discard();

        Mob second = MobsTest.spawn(host, "villagerpatrols:knight_shield", 10, 10);
        mc.clickButton("Remove Mobs");
        mc.clickButton("Remove");
        // The second use falls inside the 60-second cooldown, so the new knight stays and the
        // cooldown message is sent instead.
        assertTrue(second.isAlive());
        assertEquals("Remove Mobs can be used again in 60 seconds.", lastMessage(host));

        // From 30 64 30 the player is about 38 blocks from the banner (27 blocks on both x and z).
        // The screen stays open, so its buttons can still be clicked.
        host.execute("tp 30 64 30");
        // The label now reads "Sound: Off" because the sound was muted earlier.
        mc.clickButton("Sound: Off");
        assertTrue(banner.isMuted(), "a toggle from too far away is dropped");
        mc.clickButton("Remove Mobs");
        mc.clickButton("Remove");
        assertTrue(second.isAlive());
        // The cooldown is still running, yet the distance message is the one sent, so the distance
        // check is reported ahead of the cooldown.
        assertEquals("You are too far away from the ward banner.", lastMessage(host));
    }

    @Test
    void settingsAndRemoveCooldownAreSavedAndLoadedBack() throws Exception {
        Launcher host = world("");
        Minecraft mc = Minecraft.getInstance();
        host.execute("give minecraft:air");
        host.execute("use 3 64 3");
        // Turns off all three settings and uses Remove Mobs once, which starts the cooldown even
        // though no mod mob is near.
        for (String button : List.of("Sound: On", "Crystal: On", "Particles: On", "Remove Mobs", "Remove")) assertTrue(mc.clickButton(button), button);

        // Saved as the level saves a block entity, then loaded into a new one made by the block, as a chunk load does.
        CompoundTag saved = host.level.getBlockEntity(BANNER).saveWithFullMetadata(host.level.registryAccess());
        BlockState state = host.level.getBlockState(BANNER);
        // The fresh block entity comes from the banner block itself, so it starts with default
        // settings until the saved tag is loaded into it.
        WardBannerBlockEntity loaded = (WardBannerBlockEntity) ((EntityBlock) state.getBlock()).newBlockEntity(BANNER, state);
        loaded.loadWithComponents(saved, host.level.registryAccess());
        // Puts the loaded copy into the level in place of the old one, so the screen's later
        // clicks act on the state that was read back.
        host.level.setBlockEntity(loaded);
        // The saved tag is the failure message, to show which field was not written or not read.
        assertTrue(loaded.isMuted() && !loaded.isShowCrystal() && !loaded.isShowParticles(), saved.toString());
        Mob knight = MobsTest.spawn(host, "villagerpatrols:knight", 10, 10);
        mc.clickButton("Remove Mobs");
        mc.clickButton("Remove");
        assertTrue(knight.isAlive());
        // The knight survives and the cooldown message is sent, so the cooldown came through the
        // save and load as well.
        assertEquals("Remove Mobs can be used again in 60 seconds.", lastMessage(host));
    }

    @Test
    void removeMobsCommandClearsModMobsAroundAnOpOnly() throws Exception {
        Launcher host = world("");
        Mob knight = MobsTest.spawn(host, "villagerpatrols:knight", 10, 10);
        Mob wizard = MobsTest.spawn(host, "villagerpatrols:evil_wizard", -10, 5);
        Mob named = MobsTest.spawn(host, "villagerpatrols:orc", 5, -10);
        // A custom name keeps the orc out of the removal.
        named.setCustomName(Component.literal("Grok"));
        Mob villager = MobsTest.spawn(host, "villagerpatrols:female_villager", 4, 4);
        Mob ownWizard = MobsTest.spawn(host, "villagerpatrols:male_wizard", 4, -4); // named at spawn, as every mod villager
        // This knight is 200 blocks away, outside the command's radius.
        Mob far = MobsTest.spawn(host, "villagerpatrols:knight", 200, 0);

        // A command source for the same player at permission level 0, which is not op.
        CommandSourceStack nonOp = new CommandSourceStack(host.player, host.player.position(), Vec2.ZERO, host.level, 0,
                "Player", host.player.getDisplayName(), host.server, host.player);
        // The dispatcher rejects the command for the non-op source by throwing, and nothing is
        // removed.
        assertThrows(CommandSyntaxException.class, () -> host.dispatcher().execute("fantasyfactions remove mobs", nonOp));
        assertTrue(knight.isAlive());

        host.execute("/fantasyfactions remove mobs");
        assertTrue(knight.isRemoved() && wizard.isRemoved() && ownWizard.isRemoved(), "the mod's mobs go, its named wizard villager too");
        assertTrue(named.isAlive() && villager.isAlive() && far.isAlive(), "named, plain villagers and those out of radius stay");
        // Three mobs: the knight, the evil wizard and the mod's wizard villager. The named orc,
        // the plain female villager and the far knight stay.
        assertEquals("Removed 3 mobs.", lastMessage(host));
        host.execute("/fantasyfactions remove mobs");
        // A second run finds nothing left to remove and sends a message starting with "No ".
        assertTrue(lastMessage(host).startsWith("No "), lastMessage(host));
    }
}
