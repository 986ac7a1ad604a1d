/* Stand-in for Fabric Loader's FabricLoader: the game dir is the working directory, configs in its config/ folder. */
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public interface FabricLoader {
    static FabricLoader getInstance() { return Host.INSTANCE; }
    Path getConfigDir();
    Path getGameDir();

    /** The host's loader. */
    final class Host implements FabricLoader {
        static final Host INSTANCE = new Host();

        @Override public Path getGameDir() { return Path.of("").toAbsolutePath(); }

        /** Made when missing, as the loader does. */
        @Override public Path getConfigDir() {
            try {
                return Files.createDirectories(getGameDir().resolve("config"));
            } catch (IOException error) {
                throw new UncheckedIOException(error);
            }
        }
    }
}
