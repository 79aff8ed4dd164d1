// Stand-in for Minecraft's GameTestHelper: a test's area, its assertions and its tick-driven flow.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    final List<Runnable> everyTick = new ArrayList<>();
    final List<Runnable> successChecks = new ArrayList<>();
    final List<long[]> delays = new ArrayList<>();
    final List<Runnable> delayed = new ArrayList<>();
    boolean succeeded;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos absolutePos(BlockPos relative) {
        return origin.offset(relative);
    }

    public BlockState getBlockState(BlockPos relative) {
        return level.getBlockState(absolutePos(relative));
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T getBlockEntity(BlockPos relative) {
        return (T) level.getBlockEntity(absolutePos(relative));
    }

    public void setBlock(BlockPos relative, Block block) {
        setBlock(relative, block.defaultBlockState());
    }

    public void setBlock(BlockPos relative, BlockState state) {
        level.setBlock(absolutePos(relative), state, Block.UPDATE_ALL);
    }

    public void setBlock(int x, int y, int z, Block block) {
        setBlock(new BlockPos(x, y, z), block);
    }

    public Player makeMockPlayer(GameType mode) {
        // A ServerPlayer at the test origin here; the game's mock is a plain Player at the zero
        // position, never added to the level.
        ServerPlayer player = new ServerPlayer(level, origin, new GameProfile(UUID.randomUUID(), "test-mock-player"));
        player.setGameMode(mode);
        return player;
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    public void assertFalse(boolean condition, String message) {
        assertTrue(!condition, message);
    }

    public void assertBlockPresent(Block block, BlockPos relative) {
        BlockState state = getBlockState(relative);
        assertTrue(state.is(block), "Expected " + block + ", got " + state.getBlock() + " at " + relative);
    }

    public void onEachTick(Runnable action) {
        everyTick.add(action);
    }

    public void succeedWhen(Runnable check) {
        successChecks.add(check);
    }

    public void runAfterDelay(long ticks, Runnable action) {
        delays.add(new long[] {ticks});
        delayed.add(action);
    }

    public void succeed() {
        succeeded = true;
    }
}
