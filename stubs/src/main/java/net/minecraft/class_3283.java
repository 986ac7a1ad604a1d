/* Stand-in for Minecraft 1.20.1's ResourcePackManager (net.minecraft.class_3283): vanilla plus file/<name> for each file in resourcepacks/. */
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

public class class_3283 {
    private final Path folder;
    private final List<String> available = new ArrayList<>(), enabled = new ArrayList<>(List.of("vanilla"));

    public class_3283(Path folder) {
        this.folder = folder;
        method_14445();
    }

    public void method_14445() {
        available.clear();
        available.add("vanilla");
        try (Stream<Path> files = Files.list(folder)) {
            files.map(file -> "file/" + file.getFileName()).sorted().forEach(available::add);
        } catch (IOException noFolder) {
            // No resourcepacks folder: vanilla alone.
        }
        enabled.retainAll(available);
    }

    public Collection<String> method_29210() { return List.copyOf(enabled); }
    public boolean method_29207(String name) { return available.contains(name); }

    public void method_14447(Collection<String> names) {
        // In this stub vanilla drops out unless it is named, while the game also adds the packs
        // that are always enabled, vanilla among them.
        enabled.clear();
        names.stream().filter(available::contains).distinct().forEach(enabled::add);
    }
}
