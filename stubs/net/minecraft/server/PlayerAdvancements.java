// Stand-in for Minecraft's host class: a player's advancement progress, over data/<ns>/advancement/*.json on the
// classpath (title, criteria: all needed). With the last criterion met, the advancement is made and told in chat.
package net.minecraft.server;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    /** A criterion of an advancement (its title null when not shown): the trigger, and the conditions its codec read. */
    public record Criterion(ResourceLocation advancement, Component title, String name, CriterionTrigger<?> trigger,
            CriterionTriggerInstance conditions) {}

    private static final Pattern FILE = Pattern.compile("/data/([^/]+)/advancement/(.+)\\.json$");
    private static List<Criterion> criteria;

    private final ServerPlayer player;
    private List<Criterion> waiting;
    /**
     * Kept in memory only in this stub, whereas Minecraft saves each player's advancement progress
     * to a file in the world.
     */
    public final List<ResourceLocation> made = new ArrayList<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    /** The criteria on a trigger not met yet; read on first use, once the triggers are registered. */
    public List<Criterion> listening(CriterionTrigger<?> trigger) {
        if (waiting == null) waiting = new ArrayList<>(load());
        return waiting.stream().filter(c -> c.trigger() == trigger).toList();
    }

    public void award(Criterion met) {
        waiting.remove(met);
        // Every criterion is needed in this stub, and any requirements list is ignored; in
        // Minecraft that list can make some criteria alternatives.
        if (waiting.stream().anyMatch(c -> c.advancement().equals(met.advancement()))) return;
        made.add(met.advancement());
        if (met.title() == null) return;
        // Sent only to this player with the task wording in this stub, unlike Minecraft, which
        // broadcasts to all players, words it by the frame (goal, challenge) and honours
        // announce_to_chat and the announce game rule.
        player.sendSystemMessage(Component.translatable("chat.type.advancement.task", player.getGameProfile().getName(), met.title()));
    }

    private static synchronized List<Criterion> load() {
        if (criteria != null) return criteria;
        criteria = new ArrayList<>();
        try {
            for (URL data : Collections.list(PlayerAdvancements.class.getClassLoader().getResources("data"))) {
                try (Stream<Path> files = Files.walk(Path.of(data.toURI()))) {
                    for (Path file : files.toList()) {
                        Matcher at = FILE.matcher(file.toString().replace(File.separatorChar, '/'));
                        if (!at.find()) continue;
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(at.group(1), at.group(2));
                        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                        Component title = json.has("display") ? Component.translatable(
                                json.getAsJsonObject("display").getAsJsonObject("title").get("translate").getAsString()) : null;
                        for (Map.Entry<String, JsonElement> named : json.getAsJsonObject("criteria").entrySet()) {
                            JsonObject criterion = named.getValue().getAsJsonObject();
                            CriterionTrigger<?> trigger = BuiltInRegistries.get(Registries.TRIGGER_TYPE)
                                    .get(ResourceLocation.parse(criterion.get("trigger").getAsString()));
                            if (trigger == null) throw new IllegalStateException("Unknown trigger " + criterion.get("trigger") + " in " + id);
                            criteria.add(new Criterion(id, title, named.getKey(), trigger, trigger.codec().decode(criterion.get("conditions"))));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException unreadable) {
            throw new IllegalStateException("Could not read the advancements", unreadable);
        }
        return criteria;
    }
}
