/*
 * Builds a demonstration site at a given position. Each entry in ROW becomes a block map relative
 * to the origin. Placed.at measures its X/Z bounds, and the machines are lined up west to east
 * with GAP empty columns between them. The separate meltdown range is put RANGE blocks past the
 * end of that line. build then lays smooth stone pads and clears headroom, puts stone under the
 * drill, places every machine with a sign in front, and adds a supply chest by the caller. Pads
 * come first, because their air fill would otherwise erase machines, signs and the chest.
 */
package com.pelvilor.ryzergen.showcase;

import com.pelvilor.ryzergen.battery.container.ContainerLayout;
import com.pelvilor.ryzergen.creative.CreativeSodiumTankBlock;
import com.pelvilor.ryzergen.creative.CreativeWaterTankBlock;
import com.pelvilor.ryzergen.machine.assembler.AssemblerLayout;
import com.pelvilor.ryzergen.machine.breeder.BreederCoreBlock;
import com.pelvilor.ryzergen.machine.breeder.BreederLayout;
import com.pelvilor.ryzergen.machine.breeder.BreederPart;
import com.pelvilor.ryzergen.machine.drill.MegaDrillControllerBlock;
import com.pelvilor.ryzergen.machine.drill.MegaDrillLayout;
import com.pelvilor.ryzergen.machine.drill.MegaDrillPartBlock;
import com.pelvilor.ryzergen.machine.fission.CoolantReserveBlock;
import com.pelvilor.ryzergen.machine.fission.StationCoreBlock;
import com.pelvilor.ryzergen.machine.fission.StationLayout;
import com.pelvilor.ryzergen.machine.fission.StationPart;
import com.pelvilor.ryzergen.machine.microreactor.MicroreactorPartBlock;
import com.pelvilor.ryzergen.machine.microreactor.MicroreactorSlot;
import com.pelvilor.ryzergen.machine.microreactor.ReactorHeartBlock;
import com.pelvilor.ryzergen.machine.pool.PoolLayout;
import com.pelvilor.ryzergen.registry.ModBlocks;
import com.pelvilor.ryzergen.registry.ModItems;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Builds a creative showcase: every machine in a row in front of the player, each with a sign,
 * plus a chest of supplies.
 */
public final class Showcase {
    /** Every machine is built facing this way, toward an inspector standing on the -Z side looking +Z. */
    static final Direction FACING = Direction.NORTH;
    /** Empty blocks between two machines. */
    private static final int GAP = 4;
    /** Distance from the player to the front of the strip. */
    private static final int SETBACK = 8;
    /** Headroom cleared above the floor. */
    private static final int CLEAR = 18;

    private Showcase() {
    }

    /** One machine entry. {@code blocks} builds a fresh layout each call. */
    public record Machine(String name, String note, Supplier<Map<BlockPos, BlockState>> blocks) {
        public Map<BlockPos, BlockState> layout() {
            // The supplier runs on every call, so build reads each layout twice: once in Placed.at
            // for its bounds and again in placeAlone to set its blocks. Both reads must give the
            // same positions, or the sign and pad will not match what is built.
            return blocks.get();
        }
    }

    // ---- What to show ----------------------------------------------------------------------

    /** The strip of machines, built west to east. */
    public static final List<Machine> ROW = List.of(
            single("Alloy Smelter", "Tier 1: steel", ModBlocks.ALLOY_SMELTER.get()),
            new Machine("Microreactor", "Tier 1: first power", Showcase::microreactor),
            single("Intake Pump", "Water in", ModBlocks.INTAKE_PUMP.get()),
            single("Core Cracker", "Fuel cycle 1", ModBlocks.CORE_CRACKER.get()),
            single("Reprocessor", "Fuel cycle 2", ModBlocks.REPROCESSOR.get()),
            single("Fuel Fabricator", "Fuel cycle 3", ModBlocks.FUEL_FABRICATOR.get()),
            single("Waste Cask", "Fuel cycle: waste", ModBlocks.WASTE_CASK.get()),
            single("Electric Alloy", "Smelter", ModBlocks.ELECTRIC_ALLOY_SMELTER.get()),
            single("Lithium", "Extractor", ModBlocks.LITHIUM_EXTRACTOR.get()),
            single("Electrorefiner", "Bridge to fusion", ModBlocks.ELECTROREFINER.get()),
            single("Monazite", "Processor", ModBlocks.MONAZITE_PROCESSOR.get()),
            new Machine("Container Battery", "Storage", Showcase::container),
            new Machine("Cooling Pool", "Hot fuel", Showcase::pool),
            new Machine("Assembler", "Auto crafting", Showcase::assembler),
            new Machine("Fission Station", "Tier 3, 5 bay reserve", () -> station(true)),
            new Machine("Breeder Reactor", "Tier 4", Showcase::breeder),
            new Machine("Mega Drill", "Bores a layer at a time", Showcase::drill));

