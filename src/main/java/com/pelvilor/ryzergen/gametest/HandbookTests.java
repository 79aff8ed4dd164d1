package com.pelvilor.ryzergen.gametest;

import com.pelvilor.ryzergen.item.HandbookItem;
import com.pelvilor.ryzergen.registry.ModItems;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The operator's handbook, given once to a new player and never again.
 */
@GameTestHolder("ryzergen")
@PrefixGameTestTemplate(false)
public final class HandbookTests {

    private HandbookTests() {
    }

    /**
     * A new player is given one handbook, and is given no more even after it is gone.
     */
    @GameTest(template = "mega_drill_floor")
    public static void theHandbookIsGivenOnce(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        helper.assertTrue(HandbookItem.giveOnce(player), "a new player should be given the handbook");
        int first = player.getInventory().countItem(ModItems.OPERATORS_HANDBOOK.get());
        helper.assertTrue(first == 1, "a new player should get one handbook, got " + first);

        // The handbook is gone from the inventory, so giveOnce has to remember the player, not
        // look for the item.
        player.getInventory().clearContent();

        // False means nothing was given this time.
        helper.assertFalse(HandbookItem.giveOnce(player), "joining again should not give it");
        int again = player.getInventory().countItem(ModItems.OPERATORS_HANDBOOK.get());
        helper.assertTrue(again == 0, "joining again should give no handbook, got " + again);

        helper.succeed();
    }
}
