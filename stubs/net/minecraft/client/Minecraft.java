// Stand-in for the game client (a renderer is not rebuilt): the open screen, the client's level, player and
// connection, toasts and sounds, and the game directory. The host (net.neoforged.fml.Runner) fills it in.
package net.minecraft.client;

import java.io.File;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;

public class Minecraft {
    /** The GUI-scaled window, 427 by 240, as a 854 x 480 window at scale 2. */
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;
    private static Minecraft instance;

    public final Font font = new Font();
    public final File gameDirectory;
    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    public @Nullable Screen screen;
    public @Nullable MultiPlayerGameMode gameMode;
    private @Nullable ClientPacketListener connection;
    private final ToastComponent toasts = new ToastComponent(this);
    private final SoundManager soundManager = new SoundManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final ModelManager modelManager = new ModelManager();
    private final TextureManager textureManager = new TextureManager();

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        // Here the instance is built on the first call from the ryzergen.gameDir property, with
        // run as the default, whereas the game's instance exists from startup.
        if (instance == null) new Minecraft(new File(System.getProperty("ryzergen.gameDir", "run")));
        return instance;
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(@Nullable ClientPacketListener connection) {
        this.connection = connection;
    }

    public ToastComponent getToasts() {
        return toasts;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        // The atlas is ignored, so every name makes a fresh sprite, where the game looks the name
        // up among the atlas's stitched textures.
        return TextureAtlasSprite::new;
    }

    /** Closes the open screen and opens the new one, laid out for the window. */
    public void setScreen(@Nullable Screen next) {
        Screen old = screen;
        screen = next;
        if (old != null && old != next) old.removed();
        if (next != null) next.init(this, WIDTH, HEIGHT);
    }
}
