// Stand-in for NeoForge's ExistingFileHelper: whether a file a generated one refers to exists in the resources
// the data run was given (the real one takes --existing folders, mods and the game's assets; here folders only).
package net.neoforged.neoforge.common.data;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

public class ExistingFileHelper {
    private final List<Path> existingPacks;
    private final boolean enable;

    public ExistingFileHelper(Collection<Path> existingPacks, boolean enable) {
        this.existingPacks = List.copyOf(existingPacks);
        this.enable = enable;
    }

    /** Whether <pack>/<type dir>/<namespace>/<prefix>/<path><suffix> is in any existing pack; always so when checks are off. */
    public boolean exists(ResourceLocation loc, PackType packType, String pathSuffix, String pathPrefix) {
        if (!enable) return true;
        String file = pathPrefix + "/" + loc.getPath() + pathSuffix;
        return existingPacks.stream().anyMatch(pack -> Files.isRegularFile(pack.resolve(packType.getDirectory()).resolve(loc.getNamespace()).resolve(file)));
    }
}
