/*
 * Container menu for the assembler machine: it lays out one speed-module slot, ten buffer slots,
 * six take-only output slots and the player's inventory, and syncs the machine's integer data plus
 * a mute flag. On the client, the constructor that reads the network buffer builds empty local
 * handlers and a NULL level access, so slots and data only mirror what the server sends. The
 * server passes the real handlers and access. clickMenuButton decodes button ids from the screen
 * and applies them to the block entity at the access position. The accessors turn raw data slots
 * into typed values.
 */
package com.pelvilor.ryzergen.machine.assembler;

import com.pelvilor.ryzergen.machine.RedstoneMode;
import com.pelvilor.ryzergen.machine.SoundSwitch;
import com.pelvilor.ryzergen.machine.SpeedModuleItem;
import com.pelvilor.ryzergen.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;

public class AssemblerMenu extends AbstractContainerMenu {

    public static final int BUTTON_POWER = 0;
    public static final int BUTTON_REDSTONE = 1;
    /** Ghost placement: {@code BUTTON_GHOST + grid position}; the carried stack becomes the ghost there. */
    public static final int BUTTON_GHOST = 1000;
    /** Clear a pattern channel: {@code BUTTON_CLEAR + channel}. */
    public static final int BUTTON_CLEAR = 2000;
    /** Remove one ghost: {@code BUTTON_UNSET + grid position}. */
    public static final int BUTTON_UNSET = 3000;
    /**
     * Slot 0 is the speed module, buffer slots are 1 to 10, outputs are 11 to 16, and player slots
     * begin at MACHINE_SLOTS (1 + 10 + 6 = 17). quickMoveStack depends on these boundaries.
     */
    public static final int FIRST_BUFFER = 1;
    public static final int FIRST_OUTPUT = 11;

    /** Machine slots, in order: tools, two buffer rows, two output rows. */
    public static final int MACHINE_SLOTS = 17;

    public static final int INVENTORY_Y = 145;
    /** The speed-module slot. */
    public static final int MODULE_X = 44;
    public static final int MODULE_Y = 73;
    public static final int BUFFER_X = 8;
    public static final int OUTPUT_X = 116;
    public static final int STORE_Y = 94;

    private final BlockPos pos;
    private final ContainerData data;
    private final ContainerLevelAccess access;
    private final DataSlot muted;