    /** The fission station without its coolant reserve, set apart from the strip. */
    public static final Machine MELTDOWN = new Machine("Meltdown Range", "Safeties off at your risk",
            () -> station(false));

    // ---- Placement -------------------------------------------------------------------------

    /** Builds the layout and returns one line per machine describing where it stands. */
    public static List<String> build(ServerLevel level, BlockPos player) {
        List<String> report = new ArrayList<>();
        int x = player.getX();
        // The strip's front edge sits SETBACK blocks in +Z from the caller, and floor is the layer
        // under the caller's feet. A caller at (10, 64, 0) gives front 8 and floor 63, so machines
        // stand from Y 64.
        int front = player.getZ() + SETBACK;
        int floor = player.getY() - 1;

        List<Placed> placed = new ArrayList<>();
        for (Machine machine : ROW) {
            Placed p = Placed.at(machine, x, floor + 1, front);
            placed.add(p);
            // Moves past this machine's east edge and then GAP more columns. A machine spanning X
            // 10 to 12 moves x to 17, leaving 13 to 16 empty. After the loop, x is where a next
            // machine would start.
            x = p.maxX + 1 + GAP;
        }
        // The range starts RANGE blocks beyond x, on the same floor and front line as the strip.
        Placed range = Placed.at(MELTDOWN, x + RANGE, floor + 1, front);

        // Level the ground under the strip and under the range before building.
        int minX = player.getX() - GAP;
        int maxX = x;
        // The strip pad runs from GAP west of the caller to x. Along Z it runs from GAP behind the
        // caller to GAP past the deepest machine; an empty ROW falls back to front.
        int maxZ = placed.stream().mapToInt(p -> p.maxZ).max().orElse(front) + GAP;
        pad(level, minX, maxX, player.getZ() - GAP, maxZ, floor);
        // With range.minX at x + 48, this pad starts at x + 36, so the ground between the two pads
        // is left as it was.
        pad(level, range.minX - 12, range.maxX + 12, player.getZ() - GAP, range.maxZ + 12, floor);
        // The drill bores under its own footprint, so give it stone to dig.
        for (Placed p : placed) {
            // The drill is found by its display name, so renaming its ROW entry would also drop
            // its stone bed.
            if (p.machine.name().equals("Mega Drill")) {
                // Stone runs from STONE_DEPTH below the floor to just under it, one block wider
                // than the footprint on each side. It lies below the pad's floor layer, so pad
                // never overwrites it.
                fill(level, p.minX - 1, p.maxX + 1, floor - STONE_DEPTH, floor - 1,
                        p.minZ - 1, p.maxZ + 1, Blocks.STONE.defaultBlockState());
            }
        }

        // Machines are placed only after both pads are done, because the air fill clears up to
        // CLEAR blocks above the floor and would wipe anything set earlier.
        for (Placed p : placed) {
            report.add(p.place(level));
        }
        report.add(range.place(level));

        // The chest goes two blocks +Z of the caller at foot level, inside the strip pad's cleared
        // space. It is placed after the pads so it is not erased.
        supplies(level, player.offset(0, 0, 2));
        return report;
    }

    /** Places one machine's blocks at {@code origin}, without sign or supplies. */
    public static void placeAlone(ServerLevel level, Machine machine, BlockPos origin) {
        // Blocks are set in the map's iteration order, each shifted by origin. Every layout here
        // is a LinkedHashMap, so that order is the order the builder added them.
        for (Map.Entry<BlockPos, BlockState> e : machine.layout().entrySet()) {
            set(level, origin.offset(e.getKey()), e.getValue());
        }
    }

    /** Depth of stone laid under the drill. */
    private static final int STONE_DEPTH = 24;

    /**
     * Distance from the point after the strip's last gap to the west edge of the meltdown range.
     */
    private static final int RANGE = 48;

