// Stand-in for NeoForge's FakePlayerFactory: one fake player per level and profile, kept for reuse.
package net.neoforged.neoforge.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;

public final class FakePlayerFactory {
    private static final GameProfile MINECRAFT = new GameProfile(UUID.fromString("41C82C87-7AfB-4024-BA57-13D2C99CAE77"), "[Minecraft]");
    /**
     * Entries are never removed here, where NeoForge drops a level's fake players when that level
     * unloads.
     */
    private static final Map<List<Object>, FakePlayer> PLAYERS = new HashMap<>();

    private FakePlayerFactory() {}

    public static FakePlayer getMinecraft(ServerLevel level) {
        return get(level, MINECRAFT);
    }

    public static FakePlayer get(ServerLevel level, GameProfile profile) {
        return PLAYERS.computeIfAbsent(List.of(level, profile.getId(), profile.getName()), key -> new FakePlayer(level, profile));
    }
}
