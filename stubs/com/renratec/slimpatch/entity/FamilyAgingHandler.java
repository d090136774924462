// Stand-in for the slimpatch companion mod's com.renratec.slimpatch.entity.FamilyAgingHandler, written for this project; not that mod's code.
package com.renratec.slimpatch.entity;

public final class FamilyAgingHandler {
    private FamilyAgingHandler() {
    }

    /** Puts the villager in the stage, the stage's timer starting at the given game time. */
    public static void setAgeStageWithTimer(FamilyVillager villager, VillagerAgeStage stage, long gameTime) {
        villager.setAgeStage(stage);
        villager.setAgeStageStartTime(gameTime);
    }
}
