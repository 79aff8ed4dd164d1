package com.pelvilor.ryzergen.machine;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Whether a machine's sounds are muted.
 *
 * <p>The client sends a menu button; the server flips the flag, marks the block entity changed
 * and sends it to clients as block entity data.
 */
public final class SoundSwitch {
    /**
     * click() claims only this id; no other button in a menu using it may share 90.
     */
    public static final int BUTTON = 90;

    /** Implemented by block entities that carry a sound switch. */
    public interface Holder {
        SoundSwitch sound();
    }

    private final BlockEntity owner;
    private boolean muted;

    public SoundSwitch(BlockEntity owner) {
        this.owner = owner;
    }

    public boolean muted() {
        return muted;
    }

    public void toggle() {
        muted = !muted;
        // Marks the owner changed so the new flag gets saved.
        owner.setChanged();
        Level level = owner.getLevel();
        // The owner may not be in a level yet; the flag still flips.
        if (level != null) level.sendBlockUpdated(owner.getBlockPos(), owner.getBlockState(), owner.getBlockState(), Block.UPDATE_CLIENTS);
    }

    public void save(CompoundTag tag) {
        tag.putBoolean("muted", muted);
    }

    public void load(CompoundTag tag) {
        muted = tag.getBoolean("muted");
    }

    /** Mirrors the muted flag into a menu; without level access it is a plain standalone slot. */
    public static DataSlot slot(ContainerLevelAccess access) {
        // A standalone slot just holds whatever value menu sync writes into it.
        if (access == ContainerLevelAccess.NULL) return DataSlot.standalone();
        return new DataSlot() {
            @Override
            public int get() {
                // Reads 1 only when a Holder at the position is muted. It reads 0 when unmuted or
                // when no Holder is there.
                return access.evaluate((level, pos) -> level.getBlockEntity(pos) instanceof Holder holder && holder.sound().muted())
                        .orElse(false) ? 1 : 0;
            }

            /** Read only. */
            @Override
            public void set(int value) {
            }
        };
    }

    /** Toggles the switch for this button's id; returns whether the id was this button's. */
    public static boolean click(ContainerLevelAccess access, int id) {
        if (id != BUTTON) return false;
        // With NULL access this does nothing, yet the id is still reported as handled.
        access.execute((level, pos) -> {
            if (level.getBlockEntity(pos) instanceof Holder holder) holder.sound().toggle();
        });
        return true;
    }
}
