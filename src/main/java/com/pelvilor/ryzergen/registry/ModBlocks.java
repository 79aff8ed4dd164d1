/*
 * Registers every ryzergen block with its properties through one deferred block register; each
 * holder resolves to its block once the register has filled. Blocks of a multiblock come in sets.
 * The container, assembler, mega drill and fission station have their own part classes. The
 * breeder and cooling pool parts are plain StructureBlocks bound to a layout's FORMING through a
 * supplier. The machine and part helpers fix the shared properties for single machines and
 * structure parts.
 */
package com.pelvilor.ryzergen.registry;

import com.pelvilor.ryzergen.battery.container.ContainerControllerBlock;
import com.pelvilor.ryzergen.battery.container.ContainerPartBlock;

import com.pelvilor.ryzergen.machine.assembler.AssemblerControllerBlock;
import com.pelvilor.ryzergen.machine.assembler.AssemblerPartBlock;

import com.pelvilor.ryzergen.machine.drill.MegaDrillControllerBlock;
import com.pelvilor.ryzergen.machine.drill.MegaDrillPartBlock;

import com.pelvilor.ryzergen.creative.CreativeBatteryBlock;
import com.pelvilor.ryzergen.creative.CreativeSodiumTankBlock;
import com.pelvilor.ryzergen.creative.CreativeWaterTankBlock;
import com.pelvilor.ryzergen.machine.MachineBlock;
import com.pelvilor.ryzergen.machine.StructureBlock;
import com.pelvilor.ryzergen.machine.breeder.BreederCoreBlock;
import com.pelvilor.ryzergen.machine.breeder.BreederLayout;
import com.pelvilor.ryzergen.machine.fission.CoolantReserveBlock;
import com.pelvilor.ryzergen.machine.fission.StationCoreBlock;
import com.pelvilor.ryzergen.machine.fission.StationPartBlock;
import com.pelvilor.ryzergen.machine.microreactor.MicroreactorPartBlock;
import com.pelvilor.ryzergen.machine.microreactor.ReactorHeartBlock;
import com.pelvilor.ryzergen.machine.pool.PoolLayout;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's blocks. */
public final class ModBlocks {
    /**
     * Holders stay empty until this register is added to the mod event bus.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("ryzergen");

    /**
     * strength(3f) sets both break time and blast resistance to 3. requiresCorrectToolForDrops
     * means breaking the block without the right tool yields no drop.
     */
    public static final DeferredBlock<ContainerPartBlock> CONTAINER_FRAME = BLOCKS.registerBlock("container_frame",
            ContainerPartBlock::new, BlockBehaviour.Properties.of().strength(3f).requiresCorrectToolForDrops());
    public static final DeferredBlock<ContainerPartBlock> CONTAINER_THERMAL_UNIT = BLOCKS.registerBlock("container_thermal_unit",
            ContainerPartBlock::new, BlockBehaviour.Properties.of().strength(3f).requiresCorrectToolForDrops());
    public static final DeferredBlock<ContainerControllerBlock> CONTAINER_CONTROLLER = BLOCKS.registerBlock("container_controller",
            ContainerControllerBlock::new, BlockBehaviour.Properties.of().strength(3f).requiresCorrectToolForDrops());

    /**
     * noOcclusion stops these blocks from hiding neighbouring faces, so shapes that do not fill
     * the cell render without gaps.
     */
    public static final DeferredBlock<AssemblerPartBlock> ASSEMBLER_FRAME = BLOCKS.registerBlock("assembler_frame",
            AssemblerPartBlock::new, BlockBehaviour.Properties.of().strength(3.5f).noOcclusion().requiresCorrectToolForDrops());
    public static final DeferredBlock<AssemblerPartBlock> ASSEMBLER_ARM = BLOCKS.registerBlock("assembler_arm",
            AssemblerPartBlock::new, BlockBehaviour.Properties.of().strength(3.5f).noOcclusion().requiresCorrectToolForDrops());
    public static final DeferredBlock<AssemblerControllerBlock> ASSEMBLER_CONTROLLER = BLOCKS.registerBlock("assembler_controller",
            AssemblerControllerBlock::new, BlockBehaviour.Properties.of().strength(3.5f).noOcclusion().requiresCorrectToolForDrops());

