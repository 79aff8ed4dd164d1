// Stand-in for Minecraft's host class: a sign's front and back text and whether it is waxed against editing.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.ValueTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    /** Set by the vanilla blocks when they register their block entity types. */
    public static BlockEntityType<SignBlockEntity> TYPE;
    private SignText frontText = new SignText();
    private SignText backText = new SignText();
    private boolean waxed;

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    /**
     * Always reports a change and only marks the entity changed, even when the same text is set
     * again; the game returns false when the text is unchanged and also sends a block update to
     * clients.
     */
    public boolean setText(SignText text, boolean front) {
        if (front) frontText = text;
        else backText = text;
        setChanged();
        return true;
    }

    public SignText getText(boolean front) {
        return front ? frontText : backText;
    }

    public boolean setWaxed(boolean waxed) {
        if (this.waxed == waxed) return false;
        this.waxed = waxed;
        setChanged();
        return true;
    }

    /** Each face's lines as plain strings (the game writes them as JSON text). */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        for (boolean front : new boolean[] {true, false}) {
            ListTag messages = new ListTag();
            for (int line = 0; line < 4; line++) messages.add(new ValueTag(Tag.TAG_STRING, getText(front).getMessage(line, false).getString()));
            CompoundTag face = new CompoundTag();
            face.put("messages", messages);
            tag.put(front ? "front_text" : "back_text", face);
        }
        tag.putBoolean("is_waxed", waxed);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        for (boolean front : new boolean[] {true, false}) {
            ListTag messages = tag.getCompound(front ? "front_text" : "back_text").getList("messages", Tag.TAG_STRING);
            SignText text = new SignText();
            for (int line = 0; line < messages.size(); line++) text = text.setMessage(line, Component.literal((String) ((ValueTag) messages.get(line)).value()));
            setText(text, front);
        }
        waxed = tag.getBoolean("is_waxed");
    }
}
