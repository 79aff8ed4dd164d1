// Stand-in for Minecraft's host class: a trigger that tests each criterion the player's advancements listen for.
package net.minecraft.advancements.critereon;

import java.util.function.Predicate;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    public interface SimpleInstance extends CriterionTriggerInstance {
    }

    /** Every criterion of this trigger the player listens for and the test passes is met. */
    @SuppressWarnings("unchecked")
    protected void trigger(ServerPlayer player, Predicate<T> test) {
        for (PlayerAdvancements.Criterion criterion : player.getAdvancements().listening(this)) {
            // Only the given test decides here, while the game's trigger also checks each
            // criterion's player condition.
            if (test.test((T) criterion.conditions())) player.getAdvancements().award(criterion);
        }
    }
}
