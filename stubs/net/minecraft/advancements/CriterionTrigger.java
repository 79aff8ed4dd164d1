// Stand-in for Minecraft's host type: a kind of advancement criterion, registered under Registries.TRIGGER_TYPE.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;

public interface CriterionTrigger<T extends CriterionTriggerInstance> {
    Codec<T> codec();
}
