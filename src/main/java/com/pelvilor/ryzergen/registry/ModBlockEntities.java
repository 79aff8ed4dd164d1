/*
 * Registers the block entity types under the ryzergen namespace through a deferred register. Each
 * type's supplier runs only when the registry fills, by which time the blocks it reads through
 * ModBlocks get() exist. Each type is valid only on the blocks listed in its builder.
 */
package com.pelvilor.ryzergen.registry;

import com.pelvilor.ryzergen.battery.container.ContainerBlockEntity;
import com.pelvilor.ryzergen.machine.assembler.AssemblerBlockEntity;
import com.pelvilor.ryzergen.machine.drill.MegaDrillBlockEntity;
import com.pelvilor.ryzergen.machine.fission.StationCoreBlockEntity;

import com.pelvilor.ryzergen.creative.CreativeSourceBlock;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's block entity types. */
public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "ryzergen");

    /**
     * Only the container controller is valid for this type, so the frame and thermal unit cells
     * carry no block entity. build(null) passes no data fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ContainerBlockEntity>> CONTAINER_BATTERY =
            BLOCK_ENTITIES.register("container_battery",
                    () -> BlockEntityType.Builder.of(ContainerBlockEntity::new, ModBlocks.CONTAINER_CONTROLLER.get()).build(null));

    /**
     * Bound to the assembler controller alone, not to its frame or arm.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AssemblerBlockEntity>> ASSEMBLER =
            BLOCK_ENTITIES.register("assembler",
                    () -> BlockEntityType.Builder.of(AssemblerBlockEntity::new, ModBlocks.ASSEMBLER_CONTROLLER.get()).build(null));

    /**
     * Bound to the drill controller; the frame cells and piers have none.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MegaDrillBlockEntity>> MEGA_DRILL =
            BLOCK_ENTITIES.register("mega_drill",
                    () -> BlockEntityType.Builder.of(MegaDrillBlockEntity::new, ModBlocks.MEGA_DRILL_CONTROLLER.get()).build(null));

    /** The creative supplies' block entity, there only to tick them. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CreativeSourceBlock.Feeder>> CREATIVE_SOURCE =
            BLOCK_ENTITIES.register("creative_source", () -> BlockEntityType.Builder.of(CreativeSourceBlock.Feeder::new,
                    ModBlocks.CREATIVE_WATER_TANK.get(), ModBlocks.CREATIVE_SODIUM_TANK.get(), ModBlocks.CREATIVE_BATTERY.get()).build(null));

    /** The fission station's core: its runner and terminal. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StationCoreBlockEntity>> STATION_CORE =
            BLOCK_ENTITIES.register("station_core",
                    () -> BlockEntityType.Builder.of(StationCoreBlockEntity::new, ModBlocks.STATION_CORE.get()).build(null));

    /**
     * Holder for constants only.
     */
    private ModBlockEntities() {}
}
