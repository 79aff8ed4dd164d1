// Stand-in for the client's own player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, BlockPos pos, GameProfile profile) {
        super(level, pos, 180, profile);
    }

    @Override
    public void closeContainer() {
        super.closeContainer();
        if (Minecraft.getInstance().gameMode != null) Minecraft.getInstance().gameMode.closeMenu();
    }
}
