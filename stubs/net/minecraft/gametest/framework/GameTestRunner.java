// Stand-in for Minecraft's game test runner: each test in a fresh level on a stone floor, ticked until it
// succeeds or times out. Templates are scenes and are not written, so every template is that floor.
package net.minecraft.gametest.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;

public final class GameTestRunner {
    /** The test area: 32 x 32 blocks on a stone floor at y 0. */
    private static final int SIZE = 32;

    private GameTestRunner() {}

    /** Every @GameTest method of the @GameTestHolder classes given. */
    public static List<Method> tests(List<Class<?>> classes) {
        List<Method> tests = new ArrayList<>();
        for (Class<?> type : classes) {
            if (!type.isAnnotationPresent(GameTestHolder.class)) continue;
            for (Method method : type.getDeclaredMethods()) if (method.isAnnotationPresent(GameTest.class)) tests.add(method);
        }
        tests.sort((a, b) -> (a.getDeclaringClass().getName() + a.getName()).compareTo(b.getDeclaringClass().getName() + b.getName()));
        return tests;
    }

    /** Runs one test; null when it passed, else why it failed. */
    public static String run(Method test) {
        ServerLevel level = new ServerLevel(new MinecraftServer());
        for (int x = 0; x < SIZE; x++) for (int z = 0; z < SIZE; z++) level.setBlock(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState(), 2);
        GameTestHelper helper = new GameTestHelper(level, BlockPos.ZERO);
        try {
            test.setAccessible(true);
            test.invoke(null, helper);
            int timeout = test.getAnnotation(GameTest.class).timeoutTicks();
            String last = "timed out after " + timeout + " ticks";
            for (int tick = 1; !helper.succeeded && tick <= timeout; tick++) {
                level.tick();
                for (Runnable action : List.copyOf(helper.everyTick)) action.run();
                for (int i = 0; i < helper.delays.size(); i++) {
                    if (--helper.delays.get(i)[0] == 0) helper.delayed.get(i).run();
                }
                for (Runnable check : helper.successChecks) {
                    try {
                        check.run();
                        helper.succeeded = true;
                    } catch (GameTestAssertException notYet) {
                        last = notYet.getMessage();
                    }
                }
            }
            return helper.succeeded ? null : last;
        } catch (InvocationTargetException thrown) {
            return String.valueOf(thrown.getCause());
        } catch (ReflectiveOperationException | RuntimeException broken) {
            return String.valueOf(broken);
        }
    }
}
