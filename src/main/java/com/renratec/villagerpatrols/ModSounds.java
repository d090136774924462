/*
 * Registers the lute tracks and the voice lines of many entity kinds as sound events, and looks
 * them up by folder, gender and kind. Every entity sound id is built by soundKey as
 * entity.<folder>.<gender>.<kind>. register records each holder in a map under that id, and the
 * getters rebuild the same id to fetch it. The static block decides which combinations exist, so a
 * getter only works for a folder listed for that kind.
 */
package com.renratec.villagerpatrols;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "villagerpatrols");
    /**
     * Filled only during class initialisation, through register, and only read afterwards by get.
     */
    private static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> REGISTERED = new HashMap<>();

    /**
     * These fields rely on SOUND_EVENTS and REGISTERED being declared above, since static
     * initialisers run in textual order.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> LUTE_BARD_1 = register("item.lute.bard_1");
    public static final DeferredHolder<SoundEvent, SoundEvent> LUTE_BARD_2 = register("item.lute.bard_2");
    public static final DeferredHolder<SoundEvent, SoundEvent> LUTE_BARD_3 = register("item.lute.bard_3");
    public static final DeferredHolder<SoundEvent, SoundEvent> LUTE_BARD_4 = register("item.lute.bard_4");
    public static final DeferredHolder<SoundEvent, SoundEvent> LUTE_BARD_5 = register("item.lute.bard_5");
    public static final DeferredHolder<SoundEvent, SoundEvent> LUTE_BARD_6 = register("item.lute.bard_6");
    public static final DeferredHolder<SoundEvent, SoundEvent> LUTE_BARD_7 = register("item.lute.bard_7");
    public static final DeferredHolder<SoundEvent, SoundEvent> LUTE_BARD_8 = register("item.lute.bard_8");
    public static final DeferredHolder<SoundEvent, SoundEvent> LUTE_BARD_9 = register("item.lute.bard_9");
    public static final DeferredHolder<SoundEvent, SoundEvent> LUTE_BARD_10 = register("item.lute.bard_10");

    /**
     * Index 0 holds track 1, so getLuteBard(0) returns LUTE_BARD_1.
     */
    private static final DeferredHolder<SoundEvent, SoundEvent>[] LUTE_BARDS = new DeferredHolder[]{
            LUTE_BARD_1, LUTE_BARD_2, LUTE_BARD_3, LUTE_BARD_4, LUTE_BARD_5,
            LUTE_BARD_6, LUTE_BARD_7, LUTE_BARD_8, LUTE_BARD_9, LUTE_BARD_10
    };

    private static final String[] GENDERS = new String[]{"male", "female"};

    private static final String[] AMBIENT_HURT_DEATH_FOLDERS = new String[]{
            "villager",
            "knight",
            "knight_shield",
            "knight_leader",
            "village_guard",
            "village_guard_leader",
            "elf",
            "dwarf",
            "orc",
            "evil_knight",
            "evil_knight_shield",
            "evil_knight_leader",
            "bandit",
            "shadow",
            "evil_wizard",
            "wizard",
            "human_pillager",
            "human_vindicator",
            "human_evoker",
            "vampire"
    };

    private static final String[] INTERACT_FOLDERS = new String[]{
            "villager",
            "knight",
            "knight_shield",
            "knight_leader",
            "village_guard",
            "village_guard_leader",
            "elf",
            "dwarf",
            "wizard",
            "vampire"
    };

    private static final String[] POSITIVE_NEGATIVE_FOLDERS = new String[]{
            "vampire",
            "wizard",
            "elf",
            "dwarf"
    };

    static {
        // Registers 20 × 2 × 3 = 120 ambient, hurt and death events, for example
        // entity.knight.female.hurt. A folder listed twice within one array would register a
        // duplicate id, which the deferred register rejects.
        for (String folder : AMBIENT_HURT_DEATH_FOLDERS) {
            for (String gender : GENDERS) {
                register(soundKey(folder, gender, "ambient"));
                register(soundKey(folder, gender, "hurt"));
                register(soundKey(folder, gender, "death"));
            }
        }
        // Adds 10 × 2 = 20 interact events. Folders such as orc or bandit get none.
        for (String folder : INTERACT_FOLDERS) {
            for (String gender : GENDERS) {
                register(soundKey(folder, gender, "interact"));
            }
        }
        // Adds 4 × 2 × 2 = 16 more, for 166 events in all with the ten lute tracks.
        for (String folder : POSITIVE_NEGATIVE_FOLDERS) {
            for (String gender : GENDERS) {
                register(soundKey(folder, gender, "positive"));
                register(soundKey(folder, gender, "negative"));
            }
        }
    }

    private ModSounds() {
    }

    public static SoundEvent getAmbient(String folder, boolean female) {
        return get(soundKey(folder, female ? "female" : "male", "ambient"));
    }

    public static SoundEvent getHurt(String folder, boolean female) {
        return get(soundKey(folder, female ? "female" : "male", "hurt"));
    }

    public static SoundEvent getDeath(String folder, boolean female) {
        return get(soundKey(folder, female ? "female" : "male", "death"));
    }

    public static SoundEvent getInteract(String folder, boolean female) {
        return get(soundKey(folder, female ? "female" : "male", "interact"));
    }

    public static SoundEvent getPositive(String folder, boolean female) {
        return get(soundKey(folder, female ? "female" : "male", "positive"));
    }

    public static SoundEvent getNegative(String folder, boolean female) {
        return get(soundKey(folder, female ? "female" : "male", "negative"));
    }

    public static SoundEvent getLuteBard(int trackIndex) {
        // floorMod wraps any index, including negative ones, into 0 to 9: 12 gives 2 (track 3) and
        // -1 gives 9 (track 10).
        int resolved = Math.floorMod(trackIndex, LUTE_BARDS.length);
        return LUTE_BARDS[resolved].get();
    }

    private static DeferredHolder<SoundEvent, SoundEvent> register(String path) {
        DeferredHolder<SoundEvent, SoundEvent> holder = SOUND_EVENTS.register(
                path,
                () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("villagerpatrols", path)));
        REGISTERED.put(path, holder);
        return holder;
    }

    private static SoundEvent get(String path) {
        // A path that was never registered, such as an interact id for orc, gives null here, and
        // the call throws a NullPointerException. The holder also resolves only once the sound
        // registry has been filled.
        return REGISTERED.get(path).get();
    }

    private static String soundKey(String folder, String gender, String type) {
        return "entity." + folder + "." + gender + "." + type;
    }
}
