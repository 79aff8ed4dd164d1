/*
 * Runs one fission station core each server tick and keeps all the state that must survive a save.
 * Each tick first pushes waiting parts out of the output port and tops up the roof reserve from
 * spare water, then reads the model's analysis of the planned channels and fitted rods. From that
 * analysis it decides whether the core runs, how much water the carried heat drinks, where the
 * temperature moves, whether the reserve holds it, whether it scrams or melts, how much rod life
 * burns and how much power lands in the buffer. Inject, eject and core-switch commands move parts
 * between the channels and the blocks beside the fuel and output ports, and each records a result
 * that the terminal picks up through the command counter. The live tick and forecast share one
 * step function, so a change to the heat model changes both.
 */
package com.pelvilor.ryzergen.machine.fission;

import com.pelvilor.ryzergen.advancement.Milestone;
import com.pelvilor.ryzergen.machine.RedstoneMode;
import com.pelvilor.ryzergen.machine.SteadyState;
import com.pelvilor.ryzergen.machine.StructureBlock;
import com.pelvilor.ryzergen.registry.ModBlocks;
import com.pelvilor.ryzergen.registry.ModItems;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The live fission station: the plan kept for each core, the parts in the 25 channels, the three
 * ports, and the core's heat. Each tick the core heats toward where its carried heat settles while
 * stranded heat (dry or runaway rods, a flux tilt gone unstable, missing water) climbs without end,
 * until the safeties scram it at 900 °C or, with them off, it melts down at 1000 °C. A coolant
 * reserve on the roof, filled from the water port's upper half, holds a straining core at 620 °C
 * while it lasts. {@link #forecast} runs the same model forward for the terminal.
 */
public class StationRunner {
    /**
     * Declaration order matters: running() treats every constant before OFFLINE as a running
     * state, and save stores the ordinal. A new constant must therefore go on the correct side of
     * OFFLINE and at the end of its group, or old saves will read back as a different status.
     */
    public enum Status {
        WARMING(false), ONLINE(false), NO_WATER(true), OVERHEAT(true), OVERDRIVE(false), FLUX_TILT(true),
        UNSTABLE(true), RUNAWAY(true), INJECTING(true), OFFLINE(false), NO_FUEL(false);

        private final boolean alarm;

        Status(boolean alarm) {
            this.alarm = alarm;
        }

        /** Whether the terminal blinks it. */
        public boolean alarm() {
            return alarm;
        }

        /** Every status before OFFLINE is the core making heat. */
        public boolean running() {
            // For example, INJECTING comes before OFFLINE, so a core held by the reserve still
            // counts as making heat. NO_FUEL comes after OFFLINE, so it does not.
            return ordinal() < OFFLINE.ordinal();
        }
    }

    /** What an inject, eject or core switch did. */
    public enum Command {
        /**
         * INJECTED also covers an inject that needed nothing. INJECTED_PART means a source block
         * stood at the port but ran short. NO_INPUT means parts were needed and no source block
         * stood there.
         */
        INJECTED, INJECTED_PART, EJECTED, EJECTED_PART, DRAINING, SWITCHED, NO_INPUT, NO_OUTPUT;

        /** The outcomes the terminal buzzes at: nothing to take from or give to, or a full output. */
        public boolean error() {
            // EJECTED_PART counts as an error because empty only reports it when the output block
            // refused some parts and left them in their channels.
            return this == NO_INPUT || this == NO_OUTPUT || this == EJECTED_PART;
        }
    }

    /** How a forecast ends: held, or stopped by the safeties, or melted down with them off. */
    public enum Outcome { STEADY, SCRAM, MELTDOWN }

    /** Temperatures every few ticks from now, and the tick its outcome falls on (0 for none). */
    public record Forecast(float[] samples, Outcome outcome, int at) {
    }

    /** A command's outcome: parts moved, and parts still wanted or left behind. */
    public record Result(Command command, int moved, int missing) {
    }

    /**
     * Channels form a 5 by 5 grid read row by row, as tilt does: channel i sits in row i / 5 and
     * column i % 5.
     */
    static final int CHANNELS = 25;
    private static final float AMBIENT = 20f;
    /** The reserve holds the core here, just past a full core's settled 600 °C. */
    private static final float HOLD = 620f;
    static final float SCRAM_AT = 900f, MELTDOWN_AT = 1000f;
    /** Ticks to close the gap to the settled temperature by 1/e, running and shut down. */
    private static final float WARM_TICKS = 200f, COOL_TICKS = 1200f;
    /** FE of heat that warms the core by 1 °C. */
    private static final float HEAT_CAPACITY = 5000f;
    /** FE of heat one mB of water carries off as steam; hotter overdrive steam carries more. */
    private static final float HEAT_PER_WATER = 2000f, OVERDRIVE_STEAM = 1.15f;
    /**
     * The water tank and each reserve bay hold 16,000 mB each. RESERVE_FILL caps how many mB the
     * reserve draws from the tank per tick.
     */
    static final int TANK = 16_000, BAY = 16_000, RESERVE_FILL = 200;
    /** A rod's life at plain load; overdrive burns it 1.3 times as fast. */
    private static final int ROD_TICKS = 24_000;
    private static final float OVERDRIVE = 1.3f;
    /** A quadrant this much hotter than the mean tilts the flux; a minute of it turns unstable. */
    private static final float TILT_LIMIT = 1.8f;
    private static final int TILT_TICKS = 1200;
    /** The share of heat an unstable core strands. */
    private static final float UNSTABLE_SHARE = 0.25f;
    /**
     * ENERGY is the buffer's capacity in FE.
     */
    private static final int OUTPUT_SLOTS = 9, ENERGY = 1_000_000;

    /**
     * The block entity that owns this runner. Every change to saved state calls its setChanged so
     * the chunk is written.
     */
    private final StationCoreBlockEntity host;
    /**
     * The core type decides which rod the fuel channels accept and which of the two plans is live.
     */
    private StationReactor.Core core = StationReactor.Core.URANIUM;
    /**
     * One plan per core type, indexed by core ordinal. Switching cores keeps the other plan
     * intact, and save writes both.
     */
    private final StationReactor.Channel[][] plans = new StationReactor.Channel[2][CHANNELS];
    /**
     * The fraction of each channel's rod life already used, from 0 up to 1. It is reset whenever
     * that channel is filled, emptied or burns out.
     */
    private final float[] burn = new float[CHANNELS];
    /**
     * Each channel holds at most one part. Parts enter only through the fuel port, inject or load.
     */
    private final ItemStackHandler channels = new ItemStackHandler(CHANNELS) {
        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }

        @Override
        protected void onContentsChanged(int slot) {
            host.setChanged();
        }
    };
    /** Parts waiting at the output port: pipes take them, a chest there is filled each tick. */
    private final ItemStackHandler outbox = new ItemStackHandler(OUTPUT_SLOTS) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return false;
        }

        @Override
        protected void onContentsChanged(int slot) {
            host.setChanged();
        }
    };
    /**
     * The tank accepts only water. Its upper half also feeds the reserve in tick.
     */
    private final FluidTank water = new FluidTank(TANK, stack -> stack.is(Fluids.WATER)) {
        @Override
        protected void onContentsChanged() {
            host.setChanged();
        }
    };
    /** The fuel port: each slot is a channel, taking one part of the planned kind while feeding. */
    private final IItemHandler fuelPort = new IItemHandler() {
        @Override
        public int getSlots() {
            return CHANNELS;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return channels.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Only an empty channel can take a part, and only while feeding is on and the part
            // matches that channel's plan. Anything else comes back whole.
            if (stack.isEmpty() || !isItemValid(slot, stack) || !channels.getStackInSlot(slot).isEmpty()) return stack;
            // The simulated and real paths both report one item consumed, so a pipe offering a
            // stack of 5 gets back 4 either way.
            if (!simulate) channels.setStackInSlot(slot, stack.copyWithCount(1));
            return stack.copyWithCount(stack.getCount() - 1);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Parts never leave through the fuel port. Only eject, a switch, burnout or a meltdown
            // removes them.
            return ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return feeding && fits(slot, stack);
        }
    };
    /**
     * Power is added only through fill in tick. Cables draw it out through energy().
     */
    private final Buffer energy = new Buffer();
    private final SteadyState steady = new SteadyState();

    /**
     * feeding is turned off by an eject that actually moves parts, and is turned back on only by
     * inject or load. unstable becomes true once a tilt lasts TILT_TICKS and clears as soon as the
     * tilt goes.
     */
    private boolean enabled = true, safeties = true, feeding = true, unstable;
    private RedstoneMode redstone = RedstoneMode.IGNORED;
    private Status status = Status.OFFLINE;
    /**
     * thirst carries the fraction of a mB of water still owed from earlier ticks. Reserve is in
     * mB, and output in FE per tick.
     */
    private float temperature = AMBIENT, reserve, output, thirst;
    /**
     * tiltTicks counts consecutive tilted running ticks. commands only ever increases, once per
     * recorded command.
     */
    private int tiltTicks, commands;
    private Result last = new Result(Command.INJECTED, 0, 0);

    StationRunner(StationCoreBlockEntity host) {
        this.host = host;
        // Both plans start fully EMPTY, so a new station asks for no parts until channels are
        // planned.
        for (StationReactor.Channel[] plan : plans) Arrays.fill(plan, StationReactor.Channel.EMPTY);
    }

    // ------------------------------------------------------------------
    // The plan and what is in the channels.

    public StationReactor.Core core() {
        return core;
    }

    /** The plan kept for a core, whether or not it is the one running. */
    public StationReactor.Channel[] plan(StationReactor.Core which) {
        // Returns a copy, so callers cannot change the stored plan except through setType.
        return plans[which.ordinal()].clone();
    }

    public StationReactor.Channel[] types() {
        return plan(core);
    }

    public StationReactor.Channel type(int channel) {
        return plans[core.ordinal()][channel];
    }

    /** Plans a channel; a part already in it stays until the next eject. */
    public void setType(int channel, StationReactor.Channel type) {
        // Only the running core's plan changes. The other core's plan can be edited only after
        // switching to it.
        plans[core.ordinal()][channel] = type;
        host.setChanged();
    }

    public ItemStack item(int channel) {
        return channels.getStackInSlot(channel);
    }

    /** The fuel rods the model sees: the core's rods in fuel channels, nothing elsewhere. */
    public ItemStack[] rods() {
        ItemStack[] rods = new ItemStack[CHANNELS];
        for (int i = 0; i < CHANNELS; i++) {
            ItemStack in = item(i);
            // A fitted part counts as fuel only if it is this core's rod in a channel planned as
            // FUEL. A graphite block or control rod, for instance, counts as empty here.
            rods[i] = type(i) == StationReactor.Channel.FUEL && in.is(rod(core)) ? in : ItemStack.EMPTY;
        }
        return rods;
    }

    public float fuelLeft(int channel) {
        // For example, burn at 0.25 reports 0.75 of the rod left. An empty channel reports 0
        // whatever its burn value says.
        return item(channel).isEmpty() ? 0f : 1f - burn[channel];
    }

    /** The live core as the model reads it. */
    public StationReactor.Analysis analysis() {
        // With the safeties off, the analysis is asked for overdrive figures.
        return StationReactor.analyse(types(), rods(), !safeties, core);
    }

    static Item rod(StationReactor.Core core) {
        // MOX cores take MOX rods, and every other core takes uranium rods.
        return (core == StationReactor.Core.MOX ? ModItems.MOX_FUEL_ROD : ModItems.URANIUM_FUEL_ROD).get();
    }

    private boolean fits(int channel, ItemStack part) {
        Item want = wanted(channel);
        return want != null && part.is(want);
    }

    /** The part a channel's plan asks for, or null when it asks for none. */
    private Item wanted(int channel) {
        // EMPTY and any other kind map to null. For those channels, fits always fails and inject
        // skips them.
        return switch (type(channel)) {
            case FUEL -> rod(core);
            case MODERATOR -> ModItems.GRAPHITE_BLOCK.get();
            case CONTROL -> ModItems.CONTROL_ROD.get();
            default -> null;
        };
    }

    // ------------------------------------------------------------------
    // Ports, reserve and switches.

    public IItemHandler fuelPort() {
        return fuelPort;
    }

    public IItemHandler outputPort() {
        return outbox;
    }

    public IFluidHandler waterPort() {
        return water;
    }

    public EnergyStorage energy() {
        return energy;
    }

    public boolean feeding() {
        return feeding;
    }

    /** The centre ring is a bay; each ring around it that stands adds two. */
    public int reserveBays() {
        Level level = host.getLevel();
        // With no level yet there is no structure to check, so the capacity is zero.
        if (level == null) return 0;
        int bays = 0;
        for (int ring = 0; ring < StationLayout.RESERVE.size(); ring++) {
            for (BlockPos cell : StationLayout.RESERVE.get(ring)) {
                BlockState state = level.getBlockState(StationLayout.toWorld(host.getBlockPos(), host.facing(), cell));
                // Counting stops at the first ring with a cell that is missing or not formed, so
                // outer rings count only while every ring inside them stands.
                if (!state.is(ModBlocks.COOLANT_RESERVE.get()) || !state.getValue(StructureBlock.FORMED)) return bays;
            }
            // With three rings standing, for example, the bays are 1 + 2 + 2 = 5, and
            // reserveCapacity is 80,000 mB.
            bays += ring == 0 ? 1 : 2;
        }
        return bays;
    }

    public int reserveCapacity() {
        return reserveBays() * BAY;
    }

    public float reserve() {
        return reserve;
    }

    public boolean safeties() {
        return safeties;
    }

    /** Turning the safeties off must be confirmed; turning them on never needs it. */
    public void toggleSafeties(boolean confirmed) {
        // Unconfirmed requests are ignored only while the safeties are on.
        if (safeties && !confirmed) return;
        safeties = !safeties;
        host.setChanged();
    }

    public boolean enabled() {
        return enabled;
    }

    public void togglePower() {
        enabled = !enabled;
        host.setChanged();
    }

    public RedstoneMode redstone() {
        return redstone;
    }

    public void cycleRedstone() {
        redstone = redstone.next();
        host.setChanged();
    }

    public Status status() {
        return status;
    }

    public float temperature() {
        return temperature;
    }

    /** FE/t made last tick. */
    public float output() {
        return output;
    }

    public SteadyState steady() {
        return steady;
    }

    /** Seconds left before a tilted flux turns unstable. */
    public int tiltSeconds() {
        // For example, 600 tilted ticks leave (1200 - 600) / 20 = 30 seconds. A count past the
        // limit reports 0.
        return Math.max(0, TILT_TICKS - tiltTicks) / 20;
    }

    /** How long the reserve holds the core at its present heat, or at all of it stranded. */
    public int reserveSeconds() {
        StationReactor.Analysis live = analysis();
        // The rate is mB per tick: stranded heat when there is any, otherwise all the heat made,
        // divided by what a mB carries. For example, 4,000 FE/t of stranded heat at 2,000 FE per
        // mB drinks 2 mB a tick.
        float rate = (live.stranded() > 0 ? live.stranded() : live.generation()) / heatPerWater(!safeties);
        // Continuing the example, a reserve of 16,000 mB at 2 mB a tick lasts 8,000 ticks, which
        // is 400 seconds. The result is capped at Short.MAX_VALUE, and a zero rate reports 0.
        return rate <= 0 ? 0 : (int) Math.min(Short.MAX_VALUE, reserve / rate / 20);
    }

    public Result last() {
        return last;
    }

    /** Counts commands, so the terminal hears each one once. */
    public int commands() {
        return commands;
    }

    // ------------------------------------------------------------------
    // Commands.

    /** Fills the planned channels from what stands at the fuel port, and feeds again. */
    public Result inject(ServerLevel level, BlockPos pos, Direction facing) {
        // Feeding resumes even when no part moves, so the fuel port accepts parts again after an
        // eject.
        feeding = true;
        IItemHandler from = beside(level, pos, facing, StationLayout.Port.FUEL);
        int needed = 0, moved = 0;
        for (int i = 0; i < CHANNELS; i++) {
            Item want = wanted(i);
            // Only planned channels that are still empty count as needed. A filled channel keeps
            // its part and its burn, whatever its plan now says.
            if (want == null || !item(i).isEmpty()) continue;
            needed++;
            if (from != null && take(from, want)) {
                // A fresh part is built rather than the extracted one being kept, so a rod always
                // goes in as a plain, unburnt item.
                channels.setStackInSlot(i, new ItemStack(want));
                burn[i] = 0;
                moved++;
            }
        }
        // A source block that gave fewer parts than needed yields INJECTED_PART. With no source
        // block at all, NO_INPUT results, unless nothing was needed, in which case the result is
        // INJECTED.
        Command outcome = needed == moved ? Command.INJECTED : from != null ? Command.INJECTED_PART : Command.NO_INPUT;
        return record(outcome, moved, needed - moved);
    }

    /** Empties the channels into what stands at the output port; the fuel port then waits for an inject. */
    public Result eject(ServerLevel level, BlockPos pos, Direction facing) {
        return record(empty(level, pos, facing));
    }

    /** Switches core, ejecting the parts first; refused while they have nowhere to go. */
    public Result switchCore(ServerLevel level, BlockPos pos, Direction facing, StationReactor.Core to) {
        Result out = empty(level, pos, facing);
        // Any result other than a full eject, such as no output block or a full one, is recorded
        // and the core stays as it was.
        if (out.command() != Command.EJECTED) return record(out);
        core = to;
        // Tilt progress belongs to the old layout, so it is cleared with the switch.
        tiltTicks = 0;
        unstable = false;
        return record(new Result(Command.SWITCHED, out.moved(), 0));
    }

    private Result empty(ServerLevel level, BlockPos pos, Direction facing) {
        int parts = 0;
        for (int i = 0; i < CHANNELS; i++) if (!item(i).isEmpty()) parts++;
        // With nothing fitted, the eject succeeds at once and feeding is left as it is.
        if (parts == 0) return new Result(Command.EJECTED, 0, 0);
        IItemHandler to = beside(level, pos, facing, StationLayout.Port.OUTPUT);
        if (to == null) return new Result(Command.NO_OUTPUT, 0, parts);
        // Feeding stops before anything moves, so pipes cannot refill channels while they are
        // being emptied.
        feeding = false;
        int moved = 0;
        for (int i = 0; i < CHANNELS; i++) {
            ItemStack part = item(i);
            if (part.isEmpty()) continue;
            ItemStack left = ItemHandlerHelper.insertItemStacked(to, part.copy(), false);
            // A part the output block cannot wholly take stays in its channel, and its burn is
            // kept for the next try.
            if (!left.isEmpty()) continue;
            channels.setStackInSlot(i, ItemStack.EMPTY);
            burn[i] = 0;
            moved++;
        }
        return new Result(moved < parts ? Command.EJECTED_PART : Command.EJECTED, moved, parts - moved);
    }

    private Result record(Command command, int moved, int missing) {
        return record(new Result(command, moved, missing));
    }

    private Result record(Result result) {
        last = result;
        // Each recorded command bumps the counter once, including refused ones, so the terminal
        // reacts to every attempt.
        commands++;
        host.setChanged();
        return result;
    }

    private static boolean take(IItemHandler from, Item item) {
        for (int slot = 0; slot < from.getSlots(); slot++) {
            // Slots are tried in order, and the first one holding the item that actually yields
            // one is used. A slot that refuses extraction is skipped.
            if (from.getStackInSlot(slot).is(item) && !from.extractItem(slot, 1, false).isEmpty()) return true;
        }
        return false;
    }

    /** Puts a part in the output port's own slots; returns what did not fit. */
    private ItemStack stash(ItemStack stack) {
        for (int i = 0; i < OUTPUT_SLOTS && !stack.isEmpty(); i++) {
            ItemStack here = outbox.getStackInSlot(i);
            // An empty slot takes up to a full stack. A slot holding the same item and components
            // takes up to its free space. Any other slot takes nothing.
            int room = here.isEmpty() ? stack.getMaxStackSize()
                    : ItemStack.isSameItemSameComponents(here, stack) ? here.getMaxStackSize() - here.getCount() : 0;
            int n = Math.min(room, stack.getCount());
            if (n <= 0) continue;
            // For example, 60 of a 64 stack plus 10 offered fills the slot to 64 and carries 6 on
            // to the next slot.
            outbox.setStackInSlot(i, stack.copyWithCount(here.getCount() + n));
            stack = stack.copyWithCount(stack.getCount() - n);
        }
        return stack;
    }

    /** The item handler of what stands in front of a port, or null. */
    static IItemHandler beside(Level level, BlockPos pos, Direction facing, StationLayout.Port port) {
        // The port's face is turned with the station's facing. The neighbour is looked up on the
        // block beyond that face, from the side facing back at the port.
        Direction face = StationLayout.portFace(facing, port);
        return level.getCapability(Capabilities.ItemHandler.BLOCK,
                StationLayout.portPos(pos, facing, port).relative(face), face.getOpposite());
    }

    // ------------------------------------------------------------------
    // The tick.

    void tick(ServerLevel level, BlockPos pos, Direction facing, boolean formed) {
        // Waiting parts move on every tick, formed or not, so a station that has lost its shape
        // still empties its output port.
        IItemHandler out = beside(level, pos, facing, StationLayout.Port.OUTPUT);
        for (int i = 0; out != null && i < OUTPUT_SLOTS; i++) {
            ItemStack waiting = outbox.getStackInSlot(i);
            // Whatever the block beside the port cannot take is put back into the same slot.
            if (!waiting.isEmpty()) outbox.setStackInSlot(i, ItemHandlerHelper.insertItemStacked(out, waiting.copy(), false));
        }
        if (formed) {
            // The reserve takes only the water above the tank's half; a lost ring spills its water.
            int capacity = reserveCapacity(), spare = water.getFluidAmount() - TANK / 2;
            // If a ring falls and the capacity drops, any water above the new capacity is lost,
            // not returned to the tank.
            reserve = Math.min(reserve, capacity);
            int room = (int) (capacity - reserve);
            if (room > 0 && spare > 0) {
                // At most 200 mB a tick, and never more than the free room or the spare water.
                reserve += water.drain(Math.min(RESERVE_FILL, Math.min(room, spare)), IFluidHandler.FluidAction.EXECUTE).getAmount();
            }
        }

        StationReactor.Analysis live = analysis();
        boolean overdrive = !safeties;
        output = 0;
        // Stopped cores cool toward ambient. This covers an unformed or switched-off core,
        // redstone forbidding it, or no rods fitted.
        if (!formed || !enabled || !redstone.allows(level.hasNeighborSignal(pos)) || live.rods() == 0) {
            temperature = step(temperature, false, 0, 0);
            // NO_FUEL is reported only when rods are the sole reason for stopping. Every other
            // reason shows OFFLINE.
            status = formed && enabled && live.rods() == 0 ? Status.NO_FUEL : Status.OFFLINE;
            tiltTicks = 0;
            unstable = false;
            steady.tick(SteadyState.State.DOWN, 0);
            return;
        }

        if (tilt(live.heat()) > TILT_LIMIT) {
            // The count keeps growing while the tilt lasts, and the core turns unstable on the
            // 1200th consecutive tilted tick.
            unstable |= ++tiltTicks >= TILT_TICKS;
        } else {
            tiltTicks = 0;
            unstable = false;
        }
        float carried = live.generation() - live.stranded();
        // Instability strands a further quarter of the total generation on top of what the model
        // already strands.
        float stranded = live.stranded() + (unstable ? UNSTABLE_SHARE * live.generation() : 0);
        // Water for the carried heat, owed in fractions of a mB; what is short strands its share.
        thirst += carried / heatPerWater(overdrive);
        // Only whole mB are drained. For example, 3,000 FE/t carried at 2,000 FE per mB owes 1.5
        // mB a tick, so ticks alternate between draining 1 and 2.
        int take = (int) thirst, got = water.drain(take, IFluidHandler.FluidAction.EXECUTE).getAmount();
        thirst -= take;
        // An empty tank carries nothing, even on a tick that owes less than a whole mB.
        boolean dry = got < take || take == 0 && carried > 0 && water.getFluidAmount() == 0;
        if (dry) {
            // For example, a tick owing 2 mB that gets 1 has a share of 0.5, so half the carried
            // heat moves to stranded. When nothing was owed the share is 0 and all of it strands.
            float share = take == 0 ? 0 : (float) got / take;
            stranded += carried * (1 - share);
            carried *= share;
        }

        float next = step(temperature, true, live.settledTemperature(), stranded);
        // The reserve steps in only when the next temperature reaches 620 °C, heat is stranded and
        // water remains.
        boolean injecting = next >= HOLD && stranded > 0 && reserve > 0;
        if (injecting) {
            // The heat above the hold point is paid for in reserve water. For example, a step to
            // 625 °C costs 5 × 5,000 / 2,000 = 12.5 mB, or about 10.9 mB in overdrive.
            reserve = Math.max(0, reserve - (next - HOLD) * HEAT_CAPACITY / heatPerWater(overdrive));
            // The core is pinned at 620 °C even if that tick drained the reserve to zero.
            next = HOLD;
        }
        temperature = next;
        // Overdrive runs on to 1,000 °C before it fails. With the safeties on, the core stops at
        // 900 °C.
        float limit = overdrive ? MELTDOWN_AT : SCRAM_AT;
        if (temperature >= limit) {
            // The safeties shut the core down; without them the core melts and takes its parts with it.
            if (overdrive) {
                for (int i = 0; i < CHANNELS; i++) channels.setStackInSlot(i, ItemStack.EMPTY);
                Arrays.fill(burn, 0);
            }
            // Either way the core is switched off and stays off until the power is toggled. Rods
            // neither burn nor make power on this tick.
            enabled = false;
            status = Status.OFFLINE;
            return;
        }

        float speed = overdrive ? OVERDRIVE : 1f;
        ItemStack[] rods = rods();
        for (int i = 0; i < CHANNELS; i++) {
            if (rods[i].isEmpty()) continue;
            // Plain load adds 1/24,000 of a rod's life per tick. Overdrive adds 1.3/24,000, so a
            // rod lasts about 18,462 ticks.
            burn[i] += speed / ROD_TICKS;
            if (burn[i] >= 1) {
                // A spent rod vanishes and leaves its channel empty for the next inject or fuel
                // port delivery.
                channels.setStackInSlot(i, ItemStack.EMPTY);
                burn[i] = 0;
            }
        }
        // Only the heat water actually carried off becomes power, scaled by the temperature's
        // efficiency and the steady-running bonus.
        output = carried * StationReactor.efficiency(temperature, overdrive) * steady.bonus(SteadyState.Tier.STATION);
        // The rounded amount is added directly, bypassing the buffer's zero receive limit.
        // Anything past capacity is dropped.
        energy.fill(Math.round(output));

        // When the model gives no finite settled temperature, the current one is used, so the
        // warming check cannot pass on that alone.
        float settle = Float.isFinite(live.settledTemperature()) ? live.settledTemperature() : temperature;
        // The earliest matching state wins, from reserve injection down to plain online. A runaway
        // that is also dry and overheating therefore still shows RUNAWAY.
        status = injecting ? Status.INJECTING : live.runaway() > 0 ? Status.RUNAWAY : unstable ? Status.UNSTABLE
                : tiltTicks > 0 ? Status.FLUX_TILT : dry ? Status.NO_WATER : temperature > limit - 100 ? Status.OVERHEAT
                : stranded > 0 || temperature < settle - 10 ? Status.WARMING : overdrive ? Status.OVERDRIVE : Status.ONLINE;
        // Alarm states pause steady-state progress instead of resetting it. Progress advances at
        // the rate the rods burn.
        int milestone = steady.tick(status.alarm() ? SteadyState.State.PAUSED : SteadyState.State.RUNNING, speed / ROD_TICKS);
        if (milestone > 0) {
            double[] centre = host.centre();
            // The milestone is announced one block above the core's height, at the centre that
            // host.centre() gives as x and z.
            SteadyState.reached(level, new Vec3(centre[0], pos.getY() + 1, centre[1]), host, milestone, Milestone.STATION);
        }
    }

    /** FE of heat a mB of water carries off. */
    public static float heatPerWater(boolean overdrive) {
        // Plain steam carries 2,000 FE per mB, and overdrive steam carries 2,300 FE per mB.
        return overdrive ? HEAT_PER_WATER * OVERDRIVE_STEAM : HEAT_PER_WATER;
    }

    /**
     * One tick of the core's heat: running, it closes on its settled temperature (while below it,
     * or always when it strands nothing) and stranded heat adds on top; shut down it cools.
     */
    private static float step(float t, boolean running, float settled, float stranded) {
        // Shut down, the core closes 1/1200 of its gap to 20 °C each tick. For example, it goes
        // from 900 °C to about 899.27 °C.
        if (!running) return t + (AMBIENT - t) / COOL_TICKS;
        // For example, a core at 20 °C settling at 600 °C gains 580 / 200 = 2.9 °C. Once above its
        // settled point, while stranding heat, it stops being pulled back down.
        if (Float.isFinite(settled) && (stranded <= 0 || t < settled)) t += (settled - t) / WARM_TICKS;
        // Each 5,000 FE of stranded heat adds 1 °C per tick, even while shut down, since this line
        // applies only when running.
        return t + stranded / HEAT_CAPACITY;
    }

    /**
     * Runs the model forward from a live analysis: an unstable countdown in ticks (0 already, -1
     * none) adds its stranded share when it runs out, and the reserve holds a straining core for
     * its ticks. Samples are taken every {@code every} ticks, the first being now.
     */
    public static Forecast forecast(StationReactor.Analysis live, float temperature, boolean running, boolean overdrive,
                                    int unstableInTicks, int reserveTicks, int horizonTicks, int everyTicks) {
        // For example, a horizon of 1,200 ticks sampled every 20 gives 61 samples, the first being
        // the starting temperature.
        float[] samples = new float[horizonTicks / everyTicks + 1];
        samples[0] = temperature;
        float limit = overdrive ? MELTDOWN_AT : SCRAM_AT;
        Outcome outcome = Outcome.STEADY;
        int at = 0;
        for (int tick = 1; tick <= horizonTicks; tick++) {
            float stranded = live.stranded()
                    + (unstableInTicks >= 0 && tick >= unstableInTicks ? UNSTABLE_SHARE * live.generation() : 0);
            temperature = step(temperature, running, live.settledTemperature(), stranded);
            // Like the live tick, each held tick spends one reserve tick. Once they run out the
            // temperature climbs freely.
            if (running && temperature >= HOLD && stranded > 0 && reserveTicks > 0) {
                temperature = HOLD;
                reserveTicks--;
            }
            if (running && temperature >= limit) {
                outcome = overdrive ? Outcome.MELTDOWN : Outcome.SCRAM;
                at = tick;
                // After the first scram or meltdown the modelled core is shut down and cools, so
                // the outcome and its tick are set only once.
                running = false;
            }
            if (tick % everyTicks == 0) samples[tick / everyTicks] = temperature;
        }
        return new Forecast(samples, outcome, at);
    }

    /** The hottest quadrant's heat over the mean, the middle row and column shared half and half. */
    static float tilt(float[] heat) {
        // Quadrants are numbered 0 top-left, 1 top-right, 2 bottom-left and 3 bottom-right, with
        // rows below 2 on top and columns below 2 on the left.
        float[] q = new float[4];
        for (int i = 0; i < CHANNELS; i++) {
            int r = i / 5, c = i % 5;
            for (int k = 0; k < 4; k++) {
                // Middle-row cells give half their heat to each quadrant on their column's side.
                // The centre cell gives a quarter to each.
                float wr = r == 2 ? .5f : (r < 2) == (k < 2) ? 1 : 0;
                float wc = c == 2 ? .5f : (c < 2) == (k % 2 == 0) ? 1 : 0;
                q[k] += heat[i] * wr * wc;
            }
        }
        float mean = (q[0] + q[1] + q[2] + q[3]) / 4f;
        // Even heat gives every quadrant 6.25 cells' worth, so the ratio is exactly 1. A core with
        // no heat also reports 1, so it never tilts.
        return mean <= 0 ? 1f : Math.max(Math.max(q[0], q[1]), Math.max(q[2], q[3])) / mean;
    }

    // ------------------------------------------------------------------
    // Saving.

    void save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("core", core.ordinal());
        // The live plan and the other plan are stored as channel-kind ordinals. The other core's
        // index is 1 minus this one's, which relies on there being exactly two cores.
        tag.putIntArray("plan", Arrays.stream(plans[core.ordinal()]).mapToInt(Enum::ordinal).toArray());
        tag.putIntArray("other_plan", Arrays.stream(plans[1 - core.ordinal()]).mapToInt(Enum::ordinal).toArray());
        tag.put("channels", channels.serializeNBT(registries));
        tag.put("output", outbox.serializeNBT(registries));
        tag.put("water", water.writeToNBT(registries, new CompoundTag()));
        int[] burnt = new int[CHANNELS];
        // Burn is saved in whole ticks. For example, half a rod used saves as 12,000.
        for (int i = 0; i < CHANNELS; i++) burnt[i] = Math.round(burn[i] * ROD_TICKS);
        tag.putIntArray("burn", burnt);
        tag.putFloat("reserve", reserve);
        tag.putFloat("temperature", temperature);
        tag.putBoolean("enabled", enabled);
        tag.putBoolean("safeties", safeties);
        tag.putBoolean("feeding", feeding);
        tag.putInt("redstone", redstone.ordinal());
        tag.putInt("status", status.ordinal());
        tag.putInt("tilt", tiltTicks);
        tag.putBoolean("unstable", unstable);
        tag.putInt("energy", energy.getEnergyStored());
        steady.save(tag);
    }

    /**
     * Loads a save. Retired channel kinds (TARGET anywhere, CONTROL in the uranium core) load as
     * empty, and a part that does not fit its channel waits at the output port.
     */
    void load(CompoundTag tag, HolderLookup.Provider registries) {
        // The core is read first, because both plans and the fit check below depend on which core
        // is live.
        core = StationReactor.Core.byId(tag.getInt("core"));
        readPlan(tag.getIntArray("plan"), core);
        readPlan(tag.getIntArray("other_plan"), StationReactor.Core.byId(1 - core.ordinal()));
        channels.deserializeNBT(registries, tag.getCompound("channels"));
        outbox.deserializeNBT(registries, tag.getCompound("output"));
        water.readFromNBT(registries, tag.getCompound("water"));
        int[] burnt = tag.getIntArray("burn");
        // A missing or short burn array leaves the rest of the channels unburnt.
        for (int i = 0; i < CHANNELS; i++) burn[i] = i < burnt.length ? (float) burnt[i] / ROD_TICKS : 0;
        reserve = tag.getFloat("reserve");
        // Missing keys keep the defaults a new station starts with: ambient heat, power on,
        // safeties on and feeding.
        temperature = tag.contains("temperature") ? tag.getFloat("temperature") : AMBIENT;
        enabled = !tag.contains("enabled") || tag.getBoolean("enabled");
        safeties = !tag.contains("safeties") || tag.getBoolean("safeties");
        feeding = !tag.contains("feeding") || tag.getBoolean("feeding");
        redstone = RedstoneMode.byId(tag.getInt("redstone"));
        // A stored ordinal outside the enum's range is clamped into it, and a missing one loads as
        // OFFLINE.
        status = Status.values()[Math.clamp(tag.contains("status") ? tag.getInt("status") : Status.OFFLINE.ordinal(), 0, Status.values().length - 1)];
        tiltTicks = tag.getInt("tilt");
        unstable = tag.getBoolean("unstable");
        energy.set(tag.getInt("energy"));
        steady.load(tag);
        // This runs after the plans and core are read, so fits judges each part against the
        // restored plan.
        for (int i = 0; i < CHANNELS; i++) {
            ItemStack part = item(i);
            if (part.isEmpty() || fits(i, part)) continue;
            // Whatever the output slots cannot hold stays in the channel, because stash returns
            // the remainder and that is put back.
            channels.setStackInSlot(i, stash(part));
        }
    }

    private void readPlan(int[] saved, StationReactor.Core which) {
        StationReactor.Channel[] all = StationReactor.Channel.values();
        for (int i = 0; i < CHANNELS; i++) {
            // Missing entries and ordinals outside the channel kinds load as EMPTY.
            StationReactor.Channel type = i < saved.length && saved[i] >= 0 && saved[i] < all.length ? all[saved[i]] : StationReactor.Channel.EMPTY;
            boolean retired = type == StationReactor.Channel.TARGET
                    || type == StationReactor.Channel.CONTROL && which == StationReactor.Core.URANIUM;
            plans[which.ordinal()][i] = retired ? StationReactor.Channel.EMPTY : type;
        }
    }

    /** The station's power, taken out by cables at the core. */
    private static final class Buffer extends EnergyStorage {
        Buffer() {
            super(ENERGY, 0, ENERGY);
        }

        void fill(int fe) {
            energy = Math.min(capacity, energy + fe);
        }

        void set(int fe) {
            // Loaded amounts are clamped to between 0 and the buffer's capacity.
            energy = Math.clamp(fe, 0, capacity);
        }
    }
}
