/*
 * Registers the mod's six menu types in the "ryzergen" namespace through one deferred register,
 * and gives menu code a holder for each one. Five of the types are built from a plain (id,
 * inventory) constructor, so their client side gets no extra data when the menu opens. The
 * assembler's crafting type alone is built through IMenuTypeExtension.create, so its client
 * constructor also reads a buffer that the server writes when it opens that menu.
 */
package com.pelvilor.ryzergen.registry;

import com.pelvilor.ryzergen.battery.container.ContainerBuildMenu;
import com.pelvilor.ryzergen.machine.assembler.AssemblerBuildMenu;
import com.pelvilor.ryzergen.machine.assembler.AssemblerMenu;
import com.pelvilor.ryzergen.machine.drill.MegaDrillBuildMenu;
import com.pelvilor.ryzergen.machine.drill.MegaDrillMenu;
import com.pelvilor.ryzergen.machine.fission.StationControlMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's menu types. */
public final class ModMenus {
    /**
     * Each holder below gives back its MenuType only after this register has been attached to an
     * event bus and registration has run; calling get() before then fails.
     */
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "ryzergen");

    public static final DeferredHolder<MenuType<?>, MenuType<ContainerBuildMenu>> CONTAINER_BUILD =
            MENUS.register("container_build", () -> new MenuType<>(ContainerBuildMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /** The crafting menu; its client side reads the controller's position. */
    public static final DeferredHolder<MenuType<?>, MenuType<AssemblerMenu>> ASSEMBLER =
            MENUS.register("assembler", () -> IMenuTypeExtension.create(AssemblerMenu::new));
    /**
     * The build menu of the unformed assembler opens without extra data, unlike ASSEMBLER above,
     * which needs the server to write a buffer.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<AssemblerBuildMenu>> ASSEMBLER_BUILD =
            MENUS.register("assembler_build", () -> new MenuType<>(AssemblerBuildMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /** The mega drill's console (formed) and its build menu (unformed). */
    public static final DeferredHolder<MenuType<?>, MenuType<MegaDrillMenu>> MEGA_DRILL =
            MENUS.register("mega_drill", () -> new MenuType<>(MegaDrillMenu::new, FeatureFlags.DEFAULT_FLAGS));
    public static final DeferredHolder<MenuType<?>, MenuType<MegaDrillBuildMenu>> MEGA_DRILL_BUILD =
            MENUS.register("mega_drill_build", () -> new MenuType<>(MegaDrillBuildMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /** The fission station's control terminal. */
    public static final DeferredHolder<MenuType<?>, MenuType<StationControlMenu>> STATION_CONTROL =
            MENUS.register("station_control", () -> new MenuType<>(StationControlMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /**
     * The class holds only static registrations, and the private constructor keeps it from being
     * instantiated.
     */
    private ModMenus() {}
}
