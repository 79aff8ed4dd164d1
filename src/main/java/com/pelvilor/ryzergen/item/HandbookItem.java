/*
 * Item that opens the handbook screen when used on the client and is handed to each player once at
 * login when the config allows it. A flag in the player's persistent data records that the book
 * was given.
 */
package com.pelvilor.ryzergen.item;

import com.pelvilor.ryzergen.Config;
import com.pelvilor.ryzergen.client.handbook.HandbookScreen;
import com.pelvilor.ryzergen.registry.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * The Operator's Handbook. Right-click opens the handbook screen.
 */
@EventBusSubscriber(modid = "ryzergen")
public class HandbookItem extends Item {
    /**
     * Key of the flag, stored under the PlayerPersisted tag, that marks the book as already given.
     */
    private static final String GIVEN = "ryzergen:handbook_given";

    public HandbookItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The two checks limit the HandbookScreen call to a client level on the physical client,
        // so a dedicated server never reaches it.
        if (level.isClientSide && FMLEnvironment.dist.isClient()) HandbookScreen.open();
        // Reports success on the client and consume on the server.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }

    /** Hands one out when a player joins, unless the config says not to. */
    @SubscribeEvent
    public static void playerJoined(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players get through, and the config is read again on each login.
        if (event.getEntity() instanceof ServerPlayer player && Config.GIVE_HANDBOOK.get()) giveOnce(player);
    }

    /** Marks the player's persisted data so the book is given only once; returns whether it was given. */
    public static boolean giveOnce(Player player) {
        CompoundTag data = player.getPersistentData();
        // getCompound returns a fresh empty tag when the key is missing, so the put below is what
        // stores the flag in that case.
        CompoundTag persisted = data.getCompound("PlayerPersisted");
        if (persisted.getBoolean(GIVEN)) return false;
        persisted.putBoolean(GIVEN, true);
        data.put("PlayerPersisted", persisted);

        ItemStack book = new ItemStack(ModItems.OPERATORS_HANDBOOK.get());
        // With no room in the inventory, the book is dropped at the player instead; the flag is
        // already set either way.
        if (!player.getInventory().add(book)) player.drop(book, false);
        return true;
    }
}
