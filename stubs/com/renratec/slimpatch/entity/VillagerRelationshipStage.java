// Stand-in for the slimpatch companion mod's com.renratec.slimpatch.entity.VillagerRelationshipStage, written for this project; not that mod's code.
package com.renratec.slimpatch.entity;

public enum VillagerRelationshipStage {
    NONE, FRIENDSHIP, ROMANCE, MARRIED
}
