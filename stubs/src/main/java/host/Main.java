/*
 * The host's start, doing Fabric Loader's part and the game's: makes the client, creates each client entrypoint of the
 * mod's fabric.mod.json and calls onInitializeClient in order, then plays the session read from the command file (first
 * argument) or standard input. Start it as stubs/play does, with -Djava.system.class.loader=host.loader.HostLoader.
 */
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_310;

public final class Main {
    private static class_310 client;

    public static void main(String[] args) throws Exception {
        Session session = new Session(boot());
        try (BufferedReader commands = args.length > 0 ? Files.newBufferedReader(Path.of(args[0]))
            : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; (line = commands.readLine()) != null; ) session.run(line);
        }
    }

    /** Starts the game once: the client, then the mod's client entrypoints. */
    public static synchronized class_310 boot() throws Exception {
        ClassLoader loader = Main.class.getClassLoader();
        if (!loader.getClass().getName().equals("host.loader.HostLoader")) throw new IllegalStateException("Start with -Djava.system.class.loader=host.loader.HostLoader");
        if (client != null) return client;
        client = new class_310();
        try (Reader mod = new InputStreamReader(loader.getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            for (JsonElement entry : JsonParser.parseReader(mod).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                ((ClientModInitializer) Class.forName(name, true, loader).getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        }
        return client;
    }
}
