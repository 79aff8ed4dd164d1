/*
 * Runs the container battery's controller on the server. Every second tick while unformed, it
 * takes frame and thermal items from its nine part slots and sets up to three of them into empty
 * cells, bottom layer first. Every ten ticks it surveys all 72 cells and flips FORMED across the
 * structure when completeness changes. The survey counts reach the build menu through a
 * ContainerData, and the menu shares the live parts handler.
 */
package com.pelvilor.ryzergen.battery.container;

import com.pelvilor.ryzergen.registry.ModBlockEntities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The container battery's controller. Unformed, it places frames and the thermal unit from its parts
 * slots into its cells, the way the assembler's controller builds, and forms once every cell stands;
 * a formed battery that loses a cell unforms and builds again.
 */
public class ContainerBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * The client-side menu constructor uses this too, so both ends build handlers of the same
     * size.
     */
    public static final int PART_SLOTS = 9;
    /** Parts placed per build step; build steps run every {@link #STEP_TICKS} game-ticks. */
    private static final int PER_STEP = 3;
    /**
     * There are 71 parts to place at 3 per step on every second tick, so a fully stocked
     * controller builds in 24 steps, or 48 ticks.
     */
    private static final int STEP_TICKS = 2;
    /** How often the cells are surveyed, and the battery formed or unformed. */
    private static final int LOOK_TICKS = 10;

    // Build data indices; missing frames and thermal units sit at their part's ordinal.
    public static final int DATA_BLOCKED = 2;
    /**
     * Indices 0 and 1 are the FRAME and THERMAL ordinals, which read the missing array, so these
     * indices follow them.
     */
    public static final int DATA_FORMED = 3;
    public static final int DATA_COUNT = 4;

    /** Every cell, bottom layer first, then by z, then by x, so parts rise from the floor. */
    private static final List<BlockPos> ORDER = new ArrayList<>();

    static {
        for (int index = 1; index <= ContainerLayout.CELLS; index++) {
            ORDER.add(ContainerLayout.cell(index));
        }
        // Sorting by y first is what makes buildStep fill the floor before the upper layers,
        // whatever order the cell numbering gives.
        ORDER.sort(Comparator.comparingInt(Vec3i::getY).thenComparingInt(Vec3i::getZ).thenComparingInt(Vec3i::getX));
    }

    private final ItemStackHandler parts = new ItemStackHandler(PART_SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            // Marks the block entity dirty so changed slot contents are saved with the chunk.
            setChanged();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Only frame and thermal unit items fit, since partFor checks just those two; the
            // controller's own item is refused.
            return partFor(stack) != null;
        }
    };

    /** Frames and thermal units missing, and how many of those cells hold blocks that cannot be replaced. */
    private final int[] missing = new int[2];
    /**
     * Missing cells whose block cannot be replaced; buildStep passes over them, so they stay
     * missing until cleared.
     */
    private int blocked;

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case DATA_BLOCKED -> blocked;
                case DATA_FORMED -> isFormed() ? 1 : 0;
                default -> missing[index];
            };
        }

        @Override
        public void set(int index, int value) {
            // Server-side data only; the client keeps its own copy.
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    public ContainerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CONTAINER_BATTERY.get(), pos, state);
    }

    /** The part an item places, or null when it is no frame or thermal unit. */
    public static @Nullable ContainerPart partFor(ItemStack stack) {
        for (ContainerPart part : new ContainerPart[] {ContainerPart.FRAME, ContainerPart.THERMAL}) {
            if (stack.is(part.block().asItem())) {
                return part;
            }
        }
        return null;
    }

    public boolean isFormed() {
        return ContainerPartBlock.isFormed(getBlockState());
    }

    private static BlockPos cellPos(BlockPos pos, BlockState state, BlockPos cell) {
        // Always uses the unmirrored anchor, so before rotation the controller sits at the left
        // front corner of the design.
        return ContainerLayout.toWorld(pos, ContainerLayout.anchor(false),
                state.getValue(ContainerControllerBlock.FACING), cell);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ContainerBlockEntity controller) {
        // Building stops as soon as the controller's own state reads formed.
        if (!ContainerPartBlock.isFormed(state) && level.getGameTime() % STEP_TICKS == 0) {
            controller.buildStep(level);
        }
        // Ticks divisible by 10 are also divisible by 2, so on an unformed controller the build
        // step runs first and the survey already sees that step's parts.
        if (level.getGameTime() % LOOK_TICKS == 0) {
            controller.survey(level);
            // Formed means no frame and no thermal unit is missing; blocked cells count as
            // missing, so any one of them keeps the battery unformed.
            boolean complete = controller.missing[0] + controller.missing[1] == 0;
            if (complete != controller.isFormed()) {
                if (complete) {
                    // Leftover parts would be shut in, as a formed controller opens no build menu.
                    controller.dropParts(level, pos.relative(state.getValue(ContainerControllerBlock.FACING)));
                }
                // This runs only when the state differs, so the beacon sound plays once on forming
                // and the iron door sound once on unforming.
                setFormed(level, pos, state, complete);
                level.playSound(null, pos, complete ? SoundEvents.BEACON_ACTIVATE : SoundEvents.IRON_DOOR_OPEN,
                        SoundSource.BLOCKS, 1f, 0.8f);
            }
        }
    }

    /** Places parts from the parts slots, up to {@link #PER_STEP} per step, bottom up. */
    private void buildStep(Level level) {
        int placed = 0;
        BlockState state = getBlockState();
        for (BlockPos cell : ORDER) {
            // Returns early at three placements; a cell that fails any check does not count toward
            // them.
            if (placed >= PER_STEP) {
                return;
            }
            ContainerPart part = ContainerLayout.partAt(cell, false);
            if (part == ContainerPart.CONTROLLER) {
                continue;
            }
            BlockPos pos = cellPos(worldPosition, state, cell);
            BlockState there = level.getBlockState(pos);
            // The part is taken last, so it is only used up once the cell can take it.
            if (there.is(part.block()) || !there.canBeReplaced() || !takePart(part)) {
                continue;
            }
            // The part goes in its default, unformed state, and UPDATE_ALL notifies neighbours and
            // clients.
            level.setBlock(pos, part.block().defaultBlockState(), Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.METAL_PLACE, SoundSource.BLOCKS, 0.5F, 0.9F + level.random.nextFloat() * 0.2F);
            placed++;
        }
    }

    private boolean takePart(ContainerPart part) {
        // Takes one item from the first slot holding this kind, for real rather than simulated,
        // and returns false when no slot has one.
        for (int slot = 0; slot < parts.getSlots(); slot++) {
            if (partFor(parts.getStackInSlot(slot)) == part) {
                parts.extractItem(slot, 1, false);
                return true;
            }
        }
        return false;
    }

    /** Counts the parts missing per kind, and how many of those cells are taken by blocks that cannot be replaced. */
    private void survey(Level level) {
        // The counts are reset on each survey; otherwise they would add up across runs.
        missing[0] = missing[1] = blocked = 0;
        BlockState state = getBlockState();
        for (BlockPos cell : ORDER) {
            ContainerPart part = ContainerLayout.partAt(cell, false);
            BlockState there = level.getBlockState(cellPos(worldPosition, state, cell));
            // A cell holding its part counts as present whether it is formed or not.
            if (part == ContainerPart.CONTROLLER || there.is(part.block())) {
                continue;
            }
            missing[part.ordinal()]++;
            if (!there.canBeReplaced()) {
                blocked++;
            }
        }
    }

    /**
     * Sets FORMED on every cell that holds its part, the controller's own included; a removed
     * controller's cell holds something else by then, so it is passed over.
     */
    static void setFormed(Level level, BlockPos pos, BlockState state, boolean formed) {
        // Static so the controller block can call it while being removed; each cell is checked
        // against its own kind from the unmirrored layout.
        for (BlockPos cell : ORDER) {
            BlockPos at = cellPos(pos, state, cell);
            BlockState there = level.getBlockState(at);
            if (there.is(ContainerLayout.partAt(cell, false).block()) && ContainerPartBlock.isFormed(there) != formed) {
                // Writes only cells whose FORMED value differs, using UPDATE_CLIENTS so clients
                // redraw without neighbour updates.
                level.setBlock(at, there.setValue(ContainerPartBlock.FORMED, formed), Block.UPDATE_CLIENTS);
            }
        }
    }

    /** Drops the stored parts at {@code at} and clears them. */
    public void dropParts(Level level, BlockPos at) {
        for (int slot = 0; slot < parts.getSlots(); slot++) {
            // Empty slots drop nothing; clearing each slot afterwards fires onContentsChanged,
            // which marks the entity dirty.
            Containers.dropItemStack(level, at.getX(), at.getY(), at.getZ(), parts.getStackInSlot(slot));
            parts.setStackInSlot(slot, ItemStack.EMPTY);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only the part slots persist; after a load, the next survey rebuilds the counts.
        tag.put("parts", parts.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        parts.deserializeNBT(registries, tag.getCompound("parts"));
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ryzergen.container_battery");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // Surveyed now, so the first readout is not the empty counts of a controller just placed.
        survey(level);
        // The menu gets the live handler and data, so items moved in the screen land directly in
        // the controller's slots.
        return new ContainerBuildMenu(containerId, inventory, parts, data, ContainerLevelAccess.create(level, worldPosition));
    }
}
