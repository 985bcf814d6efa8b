// Stand-in for Minecraft's ResourceManager: resources read from the classpath under <root>/<namespace>/<path>.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    /** "assets" for the client's resources, "data" for the server's. */
    private final String root;

    public ResourceManager(String root) { this.root = root; }

    public InputStream open(ResourceLocation id) throws FileNotFoundException {
        InputStream in = ResourceManager.class.getClassLoader()
            .getResourceAsStream(root + "/" + id.getNamespace() + "/" + id.getPath());
        if (in == null) throw new FileNotFoundException(id.toString());
        return in;
    }

    public Optional<Resource> getResource(ResourceLocation id) {
        // Only one classpath entry is looked up, unlike Minecraft, which searches every loaded
        // resource pack.
        URL url = ResourceManager.class.getClassLoader().getResource(root + "/" + id.getNamespace() + "/" + id.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }
}
