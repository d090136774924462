// Stand-in for the slimpatch companion mod's com.renratec.slimpatch.entity.VillagerAgeStage, written for this project; not that mod's code.
package com.renratec.slimpatch.entity;

public enum VillagerAgeStage {
    TODDLER, CHILD, TEEN, ADULT
}
