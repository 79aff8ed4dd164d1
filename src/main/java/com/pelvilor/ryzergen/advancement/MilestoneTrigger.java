/*
 * An advancement trigger that, when a reactor reaches a milestone, awards every player within 32
 * blocks whose criterion names that milestone.
 */
package com.pelvilor.ryzergen.advancement;

import java.util.Optional;

import com.mojang.serialization.Codec;

import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Fires when a reactor's steady-state streak reaches its cap, for everyone close enough to see it. */
public class MilestoneTrigger extends SimpleCriterionTrigger<MilestoneTrigger.Instance> {
    /** How near a player must stand to share the milestone. */
    private static final double RANGE = 32;

    @Override
    public Codec<Instance> codec() {
        return Instance.CODEC;
    }

    public void triggerNearby(ServerLevel level, Vec3 at, Milestone cap) {
        for (ServerPlayer player : level.players()) {
            // Compares squared distances, 1024 for a 32-block radius, so no square root is taken;
            // only criteria whose milestone equals cap pass the test.
            if (player.position().distanceToSqr(at) <= RANGE * RANGE) trigger(player, instance -> instance.milestone() == cap);
        }
    }

    /** The criterion: which reactor's cap, as {"milestone": "station"}. */
    public record Instance(Optional<ContextAwarePredicate> player, Milestone milestone) implements SimpleCriterionTrigger.SimpleInstance {
        /**
         * Reads and writes only the milestone field; a decoded criterion always has an empty
         * player predicate, and the predicate is never written.
         */
        static final Codec<Instance> CODEC = Milestone.CODEC.fieldOf("milestone").codec().xmap(m -> new Instance(Optional.empty(), m), Instance::milestone);
    }
}