    /** The mega drill's hull cells, placed by its controller from the parts store. */
    public static final DeferredBlock<MegaDrillPartBlock> DRILL_FRAME = BLOCKS.registerBlock("drill_frame",
            MegaDrillPartBlock::new, BlockBehaviour.Properties.of().strength(5f, 6f).noOcclusion().requiresCorrectToolForDrops());
    /**
     * strength(5f, 6f) gives a break time of 5 and blast resistance of 6, the same as the fission
     * station and breeder core.
     */
    public static final DeferredBlock<MegaDrillControllerBlock> MEGA_DRILL_CONTROLLER = BLOCKS.registerBlock("mega_drill_controller",
            MegaDrillControllerBlock::new, BlockBehaviour.Properties.of().strength(5f, 6f).noOcclusion().requiresCorrectToolForDrops());
    /** The footing columns the drill casts under its corners as it descends. */
    public static final DeferredBlock<Block> DRILL_PIER = BLOCKS.registerBlock("drill_pier",
            Block::new, BlockBehaviour.Properties.of().strength(5f, 6f).requiresCorrectToolForDrops());

    /** The single machines; their workings are not in this slice. */
    public static final DeferredBlock<MachineBlock> ALLOY_SMELTER = machine("alloy_smelter");
    /**
     * Each single machine comes from machine, so all share strength 3.5 and the tool requirement
     * and differ only by name.
     */
    public static final DeferredBlock<MachineBlock> INTAKE_PUMP = machine("intake_pump");
    public static final DeferredBlock<MachineBlock> CORE_CRACKER = machine("core_cracker");
    public static final DeferredBlock<MachineBlock> REPROCESSOR = machine("reprocessor");
    public static final DeferredBlock<MachineBlock> FUEL_FABRICATOR = machine("fuel_fabricator");
    public static final DeferredBlock<MachineBlock> WASTE_CASK = machine("waste_cask");
    public static final DeferredBlock<MachineBlock> ELECTRIC_ALLOY_SMELTER = machine("electric_alloy_smelter");
    public static final DeferredBlock<MachineBlock> LITHIUM_EXTRACTOR = machine("lithium_extractor");
    public static final DeferredBlock<MachineBlock> ELECTROREFINER = machine("electrorefiner");
    public static final DeferredBlock<MachineBlock> MONAZITE_PROCESSOR = machine("monazite_processor");

    /**
     * All three microreactor blocks share identical properties, so only the class and the name set
     * the heart apart.
     */
    public static final DeferredBlock<ReactorHeartBlock> REACTOR_HEART = BLOCKS.registerBlock("reactor_heart",
            ReactorHeartBlock::new, BlockBehaviour.Properties.of().strength(3.5f).noOcclusion().requiresCorrectToolForDrops());
    public static final DeferredBlock<MicroreactorPartBlock> COOLANT_JACKET = BLOCKS.registerBlock("coolant_jacket",
            MicroreactorPartBlock::new, BlockBehaviour.Properties.of().strength(3.5f).noOcclusion().requiresCorrectToolForDrops());
    public static final DeferredBlock<MicroreactorPartBlock> REACTOR_MACHINE_UNIT = BLOCKS.registerBlock("reactor_machine_unit",
            MicroreactorPartBlock::new, BlockBehaviour.Properties.of().strength(3.5f).noOcclusion().requiresCorrectToolForDrops());

    /**
     * The station blocks leave occlusion on, unlike the microreactor and assembler blocks.
     */
    public static final DeferredBlock<StationCoreBlock> STATION_CORE = BLOCKS.registerBlock("station_core",
            StationCoreBlock::new, BlockBehaviour.Properties.of().strength(5f, 6f).requiresCorrectToolForDrops());
    public static final DeferredBlock<StationPartBlock> STATION_CASING = BLOCKS.registerBlock("station_casing",
            StationPartBlock::new, BlockBehaviour.Properties.of().strength(5f, 6f).requiresCorrectToolForDrops());
    public static final DeferredBlock<StationPartBlock> STATION_VESSEL = BLOCKS.registerBlock("station_vessel",
            StationPartBlock::new, BlockBehaviour.Properties.of().strength(5f, 6f).requiresCorrectToolForDrops());
    public static final DeferredBlock<StationPartBlock> STATION_PORT = BLOCKS.registerBlock("station_port",
            StationPartBlock::new, BlockBehaviour.Properties.of().strength(5f, 6f).requiresCorrectToolForDrops());
    /**
     * Softer than the station blocks: strength 3 for both break time and resistance.
     */
    public static final DeferredBlock<CoolantReserveBlock> COOLANT_RESERVE = BLOCKS.registerBlock("coolant_reserve",
            CoolantReserveBlock::new, BlockBehaviour.Properties.of().strength(3f).requiresCorrectToolForDrops());

