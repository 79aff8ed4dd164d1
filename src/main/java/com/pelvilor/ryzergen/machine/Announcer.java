/*
 * Lets a machine send a translated line to every player in the given level within 48 blocks of a
 * point.
 */
package com.pelvilor.ryzergen.machine;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** A machine that tells the players near it when something worth hearing happens. */
public interface Announcer {
    /** How near a player must stand to hear it. */
    double RANGE = 48;

    /** The lines a machine can say; each is the lang key {@code announcer.ryzergen.<name>}. */
    enum Line {
        STEADY_STATE_1,
        STEADY_STATE_2,
        STEADY_STATE_3
    }

    default void say(ServerLevel level, Vec3 at, Line line) {
        // Example: STEADY_STATE_2 becomes announcer.ryzergen.steady_state_2; ROOT keeps the
        // lowercasing the same whatever the default locale.
        Component text = Component.translatable("announcer.ryzergen." + line.name().toLowerCase(java.util.Locale.ROOT));
        for (ServerPlayer player : level.players()) {
            // Squared distances are compared, against 48 * 48 = 2304, so no square root is needed;
            // a player exactly 48 blocks away still hears it.
            if (player.position().distanceToSqr(at) <= RANGE * RANGE) player.sendSystemMessage(text);
        }
    }
}