    /**
     * A machine positioned so its lowest X/Z corner lands on {@code (originX, floorY, originZ)},
     * together with its footprint bounds.
     */
    private record Placed(Machine machine, BlockPos offset, int minX, int maxX, int minZ, int maxZ) {
        /**
         * Only X and Z are measured. Layout Y values are added straight to floorY, so a cell at Y
         * 0 stands on the first layer above the floor.
         */
        static Placed at(Machine machine, int originX, int floorY, int originZ) {
            Map<BlockPos, BlockState> layout = machine.layout();
            int minX = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int minZ = Integer.MAX_VALUE;
            int maxZ = Integer.MIN_VALUE;
            for (BlockPos pos : layout.keySet()) {
                minX = Math.min(minX, pos.getX());
                maxX = Math.max(maxX, pos.getX());
                minZ = Math.min(minZ, pos.getZ());
                maxZ = Math.max(maxZ, pos.getZ());
            }
            // Subtracting the minimum puts the lowest corner on the origin. A layout spanning X -1
            // to 1 with originX 100 gives offset X 101, so its cells land on 100 to 102, which are
            // the bounds recorded.
            BlockPos offset = new BlockPos(originX - minX, floorY, originZ - minZ);
            return new Placed(machine, offset, originX, originX + maxX - minX, originZ, originZ + maxZ - minZ);
        }

        /** Places the machine and its sign, and returns a one-line description. */
        String place(ServerLevel level) {
            Showcase.placeAlone(level, machine, offset);
            // Integer division rounds down here, so a footprint from 100 to 103 puts the sign at
            // 101.
            int centre = (minX + maxX) / 2;
            // The sign stands at minZ - 2, on the machine's base layer, leaving row minZ - 1 free
            // between sign and machine.
            Showcase.sign(level, new BlockPos(centre, offset.getY(), minZ - 2), machine.name(), machine.note());
            return machine.name() + " at " + centre + ", " + offset.getY() + ", " + minZ;
        }
    }

    private static Machine single(String name, String note, Block block) {
        // The block is passed in once, when the entry is made. Each layout call wraps it in a new
        // one-entry map at the origin, turned to FACING if it has a horizontal facing.
        return new Machine(name, note, () -> {
            Map<BlockPos, BlockState> out = new LinkedHashMap<>();
            out.put(BlockPos.ZERO, facing(block.defaultBlockState()));
            return out;
        });
    }

    /** The microreactor's four cells: heart, coolant jacket and two machine units. */
    private static Map<BlockPos, BlockState> microreactor() {
        Map<BlockPos, BlockState> out = new LinkedHashMap<>();
        BlockPos origin = BlockPos.ZERO;
        // MicroreactorSlot derives every slot's position from the zero origin and FACING, so all
        // four cells share one frame.
        out.put(MicroreactorSlot.LOWER_FRONT.fromOrigin(origin, FACING),
                facing(ModBlocks.REACTOR_HEART.get().defaultBlockState()));
        out.put(MicroreactorSlot.UPPER_FRONT.fromOrigin(origin, FACING),
                facing(ModBlocks.COOLANT_JACKET.get().defaultBlockState()));
        out.put(MicroreactorSlot.LOWER_BACK.fromOrigin(origin, FACING),
                facing(ModBlocks.REACTOR_MACHINE_UNIT.get().defaultBlockState()));
        out.put(MicroreactorSlot.UPPER_BACK.fromOrigin(origin, FACING),
                facing(ModBlocks.REACTOR_MACHINE_UNIT.get().defaultBlockState()));
        return out;
    }

    /** The fission station, with or without its coolant reserve, fed by a creative water tank. */
    private static Map<BlockPos, BlockState> station(boolean reserve) {
        Map<BlockPos, BlockState> out = new LinkedHashMap<>();
        BlockPos core = BlockPos.ZERO;
        // The core goes in first with its facing set. The CORE entry of PARTS is skipped in the
        // loop so its plain default state does not replace this one.
        out.put(core, facing(ModBlocks.STATION_CORE.get().defaultBlockState()));
        for (Map.Entry<BlockPos, StationPart> e : StationLayout.PARTS.entrySet()) {
            if (e.getValue() != StationPart.CORE) {
                // Other parts keep their default state, with no facing applied.
                out.put(StationLayout.toWorld(core, FACING, e.getKey()), e.getValue().block().defaultBlockState());
            }
        }
        // Reserve cells are added ring by ring only when reserve is true; MELTDOWN passes false
        // and leaves them out.
        if (reserve) {
            for (Set<BlockPos> ring : StationLayout.RESERVE) {
                for (BlockPos cell : ring) {
                    out.put(StationLayout.toWorld(core, FACING, cell), ModBlocks.COOLANT_RESERVE.get().defaultBlockState());
                }
            }
        }
        StationLayout.Port water = StationLayout.Port.WATER;
        // The creative water tank is set one block out from the water port, along the port's face,
        // so it sits against the port from outside.
        out.put(StationLayout.portPos(core, FACING, water).relative(StationLayout.portFace(FACING, water)),
                ModBlocks.CREATIVE_WATER_TANK.get().defaultBlockState());
        return out;
    }