    /**
     * Unlike the pool controller, the breeder core has its own class rather than a StructureBlock.
     */
    public static final DeferredBlock<BreederCoreBlock> BREEDER_CORE = BLOCKS.registerBlock("breeder_core",
            BreederCoreBlock::new, BlockBehaviour.Properties.of().strength(5f, 6f).requiresCorrectToolForDrops());
    /**
     * All three breeder parts point at the same BreederLayout.FORMING; only the name differs.
     */
    public static final DeferredBlock<StructureBlock> BREEDER_CASING = part("breeder_casing", () -> BreederLayout.FORMING);
    public static final DeferredBlock<StructureBlock> BREEDER_BLANKET = part("breeder_blanket", () -> BreederLayout.FORMING);
    public static final DeferredBlock<StructureBlock> BREEDER_PORT = part("breeder_port", () -> BreederLayout.FORMING);

    /**
     * The structure is passed as a supplier, so PoolLayout, whose FORMING names POOL_CONTROLLER,
     * is not touched when this field is assigned.
     */
    public static final DeferredBlock<StructureBlock.Faced> POOL_CONTROLLER = BLOCKS.registerBlock("pool_controller",
            p -> new StructureBlock.Faced(p, () -> PoolLayout.FORMING), BlockBehaviour.Properties.of().strength(3.5f).requiresCorrectToolForDrops());
    /**
     * Walls and racks bind to the same PoolLayout.FORMING as the controller, matching the blocks
     * PoolPart assigns to each cell.
     */
    public static final DeferredBlock<StructureBlock> POOL_WALL = part("pool_wall", () -> PoolLayout.FORMING);
    public static final DeferredBlock<StructureBlock> POOL_RACK = part("pool_rack", () -> PoolLayout.FORMING);

    /** Endless supplies for creative play; they drop nothing and cannot be broken by hand. */
    public static final DeferredBlock<CreativeWaterTankBlock> CREATIVE_WATER_TANK = BLOCKS.registerBlock("creative_water_tank",
            CreativeWaterTankBlock::new, BlockBehaviour.Properties.of().strength(-1f, 3600000f).noLootTable());
    /**
     * A destroy time of -1 is the game's unbreakable value, and a blast resistance of 3600000 puts
     * the block beyond any explosion.
     */
    public static final DeferredBlock<CreativeSodiumTankBlock> CREATIVE_SODIUM_TANK = BLOCKS.registerBlock("creative_sodium_tank",
            CreativeSodiumTankBlock::new, BlockBehaviour.Properties.of().strength(-1f, 3600000f).noLootTable());
    public static final DeferredBlock<CreativeBatteryBlock> CREATIVE_BATTERY = BLOCKS.registerBlock("creative_battery",
            CreativeBatteryBlock::new, BlockBehaviour.Properties.of().strength(-1f, 3600000f).noLootTable());

    /**
     * Shared factory for the single machines: strength 3.5, tool required, occlusion left on.
     */
    private static DeferredBlock<MachineBlock> machine(String name) {
        return BLOCKS.registerBlock(name, MachineBlock::new, BlockBehaviour.Properties.of().strength(3.5f).requiresCorrectToolForDrops());
    }

    /**
     * Registers a StructureBlock bound to the given structure supplier, with the same 3.5 strength
     * as the single machines.
     */
    private static DeferredBlock<StructureBlock> part(String name, java.util.function.Supplier<com.pelvilor.ryzergen.machine.Structure> structure) {
        return BLOCKS.registerBlock(name, p -> new StructureBlock(p, structure), BlockBehaviour.Properties.of().strength(3.5f).requiresCorrectToolForDrops());
    }

    private ModBlocks() {}
}
