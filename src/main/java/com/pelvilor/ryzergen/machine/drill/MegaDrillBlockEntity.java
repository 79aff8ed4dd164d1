/*
 * Controls a multiblock drill on both the server and the client. On the server, serverTick does
 * one of two things. While the structure is unformed, it places frame blocks from the parts
 * inventory and counts missing and blocked cells. Once formed, it runs a charge-then-fire cycle
 * that uses energy and water, clears one 7x7 slice or rolls deep-bore ore, extends the pier
 * columns, and gathers drops in a pending buffer. That buffer is flushed into the output and
 * pushed to a neighbouring inventory. The phase, progress and status fields feed three readers:
 * the menu's ContainerData, the MegaDrillView methods used for rendering, and the update tag that
 * clientTick's particles rely on. Capability lookups map a formed part's port face back to this
 * controller's one-way handler wrappers.
 */
package com.pelvilor.ryzergen.machine.drill;

import com.mojang.authlib.GameProfile;
import com.pelvilor.ryzergen.Config;
import com.pelvilor.ryzergen.client.MegaDrillGhostPreview;
import com.pelvilor.ryzergen.machine.MachineClock;
import com.pelvilor.ryzergen.machine.MachineEnergyStorage;
import com.pelvilor.ryzergen.machine.RedstoneMode;
import com.pelvilor.ryzergen.machine.SpeedModuleItem;
import com.pelvilor.ryzergen.material.ModTags;
import com.pelvilor.ryzergen.registry.ModBlockEntities;
import com.pelvilor.ryzergen.registry.ModBlocks;
import com.pelvilor.ryzergen.registry.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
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
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Controller of the mega drill multiblock. While unformed it builds its frame
 * from the parts inventory; once formed it charges, heats and bursts one 7x7
 * layer at a time, descending to the bottom of the world, and can then switch
 * to deep boring.
 */
