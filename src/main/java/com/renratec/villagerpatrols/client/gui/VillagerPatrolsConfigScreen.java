/*
 * Builds a two-level settings screen for the mod's Forge config values: a root view with four
 * category buttons, and a category view that lists one editable row per config value. Each
 * category button opens a new instance of this screen in CATEGORY mode whose parent is the root
 * view. In that mode, m_7856_ builds the rows, computes the content height, passes each row's
 * widget to m_142416_, and then places every row according to the shared scrollOffset. Edits stay
 * inside the rows until the Done button writes them to their ForgeConfigSpec values and calls
 * Config.SPEC.save(). Undo restores the values each row read when it was built, and Reset restores
 * the defaults passed in the build methods.
 */
package com.renratec.villagerpatrols.client.gui;

import com.renratec.villagerpatrols.Config;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The same class serves both views; viewMode, fixed at construction, decides which layout m_7856_
 * builds.
 */
public final class VillagerPatrolsConfigScreen extends Screen
{
    /**
     * Height of every row. Rows are stacked with a 2-pixel gap, so consecutive row tops are 26
     * apart.
     */
    private static final int ROW_HEIGHT = 24;
    /**
     * Top of the first row. It is also the reference for the upper visibility cut-off, TOP_MARGIN
     * - 8 = 40.
     */
    private static final int TOP_MARGIN = 48;
    /**
     * Space kept below the scroll area. A row counts as visible only if it ends at or above
     * f_96544_ - 36.
     */
    private static final int BOTTOM_MARGIN = 36;
    /**
     * One wheel notch moves the content by 24, which is the row height without the 2-pixel gap.
     * Scrolling therefore does not land exactly on row boundaries.
     */
    private static final int SCROLL_STEP = ROW_HEIGHT;

    /**
     * Screen that m_7379_ switches back to. For a category view this is the root instance that
     * opened it.
     */
    private final Screen parent;
    private final ViewMode viewMode;
    /**
     * Null in the root view; set to the chosen category when the view is in CATEGORY mode.
     */
    private final Category category;
    /**
     * Rows in display order. Each row's fixed top is derived from the row added before it, so
     * insertion order sets the vertical layout.
     */
    private final List<OptionRow> rows = new ArrayList<>();

    /**
     * Pixels the content is shifted upward, kept between 0 and getMaxScroll() by the scroll
     * handler.
     */
    private int scrollOffset;
    /**
     * Bottom edge of the last row in unscrolled coordinates, or 0 when there are no rows. It is
     * set in initCategory after the rows are built.
     */
    private int contentHeight;

    /**
     * Public entry point; it always opens the root view with no category.
     */
    public VillagerPatrolsConfigScreen(Screen parent)
    {
        this(parent, ViewMode.ROOT, null);
    }

    /**
     * Only addCategoryButton calls this constructor to create category views, and it always passes
     * a non-null category.
     */
    private VillagerPatrolsConfigScreen(Screen parent, ViewMode viewMode, Category category)
    {
        super(resolveTitle(viewMode, category));
        this.parent = parent;
        this.viewMode = viewMode;
        this.category = category;
    }

    /**
     * Builds the title from the mode. For example, the SKIRMISHES category gives "Villager Patrols
     * Config > Skirmishes", and a null category leaves the text after "> " empty.
     */
    private static Component resolveTitle(ViewMode viewMode, Category category)
    {
        if (viewMode == ViewMode.ROOT)
        {
            return Component.m_237113_("Villager Patrols Config");
        }
        return Component.m_237113_("Villager Patrols Config > " + (category == null ? "" : category.label));
    }

    @Override
    protected void m_7856_()
    {
        // Clearing the rows and resetting the offset makes every call rebuild from scratch. Rows
        // re-read the current config values, so unsaved edits are discarded and Undo's snapshot is
        // taken again.
        super.m_7856_();
        rows.clear();
        scrollOffset = 0;

        if (viewMode == ViewMode.ROOT)
        {
            initRoot();
            return;
        }

        initCategory();
    }

    /**
     * Lays out the four category buttons at 28-pixel steps, starting 52 above f_96544_ / 2, plus a
     * Done button 26 above f_96544_ that calls m_7379_.
     */
    private void initRoot()
    {
        int x = this.f_96543_ / 2 - 100;
        int y = this.f_96544_ / 2 - 52;
        addCategoryButton(x, y, Category.EVENTS);
        addCategoryButton(x, y + 28, Category.SKIRMISHES);
        addCategoryButton(x, y + 56, Category.SPAWNS);
        addCategoryButton(x, y + 84, Category.WARDS);

        this.m_142416_(Button.m_253074_(CommonComponents.f_130655_, button -> this.m_7379_())
                .m_252987_(x, this.f_96544_ - 26, 200, 20)
                .m_253136_());
    }

