/*
 * Menu behind the Mega Drill controller screen: it lays out the machine's tool, output and filter
 * slots, then the player inventory, and syncs the block entity's data array. The client builds it
 * with local handlers and a null level access, the server with the block entity's own handlers.
 * Accessors decode the synced ints, joining energy and draw from two 16-bit halves. Button clicks
 * and shift-clicks are routed to the block entity or between slot groups by slot index, so the
 * index constants must match the order slots are added.
 */
package com.pelvilor.ryzergen.machine.drill;

import com.pelvilor.ryzergen.machine.RedstoneMode;
import com.pelvilor.ryzergen.registry.ModMenus;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Controller screen menu: tool slots, output, filters. Data: energy (two halves), water, status,
 * redstone mode, on/off, layer, speed, draw (two halves), deep flag, mute.
 */
public class MegaDrillMenu extends AbstractContainerMenu {
  /** Power button. */
  public static final int BUTTON_POWER = 0;
  /** Redstone-mode button. */
  public static final int BUTTON_REDSTONE = 1;
  /** Mute button. */
  public static final int BUTTON_MUTE = 2;

  /** Slot layout, shared by the client constructor and the server menu. */
  public static final int FIRST_OUTPUT = 3;
  /**
   * Filters start after the 12 output slots, and player slots start after the 6 filters that
   * follow.
   */
  public static final int FIRST_FILTER = 15;
  public static final int MACHINE_SLOTS = 21;
  public static final int INVENTORY_Y = 123;

  private final ContainerData data;
  private final ContainerLevelAccess access;

  /** Client constructor. */
  public MegaDrillMenu(int containerId, Inventory inventory) {
    this(containerId, inventory,
        new ItemStackHandler(MegaDrillBlockEntity.TOOL_SLOTS) {
          @Override
          public int getSlotLimit(int slot) {
            // The client copy caps the modules slot at 4 and every other tool slot at 1, and takes
            // the block entity's fit rule, so client-side placement checks agree with it.
            return slot == MegaDrillBlockEntity.SLOT_MODULES ? 4 : 1;
          }

          @Override
          public boolean isItemValid(int slot, ItemStack stack) {
            return MegaDrillBlockEntity.toolFits(slot, stack);
          }
        },
        new ItemStackHandler(MegaDrillBlockEntity.OUTPUTS),
        new ItemStackHandler(MegaDrillBlockEntity.FILTERS) {
          @Override
          public int getSlotLimit(int slot) {
            return 1;
          }
        },
        new SimpleContainerData(MegaDrillBlockEntity.DATA_COUNT), ContainerLevelAccess.NULL);
  }