public class MegaDrillBlockEntity extends BlockEntity
        implements MenuProvider, MegaDrillView {

    public static final int PART_SLOTS = 9;
    public static final int SLOT_HEAD = 0;
    public static final int SLOT_TIP = 1;
    public static final int SLOT_MODULES = 2;
    /**
     * Three tool slots, indexed by SLOT_HEAD, SLOT_TIP and SLOT_MODULES.
     */
    public static final int TOOL_SLOTS = 3;
    public static final int OUTPUTS = 12;
    public static final int FILTERS = 6;
    public static final int WATER_CAPACITY = 16_000;
    public static final int ENERGY_CAPACITY = 200_000;
    private static final int MAX_RECEIVE = 50_000;
    /** Base charge phase length in ticks, before the time config and speed apply. */
    public static final int CHARGE_TICKS = 100;
    /**
     * Base firing phase length in ticks, scaled by the time config and speed the same way as
     * CHARGE_TICKS in heatTicks.
     */
    public static final int HEAT_TICKS = 80;
    /** Frame blocks placed per build step. */
    private static final int PER_STEP = 3;
    /**
     * buildStep runs only on game ticks divisible by this, so at most PER_STEP frame blocks go
     * down every two ticks.
     */
    private static final int STEP_TICKS = 2;
    /**
     * The most empty layers startLayer steps through in one call before it reports SCANNING and
     * yields until the next tick.
     */
    private static final int SCAN_LAYERS = 8;
    /**
     * Used twice: as the period in ticks of survey while unformed, and as the number of
     * consecutive held ticks before a stalled phase is sent to clients.
     */
    private static final int STALL_SYNC = 10;
    /**
     * Ticks a non-running status must last before the lights go off; turning them on happens at
     * once.
     */
    private static final int LIT_DELAY = 40;
    /**
     * Sentinel for layer and piersTo meaning the drill has not started descending; loadCycle
     * restores it when the keys are absent.
     */
    private static final int UNSET = Integer.MIN_VALUE;

    /**
     * Indices into the menu's ContainerData. Energy and draw can exceed 16 bits, so each is split
     * into a low and a high half to be recombined as high << 16 | low.
     */
    public static final int DATA_MISSING = 0;
    public static final int DATA_BLOCKED = 1;
    public static final int DATA_FORMED = 2;
    public static final int DATA_ENERGY_LOW = 3;
    public static final int DATA_ENERGY_HIGH = 4;
    public static final int DATA_WATER = 5;
    public static final int DATA_STATUS = 6;
    public static final int DATA_REDSTONE = 7;
    public static final int DATA_ENABLED = 8;
    public static final int DATA_LAYER = 9;
    public static final int DATA_SPEED = 10;
    public static final int DATA_DRAW_LOW = 11;
    public static final int DATA_DRAW_HIGH = 12;
    public static final int DATA_DEEP = 13;
    public static final int DATA_MUTED = 14;
    public static final int DATA_COUNT = 15;

    /**
     * Reported in the menu through DATA_STATUS as an ordinal, and saved the same way.
     */
    public enum Status {
        CHARGING,
        FIRING,
        SCANNING,
        NO_HEAD,
        NO_TIP,
        NO_POWER,
        NO_WATER,
        OUTPUT_FULL,
        REDSTONE,
        OFF,
        UNLOADED,
        FINISHED,
        BORING;

        /**
         * These four statuses count as working: they drive the lit state in light and the WORKING
         * look of the clock.
         */
        public boolean running() {
            return this == CHARGING || this == FIRING || this == SCANNING || this == BORING;
        }

        public static Status byId(int id) {
            // An ordinal out of range, such as a bad saved value, falls back to OFF instead of
            // throwing.
            return id >= 0 && id < values().length ? values()[id] : OFF;
        }
    }

    /**
     * Frame cells in build order, filled once in the static block: every layout cell except the
     * controller, sorted by y, then z, then x.
     */
    private static final List<BlockPos> ORDER = new ArrayList<>();

    /**
     * Frame parts used while unformed; partsFor exposes it only before the structure forms.
     */
    private final ItemStackHandler parts = new ItemStackHandler(PART_SLOTS) {
        @Override protected void onContentsChanged(int slot) { setChanged(); }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return isPart(stack);
        }
    };

    /**
     * Head, tip and speed modules; toolFits decides what each slot accepts.
     */
    private final ItemStackHandler tools = new ItemStackHandler(TOOL_SLOTS) {
        @Override protected void onContentsChanged(int slot) { setChanged(); }

        @Override
        public int getSlotLimit(int slot) {
            // The modules slot holds up to four, which matches the cap in speed(); the head and
            // tip slots hold one each.
            return slot == SLOT_MODULES ? 4 : 1;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return toolFits(slot, stack);
        }
    };

    /**
     * Mined goods, filled only by flushPending; outside access goes through minedOut, which only
     * extracts.
     */
    private final ItemStackHandler output = new ItemStackHandler(OUTPUTS) {
        @Override protected void onContentsChanged(int slot) { setChanged(); }
    };

    /**
     * Each slot holds one item used as a match template by keeps, so only the item matters, not
     * the count.
     */
    private final ItemStackHandler filter = new ItemStackHandler(FILTERS) {
        @Override protected void onContentsChanged(int slot) { setChanged(); }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }
    };

    private final MachineEnergyStorage energy =
            new MachineEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, this::setChanged);

    /**
     * Rejects every fluid but water; outside access goes through waterIn, which only fills.
     */
    private final FluidTank water =
            new FluidTank(WATER_CAPACITY, fluid -> fluid.is(Fluids.WATER)) {
                @Override protected void onContentsChanged() { setChanged(); }
            };

    private DrillPhase phase = DrillPhase.IDLE;
    /**
     * Length of the current phase in ticks, never below 1 because enter and loadCycle clamp it.
     * This keeps waterPerTick and drillProgress from dividing by zero.
     */
    private int phaseLength = 1;
    /**
     * Ticks of real progress in the current phase, counted only by advance, so held ticks do not
     * count.
     */
    private int phaseDone;
    /**
     * Game time the phase would have started if it had never stalled; clients compute progress as
     * now minus this.
     */
    private long phaseStart;
    /**
     * Set once a phase has been held for STALL_SYNC ticks. Clients then freeze progress at
     * phaseDone instead of letting the clock run on.
     */
    private boolean stalled;
    private int stallTicks;
    /**
     * Y of the next slice to clear. It starts at the centre's height and counts down; in deep mode
     * it is pinned to the bottom of the world.
     */
    private int layer = UNSET;
    /**
     * Lowest y the pier columns reach so far, letting castPiers resume where it stopped.
     */
    private int piersTo = UNSET;
    /**
     * Speed captured when each cycle starts and kept for the whole cycle, even if modules change
     * mid-cycle.
     */
    private int speed = 1;
    private boolean finished;
    private boolean deep;
    private Status status = Status.OFF;
    /**
     * Drops waiting for output space. Entries are merged by item and components, so counts can
     * exceed the max stack size.
     */
    private final List<ItemStack> pending = new ArrayList<>();
    private RedstoneMode redstoneMode = RedstoneMode.IGNORED;
    private boolean enabled = true;
    private boolean muted;
    @Nullable private GameProfile owner;

    /**
     * Consecutive ticks the lit state has disagreed with the status, used by light to delay
     * turning off.
     */
    private int litTimer;
    /**
     * Counts from survey, shown in the build menu through DATA_MISSING and DATA_BLOCKED.
     */
    private int missing;
    private int blocked;

    /**
     * Read-only view for the menu; set ignores writes, so nothing on the client can change machine
     * state through it.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case DATA_MISSING -> missing;
                case DATA_BLOCKED -> blocked;
                case DATA_FORMED -> isFormed() ? 1 : 0;
                // For example, 200,000 FE is 0x30D40: the low half is 3392 and the high half is 3,
                // and 3 << 16 | 3392 gives 200,000 back.
                case DATA_ENERGY_LOW -> energy.getEnergyStored() & 0xFFFF;
                case DATA_ENERGY_HIGH -> energy.getEnergyStored() >>> 16;
                case DATA_WATER -> water.getFluidAmount();
                case DATA_STATUS -> status.ordinal();
                case DATA_REDSTONE -> redstoneMode.ordinal();
                case DATA_ENABLED -> enabled ? 1 : 0;
                // Before the first formed tick, layer is UNSET, so the menu shows the centre's
                // height instead.
                case DATA_LAYER -> layer == UNSET ? centre().getY() : layer;
                case DATA_SPEED -> speed();
                // Uses drawFor, so the shown draw includes the deep-bore multiplier when deep
                // boring.
                case DATA_DRAW_LOW -> drawFor(speed()) & 0xFFFF;
                case DATA_DRAW_HIGH -> drawFor(speed()) >>> 16;
                case DATA_DEEP -> deep ? 1 : 0;
                case DATA_MUTED -> muted ? 1 : 0;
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

    public MegaDrillBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MEGA_DRILL.get(), pos, state);
    }

    public static boolean isPart(ItemStack stack) {
        return stack.is(ModBlocks.DRILL_FRAME.get().asItem());
    }

    /**
     * Slot indices other than the three tool slots reject everything.
     */
    public static boolean toolFits(int slot, ItemStack stack) {
        return switch (slot) {
            case SLOT_HEAD -> stack.getItem() instanceof DrillHeadItem;
            case SLOT_TIP -> stack.getItem() instanceof TungstenTipItem;
            case SLOT_MODULES -> stack.getItem() instanceof SpeedModuleItem;
            default -> false;
        };
    }

    /**
     * Read from the block state's formed flag, so it follows the structure without a field of its
     * own.
     */
    public boolean isFormed() {
        return MegaDrillPartBlock.isFormed(getBlockState());
    }

    public Direction facing() {
        return getBlockState().getValue(MegaDrillPartBlock.FACING);
    }

    /**
     * The layout's CENTRE cell turned into a world position for this controller's position and
     * facing; slices and piers are laid out around it.
     */
    public BlockPos centre() {
        return MegaDrillLayout.toWorld(worldPosition, facing(), MegaDrillLayout.CENTRE);
    }

    public Status status() {
        return status;
    }

    public IItemHandler tools() {
        return tools;
    }

    /** The profile the drill's fake player acts as when breaking blocks. */
    void setOwner(GameProfile profile) {
        owner = profile;
        setChanged();
    }

    /** Head speed plus one per fitted module, up to four; zero without a head. */
    public int speed() {
        int head = DrillHeadItem.speed(tools.getStackInSlot(SLOT_HEAD));
        if (head == 0) {
            return 0;
        }
        // For example, a head of speed 2 with three modules gives 5. A head of speed 0 gives 0
        // whatever the modules.
        return head + Math.min(4, tools.getStackInSlot(SLOT_MODULES).getCount());
    }

    /**
     * Per-tick draw grows with the square of speed and is computed in long so large configs clamp
     * instead of overflowing. For example, a config of 100 at speed 3 gives 900.
     */
    public static int draw(int speed) {
        return (int) Math.min(Integer.MAX_VALUE, (long) Config.get(Config.DRILL_DRAW) * speed * speed);
    }

    private int drawFor(int speed) {
        int base = draw(speed);
        // In deep mode the base draw is scaled by a config percent. For example, 900 at 150
        // percent gives 1350, also clamped.
        return deep ? (int) Math.min(Integer.MAX_VALUE, (long) base * Config.get(Config.DRILL_DEEP_DRAW) / 100) : base;
    }

    private int chargeTicks() {
        // Integer division on the speed field, with a floor of one tick. For example, 100 base
        // ticks at 100 percent and speed 4 gives 25. startLayer sets speed to at least 1 before
        // calling this.
        return Math.max(1, CHARGE_TICKS * Config.get(Config.DRILL_TIME_PERCENT) / 100 / speed);
    }

    private int heatTicks() {
        // Same scaling as chargeTicks. For example, 80 base ticks at 100 percent and speed 4 gives
        // a 20-tick firing phase.
        return Math.max(1, HEAT_TICKS * Config.get(Config.DRILL_TIME_PERCENT) / 100 / speed);
    }

    private int waterPerTick() {
        // Spreads the configured water over the firing phase, rounding up. For example, 1000 over
        // 20 ticks is 50 per tick, but 1000 over 30 ticks is 34, which totals 1020 over the phase.
        return Mth.ceil((float) Config.get(Config.DRILL_WATER) / phaseLength);
    }

    public IFluidHandler waterPort() {
        return waterIn;
    }

    /**
     * Item capability lookup for any part block. Only the TIPS and OUTPUT port faces expose
     * handlers, and each resolves to its controller's restricted wrapper.
     */
    @Nullable
    public static IItemHandler itemsAt(Level level, BlockPos pos, BlockState state, @Nullable Direction side) {
        MegaDrillLayout.Port port = portAt(state, side);
        if (port != MegaDrillLayout.Port.TIPS && port != MegaDrillLayout.Port.OUTPUT) {
            return null;
        }
        MegaDrillBlockEntity controller = MegaDrillPartBlock.controller(level, pos, state);
        return controller == null ? null
                : port == MegaDrillLayout.Port.TIPS ? controller.tipsIn : controller.minedOut;
    }

    /**
     * Only the WATER port face exposes a fluid handler, and it is the fill-only wrapper.
     */
    @Nullable
    public static IFluidHandler fluidAt(Level level, BlockPos pos, BlockState state, @Nullable Direction side) {
        MegaDrillBlockEntity controller = portAt(state, side) == MegaDrillLayout.Port.WATER
                ? MegaDrillPartBlock.controller(level, pos, state) : null;
        return controller == null ? null : controller.waterIn;
    }

    /**
     * Only the ENERGY port face exposes energy, and that is the controller's storage itself.
     */
    @Nullable
    public static IEnergyStorage energyAt(Level level, BlockPos pos, BlockState state, @Nullable Direction side) {
        MegaDrillBlockEntity controller = portAt(state, side) == MegaDrillLayout.Port.ENERGY
                ? MegaDrillPartBlock.controller(level, pos, state) : null;
        return controller == null ? null : controller.energy;
    }

    /** Which port, if any, this face of this block is. */
    @Nullable
    private static MegaDrillLayout.Port portAt(BlockState state, @Nullable Direction side) {
        // No side, a block that is not a drill part, or an unformed structure yields no port.
        if (side == null || !(state.getBlock() instanceof MegaDrillPartBlock) || !MegaDrillPartBlock.isFormed(state)) {
            return null;
        }
        int cell = state.getValue(MegaDrillPartBlock.CELL);
        // A face is a port only if the block's cell matches the port's cell and the port's face,
        // rotated for the facing, is the face asked about.
        for (MegaDrillLayout.Port port : MegaDrillLayout.Port.values()) {
            if (MegaDrillLayout.index(port) == cell
                    && port.face(state.getValue(MegaDrillPartBlock.FACING)) == side) {
                return port;
            }
        }
        return null;
    }

    @Nullable
    public IItemHandler partsFor(@Nullable Direction side) {
        // The side is ignored; parts are reachable from any face, but only until the structure
        // forms.
        return isFormed() ? null : parts;
    }

    /** The tip port only accepts tips into the tip slot; nothing can be pulled out. */
    private final IItemHandler tipsIn = new IItemHandler() {
        @Override public int getSlots() { return 1; }

        @Override public ItemStack getStackInSlot(int slot) {
            // Whatever slot is asked about, this always maps to SLOT_TIP.
            return tools.getStackInSlot(SLOT_TIP);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return tools.insertItem(SLOT_TIP, stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return ItemStack.EMPTY;
        }

        @Override public int getSlotLimit(int slot) { return 1; }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return toolFits(SLOT_TIP, stack);
        }
    };

    /** The outside can take what was mined and put nothing back in. */
    private final IItemHandler minedOut = new IItemHandler() {
        @Override public int getSlots() { return OUTPUTS; }

        @Override public ItemStack getStackInSlot(int slot) {
            return output.getStackInSlot(slot);
        }

        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Returns the whole stack, meaning nothing is accepted.
            return stack;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return output.extractItem(slot, amount, simulate);
        }

        @Override public int getSlotLimit(int slot) { return output.getSlotLimit(slot); }

        @Override public boolean isItemValid(int slot, ItemStack stack) { return false; }
    };

    /**
     * Fill-only water port: fills go to the tank, and both drain methods return empty so pipes
     * cannot pull water out.
     */
    private final IFluidHandler waterIn = new IFluidHandler() {
        @Override public int getTanks() { return 1; }

        @Override public FluidStack getFluidInTank(int tank) { return water.getFluid(); }

        @Override public int getTankCapacity(int tank) { return WATER_CAPACITY; }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            return water.isFluidValid(stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            return water.fill(resource, action);
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            return FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return FluidStack.EMPTY;
        }
    };

    /**
     * Assumes registration on the server side only. A formed drill only runs its cycle; an
     * unformed one builds every STEP_TICKS and surveys every STALL_SYNC ticks.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, MegaDrillBlockEntity drill) {
        ServerLevel server = (ServerLevel) level;
        if (MegaDrillPartBlock.isFormed(state)) {
            drill.run(server);
            return;
        }
        if (level.getGameTime() % STEP_TICKS == 0) {
            drill.buildStep(server);
        }
        if (level.getGameTime() % STALL_SYNC == 0) {
            drill.survey(level);
        }
    }

    private void run(ServerLevel level) {
        BlockPos centre = centre();
        // First formed tick: the descent starts at the centre's own height.
        if (layer == UNSET) {
            layer = centre.getY();
        }

        // A finished drill resumes as a deep bore once deep boring is enabled.
        if (finished && Config.get(Config.DRILL_DEEP_BORE)) {
            finished = false;
            deep = true;
            layer = level.getMinBuildHeight();
        }

        // Every half second, move buffered drops into the output and push them out.
        if (level.getGameTime() % 10 == 0) {
            flushPending();
            pushOutput(level);
        }

        // Blocking conditions are checked before any phase logic; while one applies, no progress
        // is made and only the stall counter moves.
        Status hold = blocker(level, centre);
        if (hold != null) {
            hold(level, hold);
        } else {
            switch (phase) {
                // DONE also lands here, but a finished drill is caught by blocker first unless
                // deep boring has just reset finished above.
                case IDLE, DONE -> startLayer(level, centre);
                case CHARGING -> {
                    // Charging takes a full tick of draw each tick; if consume reports a
                    // shortfall, the tick is held as NO_POWER and does not advance.
                    if (!energy.consume(drawFor(speed))) {
                        hold(level, Status.NO_POWER);
                    } else if (advance(level, deep ? Status.BORING : Status.CHARGING)) {
                        // Once charging completes, firing starts with its own length, and the fire
                        // sound plays at the cycle's captured speed.
                        enter(level, DrillPhase.FIRING, heatTicks());
                        fireSound(level, centre, speed);
                    }
                }
                case FIRING -> {
                    int cool = waterPerTick();
                    // Energy and water are both checked before either is taken, so a shortage on
                    // one side uses nothing that tick.
                    if (energy.getEnergyStored() < drawFor(speed)) {
                        hold(level, Status.NO_POWER);
                    } else if (water.getFluidAmount() < cool) {
                        hold(level, Status.NO_WATER);
                    } else {
                        energy.consume(drawFor(speed));
                        water.drain(cool, IFluidHandler.FluidAction.EXECUTE);
                        if (advance(level, deep ? Status.BORING : Status.FIRING)) {
                            // Deep mode extends the piers to the bottom of the world and rolls
                            // ore. Otherwise the current slice is cleared, piers follow down to
                            // it, and the next slice is one lower.
                            if (deep) {
                                castPiers(level, centre, level.getMinBuildHeight());
                                bore(level, centre);
                            } else {
                                burst(level, centre);
                                castPiers(level, centre, layer);
                                layer--;
                            }
                            wearTip(level);
                            // The phase is reset before startLayer, so if startLayer returns early
                            // because pending is not empty, the next tick retries through the IDLE
                            // case.
                            phase = DrillPhase.IDLE;
                            startLayer(level, centre);
                        }
                    }
                }
            }
        }
        // Lights and clock update every formed tick, held or not, so the look follows the status.
        light(level);
        // Clock level is speed minus one, capped at 4. For example, speed 1 gives 0 and speed 6
        // gives 4.
        clock.show(level, worldPosition, getBlockState(), look(), Math.min(4, speed - 1));
    }

    private MachineClock.Look look() {
        if (status.running()) return MachineClock.Look.WORKING;
        return switch (status) {
            // NO_POWER with some stored energy looks STARVED; with none it looks OFF. The other
            // stop reasons fall to STANDBY.
            case NO_POWER -> energy.getEnergyStored() > 0 ? MachineClock.Look.STARVED : MachineClock.Look.OFF;
            case REDSTONE, OFF, UNLOADED -> MachineClock.Look.OFF;
            default -> MachineClock.Look.STANDBY;
        };
    }

    @Nullable
    private Status blocker(ServerLevel level, BlockPos centre) {
        // Check order decides which reason is shown. For example, a switched-off drill with no
        // head reports OFF, not NO_HEAD.
        if (!enabled) return Status.OFF;
        if (!redstoneMode.allows(level.hasNeighborSignal(worldPosition))) return Status.REDSTONE;
        if (finished) return Status.FINISHED;
        if (tools.getStackInSlot(SLOT_HEAD).isEmpty()) return Status.NO_HEAD;
        if (tools.getStackInSlot(SLOT_TIP).isEmpty()) return Status.NO_TIP;
        // Requires chunks across the centre plus or minus four blocks: the slice and the glaze
        // ring just outside it.
        if (!level.hasChunksAt(
                centre.getX() - 3 - 1, centre.getZ() - 3 - 1,
                centre.getX() + 3 + 1, centre.getZ() + 3 + 1)) {
            return Status.UNLOADED;
        }
        return null;
    }

    /**
     * Starts the next cycle. Scans up to eight layers down for work, extending
     * the piers through empty ones, and at the bottom of the world either
     * switches to deep boring or finishes.
     */
    private void startLayer(ServerLevel level, BlockPos centre) {
        // No new cycle starts while drops are still buffered; OUTPUT_FULL stays until flushPending
        // empties the buffer.
        if (!pending.isEmpty()) {
            hold(level, Status.OUTPUT_FULL);
            return;
        }

        if (deep) {
            // Deep boring runs a full charge and heat cycle every time.
            speed = Math.max(1, speed());
            enter(level, DrillPhase.CHARGING, chargeTicks());
            status = Status.BORING;
            sound(level, centre, ModSounds.MEGA_DRILL_CHARGE.get(), 1.5f, 0.8f);
            return;
        }

        for (int i = 0; i < SCAN_LAYERS; i++) {
            // Below the bottom of the world, the drill either switches to deep mode and recurses
            // once into the deep branch, which returns at once, or finishes.
            if (layer < level.getMinBuildHeight()) {
                if (Config.get(Config.DRILL_DEEP_BORE)) {
                    deep = true;
                    layer = level.getMinBuildHeight();
                    startLayer(level, centre);
                    return;
                }
                finished = true;
                status = Status.FINISHED;
                enter(level, DrillPhase.DONE, 1);
                return;
            }
            if (hasWork(level, centre, layer)) {
                speed = Math.max(1, speed());
                enter(level, DrillPhase.CHARGING, chargeTicks());
                status = Status.CHARGING;
                sound(level, centre, ModSounds.MEGA_DRILL_CHARGE.get(), 1.5f, 1.0f);
                return;
            }
            // Nothing to burst here: extend the piers and move down.
            castPiers(level, centre, layer);
            layer--;
        }
        // No work within this scan; carry on from the new layer next tick.
        status = Status.SCANNING;
        setChanged();
    }

    /**
     * True as soon as any cell of the square slice at height y would be cleared by burst.
     */
    private boolean hasWork(Level level, BlockPos centre, int y) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = MegaDrillLayout.LOW; dx <= MegaDrillLayout.HIGH; dx++) {
            for (int dz = MegaDrillLayout.LOW; dz <= MegaDrillLayout.HIGH; dz++) {
                pos.set(centre.getX() + dx, y, centre.getZ() + dz);
                if (bursts(level, pos, dx, dz, centre.getY())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether the burst clears this cell: never a footing column, air or a drill
     * part; at the drill's own level only replaceable blocks, below it anything
     * breakable.
     */
    public static boolean bursts(BlockGetter level, BlockPos pos, int dx, int dz, int base) {
        // Cells above the drill's own level never count. At that level, grass would be cleared but
        // stone would not. Below it, anything breakable goes, but not blocks with negative destroy
        // speed such as bedrock.
        if (MegaDrillLayout.footing(dx, dz) || pos.getY() > base) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.getBlock() instanceof MegaDrillPartBlock) {
            return false;
        }
        return pos.getY() != base ? state.getDestroySpeed(level, pos) >= 0 : state.canBeReplaced();
    }

    /**
     * Records the running status and clears the stall counter. On resuming from a stall,
     * phaseStart is rebased so that elapsed time equals phaseDone: with phaseDone 30 at game time
     * 1000, phaseStart becomes 970, and clients are synced so their timer continues from there.
     */
    private boolean advance(ServerLevel level, Status running) {
        status = running;
        stallTicks = 0;
        if (stalled) {
            stalled = false;
            phaseStart = level.getGameTime() - phaseDone;
            sync(level);
        }
        phaseDone++;
        setChanged();
        // True on the tick the count reaches the phase length, which lets run switch phases in the
        // same tick.
        return phaseDone >= phaseLength;
    }

    /**
     * Shows why the cycle is held, marking changes only when the reason differs. Stall ticks are
     * counted only in the charging or firing phase, and clients are synced once after STALL_SYNC
     * consecutive holds.
     */
    private void hold(ServerLevel level, Status why) {
        if (status != why) {
            status = why;
            setChanged();
        }
        if (phase == DrillPhase.CHARGING || phase == DrillPhase.FIRING) {
            if (++stallTicks >= STALL_SYNC && !stalled) {
                stalled = true;
                sync(level);
            }
        }
    }

    /**
     * Starting a phase resets progress and stall state and syncs at once, so clients restart their
     * timer from phaseStart.
     */
    private void enter(ServerLevel level, DrillPhase next, int length) {
        phase = next;
        phaseLength = Math.max(1, length);
        phaseDone = 0;
        phaseStart = level.getGameTime();
        stalled = false;
        stallTicks = 0;
        setChanged();
        sync(level);
    }

    /**
     * Re-sending the same state makes the server send this entity's update packet, which carries
     * the cycle fields from getUpdateTag.
     */
    private void sync(ServerLevel level) {
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * Turning the structure's lights on happens immediately, but turning them off waits LIT_DELAY
     * consecutive ticks. For example, a 39-tick NO_WATER hold followed by running again never
     * darkens the lights.
     */
    private void light(ServerLevel level) {
        boolean want = status.running();
        boolean lit = getBlockState().getValue(MegaDrillPartBlock.LIT);
        if (want == lit) {
            litTimer = 0;
        } else if (want || ++litTimer >= LIT_DELAY) {
            litTimer = 0;
            MegaDrillStructure.setLit(level, worldPosition, facing(), want);
        }
    }

    /**
     * Clears every bursting cell on the current layer at once. Each block is
     * break-checked, its contents and kept drops go to the pending buffer, and
     * it is replaced with air.
     */
    private void burst(ServerLevel level, BlockPos centre) {
        FakePlayer player = player(level);
        // Drops are computed with a fixed diamond pickaxe, whatever head is fitted.
        ItemStack tool = new ItemStack(Items.DIAMOND_PICKAXE);

        // Glazing runs first, so fluids on the outer ring are sealed before the slice opens next
        // to them.
        if (Config.get(Config.DRILL_GLAZE)) {
            glaze(level, centre, player);
        }

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int count = 0;
        int boiled = 0;
        for (int dx = MegaDrillLayout.LOW; dx <= MegaDrillLayout.HIGH; dx++) {
            for (int dz = MegaDrillLayout.LOW; dz <= MegaDrillLayout.HIGH; dz++) {
                pos.set(centre.getX() + dx, layer, centre.getZ() + dz);
                if (!bursts(level, pos, dx, dz, centre.getY())) {
                    continue;
                }

                BlockPos at = pos.immutable();
                BlockState state = level.getBlockState(at);
                // Each cell raises a break event as the fake player; a cancelled event leaves that
                // cell standing.
                if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, at, state, player)).isCanceled()) {
                    continue;
                }

                BlockEntity entity = state.hasBlockEntity() ? level.getBlockEntity(at) : null;
                if (entity != null) {
                    // The block's inventory is emptied into pending before it is replaced, so its
                    // contents are not lost when it becomes air.
                    takeContents(level, at);
                }

                boolean ore = state.is(Tags.Blocks.ORES);
                for (ItemStack drop : Block.getDrops(state, level, at, entity, player, tool)) {
                    // Ores keep all their drops; other blocks keep only drops that are tagged or
                    // match a filter slot, and the rest are discarded.
                    if (ore || keeps(drop)) {
                        addPending(drop);
                    }
                }

                // Block-break particles for every eighth cell.
                if (count++ % 8 == 0) {
                    level.levelEvent(2001, at, Block.getId(state));
                }
                // Only water sources boil, and the running count lets boil limit how many hiss.
                if (state.getFluidState().isSourceOfType(Fluids.WATER)) {
                    boil(level, at, boiled++);
                }
                level.setBlock(at, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }

        double x = centre.getX() + 0.5;
        double z = centre.getZ() + 0.5;
        level.sendParticles(ParticleTypes.LAVA, x, layer + 0.6, z, 30, 2.2, 0.2, 2.2, 0.0);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, x, layer + 0.6, z, 20, 2.2, 0.4, 2.2, 0.02);
        sound(level, BlockPos.containing(x, layer + 0.5, z), ModSounds.MEGA_DRILL_BURST.get(), 3.0f, 1.0f);
        // Flushed at once instead of waiting for the ten-tick flush in run.
        flushPending();
    }

    /**
     * Extends the pier columns under the footing down to the given layer. Blocks
     * in the way are break-checked and their kept drops collected; unbreakable
     * blocks are left standing.
     */
    private void castPiers(ServerLevel level, BlockPos centre, int to) {
        // Resumes below the previous depth; on the first call it starts just under the centre's
        // height.
        int from = piersTo == UNSET ? centre.getY() : piersTo;
        // Nothing to do when the piers already reach this depth or lower.
        if (to >= from) {
            return;
        }
        BlockState pier = ModBlocks.DRILL_PIER.get().defaultBlockState();
        FakePlayer player = player(level);
        ItemStack tool = new ItemStack(Items.DIAMOND_PICKAXE);

        for (int y = from - 1; y >= to; y--) {
            for (int dx = MegaDrillLayout.LOW; dx <= MegaDrillLayout.HIGH; dx++) {
                for (int dz = MegaDrillLayout.LOW; dz <= MegaDrillLayout.HIGH; dz++) {
                    if (!MegaDrillLayout.footing(dx, dz)) {
                        continue;
                    }
                    BlockPos at = new BlockPos(centre.getX() + dx, y, centre.getZ() + dz);
                    BlockState state = level.getBlockState(at);
                    // Existing piers and unbreakable blocks are skipped, so a column can have a
                    // gap where, for example, bedrock sits.
                    if (state.is(pier.getBlock()) || state.getDestroySpeed(level, at) < 0) {
                        continue;
                    }
                    // Air is replaced directly; anything else goes through the break event and
                    // keeps its contents and kept drops as in burst.
                    if (!state.isAir()) {
                        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, at, state, player)).isCanceled()) {
                            continue;
                        }
                        BlockEntity entity = state.hasBlockEntity() ? level.getBlockEntity(at) : null;
                        if (entity != null) {
                            takeContents(level, at);
                        }
                        boolean ore = state.is(Tags.Blocks.ORES);
                        for (ItemStack drop : Block.getDrops(state, level, at, entity, player, tool)) {
                            if (ore || keeps(drop)) {
                                addPending(drop);
                            }
                        }
                    }
                    level.setBlock(at, pier, Block.UPDATE_ALL);
                }
            }
        }
        // Recorded even where cells were skipped, so skipped cells are not retried on later calls.
        piersTo = to;
        setChanged();
    }

    /** Steam effects for a water source removed by the burst; only the first few hiss. */
    private static void boil(ServerLevel level, BlockPos at, int boiled) {
        double x = at.getX() + 0.5;
        double y = at.getY() + 0.6;
        double z = at.getZ() + 0.5;
        level.sendParticles(ParticleTypes.CLOUD, x, y, z, 4, 0.3, 0.2, 0.3, 0.04);
        level.sendParticles(ParticleTypes.BUBBLE_POP, x, y, z, 6, 0.35, 0.15, 0.35, 0.02);
        if (boiled < 3) {
            level.playSound(null, at, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS,
                    1.2f, 0.8f + level.random.nextFloat() * 0.3f);
        }
    }

    /**
     * Deep boring: instead of breaking blocks, rolls ore from the deep bore
     * tables according to the head's mark.
     */
    private void bore(ServerLevel level, BlockPos centre) {
        // A head slot without a DrillHeadItem falls back to mark 1.
        int mark = tools.getStackInSlot(SLOT_HEAD).getItem() instanceof DrillHeadItem head ? head.mark() : 1;
        for (ItemStack ore : DeepBore.bore(level, mark, Config.get(Config.DRILL_DEEP_ORE))) {
            addPending(ore);
        }
        double x = centre.getX() + 0.5;
        double z = centre.getZ() + 0.5;
        level.sendParticles(ParticleTypes.LAVA, x, layer + 1.1, z, 20, 1.2, 0.2, 1.2, 0.0);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, x, layer + 1.1, z, 15, 1.2, 0.4, 1.2, 0.02);
        sound(level, BlockPos.containing(x, layer + 1, z), ModSounds.MEGA_DRILL_BURST.get(), 2.0f, 0.7f);
        flushPending();
    }

    /**
     * Turns fluids on the ring just outside the slice into obsidian so they do
     * not flow into the shaft. Each replacement goes through a break check.
     */
    private void glaze(ServerLevel level, BlockPos centre, FakePlayer player) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                // Only the outer ring of the nine-wide square is touched, one block beyond the
                // slice on every side, at the slice's height.
                boolean edge = dx == -4 || dx == 4 || dz == -4 || dz == 4;
                if (!edge) {
                    continue;
                }
                pos.set(centre.getX() + dx, layer, centre.getZ() + dz);
                BlockState state = level.getBlockState(pos);
                // Skips blocks with no fluid, and fluid-holding blocks that are neither liquid
                // blocks nor replaceable, so solid waterlogged blocks stay as they are.
                if (state.getFluidState().isEmpty()
                        || !(state.getBlock() instanceof LiquidBlock || state.canBeReplaced())) {
                    continue;
                }
                BlockPos at = pos.immutable();
                if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, at, state, player)).isCanceled()) {
                    continue;
                }
                level.setBlock(at, Blocks.OBSIDIAN.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    /** Empties a block's inventory into the pending buffer before it is broken. */
    private void takeContents(ServerLevel level, BlockPos at) {
        IItemHandler held = level.getCapability(Capabilities.ItemHandler.BLOCK, at, null);
        if (held == null) {
            return;
        }
        for (int slot = 0; slot < held.getSlots(); slot++) {
            // Extraction repeats per slot until empty, since one call may hand back less than the
            // whole slot.
            ItemStack taken = held.extractItem(slot, Integer.MAX_VALUE, false);
            while (!taken.isEmpty()) {
                addPending(taken);
                taken = held.extractItem(slot, Integer.MAX_VALUE, false);
            }
        }
    }

    private boolean keeps(ItemStack drop) {
        // The tag keeps an item regardless of the filters; filter matches then compare the item
        // only, not its components.
        if (drop.is(ModTags.MEGA_DRILL_KEEPS)) {
            return true;
        }
        for (int slot = 0; slot < FILTERS; slot++) {
            ItemStack kept = filter.getStackInSlot(slot);
            if (!kept.isEmpty() && ItemStack.isSameItem(kept, drop)) {
                return true;
            }
        }
        return false;
    }

    private void addPending(ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        // Same item with the same components merges into one entry. For example, two drops of 40
        // cobblestone become one entry of 80.
        for (ItemStack held : pending) {
            if (ItemStack.isSameItemSameComponents(held, stack)) {
                held.grow(stack.getCount());
                return;
            }
        }
        // New entries are copies, so later growth does not touch the caller's stack.
        pending.add(stack.copy());
    }

    private void flushPending() {
        if (pending.isEmpty()) {
            return;
        }
        List<ItemStack> left = new ArrayList<>();
        for (ItemStack stack : pending) {
            ItemStack rest = stack.copy();
            while (!rest.isEmpty()) {
                // Entries are inserted in pieces no larger than a legal stack. For example, with
                // 150 cobblestone, 64 go in, then only 20 of the next 64 fit: 44 come back, the
                // remaining 22 are added, and an entry of 66 is kept.
                ItemStack piece = rest.split(Math.min(rest.getCount(), rest.getMaxStackSize()));
                ItemStack back = ItemHandlerHelper.insertItemStacked(output, piece, false);
                if (!back.isEmpty()) {
                    back.grow(rest.getCount());
                    left.add(back);
                    break;
                }
            }
        }
        // Whatever could not be inserted replaces the buffer, keeping the startLayer hold in place
        // until it fits.
        pending.clear();
        pending.addAll(left);
        setChanged();
    }

    /** Pushes mined goods into the inventory in front of the output port. */
    private void pushOutput(ServerLevel level) {
        MegaDrillLayout.Port port = MegaDrillLayout.Port.OUTPUT;
        Direction face = port.face(facing());
        // The target is the block just outside the output port's cell on its port face, queried
        // from the face pointing back at the drill.
        BlockPos target = MegaDrillLayout.toWorld(worldPosition, facing(), port.cell()).relative(face);
        if (!level.isLoaded(target)) {
            return;
        }
        IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, target, face.getOpposite());
        if (handler == null) {
            return;
        }
        for (int slot = 0; slot < OUTPUTS; slot++) {
            ItemStack stack = output.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                // The remainder is written back, so partial pushes leave the rest in the output
                // slot.
                output.setStackInSlot(slot, ItemHandlerHelper.insertItemStacked(handler, stack.copy(), false));
            }
        }
    }

    private void sound(ServerLevel level, BlockPos at, SoundEvent event, float volume, float pitch) {
        // Muted drills play none of the sounds routed through this method.
        if (!muted) {
            level.playSound(null, at, event, SoundSource.BLOCKS, volume, pitch);
        }
    }

    private void fireSound(ServerLevel level, BlockPos at, int speed) {
        if (!muted) {
            playFire(level, at, speed);
        }
    }

    /**
     * Picks the fire clip made for 1x, 2x or 4x speed and pitches it for the
     * speeds in between.
     */
    public static void playFire(Level level, BlockPos at, int speed) {
        // For example, speed 3 uses the 2x clip at pitch 1.5, speed 6 uses the 4x clip at pitch
        // 1.5, and speed 12 uses the 4x clip with pitch capped at 2.0.
        int cut = speed >= 4 ? 4 : speed >= 2 ? 2 : 1;
        SoundEvent event = (cut == 4 ? ModSounds.MEGA_DRILL_FIRE_X4
                : cut == 2 ? ModSounds.MEGA_DRILL_FIRE_X2 : ModSounds.MEGA_DRILL_FIRE).get();
        level.playSound(null, at, event, SoundSource.BLOCKS, 2.0f,
                Math.min(2.0f, (float) speed / cut));
    }

    /** Each firing has a configured percent chance to damage the tip by one. */
    private void wearTip(ServerLevel level) {
        // nextInt(100) ranges over 0 to 99, so a config of 0 never wears the tip and 100 always
        // does.
        if (level.random.nextInt(100) >= Config.get(Config.DRILL_TIP_WEAR)) {
            return;
        }
        // Damage is applied to a copy, which is then stored back so the slot's change callback
        // saves the result.
        ItemStack tip = tools.getStackInSlot(SLOT_TIP).copy();
        tip.hurtAndBreak(1, level, null, broken ->
                sound(level, worldPosition, SoundEvents.ITEM_BREAK, 1.0f, 0.8f));
        tools.setStackInSlot(SLOT_TIP, tip.isEmpty() ? ItemStack.EMPTY : tip);
    }

    private FakePlayer player(ServerLevel level) {
        // With a saved owner UUID, the fake player carries that UUID under a fixed name; otherwise
        // the default fake player acts.
        return owner != null && owner.getId() != null
                ? FakePlayerFactory.get(level, new GameProfile(owner.getId(), "[PelvilorGenDrill]"))
                : FakePlayerFactory.getMinecraft(level);
    }

    /**
     * Places up to three frame blocks per step, lowest layer first, taking one
     * part from the parts inventory for each.
     */
    private void buildStep(ServerLevel level) {
        int placed = 0;
        for (BlockPos cell : ORDER) {
            if (placed >= PER_STEP) {
                return;
            }
            BlockPos pos = MegaDrillLayout.toWorld(worldPosition, facing(), cell);
            BlockState there = level.getBlockState(pos);
            // Skips cells already framed, and blocks that cannot be replaced, which survey counts
            // as blocked.
            if (there.is(ModBlocks.DRILL_FRAME.get()) || !there.canBeReplaced()) {
                continue;
            }
            if (!takePart()) {
                // Stops the step when no parts remain; the build resumes on a later step once more
                // are inserted.
                return;
            }
            level.setBlock(pos, ModBlocks.DRILL_FRAME.get().defaultBlockState(), Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.METAL_PLACE, SoundSource.BLOCKS, 0.5f,
                    0.9f + level.random.nextFloat() * 0.2f);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 4, 0.3, 0.3, 0.3, 0.02);
            placed++;
            // Stops as soon as this block entity is removed or the block reports formed after a
            // placement.
            if (isRemoved() || isFormed()) {
                return;
            }
        }
    }

    private boolean takePart() {
        for (int slot = 0; slot < parts.getSlots(); slot++) {
            if (isPart(parts.getStackInSlot(slot))) {
                // Uses the first slot holding a part and takes exactly one item from it.
                parts.extractItem(slot, 1, false);
                return true;
            }
        }
        return false;
    }

    private void survey(Level level) {
        // Recounted from zero each survey: missing counts non-frame cells, and blocked counts
        // those that also cannot be replaced.
        missing = 0;
        blocked = 0;
        for (BlockPos cell : ORDER) {
            BlockState there = level.getBlockState(MegaDrillLayout.toWorld(worldPosition, facing(), cell));
            if (there.is(ModBlocks.DRILL_FRAME.get())) {
                continue;
            }
            missing++;
            if (!there.canBeReplaced()) {
                blocked++;
            }
        }
    }

    /** Resets the cycle when the structure comes apart. */
    void brokenApart() {
        // Only the cycle is reset; layer, piersTo and deep are kept, so a reformed drill continues
        // its descent.
        phase = DrillPhase.IDLE;
        stalled = false;
        status = Status.OFF;
        setChanged();
        if (level instanceof ServerLevel server) {
            sync(server);
        }
    }

    public void dropParts(Level level, BlockPos pos) {
        // Drops only the parts inventory.
        drop(level, pos, parts);
    }

    /** Drops every inventory and the pending buffer. */
    public void dropAll(Level level, BlockPos pos) {
        drop(level, pos, parts);
        drop(level, pos, tools);
        drop(level, pos, output);
        drop(level, pos, filter);
        // Buffered drops are dropped as merged entries, so one entry can exceed a normal stack
        // count.
        for (ItemStack stack : pending) {
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack);
        }
        pending.clear();
    }

    private static void drop(Level level, BlockPos pos, ItemStackHandler handler) {
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            // Each slot is emptied after its stack is dropped, so a second call drops nothing.
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), handler.getStackInSlot(slot));
            handler.setStackInSlot(slot, ItemStack.EMPTY);
        }
    }

    public void togglePower() {
        enabled = !enabled;
        setChanged();
    }

    public void toggleMute() {
        muted = !muted;
        setChanged();
    }

    public void cycleRedstoneMode() {
        redstoneMode = redstoneMode.next();
        setChanged();
    }

    /**
     * Animation state shared with the client; written into the update tag and read back in
     * handleUpdateTag.
     */
    private final MachineClock clock = new MachineClock();

    static {
        for (MegaDrillLayout.Cell cell : MegaDrillLayout.CELL_LIST) {
            if (!cell.pos().equals(MegaDrillLayout.CONTROLLER)) {
                ORDER.add(cell.pos());
            }
        }
        // Lowest layer first, so the frame is built from the ground up, row by row in z, then x.
        ORDER.sort(Comparator
                .comparingInt(Vec3i::getY)
                .thenComparingInt(Vec3i::getZ)
                .thenComparingInt(Vec3i::getX));
    }

    /** Clock animation speed while the drill is not lit. */
    public static final float FAN_IDLE = 0.15f;

    public static void clientTick(Level level, BlockPos pos, BlockState state, MegaDrillBlockEntity drill) {
        // Ghost preview tracking runs every client tick, even while unformed.
        MegaDrillGhostPreview.track(drill);
        if (!MegaDrillPartBlock.isFormed(state)) {
            return;
        }
        // The clock animates whether lit or not, at FAN_IDLE while unlit; particles only appear
        // while lit.
        drill.clock.animate(state.getValue(MegaDrillPartBlock.LIT), FAN_IDLE);
        if (!state.getValue(MegaDrillPartBlock.LIT)) {
            return;
        }
        effects(level, drill, drill.drillCentre(), drill.layer());
        exhaust(level, drill, drill.drillCentre());
    }

    /** Exhaust stack tops in model pixels (x, y, z). */
    private static final float[][] STACKS = {{54, 236, 88}, {90, 236, 88}};

    public static void exhaust(Level level, MegaDrillView drill, BlockPos centre) {
        RandomSource random = level.random;
        for (float[] stack : STACKS) {
            // Each stack puffs on about one tick in three.
            if (random.nextInt(3) != 0) {
                continue;
            }
            // Rotate the model offset by the drill's facing around the centre.
            double turn = Math.toRadians(180 - drill.drillFacing().toYRot());
            // Pixels divide by 16 into blocks, and 4.5 blocks are subtracted to measure from the
            // centre, with up to 0.15 blocks of jitter. For example, 54 pixels gives 3.375 minus
            // 4.5, which is -1.125.
            double dx = stack[0] / 16f - 4.5 + (random.nextDouble() - 0.5) * 0.3;
            double dz = stack[2] / 16f - 4.5 + (random.nextDouble() - 0.5) * 0.3;
            double x = centre.getX() + 0.5 + dx * Math.cos(turn) + dz * Math.sin(turn);
            double z = centre.getZ() + 0.5 - dx * Math.sin(turn) + dz * Math.cos(turn);
            level.addParticle(ParticleTypes.SMOKE,
                    x, centre.getY() + stack[1] / 16f, z, 0, 0.06, 0);
        }
    }

    @Override
    public MachineClock drillClock() {
        return clock;
    }

    /**
     * Client particles: sparks under the lens near the end of the charge, and
     * lava and smoke over the layer while firing, growing with progress.
     */
    public static void effects(Level level, MegaDrillView drill, BlockPos centre, int layer) {
        RandomSource random = level.random;
        double cx = centre.getX() + 0.5;
        double cz = centre.getZ() + 0.5;
        // Progress is read without partial ticks, as particles spawn once per tick.
        float p = drill.drillProgress(level.getGameTime(), 0f);

        if (drill.drillPhase() == DrillPhase.CHARGING && p > 0.8f) {
            double lens = centre.getY() + 1.59375;
            level.addParticle(ParticleTypes.ELECTRIC_SPARK, cx + random.nextGaussian() * 0.15,
                    lens, cz + random.nextGaussian() * 0.15,
                    random.nextGaussian() * 0.05, -0.05, random.nextGaussian() * 0.05);
        }
        if (drill.drillPhase() != DrillPhase.FIRING) {
            return;
        }
        double y = layer + 1.02;
        if (random.nextFloat() < 0.6f) {
            level.addParticle(ParticleTypes.LAVA, cx, y, cz, 0, 0, 0);
        }
        level.addParticle(ParticleTypes.SMOKE,
                cx + random.nextGaussian() * 0.2, y, cz + random.nextGaussian() * 0.2, 0, 0.05, 0);
        // Smoke rises across the whole slice, with some lava late in the heat.
        int rising = (int) (p * 5);
        for (int i = 0; i < rising; i++) {
            double x = centre.getX() - 3 + random.nextDouble() * 7;
            double zz = centre.getZ() - 3 + random.nextDouble() * 7;
            boolean lava = p > 0.6f && random.nextFloat() < 0.15f;
            level.addParticle(lava ? ParticleTypes.LAVA : ParticleTypes.SMOKE, x, y, zz, 0, 0.04, 0);
        }
    }

    /**
     * Clients and the menu see the centre's height until the descent has started.
     */
    private int layer() {
        return layer == UNSET ? centre().getY() : layer;
    }

    // --- MegaDrillView ----------------------------------------------------

    @Override
    public boolean drillShown() {
        return isFormed();
    }

    @Override
    public Direction drillFacing() {
        return facing();
    }

    @Override
    public boolean drillRunning() {
        // Reads the synced LIT property, so the client follows the server's delayed light state,
        // not the raw status.
        return getBlockState().getValue(MegaDrillPartBlock.LIT);
    }

    @Override
    public DrillPhase drillPhase() {
        // An unlit drill reports IDLE, so a stalled or held cycle shows no phase effects.
        return drillRunning() ? phase : DrillPhase.IDLE;
    }

    @Override
    public float drillProgress(long gameTime, float partialTick) {
        // While stalled, progress freezes at the counted ticks; otherwise it is elapsed time since
        // phaseStart. For example, phaseStart 970, time 1000, partial 0.5 and length 60 give 30.5
        // / 60, about 0.51.
        float done = stalled ? phaseDone : gameTime - phaseStart + partialTick;
        return Mth.clamp(done / phaseLength, 0f, 1f);
    }

    @Override
    public float drillElapsed(long gameTime, float partialTick) {
        // Same elapsed measure as drillProgress, but neither divided by the length nor clamped.
        return stalled ? phaseDone : gameTime - phaseStart + partialTick;
    }

    @Override
    public int drillLayer() {
        return layer();
    }

    @Override
    public BlockPos drillCentre() {
        return centre();
    }

    @Override
    public boolean drillHeats(BlockGetter level, BlockPos pos, int dx, int dz) {
        // While deep boring only non-air cells on the current layer glow.
        if (deep) {
            BlockState state = level.getBlockState(pos);
            return pos.getY() == layer
                    && !MegaDrillLayout.footing(dx, dz) && !state.isAir()
                    && !(state.getBlock() instanceof MegaDrillPartBlock);
        }
        // Outside deep mode, exactly the cells burst would clear glow.
        return bursts(level, pos, dx, dz, centre().getY());
    }

    /**
     * Opaque mesh cached by the renderer through the drillMesh setter; released in setRemoved when
     * it is AutoCloseable.
     */
    private Object clientMesh;

    @Override
    public Object drillMesh() {
        return clientMesh;
    }

    @Override
    public void drillMesh(Object mesh) {
        clientMesh = mesh;
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Closing on removal frees the cached mesh with the block entity; the field is cleared so
        // it is not closed twice.
        if (clientMesh instanceof AutoCloseable mesh) {
            try {
                mesh.close();
            } catch (Exception ignored) {
                // Failing to close the mesh is not worth surfacing.
            }
            clientMesh = null;
        }
    }

    // --- Menu and persistence ---------------------------------------------

    public Component getDisplayName() {
        return Component.translatable("container.ryzergen.mega_drill");
    }

    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        ContainerLevelAccess access = ContainerLevelAccess.create(level, worldPosition);
        // A formed drill opens the main menu over tools, output and filters; an unformed one opens
        // the build menu over parts. Both share the same data.
        return isFormed()
                ? new MegaDrillMenu(containerId, inventory, tools, output, filter, data, access)
                : new MegaDrillBuildMenu(containerId, inventory, parts, data, access);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("parts", parts.serializeNBT(registries));
        tag.put("tools", tools.serializeNBT(registries));
        tag.put("output", output.serializeNBT(registries));
        tag.put("filter", filter.serializeNBT(registries));
        tag.putInt("energy", energy.getEnergyStored());
        tag.put("water", water.writeToNBT(registries, new CompoundTag()));

        ListTag held = new ListTag();
        for (ItemStack stack : pending) {
            // A merged count is saved as legal stacks, because a stack's count encodes as 1 to 99
            // only.
            for (int left = stack.getCount(); left > 0; left -= stack.getMaxStackSize()) {
                held.add(stack.copyWithCount(Math.min(left, stack.getMaxStackSize())).save(registries));
            }
        }
        tag.put("pending", held);

        tag.putInt("speed", speed);
        tag.putBoolean("finished", finished);
        tag.putInt("status", status.ordinal());
        tag.putBoolean("enabled", enabled);
        tag.putBoolean("muted", muted);
        tag.putInt("redstone_mode", redstoneMode.ordinal());
        // The owner is saved only when it has a UUID, matching the check in player().
        if (owner != null && owner.getId() != null) {
            tag.putUUID("owner", owner.getId());
            tag.putString("owner_name", owner.getName());
        }
        saveCycle(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        parts.deserializeNBT(registries, tag.getCompound("parts"));
        tools.deserializeNBT(registries, tag.getCompound("tools"));
        output.deserializeNBT(registries, tag.getCompound("output"));
        filter.deserializeNBT(registries, tag.getCompound("filter"));
        energy.setStored(tag.getInt("energy"));
        water.readFromNBT(registries, tag.getCompound("water"));

        // Cleared before loading, so reloading does not append to a stale buffer.
        pending.clear();
        for (Tag held : tag.getList("pending", Tag.TAG_COMPOUND)) {
            ItemStack.parse(registries, held).ifPresent(pending::add);
        }

        // Floors speed at 1, including for saves without the key, so chargeTicks and heatTicks
        // never divide by zero.
        speed = Math.max(1, tag.getInt("speed"));
        finished = tag.getBoolean("finished");
        status = Status.byId(tag.getInt("status"));
        // A missing key means enabled, so older saves start switched on.
        enabled = !tag.contains("enabled") || tag.getBoolean("enabled");
        muted = tag.getBoolean("muted");
        redstoneMode = RedstoneMode.byId(tag.getInt("redstone_mode"));
        // Without a saved UUID, the owner field keeps its current value.
        if (tag.hasUUID("owner")) {
            owner = new GameProfile(tag.getUUID("owner"), tag.getString("owner_name"));
        }
        loadCycle(tag);
    }

    /**
     * Shared by the save data and the client update tag, so clients receive exactly these cycle
     * fields.
     */
    private void saveCycle(CompoundTag tag) {
        tag.putInt("phase", phase.ordinal());
        tag.putLong("phase_start", phaseStart);
        tag.putInt("phase_length", phaseLength);
        tag.putInt("phase_done", phaseDone);
        tag.putBoolean("stalled", stalled);
        tag.putInt("layer", layer);
        tag.putInt("piers_to", piersTo);
        tag.putBoolean("deep", deep);
    }

    private void loadCycle(CompoundTag tag) {
        phase = DrillPhase.byId(tag.getInt("phase"));
        phaseStart = tag.getLong("phase_start");
        // Floors phaseLength at 1 so a missing or zero value cannot reach a division.
        phaseLength = Math.max(1, tag.getInt("phase_length"));
        phaseDone = tag.getInt("phase_done");
        stalled = tag.getBoolean("stalled");
        // Missing keys restore UNSET; a saved UNSET value round-trips as Integer.MIN_VALUE and is
        // read the same way.
        layer = tag.contains("layer") ? tag.getInt("layer") : UNSET;
        piersTo = tag.contains("piers_to") ? tag.getInt("piers_to") : UNSET;
        deep = tag.getBoolean("deep");
    }

    /**
     * Carries only the clock and cycle state, so inventories and energy reach players through the
     * menu's data, not through this tag.
     */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = clock.write();
        saveCycle(tag);
        return tag;
    }

    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        // Mirrors getUpdateTag: cycle fields first, then the clock, both from the same tag.
        loadCycle(tag);
        clock.read(tag);
    }

    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet,
                             HolderLookup.Provider registries) {
        // Block update packets take the same path as the initial update tag.
        handleUpdateTag(packet.getTag(), registries);
    }
}