    /**
     * The block position is read first, so it must be the first value the opener writes. The local
     * tool handler allows at most 4 modules and accepts only SpeedModuleItem, so slot placement
     * and quick moves on the client refuse other items and stop at four.
     */
    public AssemblerMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(containerId, inventory, buf.readBlockPos(),
                new ItemStackHandler(1) {
                    @Override
                    public int getSlotLimit(int slot) {
                        return 4;
                    }

                    @Override
                    public boolean isItemValid(int slot, ItemStack stack) {
                        return stack.getItem() instanceof SpeedModuleItem;
                    }
                },
                new ItemStackHandler(AssemblerBlockEntity.BUFFER),
                new ItemStackHandler(AssemblerBlockEntity.OUTPUTS),
                new SimpleContainerData(AssemblerBlockEntity.DATA_COUNT),
                ContainerLevelAccess.NULL);
    }

    public AssemblerMenu(int containerId, Inventory inventory, BlockPos pos,
            IItemHandler tools, IItemHandler buffer, IItemHandler output,
            ContainerData data, ContainerLevelAccess access) {
        super(ModMenus.ASSEMBLER.get(), containerId);
        // This throws if the supplied data holds fewer than DATA_COUNT values, so every index that
        // the accessors read exists.
        checkContainerDataCount(data, AssemblerBlockEntity.DATA_COUNT);
        this.pos = pos;
        this.data = data;
        this.access = access;

        addSlot(new SlotItemHandler(tools, 0, MODULE_X, MODULE_Y));

        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 5; col++) {
                // Handler index col + row × 5 runs 0 to 9 across two rows of five on an 18-pixel
                // grid.
                addSlot(new SlotItemHandler(buffer, col + row * 5,
                        BUFFER_X + col * 18, STORE_Y + row * 18));
            }
        }

        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 3; col++) {
                addSlot(new SlotItemHandler(output, col + row * 3,
                        OUTPUT_X + col * 18, STORE_Y + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        // Players cannot put items into output slots; they can only take from
                        // them.
                        return false;
                    }
                });
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 form the three main rows, and the hotbar (indices 0 to
                // 8) is added below at y 203.
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 203));
        }

        addDataSlots(data);
        // The mute flag is registered after the machine data, so it takes the next data-slot index
        // and syncs as its own slot.
        this.muted = addDataSlot(SoundSwitch.slot(access));
    }

    @Nullable
    public AssemblerBlockEntity machine(Level level) {
        return level.getBlockEntity(pos) instanceof AssemblerBlockEntity assembler ? assembler : null;
    }

    public int energy() {
        // Energy is split over two data slots. The low half is masked with 0xFFFF so its sign bit
        // does not spill into the high half. For example, a low value of -1 (0xFFFF) with a high
        // value of 1 gives 0x1FFFF = 131071.
        return data.get(AssemblerBlockEntity.DATA_ENERGY_LOW) & 0xFFFF
                | data.get(AssemblerBlockEntity.DATA_ENERGY_HIGH) << 16;
    }

    public AssemblerBlockEntity.Status status() {
        return AssemblerBlockEntity.Status.byId(data.get(AssemblerBlockEntity.DATA_STATUS));
    }

    public boolean enabled() {
        return data.get(AssemblerBlockEntity.DATA_ENABLED) != 0;
    }

    public RedstoneMode redstoneMode() {
        return RedstoneMode.byId(data.get(AssemblerBlockEntity.DATA_REDSTONE));
    }

    public int speed() {
        return data.get(AssemblerBlockEntity.DATA_SPEED);
    }

    public int draw() {
        return AssemblerBlockEntity.draw(speed());
    }

    public float progress() {
        int total = data.get(AssemblerBlockEntity.DATA_TOTAL);
        // With no total the bar shows 0 instead of dividing by zero.
        return total == 0 ? 0 : (float) data.get(AssemblerBlockEntity.DATA_PROGRESS) / total;
    }

    public int active() {
        return data.get(AssemblerBlockEntity.DATA_ACTIVE);
    }

    public int waiting() {
        return data.get(AssemblerBlockEntity.DATA_WAITING);
    }

    public int missingMask() {
        return data.get(AssemblerBlockEntity.DATA_MISSING_MASK);
    }

    public boolean muted() {
        return muted.get() != 0;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Ids handled by SoundSwitch are consumed here and never reach the machine actions below.
        if (SoundSwitch.click(access, id)) return true;

        boolean ghost = id >= BUTTON_GHOST && id < BUTTON_GHOST + 81;
        boolean clear = id >= BUTTON_CLEAR && id < BUTTON_CLEAR + 9;
        boolean unset = id >= BUTTON_UNSET && id < BUTTON_UNSET + 81;
        // An id outside every known value and range is rejected with false.
        if (id != BUTTON_POWER && id != BUTTON_REDSTONE && !ghost && !clear && !unset) return false;

        // The carried stack is captured before the level callback and used as the ghost template.
        ItemStack held = getCarried();
        // On the client the access is NULL, so this callback does nothing there. The change is
        // applied only where the menu holds a real level and position, and only if the block
        // entity there is still an assembler.
        access.execute((level, at) -> {
            if (level.getBlockEntity(at) instanceof AssemblerBlockEntity assembler) {
                if (id == BUTTON_POWER) {
                    assembler.togglePower();
                } else if (id == BUTTON_REDSTONE) {
                    assembler.cycleRedstoneMode();
                } else if (ghost) {
                    int k = id - BUTTON_GHOST;
                    // For example, id 1023 gives k = 23, which calls setGhost(2, 5, held).
                    assembler.setGhost(k / 9, k % 9, held);
                } else if (unset) {
                    int k = id - BUTTON_UNSET;
                    assembler.setGhost(k / 9, k % 9, ItemStack.EMPTY);
                } else {
                    assembler.clearPattern(id - BUTTON_CLEAR);
                }
            }
        });
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;

        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        if (index < MACHINE_SLOTS) {
            // Machine items go to the player's inventory, filling from the last slot backwards, so
            // the hotbar is tried first.
            if (!moveItemStackTo(stack, MACHINE_SLOTS, slots.size(), true)) return ItemStack.EMPTY;
        } else if (stack.getItem() instanceof SpeedModuleItem) {
            // Speed modules are tried only in slot 0. If that slot cannot take them, the move
            // fails instead of falling through to the buffer.
            if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else {
            // Anything else goes into the buffer.
            if (!moveItemStackTo(stack, FIRST_BUFFER, FIRST_OUTPUT, false)) return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        // Returning the copy of the original stack tells the caller something moved. An empty
        // return on any failed move ends the caller's repeat.
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // On the client a NULL access falls back to true. On the server the menu closes once the
        // block is no longer a controller or the player is more than 8 blocks away.
        return access.evaluate((level, at) -> level.getBlockState(at).getBlock() instanceof AssemblerControllerBlock
                && player.canInteractWithBlock(at, 8), true);
    }
}
