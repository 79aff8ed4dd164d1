package com.pelvilor.ryzergen.gametest;

import com.pelvilor.ryzergen.cable.CableBlock;
import com.pelvilor.ryzergen.cable.CableNetwork;
import com.pelvilor.ryzergen.cable.CableSide;
import com.pelvilor.ryzergen.cable.ItemPipeBlockEntity;
import com.pelvilor.ryzergen.registry.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Item pipes, driven through real chests on a real source: a filtered side
 * sorts what it lists to its own chest and keeps the rest out, and on the
 * same line of supply a higher priority fills its chest first.
 */
@GameTestHolder("ryzergen")
@PrefixGameTestTemplate(false)
public final class PipeTests {
	private PipeTests() {
	}

	/**
	 * Lays a source chest, a pipe and a two-way split at z, with the pull
	 * pipe's west side set to extract from the source.
	 */
	private static ItemPipeBlockEntity lay(GameTestHelper helper, int z, ItemStack... stock) {
		// At a given z the source is at x=2, the pull pipe at x=3 and the split at x=4, with
		// chests at (4,1,z-1) and (4,1,z+1). z=2 gives the (4,1,1) and (4,1,3) used below.
		BlockPos source = new BlockPos(2, 1, z);
		BlockPos pull = source.east();
		BlockPos split = pull.east();
		helper.setBlock(source, Blocks.CHEST);
		helper.setBlock(split.north(), Blocks.CHEST);
		helper.setBlock(split.south(), Blocks.CHEST);
		var chest = (ChestBlockEntity) helper.getBlockEntity(source);
		// Stacks go into slots 0, 1, 2 and on, in the order given.
		for (int i = 0; i < stock.length; i++) {
			chest.setItem(i, stock[i]);
		}
		var pipe = (CableBlock) ModBlocks.ITEM_PIPE.get();
		for (var at : List.of(pull, split)) {
			// connect works out the pipe's sides from its neighbours at the world position.
			helper.setBlock(at, pipe.connect(pipe.defaultBlockState(), helper.getLevel(), helper.absolutePos(at)));
		}
		// The extract side is set after connecting and overrides whatever connect chose for the
		// west side.
		helper.setBlock(pull, helper.getBlockState(pull)
				.setValue(CableBlock.SIDES.get(Direction.WEST), CableSide.EXTRACT));
		// This tells the network the pull pipe changed, since its state was set directly.
		CableNetwork.changed(helper.getLevel(), helper.absolutePos(pull));
		return (ItemPipeBlockEntity) helper.getBlockEntity(split);
	}

	private static int count(GameTestHelper helper, BlockPos at, Item item) {
		var chest = (ChestBlockEntity) helper.getBlockEntity(at);
		int n = 0;
		for (int i = 0; i < chest.getContainerSize(); i++) {
			var stack = chest.getItem(i);
			// A chest may hold one item across several slots, so every slot is summed.
			n += stack.is(item) ? stack.getCount() : 0;
		}
		return n;
	}

	/** Each side's filter wins, whatever does not pass stays out, and only-mode still accepts its own list. */
	@GameTest(template = "mega_drill_floor", timeoutTicks = 300)
	public static void filtersSortItemsToTheirChests(GameTestHelper helper) {
		var split = lay(helper, 2, new ItemStack(Items.IRON_INGOT, 8),
				new ItemStack(Items.COBBLESTONE, 8));
		// North lists iron in only-mode and south lists iron without it. The assertions expect
		// iron north and cobblestone south.
		split.setFilter(Direction.NORTH, 0, new ItemStack(Items.IRON_INGOT));
		// This toggles, so a second call would switch only-mode back off.
		split.toggleOnly(Direction.NORTH);
		split.setFilter(Direction.SOUTH, 0, new ItemStack(Items.IRON_INGOT));
		var north = new BlockPos(4, 1, 1);
		var south = new BlockPos(4, 1, 3);
		helper.succeedWhen(() -> {
			helper.assertTrue(count(helper, north, Items.IRON_INGOT) == 8,
					"the iron goes north (" + count(helper, north, Items.IRON_INGOT) + ")");
			helper.assertTrue(count(helper, south, Items.COBBLESTONE) == 8,
					"the cobblestone goes south (" + count(helper, south, Items.COBBLESTONE) + ")");
			helper.assertTrue(count(helper, north, Items.COBBLESTONE) == 0
					&& count(helper, south, Items.IRON_INGOT) == 0, "nothing goes where its filter keeps it out");
		});
	}

	/** On a shared line of supply the higher priority fills first; the lower waits. */
	@GameTest(template = "mega_drill_floor", timeoutTicks = 300)
	public static void priorityFillsItsSideFirst(GameTestHelper helper) {
		var split = lay(helper, 6, new ItemStack(Items.DIRT, 16));
		// South is raised above north's starting priority. Its chest has room for all 16, so north
		// should get none.
		split.nudgePriority(Direction.SOUTH, 5);
		var north = new BlockPos(4, 1, 5);
		var south = new BlockPos(4, 1, 7);
		helper.succeedWhen(() -> {
			helper.assertTrue(count(helper, south, Items.DIRT) == 16,
					"the higher priority gets it all (" + count(helper, south, Items.DIRT) + ")");
			helper.assertTrue(count(helper, north, Items.DIRT) == 0,
					"the lower priority gets none while the higher has room");
		});
	}
}
