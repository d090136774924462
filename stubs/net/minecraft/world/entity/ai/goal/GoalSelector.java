// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.goal.GoalSelector, written for this project; not the game's code.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plain goal scheduling, every tick: running goals that can no longer continue (or lost a disabled flag) stop; then,
 * by priority, idle goals whose flags are free or held by a replaceable lower-priority goal and that canUse() start,
 * taking those flags; then every running goal ticks.
 */
public class GoalSelector {
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    private boolean hasDisabledFlag(WrappedGoal goal) {
        for (Goal.Flag flag : goal.getFlags()) {
            if (disabledFlags.contains(flag)) {
                return true;
            }
        }
        return false;
    }

    private boolean flagsFreeFor(WrappedGoal goal) {
        for (Goal.Flag flag : goal.getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder.isRunning() && !holder.canBeReplacedBy(goal)) {
                return false;
            }
        }
        return true;
    }

    public void tick() {
        for (WrappedGoal goal : List.copyOf(availableGoals)) {
            if (goal.isRunning() && (hasDisabledFlag(goal) || !goal.canContinueToUse())) {
                goal.stop();
            }
        }
        lockedFlags.values().removeIf(holder -> !holder.isRunning());

        List<WrappedGoal> sorted = new ArrayList<>(availableGoals);
        sorted.sort((a, b) -> Integer.compare(a.getPriority(), b.getPriority()));
        for (WrappedGoal goal : sorted) {
            if (!goal.isRunning() && availableGoals.contains(goal) && !hasDisabledFlag(goal) && flagsFreeFor(goal) && goal.canUse()) {
                for (Goal.Flag flag : goal.getFlags()) {
                    WrappedGoal holder = lockedFlags.get(flag);
                    if (holder != null && holder != goal) {
                        holder.stop();
                    }
                    lockedFlags.put(flag, goal);
                }
                goal.start();
            }
        }
        tickRunningGoals(true);
    }

    public void tickRunningGoals(boolean tickAllRunning) {
        for (WrappedGoal goal : List.copyOf(availableGoals)) {
            if (goal.isRunning()) {
                goal.tick();
            }
        }
    }
}