    /**
     * Creates a 200-wide button labelled with the category. Pressing it passes a fresh
     * CATEGORY-mode screen to f_96541_.m_91152_, with this screen as that screen's parent.
     */
    private void addCategoryButton(int x, int y, Category targetCategory)
    {
        this.m_142416_(Button.m_253074_(Component.m_237113_(targetCategory.label), button ->
                this.f_96541_.m_91152_(new VillagerPatrolsConfigScreen(this, ViewMode.CATEGORY, targetCategory)))
                .m_252987_(x, y, 200, 20)
                .m_253136_());
    }

    /**
     * The order matters. The rows must exist before contentHeight is read from the last one, and
     * their widgets are added before positions are computed from scrollOffset. A null category
     * returns early, leaving no rows and no bottom buttons.
     */
    private void initCategory()
    {
        if (this.category == null)
        {
            return;
        }

        // The switch has no default branch; each of the four enum constants maps to its own
        // builder.
        switch (this.category)
        {
            case EVENTS -> buildEventsRows();
            case SKIRMISHES -> buildSkirmishesRows();
            case SPAWNS -> buildSpawnsRows();
            case WARDS -> buildWardsRows();
        }

        // Example: the Events list has 53 rows, with tops at 48 + 26n, so the last top is 1400 and
        // contentHeight becomes 1424.
        this.contentHeight = this.rows.isEmpty() ? 0 : this.rows.get(this.rows.size() - 1).bottom();
        addRowWidgets();
        updateRowPositions();

        // The three bottom buttons are each 98 wide, starting at offsets -152, -50 and +52 from
        // f_96543_ / 2. That leaves a 4-pixel gap between neighbours.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Undo"), button -> undoCategory())
                .m_252987_(this.f_96543_ / 2 - 152, this.f_96544_ - 26, 98, 20)
                .m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Reset"), button -> resetCategory())
                .m_252987_(this.f_96543_ / 2 - 50, this.f_96544_ - 26, 98, 20)
                .m_253136_());
        this.m_142416_(Button.m_253074_(CommonComponents.f_130655_, button -> saveAndClose())
                .m_252987_(this.f_96543_ / 2 + 52, this.f_96544_ - 26, 98, 20)
                .m_253136_());
    }

    /**
     * Each call appends one row. The integer arguments are the reset default, then the minimum and
     * maximum used when clamping on save. Reordering these calls reorders the rows on screen.
     */
    private void buildEventsRows()
    {
        addBoolean("villagerpatrols.config.enableWorldEvents", Config.ENABLE_WORLD_EVENTS, true);
        addInt("villagerpatrols.config.worldEventMinPlayerDistance", Config.WORLD_EVENT_MIN_PLAYER_DISTANCE, 16, 8, Integer.MAX_VALUE);
        addInt("villagerpatrols.config.worldEventMaxPlayerDistance", Config.WORLD_EVENT_MAX_PLAYER_DISTANCE, 35, 18, Integer.MAX_VALUE);
        addInt("villagerpatrols.config.worldEventAttemptDelayMinTicks", Config.WORLD_EVENT_ATTEMPT_DELAY_MIN_TICKS, 2_500, 100, Integer.MAX_VALUE);
        addInt("villagerpatrols.config.worldEventAttemptDelayMaxTicks", Config.WORLD_EVENT_ATTEMPT_DELAY_MAX_TICKS, 3_600, 100, Integer.MAX_VALUE);
        addInt("villagerpatrols.config.worldEventSuccessCooldownMinTicks", Config.WORLD_EVENT_SUCCESS_COOLDOWN_MIN_TICKS, 5_200, 100, Integer.MAX_VALUE);
        addInt("villagerpatrols.config.worldEventSuccessCooldownMaxTicks", Config.WORLD_EVENT_SUCCESS_COOLDOWN_MAX_TICKS, 6_000, 100, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableTravelerGroupWorldEvent", Config.ENABLE_TRAVELER_GROUP_WORLD_EVENT, true);
        addInt("villagerpatrols.config.travelerGroupWorldEventWeight", Config.TRAVELER_GROUP_WORLD_EVENT_WEIGHT, 6, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableArmedTravelerGroupWorldEvent", Config.ENABLE_ARMED_TRAVELER_GROUP_WORLD_EVENT, true);
        addInt("villagerpatrols.config.armedTravelerGroupWorldEventWeight", Config.ARMED_TRAVELER_GROUP_WORLD_EVENT_WEIGHT, 6, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableTravelerFamilyWorldEvent", Config.ENABLE_TRAVELER_FAMILY_WORLD_EVENT, true);
        addInt("villagerpatrols.config.travelerFamilyWorldEventWeight", Config.TRAVELER_FAMILY_WORLD_EVENT_WEIGHT, 8, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableLoneDesertTravelerWorldEvent", Config.ENABLE_LONE_DESERT_TRAVELER_WORLD_EVENT, true);
        addInt("villagerpatrols.config.loneDesertTravelerWorldEventWeight", Config.LONE_DESERT_TRAVELER_WORLD_EVENT_WEIGHT, 5, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableLoneIceTravelerWorldEvent", Config.ENABLE_LONE_ICE_TRAVELER_WORLD_EVENT, true);
        addInt("villagerpatrols.config.loneIceTravelerWorldEventWeight", Config.LONE_ICE_TRAVELER_WORLD_EVENT_WEIGHT, 5, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableMountedVillagerWorldEvent", Config.ENABLE_MOUNTED_VILLAGER_WORLD_EVENT, true);
        addInt("villagerpatrols.config.mountedVillagerWorldEventWeight", Config.MOUNTED_VILLAGER_WORLD_EVENT_WEIGHT, 8, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableMountedKnightWorldEvent", Config.ENABLE_MOUNTED_KNIGHT_WORLD_EVENT, true);
        addInt("villagerpatrols.config.mountedKnightWorldEventWeight", Config.MOUNTED_KNIGHT_WORLD_EVENT_WEIGHT, 8, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableMountedEvilKnightWorldEvent", Config.ENABLE_MOUNTED_EVIL_KNIGHT_WORLD_EVENT, true);
        addInt("villagerpatrols.config.mountedEvilKnightWorldEventWeight", Config.MOUNTED_EVIL_KNIGHT_WORLD_EVENT_WEIGHT, 8, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableMountedIllagerWorldEvent", Config.ENABLE_MOUNTED_ILLAGER_WORLD_EVENT, true);
        addInt("villagerpatrols.config.mountedIllagerWorldEventWeight", Config.MOUNTED_ILLAGER_WORLD_EVENT_WEIGHT, 4, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableMountedRavagerIllagerWorldEvent", Config.ENABLE_MOUNTED_RAVAGER_ILLAGER_WORLD_EVENT, true);
        addInt("villagerpatrols.config.mountedRavagerIllagerWorldEventWeight", Config.MOUNTED_RAVAGER_ILLAGER_WORLD_EVENT_WEIGHT, 2, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableMountedCamelVillagerWorldEvent", Config.ENABLE_MOUNTED_CAMEL_VILLAGER_WORLD_EVENT, true);
        addInt("villagerpatrols.config.mountedCamelVillagerWorldEventWeight", Config.MOUNTED_CAMEL_VILLAGER_WORLD_EVENT_WEIGHT, 8, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableCampingVillagersWorldEvent", Config.ENABLE_CAMPING_VILLAGERS_WORLD_EVENT, true);
        addInt("villagerpatrols.config.campingVillagersWorldEventWeight", Config.CAMPING_VILLAGERS_WORLD_EVENT_WEIGHT, 8, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableBardWorldEvent", Config.ENABLE_BARD_WORLD_EVENT, true);
        addInt("villagerpatrols.config.bardWorldEventWeight", Config.BARD_WORLD_EVENT_WEIGHT, 4, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableFishingVillagerWorldEvent", Config.ENABLE_FISHING_VILLAGER_WORLD_EVENT, true);
        addInt("villagerpatrols.config.fishingVillagerWorldEventWeight", Config.FISHING_VILLAGER_WORLD_EVENT_WEIGHT, 6, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableVillagerMinerWorldEvent", Config.ENABLE_VILLAGER_MINER_WORLD_EVENT, true);
        addInt("villagerpatrols.config.villagerMinerWorldEventWeight", Config.VILLAGER_MINER_WORLD_EVENT_WEIGHT, 4, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableShepherdMovingAnimalsWorldEvent", Config.ENABLE_SHEPHERD_MOVING_ANIMALS_WORLD_EVENT, true);
        addInt("villagerpatrols.config.shepherdMovingAnimalsWorldEventWeight", Config.SHEPHERD_MOVING_ANIMALS_WORLD_EVENT_WEIGHT, 7, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableShepherdDonkeyTravelerWorldEvent", Config.ENABLE_SHEPHERD_DONKEY_TRAVELER_WORLD_EVENT, true);
        addInt("villagerpatrols.config.shepherdDonkeyTravelerWorldEventWeight", Config.SHEPHERD_DONKEY_TRAVELER_WORLD_EVENT_WEIGHT, 4, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableDesertCamelTravelerWorldEvent", Config.ENABLE_DESERT_CAMEL_TRAVELER_WORLD_EVENT, true);
        addInt("villagerpatrols.config.desertCamelTravelerWorldEventWeight", Config.DESERT_CAMEL_TRAVELER_WORLD_EVENT_WEIGHT, 4, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableHealerWorldEvent", Config.ENABLE_HEALER_WORLD_EVENT, true);
        addInt("villagerpatrols.config.healerWorldEventWeight", Config.HEALER_WORLD_EVENT_WEIGHT, 4, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableWanderingTraderMeetingWorldEvent", Config.ENABLE_WANDERING_TRADER_MEETING_WORLD_EVENT, true);
        addInt("villagerpatrols.config.wanderingTraderMeetingWorldEventWeight", Config.WANDERING_TRADER_MEETING_WORLD_EVENT_WEIGHT, 3, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableEvilKnightPrisonersWorldEvent", Config.ENABLE_EVIL_KNIGHT_PRISONERS_WORLD_EVENT, true);
        addInt("villagerpatrols.config.evilKnightPrisonersWorldEventWeight", Config.EVIL_KNIGHT_PRISONERS_WORLD_EVENT_WEIGHT, 5, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableHumanWitchWorldEvent", Config.ENABLE_HUMAN_WITCH_WORLD_EVENT, true);
        addInt("villagerpatrols.config.humanWitchWorldEventWeight", Config.HUMAN_WITCH_WORLD_EVENT_WEIGHT, 2, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableZombieHordeWorldEvent", Config.ENABLE_ZOMBIE_HORDE_WORLD_EVENT, true);
        addInt("villagerpatrols.config.zombieHordeWorldEventWeight", Config.ZOMBIE_HORDE_WORLD_EVENT_WEIGHT, 5, 0, Integer.MAX_VALUE);
    }

    /**
     * The skirmish minimum distance is clamped to at least 8 and the maximum distance to at least
     * 25, while each weight only needs to be non-negative.
     */
    private void buildSkirmishesRows()
    {
        addBoolean("villagerpatrols.config.enableSkirmishes", Config.ENABLE_SKIRMISHES, true);
        addInt("villagerpatrols.config.skirmishMinPlayerDistance", Config.SKIRMISH_MIN_PLAYER_DISTANCE, 25, 8, Integer.MAX_VALUE);
        addInt("villagerpatrols.config.skirmishMaxPlayerDistance", Config.SKIRMISH_MAX_PLAYER_DISTANCE, 45, 25, Integer.MAX_VALUE);
        addInt("villagerpatrols.config.skirmishAttemptDelayMinTicks", Config.SKIRMISH_ATTEMPT_DELAY_MIN_TICKS, 3_600, 100, Integer.MAX_VALUE);
        addInt("villagerpatrols.config.skirmishAttemptDelayMaxTicks", Config.SKIRMISH_ATTEMPT_DELAY_MAX_TICKS, 6_000, 100, Integer.MAX_VALUE);
        addInt("villagerpatrols.config.skirmishSuccessCooldownMinTicks", Config.SKIRMISH_SUCCESS_COOLDOWN_MIN_TICKS, 10_000, 100, Integer.MAX_VALUE);
        addInt("villagerpatrols.config.skirmishSuccessCooldownMaxTicks", Config.SKIRMISH_SUCCESS_COOLDOWN_MAX_TICKS, 12_000, 100, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableKnightIllagerSkirmish", Config.ENABLE_KNIGHT_ILLAGER_SKIRMISH, true);
        addInt("villagerpatrols.config.knightIllagerSkirmishWeight", Config.KNIGHT_ILLAGER_SKIRMISH_WEIGHT, 8, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableKnightEvilKnightSkirmish", Config.ENABLE_KNIGHT_EVIL_KNIGHT_SKIRMISH, true);
        addInt("villagerpatrols.config.knightEvilKnightSkirmishWeight", Config.KNIGHT_EVIL_KNIGHT_SKIRMISH_WEIGHT, 15, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableKnightZombieSkirmish", Config.ENABLE_KNIGHT_ZOMBIE_SKIRMISH, true);
        addInt("villagerpatrols.config.knightZombieSkirmishWeight", Config.KNIGHT_ZOMBIE_SKIRMISH_WEIGHT, 12, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableVillagerIllagerSkirmish", Config.ENABLE_VILLAGER_ILLAGER_SKIRMISH, true);
        addInt("villagerpatrols.config.villagerIllagerSkirmishWeight", Config.VILLAGER_ILLAGER_SKIRMISH_WEIGHT, 8, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableVillagerZombieSkirmish", Config.ENABLE_VILLAGER_ZOMBIE_SKIRMISH, true);
        addInt("villagerpatrols.config.villagerZombieSkirmishWeight", Config.VILLAGER_ZOMBIE_SKIRMISH_WEIGHT, 15, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableVillagerSpiderSkirmish", Config.ENABLE_VILLAGER_SPIDER_SKIRMISH, true);
        addInt("villagerpatrols.config.villagerSpiderSkirmishWeight", Config.VILLAGER_SPIDER_SKIRMISH_WEIGHT, 8, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableKnightOrcSkirmish", Config.ENABLE_KNIGHT_ORC_SKIRMISH, true);
        addInt("villagerpatrols.config.knightOrcSkirmishWeight", Config.KNIGHT_ORC_SKIRMISH_WEIGHT, 10, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableElfOrcSkirmish", Config.ENABLE_ELF_ORC_SKIRMISH, true);
        addInt("villagerpatrols.config.elfOrcSkirmishWeight", Config.ELF_ORC_SKIRMISH_WEIGHT, 8, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableDwarfOrcSkirmish", Config.ENABLE_DWARF_ORC_SKIRMISH, true);
        addInt("villagerpatrols.config.dwarfOrcSkirmishWeight", Config.DWARF_ORC_SKIRMISH_WEIGHT, 8, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableEvilKnightOrcSkirmish", Config.ENABLE_EVIL_KNIGHT_ORC_SKIRMISH, true);
        addInt("villagerpatrols.config.evilKnightOrcSkirmishWeight", Config.EVIL_KNIGHT_ORC_SKIRMISH_WEIGHT, 10, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableKnightBanditSkirmish", Config.ENABLE_KNIGHT_BANDIT_SKIRMISH, true);
        addInt("villagerpatrols.config.knightBanditSkirmishWeight", Config.KNIGHT_BANDIT_SKIRMISH_WEIGHT, 8, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableVillagerBanditSkirmish", Config.ENABLE_VILLAGER_BANDIT_SKIRMISH, true);
        addInt("villagerpatrols.config.villagerBanditSkirmishWeight", Config.VILLAGER_BANDIT_SKIRMISH_WEIGHT, 6, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableEvilKnightElfSkirmish", Config.ENABLE_EVIL_KNIGHT_ELF_SKIRMISH, true);
        addInt("villagerpatrols.config.evilKnightElfSkirmishWeight", Config.EVIL_KNIGHT_ELF_SKIRMISH_WEIGHT, 8, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableEvilKnightDwarfSkirmish", Config.ENABLE_EVIL_KNIGHT_DWARF_SKIRMISH, true);
        addInt("villagerpatrols.config.evilKnightDwarfSkirmishWeight", Config.EVIL_KNIGHT_DWARF_SKIRMISH_WEIGHT, 8, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableWizardEvilWizardSkirmish", Config.ENABLE_WIZARD_EVIL_WIZARD_SKIRMISH, true);
        addInt("villagerpatrols.config.wizardEvilWizardSkirmishWeight", Config.WIZARD_EVIL_WIZARD_SKIRMISH_WEIGHT, 4, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableVillagerOrcSkirmish", Config.ENABLE_VILLAGER_ORC_SKIRMISH, true);
        addInt("villagerpatrols.config.villagerOrcSkirmishWeight", Config.VILLAGER_ORC_SKIRMISH_WEIGHT, 6, 0, Integer.MAX_VALUE);
    }

    /**
     * Some switches, such as the illager variant toggles and village guards, have no weight row.
     * Those rows are plain ON/OFF buttons.
     */
    private void buildSpawnsRows()
    {
        addBoolean("villagerpatrols.config.enableNaturalSpawns", Config.ENABLE_NATURAL_SPAWNS, true);
        addBoolean("villagerpatrols.config.enableKnightNaturalSpawns", Config.ENABLE_KNIGHT_NATURAL_SPAWNS, true);
        addInt("villagerpatrols.config.knightNaturalSpawnWeight", Config.KNIGHT_NATURAL_SPAWN_WEIGHT, 4, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableEvilKnightNaturalSpawns", Config.ENABLE_EVIL_KNIGHT_NATURAL_SPAWNS, true);
        addInt("villagerpatrols.config.evilKnightNaturalSpawnWeight", Config.EVIL_KNIGHT_NATURAL_SPAWN_WEIGHT, 4, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableOrcNaturalSpawns", Config.ENABLE_ORC_NATURAL_SPAWNS, true);
        addInt("villagerpatrols.config.orcNaturalSpawnWeight", Config.ORC_NATURAL_SPAWN_WEIGHT, 5, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableHumanPillagerNaturalSpawns", Config.ENABLE_HUMAN_PILLAGER_NATURAL_SPAWNS, true);
        addInt("villagerpatrols.config.humanPillagerNaturalSpawnWeight", Config.HUMAN_PILLAGER_NATURAL_SPAWN_WEIGHT, 4, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableIllagerSwordsmanVariants", Config.ENABLE_ILLAGER_SWORDSMAN_VARIANTS, true);
        addBoolean("villagerpatrols.config.enableIllagerArcherVariants", Config.ENABLE_ILLAGER_ARCHER_VARIANTS, true);
        addBoolean("villagerpatrols.config.enableHumanWitchNaturalSpawns", Config.ENABLE_HUMAN_WITCH_NATURAL_SPAWNS, true);
        addInt("villagerpatrols.config.humanWitchNaturalSpawnWeight", Config.HUMAN_WITCH_NATURAL_SPAWN_WEIGHT, 15, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableElfNaturalSpawns", Config.ENABLE_ELF_NATURAL_SPAWNS, true);
        addInt("villagerpatrols.config.elfNaturalSpawnWeight", Config.ELF_NATURAL_SPAWN_WEIGHT, 5, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableDwarfNaturalSpawns", Config.ENABLE_DWARF_NATURAL_SPAWNS, true);
        addInt("villagerpatrols.config.dwarfNaturalSpawnWeight", Config.DWARF_NATURAL_SPAWN_WEIGHT, 5, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableBanditNaturalSpawns", Config.ENABLE_BANDIT_NATURAL_SPAWNS, true);
        addInt("villagerpatrols.config.banditNaturalSpawnWeight", Config.BANDIT_NATURAL_SPAWN_WEIGHT, 3, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableEvilWizardNaturalSpawns", Config.ENABLE_EVIL_WIZARD_NATURAL_SPAWNS, true);
        addInt("villagerpatrols.config.evilWizardNaturalSpawnWeight", Config.EVIL_WIZARD_NATURAL_SPAWN_WEIGHT, 20, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableWizardNaturalSpawns", Config.ENABLE_WIZARD_NATURAL_SPAWNS, true);
        addInt("villagerpatrols.config.wizardNaturalSpawnWeight", Config.WIZARD_NATURAL_SPAWN_WEIGHT, 20, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableVampireNaturalSpawns", Config.ENABLE_VAMPIRE_NATURAL_SPAWNS, true);
        addInt("villagerpatrols.config.vampireNaturalSpawnWeight", Config.VAMPIRE_NATURAL_SPAWN_WEIGHT, 30, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableShadowNaturalSpawns", Config.ENABLE_SHADOW_NATURAL_SPAWNS, true);
        addInt("villagerpatrols.config.shadowNaturalSpawnWeight", Config.SHADOW_NATURAL_SPAWN_WEIGHT, 100, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableShadowRiderNaturalSpawns", Config.ENABLE_SHADOW_RIDER_NATURAL_SPAWNS, true);
        addInt("villagerpatrols.config.shadowRiderNaturalSpawnWeight", Config.SHADOW_RIDER_NATURAL_SPAWN_WEIGHT, 10, 0, Integer.MAX_VALUE);
        addBoolean("villagerpatrols.config.enableVillageGuards", Config.ENABLE_VILLAGE_GUARDS, true);
    }

    /**
     * The shortest list, with four rows whose tops are 48, 74, 100 and 126. Its contentHeight is
     * 150, so scrolling stays at 0 unless f_96544_ - 36 is below 150.
     */
    private void buildWardsRows()
    {
        addBoolean("villagerpatrols.config.enableWardBanners", Config.ENABLE_WARD_BANNERS, true);
        addInt("villagerpatrols.config.initialSpawnDelayMinutes", Config.INITIAL_SPAWN_DELAY_MINUTES, 2, 0, Integer.MAX_VALUE);
        addInt("villagerpatrols.config.initialWorldEventAndSkirmishDelayMinutes", Config.INITIAL_WORLD_EVENT_AND_SKIRMISH_DELAY_MINUTES, 2, 0, Integer.MAX_VALUE);
        addInt("villagerpatrols.config.wardBannerRadius", Config.WARD_BANNER_RADIUS, 96, 0, Integer.MAX_VALUE);
    }

    /**
     * The root view passes every scroll to the superclass. In a category view, this method
     * consumes the event only when the offset actually changes.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scroll)
    {
        if (viewMode != ViewMode.CATEGORY)
        {
            return super.m_6050_(mouseX, mouseY, scroll);
        }

        // Scroll one row per wheel notch, clamped to the scrollable range
        int next = Math.max(0, Math.min(getMaxScroll(), scrollOffset - (int) Math.signum(scroll) * SCROLL_STEP));
        // At either end of the range the clamped offset equals the current one. The event then
        // falls through to the superclass instead of being reported as handled.
        if (next != scrollOffset)
        {
            scrollOffset = next;
            updateRowPositions();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scroll);
    }

    /**
     * Drawing order: m_280273_ first, then two separator lines above and below the scroll area,
     * then the title at height 14, then the superclass call. Row labels are drawn last, so they
     * are painted over whatever the superclass drew.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick)
    {
        m_280273_(guiGraphics);
        int contentLeft = 12;
        int contentRight = this.f_96543_ - 12;
        // Draws a 1-pixel band from TOP_MARGIN - 14 to TOP_MARGIN - 13, across from x = 12 to 12
        // short of f_96543_.
        guiGraphics.m_280509_(contentLeft, TOP_MARGIN - 14, contentRight, TOP_MARGIN - 13, 0x80FFFFFF);
        // Draws the lower separator just below the visibility limit, from f_96544_ - 34 to
        // f_96544_ - 33.
        guiGraphics.m_280509_(contentLeft, this.f_96544_ - BOTTOM_MARGIN + 2, contentRight, this.f_96544_ - BOTTOM_MARGIN + 3, 0x80555555);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 14, 0xFFFFFF);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        for (OptionRow row : this.rows)
        {
            row.renderLabel(guiGraphics);
        }
    }

    /**
     * Returns false in both views.
     */
    @Override
    public boolean m_7043_()
    {
        return false;
    }

    /**
     * Reached from the root view's Done button and at the end of saveAndClose. It does nothing
     * when f_96541_ is null.
     */
    @Override
    public void m_7379_()
    {
        if (this.f_96541_ != null)
        {
            this.f_96541_.m_91152_(this.parent);
        }
    }

    /**
     * Every row writes its value before Config.SPEC.save() runs, so the saved config already holds
     * the edits. Closing afterwards returns to the parent screen.
     */
    private void saveAndClose()
    {
        for (OptionRow row : this.rows)
        {
            row.save();
        }
        Config.SPEC.save();
        m_7379_();
    }

    /**
     * Restores only the on-screen values to the snapshot taken when the rows were built. Nothing
     * reaches the config until Done is pressed.
     */
    private void undoCategory()
    {
        for (OptionRow row : this.rows)
        {
            row.undo();
        }
    }

    /**
     * Switches every row in this category to the default passed in the build methods. Like Undo,
     * it changes only what is shown until Done is pressed.
     */
    private void resetCategory()
    {
        for (OptionRow row : this.rows)
        {
            row.reset();
        }
    }

    /**
     * Wraps the translation key with m_237115_ and places the row directly below the previous one.
     */
    private void addBoolean(String translationKey, ForgeConfigSpec.BooleanValue value, boolean defaultValue)
    {
        rows.add(new BooleanRow(Component.m_237115_(translationKey), nextRowTop(), value, defaultValue));
    }

    /**
     * min and max are kept on the row and applied only when saving, not while typing.
     */
    private void addInt(String translationKey, ForgeConfigSpec.IntValue value, int defaultValue, int min, int max)
    {
        rows.add(new IntRow(Component.m_237115_(translationKey), nextRowTop(), value, defaultValue, min, max));
    }

    /**
     * The first row sits at TOP_MARGIN (48); each later row starts 2 below the previous bottom,
     * giving tops of 48, 74, 100 and so on.
     */
    private int nextRowTop()
    {
        return rows.isEmpty() ? TOP_MARGIN : rows.get(rows.size() - 1).bottom() + 2;
    }

    private void addRowWidgets()
    {
        for (OptionRow row : this.rows)
        {
            row.addWidgets();
        }
    }

    /**
     * Recomputes every row's on-screen y from its fixed top. This runs after widget creation and
     * after each scroll change.
     */
    private void updateRowPositions()
    {
        for (OptionRow row : this.rows)
        {
            row.updatePosition(scrollOffset);
        }
    }

    /**
     * Example: with contentHeight 1424 and f_96544_ = 240, the visible limit is 204, so the
     * maximum offset is 1220. Content that already fits gives 0.
     */
    private int getMaxScroll()
    {
        return Math.max(0, contentHeight - (this.f_96544_ - BOTTOM_MARGIN));
    }

    private enum ViewMode
    {
        ROOT,
        CATEGORY
    }

    /**
     * label supplies both the root button text and the title suffix.
     */
    private enum Category
    {
        EVENTS("Events"),
        SKIRMISHES("Skirmishes"),
        SPAWNS("Spawns"),
        WARDS("Wards");

        private final String label;

        Category(String label)
        {
            this.label = label;
        }
    }

    /**
     * Inner, non-static base class for a row. It reads the enclosing screen's fields for layout.
     * Subclasses hold an edited value that is separate from the live config value and write it
     * only in save().
     */
    private abstract class OptionRow
    {
        protected final Component label;
        /**
         * Unscrolled top, fixed at construction from nextRowTop().
         */
        protected final int top;
        /**
         * Current on-screen top, equal to top - scrollOffset. It is 0 until updatePosition first
         * runs.
         */
        protected int y;

        protected OptionRow(Component label, int top)
        {
            this.label = label;
            this.top = top;
        }

        protected int height()
        {
            return ROW_HEIGHT;
        }

        /**
         * Used both to chain row tops and to compute contentHeight.
         */
        protected int bottom()
        {
            return top + height();
        }

        protected abstract void addWidgets();

        protected abstract void updatePosition(int scrollOffset);

        protected abstract void save();

        protected abstract void undo();

        protected abstract void reset();

        /**
         * Label text is drawn at x = 24, 6 pixels below the row's y. The bounds check tests only y
         * against the lower limit and does not include the row height.
         */
        protected void renderLabel(GuiGraphics guiGraphics)
        {
            // Only draw labels for rows inside the scrollable area
            if (y < TOP_MARGIN - 8 || y > VillagerPatrolsConfigScreen.this.f_96544_ - BOTTOM_MARGIN)
            {
                return;
            }
            guiGraphics.m_280614_(VillagerPatrolsConfigScreen.this.f_96547_, label, 24, y + 6, 0xFFFFFF, false);
        }
    }

    /**
     * Holds the toggle in value. The button's press handler flips it and relabels the button, and
     * config writes happen only in save().
     */
    private final class BooleanRow extends OptionRow
    {
        private final Button button;
        private final ForgeConfigSpec.BooleanValue configValue;
        /**
         * Config value at the time the row was built. Undo returns to it, and it is refreshed only
         * when the screen rebuilds its rows.
         */
        private final boolean originalValue;
        private final boolean defaultValue;
        private boolean value;

        private BooleanRow(Component label, int top, ForgeConfigSpec.BooleanValue configValue, boolean defaultValue)
        {
            super(label, top);
            this.configValue = configValue;
            this.value = configValue.get();
            this.originalValue = this.value;
            this.defaultValue = defaultValue;
            // The lambda updates the enclosing row's value field, so the label always reflects the
            // pending value rather than the config.
            this.button = Button.m_253074_(getButtonText(), button -> {
                value = !value;
                button.m_93666_(getButtonText());
            }).m_252987_(0, 0, 90, 20).m_253136_();
        }

        private Component getButtonText()
        {
            return Component.m_237113_(value ? "ON" : "OFF");
        }

        @Override
        protected void addWidgets()
        {
            VillagerPatrolsConfigScreen.this.m_142416_(button);
        }

        @Override
        protected void updatePosition(int scrollOffset)
        {
            // The widget is placed 114 from the right side and 2 below the row top, inside the
            // 24-pixel row.
            y = top - scrollOffset;
            button.m_252865_(VillagerPatrolsConfigScreen.this.f_96543_ - 114);
            button.m_253211_(y + 2);
            // A row is shown only when it lies wholly between y = 40 and f_96544_ - 36. Example:
            // with f_96544_ = 240, the row at top 74 with offset 48 has y = 26 and is hidden.
            button.f_93624_ = y >= TOP_MARGIN - 8 && y + height() <= VillagerPatrolsConfigScreen.this.f_96544_ - BOTTOM_MARGIN;
            // Ties the second flag to visibility, so hidden buttons get the same false value as
            // well.
            button.f_93623_ = button.f_93624_;
        }

        @Override
        protected void save()
        {
            configValue.set(value);
        }

        @Override
        protected void undo()
        {
            value = originalValue;
            button.m_93666_(getButtonText());
        }

        @Override
        protected void reset()
        {
            value = defaultValue;
            button.m_93666_(getButtonText());
        }
    }

    /**
     * Keeps the edit as raw text in an EditBox. That text is parsed and range-checked only in
     * save().
     */
    private final class IntRow extends OptionRow
    {
        private final EditBox field;
        private final ForgeConfigSpec.IntValue configValue;
        /**
         * Stored as text, so Undo can put back exactly what was shown when the row was built.
         */
        private final String originalValue;
        private final int defaultValue;
        private final int min;
        private final int max;

        private IntRow(Component label, int top, ForgeConfigSpec.IntValue configValue, int defaultValue, int min, int max)
        {
            super(label, top);
            this.configValue = configValue;
            // Reads the config once here. Later config changes do not alter this snapshot until
            // the screen rebuilds.
            this.originalValue = Integer.toString(configValue.get());
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            // The EditBox takes the row label as its own label, and its position is set later in
            // updatePosition.
            this.field = new EditBox(VillagerPatrolsConfigScreen.this.f_96547_, 0, 0, 90, 20, label);
            this.field.m_94144_(originalValue);
        }

        @Override
        protected void addWidgets()
        {
            VillagerPatrolsConfigScreen.this.m_142416_(field);
        }

        @Override
        protected void updatePosition(int scrollOffset)
        {
            y = top - scrollOffset;
            field.m_252865_(VillagerPatrolsConfigScreen.this.f_96543_ - 114);
            field.m_253211_(y + 2);
            // Uses the same visibility rule as BooleanRow.
            field.f_93624_ = y >= TOP_MARGIN - 8 && y + height() <= VillagerPatrolsConfigScreen.this.f_96544_ - BOTTOM_MARGIN;
            // Passes the visibility flag to m_94186_, so hidden fields get false there too.
            field.m_94186_(field.f_93624_);
        }

        @Override
        protected void save()
        {
            // Invalid input keeps the current config value
            configValue.set(parseValue(field.m_94155_(), configValue.get()));
            // Writes the stored result back into the box. Example: " 300 " becomes "300", and text
            // that fails to parse reverts to the config value.
            field.m_94144_(Integer.toString(configValue.get()));
        }

        @Override
        protected void undo()
        {
            field.m_94144_(originalValue);
        }

        @Override
        protected void reset()
        {
            field.m_94144_(Integer.toString(defaultValue));
        }

        /**
         * Trims the text, then clamps the parsed number. Empty text, letters, or a number beyond
         * the int range make parseInt throw, and the fallback is returned.
         */
        private int parseValue(String value, int fallback)
        {
            try
            {
                return clamp(Integer.parseInt(value.trim()));
            }
            catch (Exception ignored)
            {
                return fallback;
            }
        }

        /**
         * Example with min 8 and the maximum at Integer.MAX_VALUE: 5 becomes 8, and 20 stays 20.
         */
        private int clamp(int value)
        {
            if (value < min)
            {
                return min;
            }
            return Math.min(value, max);
        }
    }
}
