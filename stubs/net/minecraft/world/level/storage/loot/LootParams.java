// Stand-in for Minecraft's loot parameters: the level a table is rolled in (its random source).
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootParams {
    private final ServerLevel level;

    private LootParams(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public static class Builder {
        private final ServerLevel level;

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public LootParams create(LootContextParamSet set) {
            // The set is ignored; the game checks the required parameters against it.
            return new LootParams(level);
        }
    }
}