    private static Map<BlockPos, BlockState> breeder() {
        Map<BlockPos, BlockState> out = new LinkedHashMap<>();
        BlockPos core = BlockPos.ZERO;
        // Built the same way as the station: core with facing first, then every other part, then a
        // supply tank against a port.
        out.put(core, facing(ModBlocks.BREEDER_CORE.get().defaultBlockState()));
        for (Map.Entry<BlockPos, BreederPart> e : BreederLayout.PARTS.entrySet()) {
            if (e.getValue() != BreederPart.CORE) {
                out.put(BreederLayout.toWorld(core, FACING, e.getKey()), e.getValue().block().defaultBlockState());
            }
        }
        BreederLayout.Port sodium = BreederLayout.Port.SODIUM;
        // The creative sodium tank sits one block out from the sodium port, along that port's
        // face.
        out.put(BreederLayout.portPos(core, FACING, sodium).relative(BreederLayout.portFace(FACING, sodium)),
                ModBlocks.CREATIVE_SODIUM_TANK.get().defaultBlockState());
        return out;
    }

    private static Map<BlockPos, BlockState> drill() {
        Map<BlockPos, BlockState> out = new LinkedHashMap<>();
        BlockPos controller = BlockPos.ZERO;
        for (MegaDrillLayout.Cell cell : MegaDrillLayout.CELL_LIST) {
            // Every cell except the controller's gets a frame block, mapped from the zero
            // controller through toWorld.
            if (!cell.pos().equals(MegaDrillLayout.CONTROLLER)) {
                out.put(MegaDrillLayout.toWorld(controller, FACING, cell.pos()),
                        ModBlocks.DRILL_FRAME.get().defaultBlockState());
            }
        }
        // The controller is inserted after the frame, so placeAlone sets it once every frame block
        // stands. The two supply blocks follow it.
        out.put(controller, facing(ModBlocks.MEGA_DRILL_CONTROLLER.get().defaultBlockState()));
        port(out, MegaDrillLayout.Port.ENERGY, ModBlocks.CREATIVE_BATTERY.get());
        port(out, MegaDrillLayout.Port.WATER, ModBlocks.CREATIVE_WATER_TANK.get());
        return out;
    }

    private static void port(Map<BlockPos, BlockState> out,
                             MegaDrillLayout.Port port, Block supply) {
        // Maps the port's cell from the zero controller, then steps one block along the port's
        // face to place the supply block outside the structure.
        out.put(MegaDrillLayout.toWorld(BlockPos.ZERO, FACING, port.cell())
                .relative(port.face(FACING)), supply.defaultBlockState());
    }

    private static Map<BlockPos, BlockState> assembler() {
        Map<BlockPos, BlockState> out = new LinkedHashMap<>();
        BlockPos controller = BlockPos.ZERO;
        BlockState controllerState = null;
        // Cells are numbered from 1 to CELLS inclusive.
        for (int index = 1; index <= AssemblerLayout.CELLS; index++) {
            BlockPos cell = AssemblerLayout.cell(index);
            BlockState state = facing(AssemblerLayout.partAt(cell).block().defaultBlockState());
            // The controller's state is held back and inserted at the origin last, so it is set
            // after every other part. Its cell is not passed through toWorld.
            if (cell.equals(AssemblerLayout.CONTROLLER)) {
                controllerState = state;
            } else {
                out.put(AssemblerLayout.toWorld(controller, FACING, cell), state);
            }
        }
        out.put(controller, controllerState);
        return out;
    }

    private static Map<BlockPos, BlockState> pool() {
        Map<BlockPos, BlockState> out = new LinkedHashMap<>();
        BlockPos controller = BlockPos.ZERO;
        // The anchor cell takes the controller's role. Its state is kept out of the loop and put
        // at the origin last, while every other cell is mapped relative to the anchor.
        BlockPos anchor = PoolLayout.anchor(false);
        BlockState controllerState = null;
        for (int index = 1; index <= PoolLayout.CELLS; index++) {
            BlockPos cell = PoolLayout.cell(index);
            BlockState state = facing(PoolLayout.partAt(cell, false).block().defaultBlockState());
            if (cell.equals(anchor)) {
                controllerState = state;
            } else {
                out.put(PoolLayout.toWorld(controller, anchor, FACING, cell), state);
            }
        }
        out.put(controller, controllerState);
        return out;
    }

