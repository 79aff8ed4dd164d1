/*
 * Exposes a station core's live state to the Station Control Terminal as COUNT synced ints, and
 * turns the screen's button ids into runner commands. On the server, data(core) computes every
 * index fresh from the runner and the neighbouring port inventories each time it is read; the
 * client constructor uses a plain SimpleContainerData that syncing fills in. The accessors at the
 * bottom unpack those ints for the screen. Plans pack five 3-bit channel ordinals per int, items
 * pack four 4-bit kinds per int, and FLAGS is a bit field. Button presses go to SoundSwitch first,
 * then to press on the core reached through the level access.
 */
package com.pelvilor.ryzergen.machine.fission;

import com.pelvilor.ryzergen.machine.RedstoneMode;
import com.pelvilor.ryzergen.machine.SoundSwitch;
import com.pelvilor.ryzergen.machine.SteadyState;
import com.pelvilor.ryzergen.registry.ModBlocks;
import com.pelvilor.ryzergen.registry.ModItems;
import com.pelvilor.ryzergen.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * The Station Control Terminal's menu: no slots, only the core's numbers, synced as shorts, and
 * the buttons the screen sends (0 power, 1 redstone, 2 safeties, 3 inject, 4 eject, 5 switch core,
 * {@link SoundSwitch#BUTTON} sound, and {@code 100 + channel * 8 + Channel.ordinal()} for a cell).
 * Everything is in channel order.
 */
public class StationControlMenu extends AbstractContainerMenu {
    /**
     * Index map: PLAN is ints 0-4 (five channels each), OTHER_PLAN 5-9, ITEMS 10-16 (four channels
     * each, 28 slots), FUEL 17-41 (one int per channel, 25 slots), then FLAGS at 42.
     */
    private static final int PLAN = 0, OTHER_PLAN = 5, ITEMS = 10, FUEL = 17, FLAGS = 42, STATUS = 43;
    private static final int COMMANDS = 44, OUTCOME = 45, MOVED = 46, MISSING = 47, TEMPERATURE = 48, TILT = 49;
    /**
     * INPUT takes three indices, 51 to 53 (fuel rods, graphite, control rods), which is why WATER
     * starts at 54.
     */
    private static final int RESERVE = 50, INPUT = 51, WATER = 54, FREE = 55, EFFICIENCY = 56, BONUS = 57;
    /**
     * COUNT must match on both sides, since the client sizes its data from it and the constructor
     * checks the server's against it; CELL is the base of the cell-edit button ids.
     */
    private static final int STREAK = 58, BAYS = 59, COUNT = 60;
    private static final int CELL = 100;

    private final ContainerData data;
    private final ContainerLevelAccess access;

    /** Client constructor. */
    public StationControlMenu(int containerId, Inventory inventory) {
        // Every value reads 0 until the server's first sync, and the NULL access makes evaluate
        // return its default, so stillValid is true and clickMenuButton does nothing here.
        this(containerId, inventory, new SimpleContainerData(COUNT), ContainerLevelAccess.NULL);
    }

    public StationControlMenu(int containerId, Inventory inventory, ContainerData data, ContainerLevelAccess access) {
        super(ModMenus.STATION_CONTROL.get(), containerId);
        // Throws if the data holds fewer than COUNT values, so a short server data cannot desync
        // the indices.
        checkContainerDataCount(data, COUNT);
        this.data = data;
        this.access = access;
        // Registers each index as a data slot, so the menu sends changed values to the client on
        // each broadcast.
        addDataSlots(data);
    }

    /** The server's side: each number read from the core as it is synced. */
    static ContainerData data(StationCoreBlockEntity core) {
        // Nothing is cached: every get recomputes its value, so the port lookups below run on each
        // read.
        return new ContainerData() {
            @Override
            public int get(int index) {
                StationRunner r = core.runner();
                Level level = core.getLevel();
                BlockPos pos = core.getBlockPos();
                Direction facing = core.facing();
                if (index < ITEMS) {
                    // Indices 0-4 read the current core's plan and 5-9 the other core's; index % 5
                    // picks the row.
                    StationReactor.Channel[] plan = r.plan(index < OTHER_PLAN ? r.core() : StationReactor.Core.byId(1 - r.core().ordinal()));
                    int packed = 0;
                    // Channel k of the row goes to bits 3k, 15 bits in all. For example, MODERATOR
                    // (1) at k=0 and COOLANT (2) at k=1 give 1 | 2 << 3 = 17.
                    for (int k = 0; k < 5; k++) packed |= plan[(index % 5) * 5 + k].ordinal() << 3 * k;
                    return packed;
                }
                if (index < FUEL) {
                    int packed = 0;
                    // Four 4-bit kinds fill all 16 bits, so a kind of 8 in the top nibble sets the
                    // short's sign bit; the client masks with 0xFFFF for that reason. The bound
                    // stops the last int from reading channels past CHANNELS.
                    for (int k = 0; k < 4 && (index - ITEMS) * 4 + k < StationRunner.CHANNELS; k++) {
                        packed |= kind(r.item((index - ITEMS) * 4 + k)) << 4 * k;
                    }
                    return packed;
                }
                // Fuel is sent in thousandths, so 0.437 goes as 437.
                if (index < FLAGS) return Math.round(r.fuelLeft(index - FUEL) * 1000);
                // The ports are looked up only for the values that read them.
                IItemHandler in = index == FLAGS || index >= INPUT && index <= INPUT + 2
                        ? StationRunner.beside(level, pos, facing, StationLayout.Port.FUEL) : null;
                IItemHandler out = index == FLAGS || index == FREE
                        ? StationRunner.beside(level, pos, facing, StationLayout.Port.OUTPUT) : null;
                return switch (index) {
                    // Bit 0 holds the core, 1 enabled, 2 safeties, 3 muted, 4 feeding, 5-6 the
                    // redstone mode, 7-8 the input port's kind and 9-10 the output port's. For
                    // example, MOX, enabled, redstone ordinal 2 and a chest at the fuel port give
                    // 1 + 2 + 64 + 128 = 195.
                    case FLAGS -> r.core().ordinal() | (r.enabled() ? 2 : 0) | (r.safeties() ? 4 : 0)
                            | (core.sound().muted() ? 8 : 0) | (r.feeding() ? 16 : 0) | r.redstone().ordinal() << 5
                            | portKind(in) << 7 | portKind(out) << 9;
                    case STATUS -> r.status().ordinal();
                    case COMMANDS -> r.commands();
                    case OUTCOME -> r.last().command().ordinal();
                    case MOVED -> r.last().moved();
                    case MISSING -> r.last().missing();
                    // Temperature is sent in tenths of a degree, so 612.34 becomes 6123.
                    case TEMPERATURE -> Math.round(r.temperature() * 10);
                    case TILT -> r.tiltSeconds();
                    case RESERVE -> r.reserveSeconds();
                    case INPUT -> count(in, StationRunner.rod(r.core()));
                    case INPUT + 1 -> count(in, ModItems.GRAPHITE_BLOCK.get());
                    case INPUT + 2 -> count(in, ModItems.CONTROL_ROD.get());
                    case WATER -> r.waterPort().getFluidInTank(0).getAmount();
                    case FREE -> {
                        int free = 0;
                        // Counts empty output slots; with no inventory at the port, out is null
                        // and the count stays 0.
                        for (int i = 0; out != null && i < out.getSlots(); i++) if (out.getStackInSlot(i).isEmpty()) free++;
                        yield free;
                    }
                    // Efficiency is taken at the live temperature, with overdrive meaning the
                    // safeties are off; it reads 0 while the core is not running.
                    case EFFICIENCY -> r.status().running()
                            ? Math.round(StationReactor.efficiency(r.temperature(), !r.safeties()) * 1000) : 0;
                    // The screen shows 1 + bonus / 1000, so the bonus is sent as the gain alone.
                    case BONUS -> r.steady().bonusPermille(SteadyState.Tier.STATION) - 1000;
                    case STREAK -> r.steady().loadsTenths();
                    case BAYS -> r.reserveBays();
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return COUNT;
            }
        };
    }

    /** 0 nothing, 1 graphite, 2 a uranium rod, 3 a MOX rod, 7 a control rod, 8 anything else. */
    private static int kind(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        if (stack.is(ModItems.GRAPHITE_BLOCK.get())) return 1;
        if (stack.is(ModItems.URANIUM_FUEL_ROD.get())) return 2;
        if (stack.is(ModItems.MOX_FUEL_ROD.get())) return 3;
        // Control rods get code 7 and unknown items 8, so every code fits the 4 bits item()
        // unpacks.
        return stack.is(ModItems.CONTROL_ROD.get()) ? 7 : 8;
    }

    /** 0 nothing at the port, 1 a chest or other inventory. */
    private static int portKind(IItemHandler handler) {
        return handler != null ? 1 : 0;
    }

    /**
     * Sums the stacks of one item across all slots, and gives 0 for a null handler.
     */
    private static int count(IItemHandler handler, Item item) {
        int n = 0;
        for (int i = 0; handler != null && i < handler.getSlots(); i++) {
            if (handler.getStackInSlot(i).is(item)) n += handler.getStackInSlot(i).getCount();
        }
        // Capped at Short.MAX_VALUE so a large count does not wrap negative when it is synced as a
        // short.
        return Math.min(n, Short.MAX_VALUE);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The sound button is tried first; an id SoundSwitch claims never reaches the runner.
        if (SoundSwitch.click(access, id)) return true;
        // Only the server's menu has a real access, so the lambda, and the ServerLevel cast in it,
        // runs only there. It returns false if the block entity is no longer a core.
        return access.evaluate((level, pos) -> level.getBlockEntity(pos) instanceof StationCoreBlockEntity core
                && press(core, (ServerLevel) level, pos, id), false);
    }

    private static boolean press(StationCoreBlockEntity core, ServerLevel level, BlockPos pos, int id) {
        StationRunner r = core.runner();
        switch (id) {
            case 0 -> r.togglePower();
            case 1 -> r.cycleRedstone();
            // The screen asks for SHIFT before it sends the safeties off, so a press is confirmed.
            case 2 -> r.toggleSafeties(true);
            case 3 -> r.inject(level, pos, core.facing());
            case 4 -> r.eject(level, pos, core.facing());
            // 1 - ordinal flips between the two cores, 0 to 1 and 1 to 0.
            case 5 -> r.switchCore(level, pos, core.facing(), StationReactor.Core.byId(1 - r.core().ordinal()));
            default -> {
                // Example: id 100 + 3 * 8 + 2 = 126 gives channel 3 and ordinal 2 (COOLANT). Ids
                // below CELL are rejected before use, and ordinals 6 and 7 have no constant, so
                // they are rejected too.
                int channel = (id - CELL) / 8, ordinal = (id - CELL) % 8;
                if (id < CELL || channel >= StationRunner.CHANNELS || ordinal >= StationReactor.Channel.values().length) return false;
                StationReactor.Channel type = StationReactor.Channel.values()[ordinal];
                // Retired and core-foreign kinds are not drawn: TARGET never, CONTROL only in MOX.
                if (type == StationReactor.Channel.TARGET
                        || type == StationReactor.Channel.CONTROL && r.core() != StationReactor.Core.MOX) return false;
                r.setType(channel, type);
            }
        }
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no slots, so a shift-click moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open while the block is still a station core and the player is within 4
        // blocks; with the client's NULL access the default true applies.
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(ModBlocks.STATION_CORE.get())
                && player.canInteractWithBlock(pos, 4.0), true);
    }

    // ------------------------------------------------------------------
    // What the screen reads.

    private int flags() {
        return data.get(FLAGS);
    }

    public StationReactor.Core core() {
        // Bit 0 of the flags holds the core ordinal.
        return StationReactor.Core.byId(flags() & 1);
    }

    public StationReactor.Channel plan(int channel) {
        return unpack(PLAN, channel);
    }

    public StationReactor.Channel[] plan() {
        StationReactor.Channel[] plan = new StationReactor.Channel[StationRunner.CHANNELS];
        for (int i = 0; i < plan.length; i++) plan[i] = unpack(PLAN, i);
        return plan;
    }

    public StationReactor.Channel[] otherPlan() {
        StationReactor.Channel[] plan = new StationReactor.Channel[StationRunner.CHANNELS];
        for (int i = 0; i < plan.length; i++) plan[i] = unpack(OTHER_PLAN, i);
        return plan;
    }

    private StationReactor.Channel unpack(int from, int channel) {
        // Inverse of the server's packing. For example, channel 7 reads int from + 1, shifted by 3
        // * 2 = 6 and masked to 3 bits; an ordinal with no constant reads as EMPTY.
        int ordinal = (data.get(from + channel / 5) & 0xFFFF) >> 3 * (channel % 5) & 7;
        StationReactor.Channel[] all = StationReactor.Channel.values();
        return ordinal < all.length ? all[ordinal] : StationReactor.Channel.EMPTY;
    }

    public int item(int channel) {
        // Example: channel 5 reads int ITEMS + 1, shifted by 4, masked to 15, and returns the kind
        // codes of kind().
        return (data.get(ITEMS + channel / 4) & 0xFFFF) >> 4 * (channel % 4) & 15;
    }

    /** The fuel rods as the model sees them: the core's own rods, nothing elsewhere. */
    public ItemStack[] rods() {
        ItemStack[] rods = new ItemStack[StationRunner.CHANNELS];
        // The item code for this core's own rod is 3 for MOX and 2 for uranium; a rod of the other
        // fuel shows as empty.
        int own = core() == StationReactor.Core.MOX ? 3 : 2;
        for (int i = 0; i < rods.length; i++) rods[i] = item(i) == own ? new ItemStack(StationRunner.rod(core())) : ItemStack.EMPTY;
        return rods;
    }

    public float fuelLeft(int channel) {
        // Undoes the server's times 1000.
        return data.get(FUEL + channel) / 1000f;
    }

    public boolean enabled() {
        return (flags() & 2) != 0;
    }

    public boolean safeties() {
        return (flags() & 4) != 0;
    }

    public boolean muted() {
        return (flags() & 8) != 0;
    }

    public boolean feeding() {
        return (flags() & 16) != 0;
    }

    public RedstoneMode redstoneMode() {
        // Bits 5-6 hold the redstone mode.
        return RedstoneMode.byId(flags() >> 5 & 3);
    }

    public int inputKind() {
        // Reads 1 when an inventory sits at the fuel port, 0 when nothing does.
        return flags() >> 7 & 3;
    }

    public int outputKind() {
        return flags() >> 9 & 3;
    }

    public StationRunner.Status status() {
        StationRunner.Status[] all = StationRunner.Status.values();
        // Clamped, so an out-of-range ordinal reads as the nearest status rather than throwing.
        return all[Math.clamp(data.get(STATUS), 0, all.length - 1)];
    }

    public int commandCount() {
        return data.get(COMMANDS);
    }

    public StationRunner.Command commandOutcome() {
        StationRunner.Command[] all = StationRunner.Command.values();
        return all[Math.clamp(data.get(OUTCOME), 0, all.length - 1)];
    }

    public int commandMoved() {
        return data.get(MOVED);
    }

    public int commandMissing() {
        return data.get(MISSING);
    }

    public float temperature() {
        // Undoes the server's tenths.
        return data.get(TEMPERATURE) / 10f;
    }

    public int tiltSeconds() {
        return data.get(TILT);
    }

    public int reserveSeconds() {
        return data.get(RESERVE);
    }

    public int inputFuel() {
        return data.get(INPUT);
    }

    public int inputGraphite() {
        return data.get(INPUT + 1);
    }

    public int inputControl() {
        return data.get(INPUT + 2);
    }

    public int water() {
        return data.get(WATER);
    }

    public int outputFree() {
        return data.get(FREE);
    }

    public int efficiencyPermille() {
        return data.get(EFFICIENCY);
    }

    public int bonus() {
        // The gain alone in permille: 250 means the screen's x1.25.
        return data.get(BONUS);
    }

    public int streak() {
        return data.get(STREAK);
    }

    public int reserveBays() {
        return data.get(BAYS);
    }
}
