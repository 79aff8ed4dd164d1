package com.pelvilor.ryzergen.client.handbook;

import com.pelvilor.ryzergen.PelvilorGen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side nudges toward the progression map, for new players.
 *
 * <p>On joining a world this shows a toast pointing at the map key; once the map has been opened
 * by any means the hint retires for good.
 *
 * <p>Per install, not per world: once the map has been opened in one world, the hint no longer
 * shows in any other.
 */
@EventBusSubscriber(modid = "ryzergen", value = Dist.CLIENT)
public final class HandbookHints {
    /** Ticks to wait after joining before the toast shows. */
    private static final int DELAY = 100;

    /** -1 means idle. */
    private static int countdown = -1;

    /** The connection we already arranged the hint for; stops every tick rescheduling it. */
    private static Object joinedOn;

    /**
     * Null until first asked; then caches whether the marker file exists, so the disk is checked
     * at most once per launch.
     */
    private static Boolean opened;

    /** Kept so it can be dismissed the instant the map is opened. */
    private static HandbookToast toast;

    private HandbookHints() {}

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        Object connection = minecraft.getConnection();

        if (minecraft.player == null || connection == null) {
            // Cleared on leaving, so the next connection counts as a new join and schedules the
            // hint afresh.
            joinedOn = null;
            return;
        }

        if (connection != joinedOn) {
            joinedOn = connection;
            // Already opened: stay idle. Otherwise wait DELAY ticks, about five seconds at the
            // client's 20 ticks a second.
            countdown = mapOpened() ? -1 : DELAY;
        }

        // The join tick counts too, so the toast fires when countdown goes from 0 to -1. That is
        // 101 screen-free ticks, then idle, so at most once per connection.
        if (countdown >= 0 && minecraft.screen == null && --countdown < 0) {
            // Only counts down while no screen is open.
            toast = new HandbookToast();
            minecraft.getToasts().addToast(toast);
        }
    }

    public static boolean mapOpened() {
        if (opened == null) {
            opened = Files.exists(marker());
        }
        return opened;
    }

    /** Call whenever the player has seen the progression map, whatever opened it. */
    public static void onMapOpened() {
        countdown = -1;
        if (toast != null) {
            // Retire the toast onto its exit fade instead of leaving it camped in the corner.
            toast.hide();
            toast = null;
        }

        // Already recorded, so there is nothing to write; the toast above is dismissed either way.
        if (mapOpened()) {
            return;
        }

        // Set before writing, so even a failed write retires the hint for the rest of this launch.
        opened = true;
        try {
            Files.createDirectories(marker().getParent());
            Files.writeString(marker(), """
                    The progression map has been opened; the "Press Y" toast no longer shows.
                    """);
        } catch (IOException exception) {
            // Not fatal. The worst case is the toast returning next launch.
            PelvilorGen.LOGGER.warn("Could not save {}", marker(), exception);
        }
    }

    private static Path marker() {
        // Only the file's existence is read back, never its contents.
        return Minecraft.getInstance().gameDirectory.toPath().resolve("ryzergen").resolve("map_opened");
    }
}
