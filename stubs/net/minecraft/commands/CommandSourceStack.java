// Stand-in for Minecraft's command source: who runs a command, where, and where its replies go.
package net.minecraft.commands;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final ServerLevel level;
    private final Vec3 position;
    private final int permission;
    private final List<Component> replies;

    public CommandSourceStack(ServerLevel level, Vec3 position, int permission, List<Component> replies) {
        this.level = level;
        this.position = position;
        this.permission = permission;
        this.replies = replies;
    }

    public boolean hasPermission(int level) {
        return permission >= level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        // broadcastToOps is ignored here, while Minecraft may also relay the message to operators.
        replies.add(message.get());
    }
}
