package com.pelvilor.ryzergen.machine.assembler;

import com.pelvilor.ryzergen.Config;
import com.pelvilor.ryzergen.client.AssemblerGhostPreview;
import com.pelvilor.ryzergen.machine.MachineEnergyStorage;
import com.pelvilor.ryzergen.machine.RedstoneMode;
import com.pelvilor.ryzergen.machine.SoundSwitch;
import com.pelvilor.ryzergen.machine.SpeedModuleItem;
import com.pelvilor.ryzergen.registry.ModBlockEntities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The controller of an assembler. Before the structure is formed it places parts from its parts slots; once formed it
 * holds 9 crafting patterns, a 10-slot input buffer, the speed-module slot, the energy buffer and 6 output slots.
 * Items and energy pass through the structure's ports.
 */
public class AssemblerBlockEntity extends BlockEntity implements MenuProvider, SoundSwitch.Holder {
    public static final int PART_SLOTS = 9;
    public static final int PATTERNS = 9;
    public static final int GRID = 9;
    public static final int BUFFER = 10;
    public static final int OUTPUTS = 6;
    public static final int ENERGY_CAPACITY = 20000;
    /** Energy accepted per tick. */
    private static final int ENERGY_INTAKE = 2000;
    /** Game-ticks for one arm trip. */
    public static final int TRIP_TICKS = 10;
    /** Parts placed per build step; build steps run every {@link #STEP_TICKS} game-ticks. */
    private static final int PER_STEP = 3;
    private static final int STEP_TICKS = 2;
    /** How often the assembler surveys its parts, looks for work and pushes its output. */
    private static final int LOOK_TICKS = 10;

    private final SoundSwitch sound = new SoundSwitch(this);
    // Container data indices.
    public static final int DATA_MISSING_FRAME = 0;
    public static final int DATA_MISSING_ARM = 1;
    public static final int DATA_BLOCKED = 2;
    public static final int DATA_FORMED = 3;
    public static final int DATA_ENERGY_LOW = 4;
    public static final int DATA_ENERGY_HIGH = 5;
    public static final int DATA_STATUS = 6;
    public static final int DATA_ENABLED = 7;
    public static final int DATA_REDSTONE = 8;
    public static final int DATA_SPEED = 9;
    public static final int DATA_PROGRESS = 10;
    public static final int DATA_TOTAL = 11;
    public static final int DATA_ACTIVE = 12;
    public static final int DATA_WAITING = 13;
    public static final int DATA_MISSING_MASK = 14;
    public static final int DATA_COUNT = 15;

    @Override
    public SoundSwitch sound() {
        return sound;
    }

    /** What the assembler is doing. */
    public enum Status {
        OFF,
        REDSTONE,
        /** No pattern holds a recipe. */
        NO_PATTERN,
        /** Patterns are set but the buffer cannot supply any of them. */
        STARVED,
        OUTPUT_FULL,
        NO_POWER,
        WORKING;

        public static Status byId(int id) {
            // Unknown ids read as OFF.
            return id >= 0 && id < values().length ? values()[id] : OFF;
        }
    }

    /** The order parts are placed in: bottom layer first, then by z, then by x. */
    private static final List<BlockPos> ORDER = new ArrayList<>();

    static {
        for (int index = 1; index <= AssemblerLayout.CELLS; index++) {
            ORDER.add(AssemblerLayout.cell(index));
        }
        // Sorted by y, then z, then x, so parts rise from the bottom layer up.
        ORDER.sort(Comparator.comparingInt(Vec3i::getY).thenComparingInt(Vec3i::getZ).thenComparingInt(Vec3i::getX));
    }

