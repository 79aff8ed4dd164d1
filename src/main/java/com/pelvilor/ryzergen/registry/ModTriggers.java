/*
 * Registers the mod's one advancement trigger type in the "ryzergen" namespace, so advancement
 * data can name it as ryzergen:milestone.
 */
package com.pelvilor.ryzergen.registry;

import com.pelvilor.ryzergen.advancement.MilestoneTrigger;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's advancement triggers. */
public final class ModTriggers {
    public static final DeferredRegister<CriterionTrigger<?>> TRIGGERS = DeferredRegister.create(Registries.TRIGGER_TYPE, "ryzergen");

    /**
     * The register creates the trigger instance through the constructor reference, and the holder
     * resolves only after registration has run.
     */
    public static final DeferredHolder<CriterionTrigger<?>, MilestoneTrigger> MILESTONE = TRIGGERS.register("milestone", MilestoneTrigger::new);

    private ModTriggers() {}
}
