// Stand-in for Minecraft's vanilla blocks, those the mod and its game tests name, with the drops the code relies on.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", Block::new, Properties.of().air());
    public static final Block VOID_AIR = register("void_air", Block::new, Properties.of().air());
    public static final Block STONE = register("stone", Block::new, Properties.of().strength(1.5f));
    public static final Block SMOOTH_STONE = register("smooth_stone", Block::new, Properties.of().strength(2f));
    public static final Block COBBLESTONE = register("cobblestone", Block::new, Properties.of().strength(2f));
    public static final Block DIRT = register("dirt", Block::new, Properties.of().strength(0.5f));
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, Properties.of().strength(2f));
    public static final Block BIRCH_PLANKS = register("birch_planks", Block::new, Properties.of().strength(2f));
    public static final Block CRAFTING_TABLE = register("crafting_table", Block::new, Properties.of().strength(2.5f));
    public static final Block OBSIDIAN = register("obsidian", Block::new, Properties.of().strength(50f));
    public static final Block GRAY_CONCRETE_POWDER = register("gray_concrete_powder", Block::new, Properties.of().strength(0.5f));
    /**
     * Vanilla's iron ore drops through a loot table where Fortune can raise the count and Silk
     * Touch gives the ore; here it always drops one raw iron.
     */
    public static final Block IRON_ORE = register("iron_ore", p -> new Block(p) {
        @Override
        protected ItemLike dropsAs() {
            return Items.RAW_IRON;
        }
    }, Properties.of().strength(3f));
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p), Properties.of().strength(100f));
    /** A signal source, so the runner can drive the machines' redstone modes. */
    public static final Block REDSTONE_BLOCK = register("redstone_block", p -> new Block(p) {
        @Override
        protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
            return 15;
        }
    }, Properties.of().strength(5f));
    public static final Block CHEST = register("chest", ChestBlock::new, Properties.of().strength(2.5f));
    public static final Block OAK_SIGN = register("oak_sign", StandingSignBlock::new, Properties.of().strength(1f));

    static {
        // Vanilla registers block entity types in BlockEntityType itself; here
        // ChestBlockEntity.TYPE and SignBlockEntity.TYPE stay null until this class is
        // initialised.
        ChestBlockEntity.TYPE = BuiltInRegistries.BLOCK_ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace("chest"),
                BlockEntityType.Builder.of(ChestBlockEntity::new, CHEST).build(null));
        SignBlockEntity.TYPE = BuiltInRegistries.BLOCK_ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace("sign"),
                BlockEntityType.Builder.of(SignBlockEntity::new, OAK_SIGN).build(null));
    }

    private Blocks() {}

    private static Block register(String name, Function<Properties, Block> factory, Properties properties) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), factory.apply(properties));
    }
}