    /** Parts waiting to be installed. */
    private final ItemStackHandler parts = new ItemStackHandler(PART_SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return partFor(stack) != null;
        }
    };

    /** The arms' speed modules. */
    private final ItemStackHandler tools = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }

        @Override
        public int getSlotLimit(int slot) {
            // Four is the most that speed() counts.
            return 4;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return stack.getItem() instanceof SpeedModuleItem;
        }
    };

    /** The input bin that crafts draw from. It only accepts items some pattern wants. */
    private final ItemStackHandler buffer = new ItemStackHandler(BUFFER) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // This goes through cellsFor, so the first insert of a new kind may run one recipe
            // match per filled cell of each pattern.
            if (!wanted(stack)) {
                return false;
            }
            // One stack per kind across the whole bin.
            ItemStack here = getStackInSlot(slot);
            if (!here.isEmpty()) {
                return ItemStack.isSameItemSameComponents(here, stack);
            }
            // An empty slot refuses a kind that already sits in another slot.
            for (int other = 0; other < getSlots(); other++) {
                if (other != slot && ItemStack.isSameItemSameComponents(getStackInSlot(other), stack)) {
                    return false;
                }
            }
            return true;
        }
    };

    /** Finished crafts. */
    private final ItemStackHandler output = new ItemStackHandler(OUTPUTS) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };

    private final MachineEnergyStorage energy = new MachineEnergyStorage(ENERGY_CAPACITY, ENERGY_INTAKE, this::setChanged);

    /** The nine crafting patterns. A pattern with no ghosts is empty and never crafted. */
    private final ItemStack[][] patterns = new ItemStack[PATTERNS][GRID];
    /**
     * The arrays are created unchecked because Java cannot create generic arrays.
     */
    private final RecipeHolder<CraftingRecipe>[] recipes = new RecipeHolder[PATTERNS];
    private final boolean[] looked = new boolean[PATTERNS];
    private final ItemStack[] results = new ItemStack[PATTERNS];
    /** Per pattern: item -> mask of the filled cells that kind fits. Shared by the buffer filter and the planning. */
    private final Map<Item, Integer>[] fitting = new Map[PATTERNS];

    private boolean enabled = true;
    private RedstoneMode redstoneMode = RedstoneMode.IGNORED;
    private Status status = Status.NO_PATTERN;
    /** Where the round-robin pattern search starts next. */
    private int nextPattern;

    // The single active cycle: its pattern (-1 none), how many crafts it covers, and its progress in game-ticks.
    private int active = -1;
    private int batch;
    private int progress;
    private int total;
    /** The items taken for the current cycle, one slice per cell. */
    private final ItemStack[] bed = new ItemStack[GRID];
    /** The finished results and remainders, waiting for room in the output. */
    private final List<ItemStack> made = new ArrayList<>();
    // The status overlay: which pattern is starved (-1 none) and the ingredients it lacks, one bit per cell.
    private int waiting = -1;
    private int missingMask;
    /** Set when a visible change should reach the client right away. */
    private boolean syncNeeded = true;
    /** Game tick of the last powered work tick; drives the WORKING flag. */
    private long lastWork = -4611686018427387904L;

    // Build progress: parts missing per type, and how many cells are blocked by world blocks.
    private final int[] missing = new int[2];
    private int blocked;

    // Client-side pacing, written by the update packet; cycleTime extrapolates from it.
    private long syncedAt;
    private int syncedProgress;
    private boolean syncedRunning;
    private ItemStack syncedResult = ItemStack.EMPTY;
    /** Increments on every cycle start. */
    private int cycleId;

    /** A result shown falling on the client, with the game time it started. */
    public record Drop(ItemStack stack, long at) {}

    /** Client-side: the cycle whose result already dropped, so each cycle drops once. */
    private int droppedId = -1;
    /** Falling results; client-side only, expired after 200 ticks. */
    private final List<Drop> drops = new ArrayList<>();
    /** The 3x3 as the client shows it, written from the update packet. */
    private final ItemStack[] shown = new ItemStack[GRID];
    private int shownCycle = -1;

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                // This relies on DATA_MISSING_FRAME and DATA_MISSING_ARM being 0 and 1, the same
                // indices survey() uses for frames and arms in missing[].
                case DATA_MISSING_FRAME, DATA_MISSING_ARM -> missing[index];
                case DATA_BLOCKED -> blocked;
                case DATA_FORMED -> isFormed() ? 1 : 0;
                // Container data values reach the client as 16-bit numbers, so the energy is split
                // into a low and a high half. The client rebuilds it as high << 16 | low.
                case DATA_ENERGY_LOW -> energy.getEnergyStored() & 0xFFFF;
                case DATA_ENERGY_HIGH -> energy.getEnergyStored() >>> 16;
                case DATA_STATUS -> status.ordinal();
                case DATA_ENABLED -> enabled ? 1 : 0;
                case DATA_REDSTONE -> redstoneMode.ordinal();
                case DATA_SPEED -> speed();
                case DATA_PROGRESS -> progress;
                case DATA_TOTAL -> total;
                case DATA_ACTIVE -> active;
                case DATA_WAITING -> waiting;
                case DATA_MISSING_MASK -> missingMask;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    public AssemblerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ASSEMBLER.get(), pos, state);
        for (ItemStack[] pattern : patterns) {
            Arrays.fill(pattern, ItemStack.EMPTY);
        }
        Arrays.fill(bed, ItemStack.EMPTY);
        Arrays.fill(shown, ItemStack.EMPTY);
    }

    /** The part an item places, or null when it is no assembler part. */
    public static @Nullable AssemblerPart partFor(ItemStack stack) {
        for (AssemblerPart part : new AssemblerPart[] {AssemblerPart.FRAME, AssemblerPart.ARM}) {
            if (stack.is(part.block().asItem())) {
                return part;
            }
        }
        return null;
    }

    public boolean isFormed() {
        return AssemblerPartBlock.isFormed(getBlockState());
    }

    public Direction facing() {
        return getBlockState().getValue(AssemblerPartBlock.FACING);
    }

    /** The world position of a design-space cell, under this assembler's orientation. */
    public BlockPos cellPos(BlockPos cell) {
        return AssemblerLayout.toWorld(worldPosition, facing(), cell);
    }

    /** 1 plus up to four speed modules in the tools slot. */
    public int speed() {
        // Speed runs from 1 to 5.
        return 1 + Math.min(4, tools.getStackInSlot(0).getCount());
    }

    /** Energy drawn per working tick at the current modules: base draw times speed squared. */
    public int draw() {
        return draw(speed());
    }

    /** Energy drawn per working tick at a given speed. */
    public static int draw(int speed) {
        // For example, at speed 5 the draw is 25 times the configured base.
        return Config.get(Config.ASSEMBLER_DRAW) * speed * speed;
    }

    // Patterns.

    /** A pattern cell's ghost. Empty stack = empty cell. */
    public ItemStack ghost(int pattern, int cell) {
        return patterns[pattern][cell];
    }

    /** Sets one ghost cell to one item (a copy); empty resets the cell. */
    public void setGhost(int pattern, int cell, ItemStack stack) {
        // Only a single item is kept as the ghost, whatever the count given.
        patterns[pattern][cell] = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
        patternChanged(pattern);
    }

    /** Clears one pattern. Buffered items stay in the buffer. */
    public void clearPattern(int pattern) {
        Arrays.fill(patterns[pattern], ItemStack.EMPTY);
        patternChanged(pattern);
    }

    /**
     * Every cache derived from the ghosts is cleared here, including the buffer filter's mask.
     * Items already in the buffer are not re-checked against it.
     */
    private void patternChanged(int pattern) {
        recipes[pattern] = null;
        looked[pattern] = false;
        results[pattern] = null;
        fitting[pattern] = null;
        syncNeeded = true;
        setChanged();
    }

    public boolean patternEmpty(int pattern) {
        for (ItemStack stack : patterns[pattern]) {
            if (!stack.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    // Recipes.

    private CraftingInput input(int pattern) {
        List<ItemStack> items = new ArrayList<>(GRID);
        for (ItemStack stack : patterns[pattern]) {
            items.add(stack.copyWithCount(1));
        }
        return CraftingInput.of(3, 3, items);
    }

    /** The pattern's recipe, looked up once and kept until the pattern changes. */
    public @Nullable RecipeHolder<CraftingRecipe> recipe(int pattern) {
        if (level == null || patternEmpty(pattern)) {
            return null;
        }
        // looked also caches a failed lookup, so a pattern with no recipe is not looked up again
        // on every pass of look().
        if (!looked[pattern]) {
            looked[pattern] = true;
            recipes[pattern] = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input(pattern), level).orElse(null);
        }
        return recipes[pattern];
    }

    /** What the pattern crafts. Empty when the ghosts do not match a recipe. */
    public ItemStack result(int pattern) {
        if (results[pattern] == null) {
            RecipeHolder<CraftingRecipe> recipe = recipe(pattern);
            // Without a level nothing is cached, so the result is computed again once the level is
            // set.
            if (level == null) {
                return ItemStack.EMPTY;
            }
            results[pattern] = recipe == null ? ItemStack.EMPTY : recipe.value().assemble(input(pattern), level.registryAccess());
        }
        return results[pattern];
    }

    /** The filled cells this item kind could occupy, memoised per pattern per kind. */
    private int cellsFor(int pattern, Item item) {
        if (fitting[pattern] == null) {
            fitting[pattern] = new HashMap<>();
        }
        Integer known = fitting[pattern].get(item);
        if (known != null) {
            return known;
        }
        int mask = 0;
        RecipeHolder<CraftingRecipe> recipe = recipe(pattern);
        for (int c = 0; c < GRID; c++) {
            ItemStack ghost = patterns[pattern][c];
            if (ghost.isEmpty()) {
                continue;
            }
            // The check compares the item only; components are ignored.
            if (ghost.is(item)) {
                mask |= 1 << c;
            } else if (recipe != null && level != null) {
                // A different item may still fit this cell, so ask the recipe with the item swapped in.
                List<ItemStack> items = new ArrayList<>(GRID);
                for (int k = 0; k < GRID; k++) {
                    items.add(k == c ? new ItemStack(item) : patterns[pattern][k].copyWithCount(1));
                }
                // The swapped-in item is accepted when the pattern's recipe still matches with it
                // in place. This lets one cell take several items the recipe allows.
                if (recipe.value().matches(CraftingInput.of(3, 3, items), level)) {
                    mask |= 1 << c;
                }
            }
        }
        // Zero masks are memoised too, so an unwanted item is not re-checked against the recipe on
        // every insert attempt.
        fitting[pattern].put(item, mask);
        return mask;
    }

    /** Whether any pattern wants this kind of item at all. */
    private boolean wanted(ItemStack stack) {
        for (int p = 0; p < PATTERNS; p++) {
            if (!patternEmpty(p) && cellsFor(p, stack.getItem()) != 0) {
                return true;
            }
        }
        return false;
    }

    // Crafting cycle.

    /**
     * Assigns a buffer slot to every filled cell of the pattern for {@code crafts} crafts, preferring slots holding the
     * ghost's own item over other items that fit the cell.
     *
     * @param lacking receives a bit per cell the buffer could not supply
     * @return buffer slot per cell (-1 for empty cells), null when the buffer comes up short
     */
    private int @Nullable [] plan(int pattern, int crafts, int[] lacking) {
        // Counts still unclaimed per slot. One slot can feed several cells if it holds enough. For
        // example, with crafts = 3, a slot of 9 items can supply three cells.
        int[] left = new int[BUFFER];
        for (int slot = 0; slot < BUFFER; slot++) {
            left[slot] = buffer.getStackInSlot(slot).getCount();
        }
        int[] plan = new int[GRID];
        Arrays.fill(plan, -1);
        boolean ok = true;
        for (int c = 0; c < GRID; c++) {
            ItemStack ghost = patterns[pattern][c];
            if (ghost.isEmpty()) {
                continue;
            }
            int pick = -1;
            // Pass 0 looks only for the ghost's own item and pass 1 only for other items that fit
            // the cell. This way an exact match is never passed over for an alternative.
            for (int pass = 0; pass < 2 && pick < 0; pass++) {
                for (int slot = 0; slot < BUFFER; slot++) {
                    ItemStack stack = buffer.getStackInSlot(slot);
                    // Each cell takes all of its crafts from a single slot. A cell is never split
                    // across two slots, even when their counts would add up to enough.
                    if (stack.isEmpty() || left[slot] < crafts) {
                        continue;
                    }
                    boolean same = stack.is(ghost.getItem());
                    if (pass == 0 ? same : !same && (cellsFor(pattern, stack.getItem()) & (1 << c)) != 0) {
                        pick = slot;
                        break;
                    }
                }
            }
            // Planning keeps going after a shortfall, so lacking collects every cell the buffer
            // cannot fill, not just the first one.
            if (pick < 0) {
                ok = false;
                lacking[0] |= 1 << c;
                continue;
            }
            left[pick] -= crafts;
            plan[c] = pick;
        }
        return ok ? plan : null;
    }

    // Wiring.

    /** The inventory a formed part shows on a side: the buffer through the item-in port (insert only), the output
     *  through the item-out port (extract only); null elsewhere. */
    public static @Nullable IItemHandler itemsAt(Level level, BlockPos pos, BlockState state, @Nullable Direction side) {
        AssemblerLayout.Port port = portAt(state, side);
        AssemblerBlockEntity assembler = port == null ? null : AssemblerPartBlock.controller(level, pos, state);
        if (assembler == null) {
            return null;
        }
        // port is not null here, because a null port leaves assembler null.
        return switch (port) {
            case ITEMS_IN -> assembler.itemsIn;
            case ITEMS_OUT -> assembler.itemsOut;
            default -> null;
        };
    }

    /** The energy storage a formed part shows on a side through the energy port; null elsewhere. */
    public static @Nullable IEnergyStorage energyAt(Level level, BlockPos pos, BlockState state, @Nullable Direction side) {
        AssemblerBlockEntity assembler = portAt(state, side) == AssemblerLayout.Port.ENERGY
                ? AssemblerPartBlock.controller(level, pos, state) : null;
        return assembler == null ? null : assembler.energy;
    }

    /** The port on this face of a formed part, or null if there is none. */
    private static @Nullable AssemblerLayout.Port portAt(BlockState state, @Nullable Direction side) {
        if (side == null || !(state.getBlock() instanceof AssemblerPartBlock) || !AssemblerPartBlock.isFormed(state)) {
            return null;
        }
        BlockPos cell = AssemblerLayout.cell(state.getValue(AssemblerPartBlock.CELL));
        for (AssemblerLayout.Port port : AssemblerLayout.Port.values()) {
            if (port.cell().equals(cell) && port.face(state.getValue(AssemblerPartBlock.FACING)) == side) {
                return port;
            }
        }
        return null;
    }

    /** The parts inventory, exposed on any side until the structure is formed. */
    public @Nullable IItemHandler partsFor(@Nullable Direction side) {
        return isFormed() ? null : parts;
    }

    private final IItemHandler itemsIn = new IItemHandler() {
        @Override
        public int getSlots() {
            return BUFFER;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return buffer.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return buffer.insertItem(slot, stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // The buffer only takes items in through the port.
            return ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return buffer.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return buffer.isItemValid(slot, stack);
        }
    };

    private final IItemHandler itemsOut = new IItemHandler() {
        @Override
        public int getSlots() {
            return OUTPUTS;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return output.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // The output only lets items out through the port.
            return stack;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return output.extractItem(slot, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            return output.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return false;
        }
    };

    // Server tick.

    public static void serverTick(Level level, BlockPos pos, BlockState state, AssemblerBlockEntity assembler) {
        // Only called on the server.
        ServerLevel server = (ServerLevel) level;
        // Before forming, only building and the survey run: a build step every 2 ticks and a
        // survey every 10.
        if (!AssemblerPartBlock.isFormed(state)) {
            if (level.getGameTime() % STEP_TICKS == 0) {
                assembler.buildStep(server);
            }
            if (level.getGameTime() % LOOK_TICKS == 0) {
                assembler.survey(level);
            }
            return;
        }
        assembler.work(server);
        if (level.getGameTime() % LOOK_TICKS == 0) {
            assembler.pushOutput(server);
        }
        // The WORKING flag stays on for 40 ticks after the last powered tick; the state is rewritten on change.
        boolean working = level.getGameTime() - assembler.lastWork < 40;
        // The flag is compared only every LOOK_TICKS, so the block state may lag the real state by
        // up to 10 ticks.
        if (level.getGameTime() % LOOK_TICKS == 0 && state.getValue(AssemblerPartBlock.WORKING) != working) {
            AssemblerStructure.setWorking(server, pos, assembler.facing(), working);
        }
        if (assembler.syncNeeded) {
            assembler.syncNeeded = false;
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, AssemblerBlockEntity assembler) {
        AssemblerGhostPreview.track(assembler);
        // Drop the result once the synced cycle reaches its end.
        if (assembler.active >= 0 && assembler.droppedId != assembler.cycleId && assembler.cycleTime(0) >= assembler.total) {
            assembler.drop(assembler.syncedResult);
        }
        assembler.drops.removeIf(drop -> level.getGameTime() - drop.at() > 200);
        // There is about one spark every 30 ticks while running.
        if (assembler.active >= 0 && assembler.syncedRunning && level.random.nextInt(30) == 0) {
            Vec3 at = AssemblerLayout.designToWorld(pos, assembler.facing(), AssemblerLayout.FIX_X[1], 19.0,
                    AssemblerLayout.FIX_Z[1]);
            level.addParticle(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z, 0, 0.02, 0);
        }
    }

    // Work.

    private void work(ServerLevel level) {
        // Pending results are delivered even while the machine is off or blocked by redstone, but
        // never while a cycle runs.
        if (!made.isEmpty() && active < 0) {
            deliver();
        }
        Status was = status;
        // The order sets the status priority: off, then redstone, then a running cycle, then
        // pending output, then the search for work.
        if (!enabled) {
            status = Status.OFF;
        } else if (!redstoneMode.allows(level.hasNeighborSignal(worldPosition))) {
            status = Status.REDSTONE;
        } else if (active >= 0) {
            // Each working tick costs draw(); without it the cycle stalls.
            if (energy.consume(draw())) {
                lastWork = level.getGameTime();
                if (status != Status.WORKING) {
                    syncNeeded = true;
                }
                status = Status.WORKING;
                step(level);
            } else {
                if (status != Status.NO_POWER) {
                    syncNeeded = true;
                }
                status = Status.NO_POWER;
            }
        } else if (!made.isEmpty()) {
            status = Status.OUTPUT_FULL;
        } else if (level.getGameTime() % LOOK_TICKS == 0) {
            look(level);
        }
        // Send any status change to the client right away.
        if (status != was) {
            syncNeeded = true;
        }
    }

    /** Advances the cycle one tick: crafts one trip before the end, plays the arm sound each trip, and delivers at the
     *  end. */
    private void step(ServerLevel level) {
        progress++;
        // The craft happens one trip before the end of the cycle. For example, a pattern with 4
        // filled cells has a total of 50, crafts at progress 40 and delivers at 50. The test is for
        // equality, so progress must pass through craftAt one tick at a time.
        int craftAt = total - TRIP_TICKS;
        if (progress == craftAt) {
            craft(level);
        }
        // The sound plays at progress 9, 19, 29 and so on, once per trip.
        if (progress % TRIP_TICKS == TRIP_TICKS - 1 && !sound.muted()) {
            level.playSound(null, worldPosition, SoundEvents.PISTON_CONTRACT, SoundSource.BLOCKS, 0.15F,
                    1.6F + level.random.nextFloat() * 0.2F);
        }
        if (progress >= total) {
            active = -1;
            progress = 0;
            total = 0;
            deliver();
            syncNeeded = true;
        }
    }

    /** Turns the bed into the results; when it no longer matches a recipe the cycle is abandoned and its items go back
     *  to the buffer. */
    private void craft(ServerLevel level) {
        List<ItemStack> items = new ArrayList<>(GRID);
        for (ItemStack stack : bed) {
            items.add(stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
        }
        CraftingInput input = CraftingInput.of(3, 3, items);
        // The recipe is looked up again from the actual bed items, which may be alternatives to
        // the ghosts. The result therefore follows what was really taken from the buffer.
        RecipeHolder<CraftingRecipe> recipe = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level).orElse(null);
        if (recipe == null) {
            abandonCycle();
            return;
        }
        // Result and remainders both scale with the batch.
        ItemStack one = recipe.value().assemble(input, level.registryAccess());
        // look() only starts a cycle while made is empty, so this normally clears nothing.
        made.clear();
        addSplit(made, one, one.getCount() * batch);
        for (ItemStack rest : recipe.value().getRemainingItems(input)) {
            if (!rest.isEmpty()) {
                addSplit(made, rest, rest.getCount() * batch);
            }
        }
        Arrays.fill(bed, ItemStack.EMPTY);
        syncNeeded = true;
        if (!sound.muted()) {
            level.playSound(null, worldPosition, SoundEvents.SMITHING_TABLE_USE, SoundSource.BLOCKS, 0.35F, 1.4F);
        }
    }

    /** Adds a stack to a list in properly sized copies - one ItemStack may not count past its stack size. */
    private static void addSplit(List<ItemStack> into, ItemStack kind, int count) {
        while (count > 0) {
            int n = Math.min(count, kind.getMaxStackSize());
            into.add(kind.copyWithCount(n));
            count -= n;
        }
    }

    /** Moves finished crafts into the output slots. Anything that does not fit stays pending, which keeps new cycles
     *  from starting. */
    private void deliver() {
        // insertItemStacked returns what did not fit, so each entry shrinks in place and the empty
        // entries are then removed.
        made.replaceAll(stack -> ItemHandlerHelper.insertItemStacked(output, stack, false));
        made.removeIf(ItemStack::isEmpty);
    }

    /** Looks for a pattern to run, round-robin from nextPattern, and starts it with the largest batch up to the speed
     *  that the buffer can supply and the output can hold. Failing that, reports why nothing runs and, when starved,
     *  which pattern lacks which cells. */
    private void look(ServerLevel level) {
        int speed = speed();
        boolean anyPattern = false;
        boolean fullOutput = false;
        // The first short pattern in the round-robin order is the one reported.
        int firstShort = -1;
        int shortMask = 0;
        for (int k = 0; k < PATTERNS; k++) {
            int p = (nextPattern + k) % PATTERNS;
            RecipeHolder<CraftingRecipe> recipe = recipe(p);
            if (recipe == null) {
                continue;
            }
            anyPattern = true;
            // Try the largest batch first, down to a single craft.
            int can = speed;
            int[] plan = null;
            int[] lacking = new int[1];
            // can is decremented after every try, so on exit it is one below the batch that was
            // planned. The can++ below puts it back. For example, at speed 3 with enough items for
            // 2: try 3 and fail (can becomes 2), try 2 and succeed (can becomes 1), then can++
            // gives 2.
            while (can > 0 && plan == null) {
                lacking[0] = 0;
                plan = plan(p, can, lacking);
                can--;
            }
            can++;
            if (plan == null) {
                if (firstShort < 0) {
                    firstShort = p;
                    shortMask = lacking[0];
                }
                continue;
            }
            if (!fits(p, recipe, can)) {
                fullOutput = true;
                continue;
            }
            // A cycle only starts with at least one tick's draw in store.
            if (energy.getEnergyStored() < draw()) {
                status = Status.NO_POWER;
                return;
            }
            start(p, can, plan);
            // The next search starts after this pattern, so ready patterns take turns.
            nextPattern = (p + 1) % PATTERNS;
            waiting = -1;
            missingMask = 0;
            return;
        }
        // The status priority is: no usable pattern, then a full output, then starved.
        status = !anyPattern ? Status.NO_PATTERN : fullOutput ? Status.OUTPUT_FULL : Status.STARVED;
        // Only a starved pattern is reported as waiting.
        int newWaiting = status == Status.STARVED ? firstShort : -1;
        int newMask = status == Status.STARVED ? shortMask : 0;
        // A sync is sent only when the overlay changes, not on every search.
        if (newWaiting != waiting || newMask != missingMask) {
            waiting = newWaiting;
            missingMask = newMask;
            syncNeeded = true;
        }
    }

    /** Whether the output has room for {@code crafts} copies of what the recipe yields, remainders included. */
    private boolean fits(int pattern, RecipeHolder<CraftingRecipe> recipe, int crafts) {
        // Room is estimated from the ghost recipe at the planned batch, with the results and
        // remainders split into legal stacks.
        CraftingInput input = input(pattern);
        List<ItemStack> out = new ArrayList<>();
        ItemStack one = recipe.value().assemble(input, level.registryAccess());
        addSplit(out, one, one.getCount() * crafts);
        for (ItemStack rest : recipe.value().getRemainingItems(input)) {
            if (!rest.isEmpty()) {
                addSplit(out, rest, rest.getCount() * crafts);
            }
        }
        // Simulate on a copy of the output.
        NonNullList<ItemStack> copy = NonNullList.withSize(OUTPUTS, ItemStack.EMPTY);
        for (int slot = 0; slot < OUTPUTS; slot++) {
            copy.set(slot, output.getStackInSlot(slot).copy());
        }
        ItemStackHandler trial = new ItemStackHandler(copy);
        for (ItemStack stack : out) {
            if (!ItemHandlerHelper.insertItemStacked(trial, stack, false).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Takes the planned slices out of the buffer into the bed and starts the cycle. */
    private void start(int pattern, int crafts, int[] plan) {
        for (int c = 0; c < GRID; c++) {
            // The plan guarantees each slot holds at least crafts items, including slots shared by
            // several cells.
            bed[c] = plan[c] < 0 ? ItemStack.EMPTY : buffer.extractItem(plan[c], crafts, false);
        }
        active = pattern;
        batch = crafts;
        progress = 0;
        cycleId++;
        // One trip per filled cell, plus one.
        int trips = 0;
        for (ItemStack stack : bed) {
            trips += stack.isEmpty() ? 0 : 1;
        }
        // For example, a pattern with 4 filled cells gives (4 + 1) * 10 = 50 ticks, and a full 3x3
        // gives 100. A cycle only starts for a non-empty pattern, so total is at least 20 and
        // craftAt is at least 10.
        total = (trips + 1) * TRIP_TICKS;
        status = Status.WORKING;
        syncNeeded = true;
        setChanged();
    }

    /** Gives the bed back to the buffer and ends the cycle. What the buffer cannot take is left pending for
     *  {@link #deliver()}. */
    public void abandonCycle() {
        for (int c = 0; c < GRID; c++) {
            if (!bed[c].isEmpty()) {
                // What the buffer refuses goes to made. deliver() later moves it into the output
                // slots, and until then no new cycle starts.
                ItemStack left = ItemHandlerHelper.insertItemStacked(buffer, bed[c], false);
                if (!left.isEmpty()) {
                    made.add(left);
                }
                bed[c] = ItemStack.EMPTY;
            }
        }
        active = -1;
        progress = 0;
        total = 0;
        syncNeeded = true;
        setChanged();
    }

    /** Offers the finished crafts to whatever stands in front of the item-out port. */
    private void pushOutput(ServerLevel level) {
        Direction face = AssemblerLayout.Port.ITEMS_OUT.face(facing());
        // The target is the block in front of the item-out port's face. It is asked for its
        // handler from the side that touches the port.
        BlockPos target = AssemblerLayout.toWorld(worldPosition, facing(), AssemblerLayout.Port.ITEMS_OUT.cell()).relative(face);
        IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, target, face.getOpposite());
        if (handler == null) {
            return;
        }
        for (int slot = 0; slot < OUTPUTS; slot++) {
            ItemStack stack = output.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                // The slot is overwritten with whatever the neighbour did not take.
                output.setStackInSlot(slot, ItemHandlerHelper.insertItemStacked(handler, stack.copy(), false));
            }
        }
    }

    // Settings.

    public void togglePower() {
        enabled = !enabled;
        syncNeeded = true;
        setChanged();
    }

    public void cycleRedstoneMode() {
        redstoneMode = redstoneMode.next();
        setChanged();
    }

    // Building.

    /** Places parts from the parts slots, up to {@link #PER_STEP} per step, bottom up. */
    private void buildStep(ServerLevel level) {
        int placed = 0;
        for (BlockPos cell : ORDER) {
            if (placed >= PER_STEP) {
                break;
            }
            AssemblerPart part = AssemblerLayout.partAt(cell);
            // The controller cell is skipped.
            if (part == AssemblerPart.CONTROLLER) {
                continue;
            }
            BlockPos pos = cellPos(cell);
            BlockState there = level.getBlockState(pos);
            // takePart is tested last, so a part is only used up once the cell can actually take
            // it.
            if (there.is(part.block()) || !there.canBeReplaced() || !takePart(part)) {
                continue;
            }
            level.setBlock(pos, part.block().defaultBlockState(), Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.METAL_PLACE, SoundSource.BLOCKS, 0.5F, 0.9F + level.random.nextFloat() * 0.2F);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    4, 0.3, 0.3, 0.3, 0.02);
            placed++;
            // Placing a part may complete the structure, so nothing more is placed from this
            // entity after that.
            if (isRemoved() || isFormed()) {
                // Stop once the structure has formed or this entity was removed.
                return;
            }
        }
    }

    private boolean takePart(AssemblerPart part) {
        for (int slot = 0; slot < parts.getSlots(); slot++) {
            if (partFor(parts.getStackInSlot(slot)) == part) {
                parts.extractItem(slot, 1, false);
                return true;
            }
        }
        return false;
    }

    /** How many parts are missing, and how many of those cells are taken by blocks that cannot be replaced. */
    private void survey(Level level) {
        // The counts are rebuilt from scratch on each survey.
        missing[0] = missing[1] = blocked = 0;
        for (BlockPos cell : ORDER) {
            AssemblerPart part = AssemblerLayout.partAt(cell);
            if (part == AssemblerPart.CONTROLLER) {
                continue;
            }
            BlockState there = level.getBlockState(cellPos(cell));
            if (there.is(part.block())) {
                continue;
            }
            // Every part other than a frame is counted in the arm slot.
            missing[part == AssemblerPart.FRAME ? 0 : 1]++;
            if (!there.canBeReplaced()) {
                blocked++;
            }
        }
    }

    // Inventory out.

    /** Drops the stored parts and clears them. */
    public void dropParts(Level level, BlockPos pos) {
        drop(level, pos, parts);
    }

    /** Drops every inventory, the bed and the pending results. */
    public void dropAll(Level level, BlockPos pos) {
        drop(level, pos, parts);
        drop(level, pos, tools);
        drop(level, pos, buffer);
        drop(level, pos, output);
        for (int c = 0; c < GRID; c++) {
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), bed[c]);
            bed[c] = ItemStack.EMPTY;
        }
        for (ItemStack stack : made) {
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack);
        }
        made.clear();
    }

    private static void drop(Level level, BlockPos pos, ItemStackHandler handler) {
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), handler.getStackInSlot(slot));
            // The slot is emptied after dropping so the same items cannot be dropped twice.
            handler.setStackInSlot(slot, ItemStack.EMPTY);
        }
    }

    // Client-facing state, read by the screen and the in-world view.

    /** The running pattern, -1 when idle. */
    public int active() {
        return active;
    }

    /** The crafts the current cycle covers. */
    public int batch() {
        return batch;
    }

    /** How far the current cycle stands in game-ticks, extrapolated from the last sync and capped at the total.
     *  {@code partialTick} carries the animation between game-ticks. */
    public float cycleTime(float partialTick) {
        if (level == null || active < 0) {
            return 0;
        }
        // While the last sync said running, the client extrapolates from the synced progress by
        // elapsed game time. Otherwise it holds the synced value.
        float t = syncedProgress + (syncedRunning ? level.getGameTime() - syncedAt + partialTick : 0);
        return Math.min(t, total);
    }

    public int total() {
        return total;
    }

    /** The first pending result from the last sync, shown as the falling result. */
    public ItemStack syncedResult() {
        return syncedResult;
    }

    public Status status() {
        return status;
    }

    /** The starved pattern, -1 when none. */
    public int waiting() {
        return waiting;
    }

    /** The cells the starved pattern lacks: one bit per cell. */
    public int missingMask() {
        return missingMask;
    }

    /** A bed cell as the client shows it, falling back to the pattern's ghost while a cycle runs. */
    public ItemStack laid(int cell) {
        // During a cycle, a cell the client has no item for shows the pattern's ghost.
        return shown[cell].isEmpty() && active >= 0 ? ghost(active, cell) : shown[cell];
    }

    public List<Drop> drops() {
        return drops;
    }

    /** Marks the current cycle as dropped and starts its result falling. */
    private void drop(ItemStack result) {
        // The cycle is marked even when there is no result to show, so it never drops twice.
        droppedId = cycleId;
        if (!result.isEmpty() && level != null) {
            drops.add(new Drop(result.copyWithCount(1), level.getGameTime()));
        }
    }

    // Persistence.

    private ListTag savePatterns(HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int p = 0; p < PATTERNS; p++) {
            ListTag grid = new ListTag();
            for (int c = 0; c < GRID; c++) {
                // Empty cells are saved as empty tags, so every cell keeps its position in the
                // list.
                grid.add(patterns[p][c].isEmpty() ? new CompoundTag() : patterns[p][c].save(registries));
            }
            list.add(grid);
        }
        return list;
    }

    private void loadPatterns(ListTag list, HolderLookup.Provider registries) {
        for (int p = 0; p < PATTERNS; p++) {
            // Short or missing lists load as empty cells.
            ListTag grid = p < list.size() ? list.getList(p) : new ListTag();
            for (int c = 0; c < GRID; c++) {
                CompoundTag tag = c < grid.size() ? grid.getCompound(c) : new CompoundTag();
                patterns[p][c] = tag.isEmpty() ? ItemStack.EMPTY : ItemStack.parseOptional(registries, tag);
            }
            // The caches are rebuilt lazily from the loaded ghosts.
            recipes[p] = null;
            looked[p] = false;
            results[p] = null;
            fitting[p] = null;
        }
    }

    private static ListTag saveStacks(List<ItemStack> stacks, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (ItemStack stack : stacks) {
            if (!stack.isEmpty()) {
                list.add(stack.save(registries));
            }
        }
        return list;
    }

    private static void loadStacks(ListTag list, List<ItemStack> into, HolderLookup.Provider registries) {
        into.clear();
        for (int i = 0; i < list.size(); i++) {
            ItemStack stack = ItemStack.parseOptional(registries, list.getCompound(i));
            if (!stack.isEmpty()) {
                into.add(stack);
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        sound.save(tag);
        tag.put("parts", parts.serializeNBT(registries));
        tag.put("tools", tools.serializeNBT(registries));
        tag.put("buffer", buffer.serializeNBT(registries));
        tag.put("output", output.serializeNBT(registries));
        tag.putInt("energy", energy.getEnergyStored());
        tag.put("patterns", savePatterns(registries));
        tag.putBoolean("enabled", enabled);
        tag.putInt("redstone", redstoneMode.ordinal());
        tag.putInt("next", nextPattern);
        tag.putInt("active", active);
        tag.putInt("batch", batch);
        tag.putInt("progress", progress);
        tag.putInt("total", total);
        // Bed cells are keyed by index, so empty cells can be left out and the rest keep their
        // positions.
        CompoundTag bedTag = new CompoundTag();
        for (int c = 0; c < GRID; c++) {
            if (!bed[c].isEmpty()) {
                bedTag.put(String.valueOf(c), bed[c].save(registries));
            }
        }
        tag.put("bed", bedTag);
        tag.put("made", saveStacks(made, registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        sound.load(tag);
        parts.deserializeNBT(registries, tag.getCompound("parts"));
        tools.deserializeNBT(registries, tag.getCompound("tools"));
        buffer.deserializeNBT(registries, tag.getCompound("buffer"));
        output.deserializeNBT(registries, tag.getCompound("output"));
        energy.setStored(tag.getInt("energy"));
        loadPatterns(tag.getList("patterns", Tag.TAG_LIST), registries);
        // enabled defaults to true and active defaults to -1 when their keys are absent. A plain
        // getInt would give false and pattern 0.
        enabled = !tag.contains("enabled") || tag.getBoolean("enabled");
        redstoneMode = RedstoneMode.byId(tag.getInt("redstone"));
        nextPattern = tag.getInt("next");
        active = tag.contains("active") ? tag.getInt("active") : -1;
        batch = tag.getInt("batch");
        progress = tag.getInt("progress");
        total = tag.getInt("total");
        CompoundTag bedTag = tag.getCompound("bed");
        for (int c = 0; c < GRID; c++) {
            String key = String.valueOf(c);
            bed[c] = bedTag.contains(key) ? ItemStack.parseOptional(registries, bedTag.getCompound(key)) : ItemStack.EMPTY;
        }
        loadStacks(tag.getList("made", Tag.TAG_COMPOUND), made, registries);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        sound.save(tag);
        tag.put("patterns", savePatterns(registries));
        tag.putInt("status", status.ordinal());
        tag.putInt("active", active);
        tag.putInt("batch", batch);
        tag.putInt("progress", progress);
        tag.putInt("total", total);
        // The client extrapolates progress only while this is true.
        tag.putBoolean("running", status == Status.WORKING);
        tag.putInt("waiting", waiting);
        tag.putInt("missing", missingMask);
        // The first pending result, for the client's falling result.
        if (!made.isEmpty()) {
            tag.put("result", made.get(0).save(registries));
        }
        // The bed for display, one item per cell.
        ListTag bedTag = new ListTag();
        for (ItemStack stack : bed) {
            // The client only needs one item per cell to show the bed.
            bedTag.add(stack.isEmpty() ? new CompoundTag() : stack.copyWithCount(1).save(registries));
        }
        tag.put("bed", bedTag);
        tag.putInt("cycle", cycleId);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        sound.load(tag);
        loadPatterns(tag.getList("patterns", Tag.TAG_LIST), registries);
        int newCycle = tag.getInt("cycle");
        int newActive = tag.getInt("active");
        // Drop the shown cycle's result when the server ended it or started another, unless it already dropped.
        if (active >= 0 && droppedId != cycleId && (newActive < 0 || newCycle != cycleId)) {
            drop(syncedResult);
        }
        cycleId = newCycle;
        status = Status.byId(tag.getInt("status"));
        active = newActive;
        batch = tag.getInt("batch");
        total = tag.getInt("total");
        syncedProgress = tag.getInt("progress");
        syncedRunning = tag.getBoolean("running");
        // This is the time base for cycleTime's extrapolation.
        syncedAt = level == null ? 0 : level.getGameTime();
        waiting = tag.getInt("waiting");
        missingMask = tag.getInt("missing");
        syncedResult = tag.contains("result") ? ItemStack.parseOptional(registries, tag.getCompound("result")) : ItemStack.EMPTY;
        ListTag bedTag = tag.getList("bed", Tag.TAG_COMPOUND);
        for (int c = 0; c < GRID; c++) {
            CompoundTag item = c < bedTag.size() ? bedTag.getCompound(c) : new CompoundTag();
            // Within the same cycle an empty cell keeps what is shown; a new cycle replaces every cell.
            if (item.isEmpty() && newCycle == shownCycle) {
                continue;
            }
            shown[c] = item.isEmpty() ? ItemStack.EMPTY : ItemStack.parseOptional(registries, item);
        }
        shownCycle = newCycle;
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        // Packets take the same path as the initial update tag.
        handleUpdateTag(packet.getTag(), registries);
    }

    // Menu.

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ryzergen.assembler");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        ContainerLevelAccess access = ContainerLevelAccess.create(level, worldPosition);
        // A formed assembler opens the crafting menu; otherwise the build menu over the parts
        // slots opens.
        return isFormed()
                ? new AssemblerMenu(containerId, inventory, worldPosition, tools, buffer, output, data, access)
                : new AssemblerBuildMenu(containerId, inventory, parts, data, access);
    }
}