    private static Map<BlockPos, BlockState> container() {
        Map<BlockPos, BlockState> out = new LinkedHashMap<>();
        BlockPos controller = BlockPos.ZERO;
        // Same pattern as pool: anchor state set aside, other cells mapped relative to it, anchor
        // placed at the origin last.
        BlockPos anchor = ContainerLayout.anchor(false);
        BlockState controllerState = null;
        for (int index = 1; index <= ContainerLayout.CELLS; index++) {
            BlockPos cell = ContainerLayout.cell(index);
            BlockState state = facing(ContainerLayout.partAt(cell, false).block().defaultBlockState());
            if (cell.equals(anchor)) {
                controllerState = state;
            } else {
                out.put(ContainerLayout.toWorld(controller, anchor, FACING, cell), state);
            }
        }
        out.put(controller, controllerState);
        return out;
    }

    /** Points a state at {@link #FACING} if it has a facing property. */
    private static BlockState facing(BlockState state) {
        // Blocks with no horizontal facing property are returned unchanged.
        return state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? state.setValue(BlockStateProperties.HORIZONTAL_FACING, FACING)
                : state;
    }

    /** Sets a block, and the upper half of it too when it is two tall. */
    private static void set(ServerLevel level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state, Block.UPDATE_ALL);
        // Setting only the lower half of a two-tall block would leave the cell above empty. So the
        // same state, switched to UPPER, is also set one block higher.
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
            level.setBlock(pos.above(), state.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
        }
    }

    /** Lays a smooth stone floor and clears the air above it. */
    private static void pad(ServerLevel level, int x0, int x1, int z0, int z1, int floor) {
        fill(level, x0, x1, floor, floor, z0, z1, Blocks.SMOOTH_STONE.defaultBlockState());
        // Clearing runs from one above the floor up to CLEAR above it, so every block up to 18
        // high over the pad becomes air.
        fill(level, x0, x1, floor + 1, floor + CLEAR, z0, z1, Blocks.AIR.defaultBlockState());
    }

    private static void fill(ServerLevel level, int x0, int x1, int y0, int y1, int z0, int z1, BlockState state) {
        for (BlockPos pos : BlockPos.betweenClosed(x0, y0, z0, x1, y1, z1)) {
            // UPDATE_CLIENTS sends each change to clients without notifying neighbours. These bulk
            // fills therefore cause no neighbour updates, while machines and signs use UPDATE_ALL.
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        }
    }

    private static void sign(ServerLevel level, BlockPos pos, String name, String note) {
        // The oak sign is set at ROTATION 8, half of the property's sixteen steps.
        level.setBlock(pos, Blocks.OAK_SIGN.defaultBlockState().setValue(StandingSignBlock.ROTATION, 8), Block.UPDATE_ALL);
        // Text is written only when the placed block has a sign block entity.
        if (level.getBlockEntity(pos) instanceof SignBlockEntity sign) {
            // Message rows 1 and 2 (counting from 0) hold name and note, leaving the top and
            // bottom rows blank.
            SignText text = new SignText()
                    .setMessage(1, Component.literal(name))
                    .setMessage(2, Component.literal(note));
            // The true argument writes the front face. Waxing keeps players from editing the text.
            sign.setText(text, true);
            sign.setWaxed(true);
        }
    }

    /** Places a chest at {@code pos} filled with fuel and parts for the machines above. */
    private static void supplies(ServerLevel level, BlockPos pos) {
        level.setBlock(pos, Blocks.CHEST.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH), Block.UPDATE_ALL);
        // Items go in only when the placed block entity is a Container.
        if (level.getBlockEntity(pos) instanceof Container chest) {
            // Stacks fill slots from 0 in list order, seven in all.
            int slot = 0;
            for (ItemStack stack : List.of(
                    stack(ModItems.SEALED_FUEL_CORE.get(), 4),
                    stack(ModItems.URANIUM_FUEL_ROD.get(), 64),
                    stack(ModItems.MOX_FUEL_ROD.get(), 32),
                    stack(ModItems.BREEDER_FUEL.get(), 32),
                    stack(ModItems.TUNGSTEN_TIP.get(), 16),
                    stack(ModItems.LFP_BATTERY_RACK.get(), 16),
                    stack(ModItems.SWARM_CONTROLLER.get(), 1))) {
                chest.setItem(slot++, stack);
            }
        }
    }

    private static ItemStack stack(ItemLike item, int count) {
        ItemStack stack = new ItemStack(item);
        // The count is capped at the item's max stack size, so asking 64 of an item that stacks to
        // 16 gives 16.
        stack.setCount(Math.min(count, stack.getMaxStackSize()));
        return stack;
    }
}