  /** Server constructor. */
  public MegaDrillMenu(int containerId, Inventory inventory, IItemHandler tools, IItemHandler output,
      IItemHandler filter, ContainerData data, ContainerLevelAccess access) {
    super(ModMenus.MEGA_DRILL.get(), containerId);
    // Fails fast if the data array is shorter than the index constants the accessors read.
    checkContainerDataCount(data, MegaDrillBlockEntity.DATA_COUNT);
    this.data = data;
    this.access = access;

    // Tool slots.
    for (int i = 0; i < MegaDrillBlockEntity.TOOL_SLOTS; i++) {
      addSlot(new SlotItemHandler(tools, i, 8, 17 + i * 18));
    }

    // Output: two rows of six, take-only.
    for (int row = 0; row < 2; row++) {
      for (int col = 0; col < 6; col++) {
        // Output slots refuse placement, so items only leave them.
        addSlot(new SlotItemHandler(output, col + row * 6, 28 + col * 18, 53 + row * 18) {
          @Override
          public boolean mayPlace(ItemStack stack) {
            return false;
          }
        });
      }
    }

    // Filter slots.
    for (int i = 0; i < MegaDrillBlockEntity.FILTERS; i++) {
      addSlot(new SlotItemHandler(filter, i, 28 + i * 18, 91));
    }

    // Main inventory uses inventory slots 9 to 35, then the hotbar 0 to 8 sits 58 pixels below it.
    for (int row = 0; row < 3; row++) {
      for (int col = 0; col < 9; col++) {
        addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, INVENTORY_Y + row * 18));
      }
    }
    for (int col = 0; col < 9; col++) {
      addSlot(new Slot(inventory, col, 8 + col * 18, INVENTORY_Y + 58));
    }
    addDataSlots(data);
  }

  public int energy() {
    // The low half is masked because synced data slots travel as 16-bit values and can arrive
    // sign-extended: low -1 and high 1 decode to 0x1FFFF, 131071.
    return data.get(MegaDrillBlockEntity.DATA_ENERGY_LOW) & 0xFFFF
        | data.get(MegaDrillBlockEntity.DATA_ENERGY_HIGH) << 16;
  }

  public int water() {
    return data.get(MegaDrillBlockEntity.DATA_WATER);
  }

  public MegaDrillBlockEntity.Status status() {
    return MegaDrillBlockEntity.Status.byId(data.get(MegaDrillBlockEntity.DATA_STATUS));
  }

  public RedstoneMode redstoneMode() {
    return RedstoneMode.byId(data.get(MegaDrillBlockEntity.DATA_REDSTONE));
  }

  public boolean enabled() {
    return data.get(MegaDrillBlockEntity.DATA_ENABLED) != 0;
  }

  public int layer() {
    return data.get(MegaDrillBlockEntity.DATA_LAYER);
  }

  public boolean muted() {
    return data.get(MegaDrillBlockEntity.DATA_MUTED) != 0;
  }

  public boolean deep() {
    return data.get(MegaDrillBlockEntity.DATA_DEEP) != 0;
  }

  public int speed() {
    return data.get(MegaDrillBlockEntity.DATA_SPEED);
  }

  public int draw() {
    return data.get(MegaDrillBlockEntity.DATA_DRAW_LOW) & 0xFFFF
        | data.get(MegaDrillBlockEntity.DATA_DRAW_HIGH) << 16;
  }

  @Override
  public boolean clickMenuButton(Player player, int id) {
    // Unknown button ids return false; known ones return true even when no drill block entity is
    // found.
    if (id != BUTTON_POWER && id != BUTTON_REDSTONE && id != BUTTON_MUTE) {
      return false;
    }
    access.execute((level, pos) -> {
      if (level.getBlockEntity(pos) instanceof MegaDrillBlockEntity drill) {
        if (id == BUTTON_POWER) {
          drill.togglePower();
        } else if (id == BUTTON_MUTE) {
          drill.toggleMute();
        } else {
          drill.cycleRedstoneMode();
        }
      }
    });
    return true;
  }

  @Override
  public ItemStack quickMoveStack(Player player, int index) {
    Slot slot = slots.get(index);
    if (!slot.hasItem()) {
      return ItemStack.EMPTY;
    }
    ItemStack stack = slot.getItem();
    ItemStack original = stack.copy();
    if (index < MACHINE_SLOTS) {
      // Machine items go to the player slots, filled from the end of the list, which is the
      // hotbar.
      if (!moveItemStackTo(stack, MACHINE_SLOTS, slots.size(), true)) {
        return ItemStack.EMPTY;
      }
    } else {
      // Player items only ever go to a tool slot; with no fitting tool slot nothing moves and
      // outputs and filters are never targets.
      int target = -1;
      for (int i = 0; i < MegaDrillBlockEntity.TOOL_SLOTS; i++) {
        if (MegaDrillBlockEntity.toolFits(i, stack)) {
          target = i; // the last fitting tool slot wins
        }
      }
      // Returning EMPTY stops the shift-click loop; returning the copy tells the caller something
      // moved.
      if (target < 0 || !moveItemStackTo(stack, target, target + 1, false)) {
        return ItemStack.EMPTY;
      }
    }
    if (stack.isEmpty()) {
      slot.setByPlayer(ItemStack.EMPTY);
    } else {
      slot.setChanged();
    }
    return original;
  }

  @Override
  public boolean stillValid(Player player) {
    // The controller block must still stand at the position and the player must be within reach
    // distance 16 of it.
    return access.evaluate(
        (level, pos) -> level.getBlockState(pos).getBlock() instanceof MegaDrillControllerBlock
            && player.canInteractWithBlock(pos, 16.0),
        true);
  }
}
