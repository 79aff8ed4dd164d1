package com.pelvilor.ryzergen.machine.drill;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The Mega Drill's head. Its mark is also its speed.
 */
public class DrillHeadItem extends Item {
  private final int mark;

  public DrillHeadItem(int mark, Properties properties) {
    // The stack size is forced to 1, overriding whatever the given properties set.
    super(properties.stacksTo(1));
    this.mark = mark;
  }

  public int mark() {
    return mark;
  }

  /** The head's speed, equal to its mark. */
  public int speed() {
    return mark;
  }

  /** The speed of a stack's drill head, or zero for anything that is not a drill head. */
  public static int speed(ItemStack stack) {
    // Empty stacks and any other item give 0, so callers can treat 0 as "no head".
    return stack.getItem() instanceof DrillHeadItem head ? head.speed() : 0;
  }
}
