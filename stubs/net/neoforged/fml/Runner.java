// Stand-in for what NeoForge's loader and the game client do on a development run (FMLEnvironment.production
// false, dist CLIENT): it finds the @Mod class named by META-INF/neoforge.mods.toml and constructs it with its
// bus, registers every @EventBusSubscriber class, posts the registration and setup events, then makes a server
// level and the client's view of it and plays typed actions, one a line, printing what each did.
package net.neoforged.fml;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.DataGenerator;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Runner {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Map<String, Integer> KEY_NAMES = Map.ofEntries(Map.entry("esc", 256), Map.entry("enter", 257),
            Map.entry("right", 262), Map.entry("left", 263), Map.entry("down", 264), Map.entry("up", 265),
            Map.entry("pgup", 266), Map.entry("pgdn", 267));

    private static List<Class<?>> modClasses;
    private static ModContainer container;
    private static final Map<net.minecraft.world.inventory.MenuType<?>, RegisterMenuScreensEvent.ScreenConstructor<?, ?>> SCREENS = new HashMap<>();
    private static final List<KeyMapping> KEYS = new ArrayList<>();
    private static final CommandDispatcher<CommandSourceStack> COMMANDS = new CommandDispatcher<>();

    private final Minecraft minecraft;
    private final Map<String, CompoundTag> savedPlayers = new HashMap<>();
    private final List<String> out = new ArrayList<>();
    private ServerLevel level;
    private ClientLevel clientLevel;
    private ServerPlayer player;
    private LocalPlayer localPlayer;
    private int mouseX;
    private int mouseY;
    private long clientTicks;

    /** A client with its game directory, on a fresh world; the mod is loaded on first use. */
    public Runner(File gameDirectory) {
        load();
        minecraft = new Minecraft(gameDirectory);
        minecraft.gameMode = new MultiPlayerGameMode(new MultiPlayerGameMode.Server() {
            @Override
            public void menuButton(int containerId, int buttonId) {
                if (serverMenu(containerId) != null) serverMenu(containerId).clickMenuButton(player, buttonId);
            }

            @Override
            public void slotClick(int containerId, int slotId, int button, ClickType type) {
                if (serverMenu(containerId) != null) serverMenu(containerId).clicked(slotId, button, type, player);
            }

            @Override
            public void closeMenu() {
                if (player != null && player.containerMenu != null) player.closeContainer();
            }
        });
        ServerPlayer.menuOpened = this::openClientMenu;
        newWorld();
    }

    public static void main(String[] args) throws IOException {
        Runner runner = new Runner(new File(System.getProperty("ryzergen.gameDir", "run")));
        BufferedReader in = args.length > 0 ? Files.newBufferedReader(Path.of(args[0]))
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            for (String printed : runner.run(line)) System.out.println(printed);
        }
    }

    /** The mod's classes, as the loader found them. */
    public static List<Class<?>> modClasses() {
        load();
        return modClasses;
    }

    /** What NeoForge's loader does once per launch: construct the mod, register its subscribers, post registration and setup. */
    public static synchronized void load() {
        if (modClasses != null) return;
        try {
            // The game's bootstrap: the vanilla blocks, items and fluids are registered before any mod loads.
            for (String vanilla : List.of("net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
                    "net.minecraft.world.level.material.Fluids")) Class.forName(vanilla);
            URL toml = Runner.class.getClassLoader().getResource(MODS_TOML);
            if (toml == null) throw new IllegalStateException("No " + MODS_TOML + " on the classpath");
            Matcher id = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8));
            if (!id.find()) throw new IllegalStateException("No modId in " + MODS_TOML);
            String modId = id.group(1);
            Path root = Path.of(toml.toURI()).getParent().getParent();
            List<Class<?>> classes = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                    classes.add(Class.forName(name, false, Runner.class.getClassLoader()));
                }
            }
            IEventBus modBus = BusBuilder.builder().build();
            container = new ModContainer(modId, modBus);
            for (Class<?> type : classes) {
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (subscriber == null || !Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) continue;
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            }
            for (Class<?> type : classes) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) construct(type, modBus);
            }
            for (Field key : Stream.concat(Arrays.stream(Registries.class.getFields()), Arrays.stream(NeoForgeRegistries.Keys.class.getFields())).toList()) {
                if (Modifier.isStatic(key.getModifiers()) && key.get(null) instanceof ResourceKey<?> registry) {
                    @SuppressWarnings("unchecked")
                    ResourceKey<? extends Registry<?>> registryKey = (ResourceKey<? extends Registry<?>>) registry;
                    modBus.post(new RegisterEvent(registryKey));
                }
            }
            RegisterCapabilitiesEvent capabilities = new RegisterCapabilitiesEvent();
            // NeoForge's own provider for the vanilla chest: its slots, as pipes and machines reach them.
            capabilities.registerBlock(Capabilities.ItemHandler.BLOCK, (level, pos, state, be, side) ->
                    be instanceof net.minecraft.world.Container chest ? new net.neoforged.neoforge.items.wrapper.InvWrapper(chest) : null, Blocks.CHEST);
            modBus.post(capabilities);
            modBus.post(new FMLCommonSetupEvent());
            modBus.post(new FMLClientSetupEvent());
            modBus.post(new RegisterKeyMappingsEvent(KEYS));
            modBus.post(new RegisterMenuScreensEvent(SCREENS));
            NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(COMMANDS));
            modClasses = classes;
        } catch (IOException | URISyntaxException | ReflectiveOperationException failed) {
            throw new IllegalStateException("Could not load the mod", failed);
        }
    }

    private static void construct(Class<?> type, IEventBus modBus) throws ReflectiveOperationException {
        // A class with several public constructors gets the first, and a parameter of any other
        // type gets null. NeoForge's loader refuses both.
        Constructor<?> constructor = type.getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> wanted = constructor.getParameterTypes()[i];
            args[i] = wanted == IEventBus.class ? modBus : wanted == ModContainer.class ? container : wanted == Dist.class ? FMLEnvironment.dist : null;
        }
        constructor.newInstance(args);
    }

    public ServerLevel level() {
        return level;
    }

    public ServerPlayer player() {
        return player;
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    /** A fresh world, with a stone floor at y 0 from -24 to 23; whoever was in the old one has left. */
    private void newWorld() {
        leave();
        level = new ServerLevel(new MinecraftServer());
        clientLevel = new ClientLevel();
        for (int x = -24; x < 24; x++) {
            for (int z = -24; z < 24; z++) level.setBlock(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        sync();
    }

    private void leave() {
        if (player == null) return;
        if (minecraft.screen != null) minecraft.setScreen(null);
        player.closeContainer();
        // Only the persistent data and the inventory slots outlive a leave here; the game saves
        // the whole player, including position and health.
        CompoundTag saved = new CompoundTag();
        saved.put("data", player.getPersistentData().copy());
        net.minecraft.nbt.ListTag items = new net.minecraft.nbt.ListTag();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            items.add(stack.isEmpty() ? new CompoundTag() : stack.save(RegistryAccess.EMPTY));
        }
        saved.put("inventory", items);
        savedPlayers.put(player.getGameProfile().getName(), saved);
        player = null;
        localPlayer = null;
        minecraft.player = null;
        minecraft.level = null;
        minecraft.setConnection(null);
    }

    /** A player logs in at (0, 1, 0) facing north, with whatever they had when they last left. */
    private void join(String name) {
        leave();
        // The game's offline mode hashes "OfflinePlayer:" plus the name; here the bare name is
        // hashed, so the ids differ from the game's.
        UUID id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        player = new ServerPlayer(level, new BlockPos(0, 1, 0), new GameProfile(id, name)) {
            /** The line shows in the client's chat as it arrives. */
            @Override
            public void sendSystemMessage(Component message) {
                super.sendSystemMessage(message);
                say("chat: " + message.getString());
            }
        };
        CompoundTag saved = savedPlayers.get(name);
        if (saved != null) {
            for (String key : saved.getCompound("data").getAllKeys()) player.getPersistentData().put(key, saved.getCompound("data").get(key).copy());
            net.minecraft.nbt.ListTag items = saved.getList("inventory", net.minecraft.nbt.Tag.TAG_COMPOUND);
            for (int i = 0; i < items.size(); i++) player.getInventory().setItem(i, ItemStack.parseOptional(RegistryAccess.EMPTY, items.getCompound(i)));
        }
        level.addFreshEntity(player);
        localPlayer = new LocalPlayer(clientLevel, new BlockPos(0, 1, 0), player.getGameProfile());
        minecraft.player = localPlayer;
        minecraft.level = clientLevel;
        minecraft.setConnection(new ClientPacketListener());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        sync();
        say(name + " joined");
    }

    private AbstractContainerMenu serverMenu(int containerId) {
        return player != null && player.containerMenu != null && player.containerMenu.containerId == containerId ? player.containerMenu : null;
    }

    /** The client makes its side of a menu the server opened, from the data sent with it, and opens its screen. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void openClientMenu(ServerPlayer who, Component title, net.minecraft.network.RegistryFriendlyByteBuf data) {
        if (who != player) return;
        AbstractContainerMenu server = who.containerMenu;
        AbstractContainerMenu client = server.getType().create(server.containerId, localPlayer.getInventory(), data);
        localPlayer.containerMenu = client;
        RegisterMenuScreensEvent.ScreenConstructor constructor = SCREENS.get(server.getType());
        // The game only logs a warning and opens no screen when none is registered; here the
        // action fails.
        if (constructor == null) throw new IllegalStateException("No screen registered for menu " + BuiltInRegistries.MENU.getKey(server.getType()));
        syncMenu();
        minecraft.setScreen(constructor.create(client, localPlayer.getInventory(), title));
    }

    /** One game tick on the server, then one on the client, then what changed is sent over. */
    private void tick() {
        level.tick();
        // The server closes a menu the player can no longer use, as when its block is gone.
        if (player != null && player.containerMenu != null && !player.containerMenu.stillValid(player)) player.closeContainer();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        clientLevel.tick();
        minecraft.getSoundManager().tick();
        if (minecraft.screen != null) minecraft.screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        clientTicks++;
        // Toast time comes from the ticks counted here at 50 ms each, so 20 ticks read as 1000 ms;
        // the game times toasts by the wall clock.
        minecraft.getToasts().render(new GuiGraphics(), clientTicks * 50);
        sync();
    }

    /**
     * Sends the client what the game would: each changed block, a block entity's update tag when the
     * client first sees it and its data packet after that; then the open menu's slots and numbers.
     */
    private void sync() {
        // The block entities the client already has get data packets; new ones get their update tag.
        Map<BlockPos, BlockEntity> known = new HashMap<>();
        for (BlockEntity be : clientLevel.blockEntities()) known.put(be.getBlockPos(), be);
        for (BlockPos pos : level.takeChangesForClient()) {
            clientLevel.setBlock(pos, level.getBlockState(pos), 0);
            BlockEntity server = level.getBlockEntity(pos);
            if (server == null) continue;
            BlockEntity client = clientLevel.getBlockEntity(pos);
            if (client == null) continue;
            boolean seen = known.get(pos) == client;
            if (!seen) client.handleUpdateTag(server.getUpdateTag(level.registryAccess()), clientLevel.registryAccess());
            else if (server.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet) {
                client.onDataPacket(new Connection(), packet, clientLevel.registryAccess());
            }
        }
        if (player == null) return;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) localPlayer.getInventory().setItem(i, player.getInventory().getItem(i).copy());
        localPlayer.getInventory().selected = player.getInventory().selected;
        syncMenu();
    }

    private void syncMenu() {
        AbstractContainerMenu server = player.containerMenu;
        AbstractContainerMenu client = localPlayer.containerMenu;
        if (server == null && client != null && minecraft.screen != null) {
            localPlayer.containerMenu = null;
            minecraft.setScreen(null);
            return;
        }
        if (server == null || client == null || server.containerId != client.containerId) return;
        for (int i = 0; i < server.slots.size(); i++) client.slots.get(i).set(server.slots.get(i).getItem().copy());
        // The game sends each number as a short.
        for (int i = 0; i < server.dataSlots().size(); i++) client.setData(i, (short) server.dataSlots().get(i).get());
        client.setCarried(server.getCarried().copy());
    }

    private void say(String line) {
        out.add(line);
    }

    /** Plays one action and returns what it printed. */
    public List<String> run(String line) {
        out.clear();
        String trimmed = line.strip();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) return List.of();
        out.add("> " + trimmed);
        try {
            act(trimmed.split("\\s+"));
        } catch (RuntimeException | CommandSyntaxException failed) {
            say("! " + failed);
        }
        return new ArrayList<>(out);
    }

    private void act(String[] a) throws CommandSyntaxException {
        switch (a[0]) {
            case "world" -> {
                newWorld();
                say("a fresh world");
            }
            case "join" -> join(a.length > 1 ? a[1] : "Dev");
            case "leave" -> leave();
            case "give" -> {
                ItemStack stack = new ItemStack(item(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1);
                say("gave " + stack);
                if (!player.getInventory().add(stack)) player.drop(stack, false);
                sync();
            }
            case "hand" -> {
                player.getInventory().selected = Integer.parseInt(a[1]);
                sync();
                say("holding " + player.getMainHandItem());
            }
            case "face" -> {
                Direction facing = Direction.byName(a[1]);
                player.setYRot(facing.toYRot());
                localPlayer.setYRot(facing.toYRot());
                say("facing " + player.getDirection().getName());
            }
            case "use" -> use();
            case "place" -> place(pos(a, 1));
            case "setblock" -> {
                BlockState state = block(a[4]);
                level.setBlock(pos(a, 1), state, Block.UPDATE_ALL);
                sync();
                say("set " + level.getBlockState(pos(a, 1)));
            }
            case "break" -> breakBlock(pos(a, 1));
            case "rightclick" -> rightClick(pos(a, 1), a.length > 4 ? Direction.byName(a[4]) : Direction.UP);
            case "command" -> {
                List<Component> replies = new ArrayList<>();
                String command = String.join(" ", Arrays.copyOfRange(a, 1, a.length));
                try {
                    COMMANDS.execute(command.startsWith("/") ? command.substring(1) : command,
                            new CommandSourceStack(level, player.position(), 4, replies));
                } catch (CommandSyntaxException refused) {
                    // As the game tells the player: the reason, then where in the command.
                    replies.add(Component.literal(refused.getMessage()));
                    replies.add(Component.literal(refused.getContext()));
                }
                replies.forEach(reply -> say(reply.getString()));
                sync();
            }
            case "tick" -> {
                int ticks = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                for (int i = 0; i < ticks; i++) tick();
                say("ticked " + ticks + " (game time " + level.getGameTime() + ")");
            }
            case "wait" -> {
                // Screens that time their animations by the wall clock need real time to pass.
                try {
                    Thread.sleep(Long.parseLong(a[1]));
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                }
                say("waited " + a[1] + " ms");
            }
            case "screen" -> printScreen();
            case "mouse" -> {
                mouseX = Integer.parseInt(a[1]);
                mouseY = Integer.parseInt(a[2]);
            }
            case "click" -> {
                mouseX = Integer.parseInt(a[1]);
                mouseY = Integer.parseInt(a[2]);
                say("handled: " + screen().mouseClicked(mouseX, mouseY, a.length > 3 ? Integer.parseInt(a[3]) : 0));
                sync();
            }
            case "scroll" -> {
                mouseX = Integer.parseInt(a[1]);
                mouseY = Integer.parseInt(a[2]);
                say("handled: " + screen().mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(a[3])));
            }
            case "key" -> key(a[1]);
            case "shift" -> Screen.shiftDown = a[1].equals("on");
            case "close" -> {
                screen().onClose();
                sync();
                say("screen: " + (minecraft.screen == null ? "none" : minecraft.screen.getClass().getSimpleName()));
            }
            case "carry" -> {
                menu().setCarried(new ItemStack(item(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1));
                sync();
                say("carrying " + player.containerMenu.getCarried());
            }
            case "put" -> {
                menu().setCarried(new ItemStack(item(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1));
                player.containerMenu.clicked(Integer.parseInt(a[1]), 0, ClickType.PICKUP, player);
                sync();
                say("slot " + a[1] + ": " + player.containerMenu.getSlot(Integer.parseInt(a[1])).getItem() + ", carrying " + player.containerMenu.getCarried());
            }
            case "offer" -> offer(a);
            case "take" -> take(pos(a, 1), side(a[4]), a.length > 5 ? Integer.parseInt(a[5]) : 64);
            case "state" -> {
                BlockPos pos = pos(a, 1);
                say(level.getBlockState(pos).toString());
                BlockEntity be = level.getBlockEntity(pos);
                if (be != null) say("saved: " + be.saveWithoutMetadata(level.registryAccess()));
            }
            case "reload" -> reload();
            case "inventory" -> {
                for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                    if (!player.getInventory().getItem(i).isEmpty()) say(i + ": " + player.getInventory().getItem(i));
                }
            }
            case "advancements" -> say("made: " + player.getAdvancements().made);
            case "items" -> level.entities().stream().filter(ItemEntity.class::isInstance).forEach(e -> say(e.toString()));
            case "datagen" -> datagen(Path.of(a[1]));
            case "sounds" -> {
                minecraft.getSoundManager().played.forEach(sound -> say("client: " + sound));
                level.sounds.forEach(sound -> say("world: " + sound));
            }
            default -> say("! unknown action " + a[0]);
        }
    }

    private AbstractContainerMenu menu() {
        if (player.containerMenu == null) throw new IllegalStateException("no menu is open");
        return player.containerMenu;
    }

    private Screen screen() {
        if (minecraft.screen == null) throw new IllegalStateException("no screen is open");
        return minecraft.screen;
    }

    private void printScreen() {
        GuiGraphics graphics = new GuiGraphics();
        if (minecraft.screen == null) say("screen: none");
        else {
            say("screen: " + minecraft.screen.getClass().getSimpleName());
            minecraft.screen.render(graphics, mouseX, mouseY, 0);
        }
        GuiGraphics toasts = new GuiGraphics();
        minecraft.getToasts().render(toasts, clientTicks * 50);
        if (!toasts.drawn().isEmpty()) {
            say("toast:");
            graphics.drawn().addAll(toasts.drawn());
        }
        List<GuiGraphics.Drawn> drawn = new ArrayList<>(graphics.drawn());
        drawn.sort(Comparator.comparingInt(GuiGraphics.Drawn::y).thenComparingInt(GuiGraphics.Drawn::x));
        for (GuiGraphics.Drawn text : drawn) say(String.format("  %3d,%3d  %s", text.x(), text.y(), text.text()));
    }

    private void key(String name) {
        int code = KEY_NAMES.getOrDefault(name, name.length() == 1 ? Character.toUpperCase(name.charAt(0)) : -1);
        if (code < 0) code = Integer.parseInt(name);
        if (minecraft.screen != null) say("handled: " + minecraft.screen.keyPressed(code, 0, 0));
        else {
            for (KeyMapping key : KEYS) if (key.matches(code, 0)) key.click();
            say("pressed " + name);
        }
        sync();
    }

    /**
     * NeoForge's data run with --all and --existing src/main/resources: the mod adds its providers on
     * GatherDataEvent, they write into the folder, and what is in it afterwards is listed.
     */
    private void datagen(Path folder) {
        DataGenerator generator = new DataGenerator(folder);
        container.getEventBus().post(new GatherDataEvent(generator, new ExistingFileHelper(List.of(Path.of("src/main/resources")), true),
                CompletableFuture.completedFuture(RegistryAccess.EMPTY), true, true));
        generator.run();
        try (Stream<Path> files = Files.walk(folder)) {
            files.filter(Files::isRegularFile).sorted().forEach(file -> say("wrote " + folder.relativize(file)));
        } catch (IOException unreadable) {
            throw new java.io.UncheckedIOException(unreadable);
        }
    }

    /** Uses the held item on the client and then on the server, as the game does. */
    private void use() {
        ItemStack held = player.getMainHandItem();
        InteractionResultHolder<ItemStack> client = localPlayer.getMainHandItem().getItem().use(clientLevel, localPlayer, InteractionHand.MAIN_HAND);
        InteractionResultHolder<ItemStack> server = held.getItem().use(level, player, InteractionHand.MAIN_HAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, server.getObject());
        say("used " + held + ": client " + client.getResult() + ", server " + server.getResult());
        sync();
        say("screen: " + (minecraft.screen == null ? "none" : minecraft.screen.getClass().getSimpleName()));
    }

    /** Places the held block item the way the player faces, as the game's block items do. */
    private void place(BlockPos pos) {
        ItemStack held = player.getMainHandItem();
        if (!(held.getItem() instanceof BlockItem item)) throw new IllegalStateException("not holding a block: " + held);
        BlockState state = item.getBlock().getStateForPlacement(new BlockPlaceContext(player));
        // Only replaceability is checked here. The game's block items also check that the state
        // can survive there and that no entity is in the way, and they play the place sound.
        if (state == null || !level.getBlockState(pos).canBeReplaced() || !level.setBlock(pos, state, Block.UPDATE_ALL)) {
            say("could not place " + item.getBlock() + " at " + pos);
            return;
        }
        item.getBlock().setPlacedBy(level, pos, level.getBlockState(pos), player, held);
        if (!player.isCreative()) held.shrink(1);
        sync();
        say("placed " + level.getBlockState(pos));
    }

    private void breakBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BlockEntity be = level.getBlockEntity(pos);
        BlockState left = state.getBlock().playerWillDestroy(level, pos, state, player);
        // Drops come whatever the tool. The game drops nothing from a block that needs the correct
        // tool when the player lacks it, and it also costs the player exhaustion.
        if (level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL) && !player.isCreative()) {
            for (ItemStack drop : Block.getDrops(left, level, pos, be, player, player.getMainHandItem())) {
                // Each drop lands at the exact centre of the block; the game's popResource adds a
                // small random offset and motion.
                level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop));
            }
        }
        sync();
        say("broke " + state);
        level.entities().stream().filter(ItemEntity.class::isInstance).forEach(e -> say("  lying: " + e));
    }

    /** A right click on a block: the held item first, then the block itself; on the client, then the server. */
    private void rightClick(BlockPos pos, Direction side) {
        for (boolean client : new boolean[] {true, false}) {
            Level where = client ? clientLevel : level;
            Player who = client ? localPlayer : player;
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), side, pos, false);
            BlockState state = where.getBlockState(pos);
            ItemInteractionResult withItem = state.useItemOn(who.getMainHandItem(), where, who, InteractionHand.MAIN_HAND, hit);
            // Any item result other than pass-to-default is printed as CONSUME here, where the
            // game passes on the item's own result. When both pass, the game goes on to the item's
            // useOn; here it stops. A sneaking player holding an item skips the block in the game
            // but not here.
            InteractionResult result = withItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                    ? state.useWithoutItem(where, who, hit) : InteractionResult.CONSUME;
            if (!client) say("right-clicked " + state + ": " + result);
        }
        sync();
        say("screen: " + (minecraft.screen == null ? "none" : minecraft.screen.getClass().getSimpleName()));
    }

    /** offer items|fluid|energy x y z side what amount: as a pipe or cable pushing into the block from that side. */
    private void offer(String[] a) {
        BlockPos pos = pos(a, 2);
        Direction side = side(a[5]);
        switch (a[1]) {
            case "items" -> {
                IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, side);
                if (handler == null) say("no item handler there");
                else {
                    ItemStack left = ItemHandlerHelper.insertItemStacked(handler, new ItemStack(item(a[6]), a.length > 7 ? Integer.parseInt(a[7]) : 1), false);
                    say("left over: " + left);
                }
            }
            case "fluid" -> {
                IFluidHandler handler = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, side);
                Fluid fluid = BuiltInRegistries.FLUID.get(id(a[6]));
                if (handler == null) say("no fluid handler there");
                else say("filled " + handler.fill(new FluidStack(fluid, Integer.parseInt(a[7])), IFluidHandler.FluidAction.EXECUTE) + " mB");
            }
            case "energy" -> {
                IEnergyStorage energy = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, side);
                if (energy == null) say("no energy storage there");
                else say("received " + energy.receiveEnergy(Integer.parseInt(a[6]), false) + " FE, holds " + energy.getEnergyStored());
            }
            default -> say("! offer items, fluid or energy");
        }
        sync();
    }

    private void take(BlockPos pos, Direction side, int count) {
        IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, side);
        if (handler == null) {
            say("no item handler there");
            return;
        }
        for (int i = 0; i < handler.getSlots() && count > 0; i++) {
            ItemStack taken = handler.extractItem(i, count, false);
            if (taken.isEmpty()) continue;
            count -= taken.getCount();
            say("took " + taken);
        }
        sync();
    }

    /** Saves every block entity and loads it into a new one in its place, as leaving and coming back does. */
    private void reload() {
        for (BlockEntity old : level.blockEntities()) {
            CompoundTag saved = old.saveWithFullMetadata(level.registryAccess());
            BlockState state = level.getBlockState(old.getBlockPos());
            BlockEntity fresh = ((net.minecraft.world.level.block.EntityBlock) state.getBlock()).newBlockEntity(old.getBlockPos(), state);
            fresh.loadWithComponents(saved, level.registryAccess());
            level.setBlockEntity(fresh);
            say("reloaded " + state + " from " + saved);
        }
        sync();
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private static Direction side(String name) {
        return name.equals("none") ? null : Direction.byName(name);
    }

    /** An id with no namespace is the mod's own if it has one by that name, else the game's. */
    private static ResourceLocation id(String name) {
        if (name.contains(":")) return ResourceLocation.parse(name);
        ResourceLocation own = ResourceLocation.fromNamespaceAndPath(container.getModId(), name);
        return BuiltInRegistries.ITEM.get(own) != null || BuiltInRegistries.BLOCK.get(own) != null
                || BuiltInRegistries.FLUID.get(own) != null ? own : ResourceLocation.withDefaultNamespace(name);
    }

    private static Item item(String name) {
        Item item = BuiltInRegistries.ITEM.get(id(name));
        if (item == null) throw new IllegalArgumentException("no item " + name);
        return item;
    }

    /** A block with optional properties: name[prop=value,...]. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState block(String spec) {
        int open = spec.indexOf('[');
        Block block = BuiltInRegistries.BLOCK.get(id(open < 0 ? spec : spec.substring(0, open)));
        if (block == null) throw new IllegalArgumentException("no block " + spec);
        BlockState state = block.defaultBlockState();
        if (open < 0) return state;
        // An unknown property or value is skipped silently; the game's block parser rejects it
        // with an error.
        for (String pair : spec.substring(open + 1, spec.length() - 1).split(",")) {
            String[] kv = pair.split("=");
            for (var property : state.getValues().keySet()) {
                if (!property.getName().equals(kv[0])) continue;
                for (Object value : property.getPossibleValues()) {
                    if (((net.minecraft.world.level.block.state.properties.Property) property).getName((Comparable) value).equals(kv[1])) {
                        state = state.setValue((net.minecraft.world.level.block.state.properties.Property) property, (Comparable) value);
                    }
                }
            }
        }
        return state;
    }
}
