/*
 * Keeps the two HP resource packs enabled while the current world's id starts with
 * example_hogwarts:, and restores the saved earlier pack list when it doesn't. onInitializeClient
 * registers a reflective proxy as an end-of-tick listener; tick polls every 20 ticks, waits for
 * any pending reload, and then compares the wanted state with the enabled list. The list from
 * before the switch and the active flag are saved to a receipt file, so a restart can still
 * restore the selection.
 */
package org.obvero.hogwarts.runtime;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ClientModInitializer;

/**
 * Installs the Hogwarts resource packs while the Hogwarts dimension is active
 * and restores the player's previous pack selection afterwards.
 *
 * <p>The desired state is enforced from a client tick poller.
 */
public final class HogwartsPackClient implements ClientModInitializer {
	/**
	 * The packs are appended after the player's own packs in this order.
	 */
	static final List<String> HP = List.of(
		"file/FlooNetwork_Architecture_Compatible_v4.zip",
		"file/Example_Hogwarts_Cast_v8.zip");
	static final Path RECEIPT = Path.of("config/example-hogwarts-packs.json");
	/**
	 * Null until the first poll reads the receipt or captures the enabled list.
	 */
	static List<String> before;
	/**
	 * Null means the state hasn't been loaded yet; tick uses that to run its one-time
	 * initialisation.
	 */
	static Boolean active;
	static CompletableFuture<?> loading;

	public void onInitializeClient() {
		try {
			Class<?> end = Class.forName("net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents$EndTick");
			Object event = Class.forName("net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents")
				.getField("END_CLIENT_TICK").get(null);
			// Object methods are answered directly so the event can store and compare the proxy;
			// toString returns a fixed label.
			Object callback = Proxy.newProxyInstance(end.getClassLoader(), new Class<?>[] { end }, (proxy, method, args) -> {
				if (method.getDeclaringClass() == Object.class) {
					return switch (method.getName()) {
						case "equals" -> proxy == args[0];
						case "hashCode" -> System.identityHashCode(proxy);
						default -> "Hogwarts dimension packs";
					};
				}
				tick(args[0]);
				return null;
			});
			Class.forName("net.fabricmc.fabric.api.event.Event").getMethod("register", Object.class).invoke(event, callback);
		} catch (Exception error) {
			throw new IllegalStateException("Hogwarts pack activation unavailable", error);
		}
	}

	/**
	 * A null active flag is written as false.
	 */
	static void save() throws Exception {
		var root = new JsonObject();
		root.add("before", new Gson().toJsonTree(before));
		root.addProperty("active", Boolean.TRUE.equals(active));
		Files.createDirectories(RECEIPT.getParent());
		// The receipt is replaced only after the full content has been written to the sibling
		// file.
		Path temporary = RECEIPT.resolveSibling(RECEIPT.getFileName() + ".next");
		Files.writeString(temporary, root.toString());
		Files.move(temporary, RECEIPT, StandardCopyOption.REPLACE_EXISTING);
	}

	static String lastError = "";
	static int ticks;

	static void tick(Object client) {
		// Work happens only on ticks 20, 40, 60 and so on, and is skipped while a previous reload
		// is still running.
		if (++ticks % 20 != 0 || (loading != null && !loading.isDone())) return;
		try {
			if (loading != null) {
				loading.join();
				loading = null;
			}
			Object packs = Reflector.call(client, "method_1520");
			@SuppressWarnings("unchecked")
			List<String> enabled = new ArrayList<>((Collection<String>) Reflector.call(packs, "method_29210"));
			// On the first poll an existing receipt wins over the current selection, so packs left
			// enabled after an exit can still be restored.
			if (active == null) {
				if (Files.exists(RECEIPT)) {
					var root = JsonParser.parseString(Files.readString(RECEIPT)).getAsJsonObject();
					before = new ArrayList<>();
					for (JsonElement item : root.getAsJsonArray("before")) before.add(item.getAsString());
					active = root.get("active").getAsBoolean();
				} else {
					before = new ArrayList<>(enabled);
					before.removeAll(HP);
					active = enabled.stream().anyMatch(HP::contains);
					save();
				}
			}
			Object world = Reflector.field(client, "field_1687");
			boolean hogwarts = world != null && Reflector.worldId(world)
				.startsWith("example_hogwarts:");
			// Nothing to do when the flag already matches and the enabled list agrees with it.
			if (hogwarts == Boolean.TRUE.equals(active)
				&& (hogwarts ? enabled.containsAll(HP) : enabled.stream().noneMatch(HP::contains))) {
				return;
			}
			List<String> target;
			if (hogwarts) {
				Reflector.call(packs, "method_14445");
				for (String pack : HP) {
					// A false result for any required pack aborts the switch before the state or
					// receipt changes; the exception is logged below.
					if (!((Boolean) Reflector.call(packs, "method_29207", pack))) throw new IllegalStateException("Missing required Hogwarts pack " + pack);
				}
				// The restore list is captured again on entry, so pack changes made outside the
				// dimension are kept.
				before = new ArrayList<>(enabled);
				before.removeAll(HP);
				target = new ArrayList<>(before);
				target.addAll(HP);
				active = true;
				save();
			} else {
				// On leaving, the saved list is restored, which drops the HP packs and anything
				// enabled while inside.
				target = new ArrayList<>(before);
				active = false;
				save();
			}
			Reflector.call(packs, "method_14447", target);
			// The returned future is stored so that later polls wait until the reload completes.
			loading = (CompletableFuture<?>) Reflector.call(client, "method_1521");
			lastError = "";
		} catch (Exception error) {
			// After a failure the next poll retries from scratch, and identical consecutive
			// messages are printed only once.
			loading = null;
			String message = error.getClass().getSimpleName() + ":" + error.getMessage();
			if (!message.equals(lastError)) System.err.println("HP_PACK_ERROR " + message);
			lastError = message;
		}
	}
}
