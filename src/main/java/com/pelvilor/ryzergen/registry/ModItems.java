/*
 * Registers ryzergen items through one deferred item register. Named fields hold the handbook,
 * block items for the container, assembler and drill blocks, the drill heads and tungsten tip, and
 * plain items with no behaviour of their own. A static block then gives the remaining blocks
 * simple block items without keeping their holders. Field initializers run in order before that
 * block, so every item is on ITEMS once the class has loaded.
 */
package com.pelvilor.ryzergen.registry;

import com.pelvilor.ryzergen.item.HandbookItem;
import com.pelvilor.ryzergen.machine.SpeedModuleItem;
import com.pelvilor.ryzergen.machine.drill.DrillHeadItem;
import com.pelvilor.ryzergen.machine.drill.TungstenTipItem;

import java.util.List;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's items. */
public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("ryzergen");

    /**
     * registerItem passes default item properties to the constructor.
     */
    public static final DeferredItem<HandbookItem> OPERATORS_HANDBOOK = ITEMS.registerItem("operators_handbook", HandbookItem::new);

    /**
     * registerSimpleBlockItem takes its name from the block holder, so each item shares its
     * block's id.
     */
    public static final DeferredItem<BlockItem> CONTAINER_FRAME = ITEMS.registerSimpleBlockItem(ModBlocks.CONTAINER_FRAME);
    public static final DeferredItem<BlockItem> CONTAINER_THERMAL_UNIT = ITEMS.registerSimpleBlockItem(ModBlocks.CONTAINER_THERMAL_UNIT);
    public static final DeferredItem<BlockItem> CONTAINER_CONTROLLER = ITEMS.registerSimpleBlockItem(ModBlocks.CONTAINER_CONTROLLER);

    public static final DeferredItem<BlockItem> ASSEMBLER_FRAME = ITEMS.registerSimpleBlockItem(ModBlocks.ASSEMBLER_FRAME);
    public static final DeferredItem<BlockItem> ASSEMBLER_ARM = ITEMS.registerSimpleBlockItem(ModBlocks.ASSEMBLER_ARM);
    public static final DeferredItem<BlockItem> ASSEMBLER_CONTROLLER = ITEMS.registerSimpleBlockItem(ModBlocks.ASSEMBLER_CONTROLLER);
    public static final DeferredItem<SpeedModuleItem> SPEED_MODULE = ITEMS.registerItem("speed_module", SpeedModuleItem::new);

    public static final DeferredItem<BlockItem> DRILL_FRAME = ITEMS.registerSimpleBlockItem(ModBlocks.DRILL_FRAME);
    public static final DeferredItem<BlockItem> MEGA_DRILL_CONTROLLER = ITEMS.registerSimpleBlockItem(ModBlocks.MEGA_DRILL_CONTROLLER);
    public static final DeferredItem<BlockItem> DRILL_PIER = ITEMS.registerSimpleBlockItem(ModBlocks.DRILL_PIER);
    /** The mega drill's heads; the mark is both the speed and the deep bore table. */
    public static final DeferredItem<DrillHeadItem> DRILL_HEAD_MK1 = ITEMS.registerItem("drill_head_mk1", p -> new DrillHeadItem(1, p));
    /**
     * Only marks 1 to 3 are registered, each with default properties.
     */
    public static final DeferredItem<DrillHeadItem> DRILL_HEAD_MK2 = ITEMS.registerItem("drill_head_mk2", p -> new DrillHeadItem(2, p));
    public static final DeferredItem<DrillHeadItem> DRILL_HEAD_MK3 = ITEMS.registerItem("drill_head_mk3", p -> new DrillHeadItem(3, p));
    public static final DeferredItem<TungstenTipItem> TUNGSTEN_TIP = ITEMS.registerItem("tungsten_tip", TungstenTipItem::new);

    /** Fuel, parts and the controller the showcase's supply chest hands out. */
    public static final DeferredItem<Item> SEALED_FUEL_CORE = ITEMS.registerSimpleItem("sealed_fuel_core");
    /**
     * registerSimpleItem builds a bare Item with default properties; these items carry no
     * behaviour of their own.
     */
    public static final DeferredItem<Item> URANIUM_FUEL_ROD = ITEMS.registerSimpleItem("uranium_fuel_rod");
    public static final DeferredItem<Item> MOX_FUEL_ROD = ITEMS.registerSimpleItem("mox_fuel_rod");
    public static final DeferredItem<Item> BREEDER_FUEL = ITEMS.registerSimpleItem("breeder_fuel");
    public static final DeferredItem<Item> LFP_BATTERY_RACK = ITEMS.registerSimpleItem("lfp_battery_rack");
    public static final DeferredItem<Item> SWARM_CONTROLLER = ITEMS.registerSimpleItem("swarm_controller");
    /** The fission station's moderator and the MOX core's control rods, loaded into its channels. */
    public static final DeferredItem<Item> GRAPHITE_BLOCK = ITEMS.registerSimpleItem("graphite_block");
    public static final DeferredItem<Item> CONTROL_ROD = ITEMS.registerSimpleItem("control_rod");

    static {
        // The single machines' and the reactors' blocks, placed as they are; nothing names these items.
        for (DeferredBlock<?> block : List.of(ModBlocks.ALLOY_SMELTER, ModBlocks.INTAKE_PUMP, ModBlocks.CORE_CRACKER,
                ModBlocks.REPROCESSOR, ModBlocks.FUEL_FABRICATOR, ModBlocks.WASTE_CASK, ModBlocks.ELECTRIC_ALLOY_SMELTER,
                ModBlocks.LITHIUM_EXTRACTOR, ModBlocks.ELECTROREFINER, ModBlocks.MONAZITE_PROCESSOR, ModBlocks.REACTOR_HEART,
                ModBlocks.COOLANT_JACKET, ModBlocks.REACTOR_MACHINE_UNIT, ModBlocks.STATION_CORE, ModBlocks.STATION_CASING,
                ModBlocks.STATION_VESSEL, ModBlocks.STATION_PORT, ModBlocks.COOLANT_RESERVE, ModBlocks.BREEDER_CORE,
                ModBlocks.BREEDER_CASING, ModBlocks.BREEDER_BLANKET, ModBlocks.BREEDER_PORT, ModBlocks.POOL_CONTROLLER,
                ModBlocks.POOL_WALL, ModBlocks.POOL_RACK, ModBlocks.CREATIVE_WATER_TANK, ModBlocks.CREATIVE_SODIUM_TANK,
                ModBlocks.CREATIVE_BATTERY)) {
            // The returned holders are dropped, but the items are still registered and can be
            // reached through each block's asItem. Reading ModBlocks here initializes that class
            // fully first, so no element passed to List.of is null.
            ITEMS.registerSimpleBlockItem(block);
        }
    }

    /**
     * Holder for registrations only; never instantiated.
     */
    private ModItems() {}
}
