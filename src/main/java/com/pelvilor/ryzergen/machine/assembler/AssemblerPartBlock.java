/*
 * Block shared by every assembler cell, the controller included, whose state carries the facing,
 * the cell index and a working flag. On the server, placing a part asks AssemblerStructure to try
 * forming, and removing a formed part asks it to break apart. Through AssemblerLayout, the cell
 * index and facing let any formed part compute its controller's position and its own slice of the
 * collision shape, so no link to the controller is stored. The class also registers item and
 * energy lookups on all three part blocks, plus the controller entity's parts handler.
 */
package com.pelvilor.ryzergen.machine.assembler;

import com.pelvilor.ryzergen.registry.ModBlockEntities;
import com.pelvilor.ryzergen.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import org.jetbrains.annotations.Nullable;

/**
 * A cell of the assembler: the frame and arm blocks, and the controller. Loose, a part is a plain
 * block with {@link #CELL} 0; once the structure forms, each part records its cell index and the
 * controller's facing, which is all it needs to find its controller and take its share of the
 * collision. Placing a part may complete a structure; removing a formed one breaks it apart.
 */
@EventBusSubscriber(modid = "ryzergen", bus = EventBusSubscriber.Bus.MOD)
public class AssemblerPartBlock extends Block {
    /** The controller's facing, copied to every part when the structure forms. */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** The cell index {@code 1..CELLS} in a formed structure; 0 while loose. */
    public static final IntegerProperty CELL = IntegerProperty.create("cell", 0, AssemblerLayout.CELLS);
    /** Set while the assembler runs, for the models to light up. */
    public static final BooleanProperty WORKING = BooleanProperty.create("working");

    public AssemblerPartBlock(Properties properties) {
        super(properties);
        // Every part starts loose, facing north and dark. Forming later overwrites the facing and
        // the cell.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH).setValue(CELL, 0).setValue(WORKING, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be declared here, or the setValue calls in the constructor and
        // in AssemblerStructure would throw.
        builder.add(FACING, CELL, WORKING);
    }

    public static boolean isFormed(BlockState state) {
        // The block check comes first, because getValue(CELL) would throw on a state that lacks
        // the property.
        return state.getBlock() instanceof AssemblerPartBlock && state.getValue(CELL) > 0;
    }

    /** The block entity of the controller a formed part belongs to; null for a loose part. */
    public static @Nullable AssemblerBlockEntity controller(Level level, BlockPos pos, BlockState state) {
        if (!isFormed(state)) {
            return null;
        }
        // Rebuilds the controller's position from this part's own position, the shared facing and
        // this cell's offset in the layout.
        BlockPos at = AssemblerLayout.controllerFrom(pos, state.getValue(FACING),
                AssemblerLayout.cell(state.getValue(CELL)));
        // Also null when that spot holds no AssemblerBlockEntity, so callers must handle a missing
        // controller.
        return level.getBlockEntity(at) instanceof AssemblerBlockEntity assembler ? assembler : null;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A loose part is a full cube. A formed one takes the piece of the structure's shape that
        // AssemblerLayout gives its cell under this facing.
        return isFormed(state) ? AssemblerLayout.shape(state.getValue(CELL), state.getValue(FACING)) : Shapes.block();
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        // A state change of this same block (forming, WORKING) is no new part.
        if (level instanceof ServerLevel server && !old.is(this)) {
            // tryForm searches the area around the placed block for a controller. Placing any
            // part, the controller included, can therefore complete a structure.
            AssemblerStructure.tryForm(server, pos);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moved) {
        // Only a formed part replaced by a different block breaks the structure. Without the
        // same-block check, the setBlock calls that form, unform or light the parts would break
        // the structure they just changed.
        if (level instanceof ServerLevel server && !replacement.is(this) && isFormed(state)) {
            AssemblerStructure.breakApart(server, pos, state);
        }
        // The base removal runs in every case, whether or not the structure was broken.
        super.onRemove(state, level, pos, replacement, moved);
    }

    /** Items and energy go through the formed structure's ports; the controller takes parts while loose. */
    @SubscribeEvent
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Each lambda ignores the block entity argument and passes the position, state and side to
        // static lookups on AssemblerBlockEntity. Those lookups decide what, if anything, this
        // cell exposes.
        Block[] parts = {ModBlocks.ASSEMBLER_FRAME.get(), ModBlocks.ASSEMBLER_ARM.get(), ModBlocks.ASSEMBLER_CONTROLLER.get()};
        event.registerBlock(Capabilities.ItemHandler.BLOCK,
                (level, pos, state, be, side) -> AssemblerBlockEntity.itemsAt(level, pos, state, side), parts);
        event.registerBlock(Capabilities.EnergyStorage.BLOCK,
                (level, pos, state, be, side) -> AssemblerBlockEntity.energyAt(level, pos, state, side), parts);
        // The controller's entity type is also registered, with its handler supplied by partsFor.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.ASSEMBLER.get(),
                AssemblerBlockEntity::partsFor);
    }
}
