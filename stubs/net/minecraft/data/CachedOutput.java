// Stand-in for Minecraft's CachedOutput: where providers hand the bytes of each file (the real one skips unchanged files by hash).
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public interface CachedOutput {
    CachedOutput NO_CACHE = (path, data) -> {
        Files.createDirectories(path.getParent());
        Files.write(path, data);
    };

    /**
     * The game's version also takes a hash.
     */
    void writeIfNeeded(Path path, byte[] data) throws IOException;
}
