// Stand-in for Minecraft's host class: a player, with an inventory, a profile and the menu it has open.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final GameProfile profile;
    private ItemStack offhand = ItemStack.EMPTY;
    private GameType gameMode = GameType.SURVIVAL;
    /** The menu the player has open, or null with none. */
    public @Nullable AbstractContainerMenu containerMenu;
    /** What the player was told, newest last. */
    public final List<Component> messages = new ArrayList<>();

    protected Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(level);
        this.profile = profile;
        setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        setYRot(yRot);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : offhand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.selected, stack);
        else offhand = stack;
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    /** Throws the stack into the world at the player's feet. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean randomly) {
        if (stack.isEmpty()) return null;
        // The randomly flag is ignored and the item appears at the feet with no motion; the game's
        // drop throws it from just below the eyes.
        ItemEntity item = new ItemEntity(level(), getX(), getY(), getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    /** Whether the block's centre is within reach, the game's 4.5 blocks plus the given margin. */
    public boolean canInteractWithBlock(BlockPos pos, double margin) {
        double reach = 4.5 + margin;
        return position().add(0, 1.62, 0).distanceToSqr(Vec3.atCenterOf(pos)) < reach * reach;
    }

    public void setGameMode(GameType mode) {
        gameMode = mode;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        // Leaves the menu null, where the game falls back to the player's own inventory menu, so
        // its containerMenu is never null.
        containerMenu = null;
    }
}
