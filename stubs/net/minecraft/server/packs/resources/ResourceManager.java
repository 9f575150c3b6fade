// Stand-in for the game's ResourceManager: assets/<namespace>/<path> from the class path, then from each folder resourcepacks/<pack>/.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public final class ResourceManager {
    private final Path packs;

    public ResourceManager(Path packs) {
        this.packs = packs;
    }

    public Optional<Resource> getResource(Identifier id) {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        // The class path is tried first and then packs in sorted name order, the first hit
        // winning, unlike the game, where a pack higher in the list overrides vanilla assets.
        URL url = ResourceManager.class.getClassLoader().getResource(path);
        if (url == null && Files.isDirectory(packs)) {
            try (Stream<Path> s = Files.list(packs)) {
                List<Path> hits = s.sorted().map(p -> p.resolve(path)).filter(Files::isRegularFile).toList();
                if (!hits.isEmpty()) url = hits.get(0).toUri().toURL();
            } catch (IOException ignored) {
            }
        }
        return Optional.ofNullable(url).map(Resource::new);
    }
}
