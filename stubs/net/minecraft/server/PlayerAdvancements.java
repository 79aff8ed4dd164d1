// Stand-in for Minecraft's host class: a player's advancement progress; the criteria they listen for, and those met.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;

public class PlayerAdvancements {
    private final Map<CriterionTrigger<?>, List<CriterionTriggerInstance>> listeners = new HashMap<>();
    public final List<CriterionTriggerInstance> met = new ArrayList<>();

    /** The criteria on a trigger that are not met yet; an advancement adds its criterion here. */
    public List<CriterionTriggerInstance> listening(CriterionTrigger<?> trigger) {
        return listeners.computeIfAbsent(trigger, t -> new ArrayList<>());
    }
}
