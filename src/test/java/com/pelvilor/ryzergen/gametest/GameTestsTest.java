/*
 * Turns each game test method found in the mod's classes into its own JUnit dynamic test, named
 * Class.method. Each one passes when the runner returns null and otherwise fails showing the
 * returned message.
 */
package com.pelvilor.ryzergen.gametest;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

import net.minecraft.gametest.framework.GameTestRunner;
import net.neoforged.fml.Runner;

/**
 * Runs every game test the mod's build holds, each on its own floor, and fails with its message.
 */
class GameTestsTest {
    @TestFactory
    Stream<DynamicTest> everyGameTestPasses() {
        List<Method> tests = GameTestRunner.tests(Runner.modClasses());
        // This guard keeps the factory from passing with zero tests when none are found.
        assertFalse(tests.isEmpty(), "the build holds game tests");
        return tests.stream().map(test -> DynamicTest.dynamicTest(
                test.getDeclaringClass().getSimpleName() + "." + test.getName(),
                () -> assertNull(GameTestRunner.run(test))));
    }
}
