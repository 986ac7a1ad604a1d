/*
 * The game's part of the host: a client session, one command a line ("#" starts a comment), printing what the game
 * shows. A mistyped command or argument is reported on its line and the session goes on. The commands are listed in
 * the README.
 */
package host;

import java.lang.reflect.Method;
import java.util.HexFormat;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1531;
import net.minecraft.class_1606;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_638;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_745;
import net.minecraft.class_746;
import net.minecraft.class_7923;

public final class Session {
    /** A command the session cannot carry out as written. */
    static final class Mistake extends RuntimeException {
        Mistake(String message) { super(message); }
    }

    private final class_310 client;
    private long frames;

    public Session(class_310 client) { this.client = client; }

    public void run(String line) throws Exception {
        String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
        if (words[0].isEmpty()) return;
        try {
            command(words);
        } catch (Mistake mistake) {
            System.out.println("error: " + line.trim() + ": " + mistake.getMessage());
        }
    }

    private void command(String[] words) throws Exception {
        switch (words[0]) {
            // username, tick, render, hud, consumers and the like are members of this stub's
            // client alone, there for the session to drive and read it; the game's own client has
            // no members by these names.
            case "name" -> client.username = word(words, 1);
            case "connect" -> class_412.method_36877(new class_500(new class_442(false)), client, class_639.method_2950(word(words, 1)),
                new class_642("Minecraft Server", words[1], false), false);
            case "disconnect" -> client.method_18099();
            case "dimension" -> world().setDimension(new class_2960(word(words, 1)));
            case "move" -> {
                class_746 player = player();
                player.method_5814(number(words, 1), number(words, 2), number(words, 3));
                if (words.length > 4) player.method_36456(player.field_6283 = player.field_6241 = (float) number(words, 4));
                if (words.length > 5) player.method_36457((float) number(words, 5));
            }
            case "screen" -> client.field_1755 = switch (word(words, 1)) {
                case "open" -> new class_442(false);
                case "close" -> null;
                default -> throw new Mistake("screen takes open or close");
            };
            case "packet" -> {
                world();
                byte[] bytes;
                try {
                    bytes = HexFormat.of().parseHex(word(words, 2));
                } catch (IllegalArgumentException notHex) {
                    throw new Mistake("not hex: " + words[2]);
                }
                // receive is a host-only method of the stub ClientPlayNetworking; in Fabric API,
                // packets reach the registered receivers from the connection, with no such public
                // call.
                if (!ClientPlayNetworking.receive(new class_2960(words[1]), bytes)) throw new Mistake("no receiver on " + words[1]);
            }
            case "tick" -> {
                for (int i = words.length > 1 ? (int) number(words, 1) : 1; i > 0; i--) client.tick();
            }
            case "frame" -> frame(words.length > 1 ? (int) number(words, 1) : 1);
            case "wait" -> Thread.sleep((long) number(words, 1));
            case "press" -> {
                if (word(words, 1).length() != 1 || !class_304.press(Character.toUpperCase(words[1].charAt(0)))) throw new Mistake("no key binding on " + words[1]);
            }
            case "attack" -> {
                Method doAttack = class_310.class.getDeclaredMethod("method_1536");
                doAttack.setAccessible(true);
                System.out.println((Boolean) doAttack.invoke(client) ? "attack claimed" : "attack vanilla");
            }
            case "player" -> {
                class_745 other = new class_745(world(), class_310.offlineProfile(word(words, 1)));
                if (words.length > 2) {
                    class_1799 held = new class_1799(class_7923.field_41178.method_10223(new class_2960("minecraft", "stick")));
                    held.method_7948().method_10569("CustomModelData", (int) number(words, 2));
                    other.method_5673(class_1304.MAINHAND, held);
                }
                if (words.length > 3) other.setSwing((float) number(words, 3));
                ahead(other);
            }
            case "spawn" -> spawn(words);
            case "packs" -> System.out.println("packs " + String.join(" ", client.method_1520().method_29210()));
            default -> throw new Mistake("unknown command " + words[0]);
        }
    }

    /** spawn KIND [invisible] [riding KIND [invisible]] */
    private void spawn(String[] words) {
        class_1297 rider = entity(word(words, 1));
        int next = 2;
        if (next < words.length && words[next].equals("invisible")) {
            rider.setInvisible(true);
            next++;
        }
        class_1297 vehicle = null;
        if (next < words.length && words[next].equals("riding")) {
            vehicle = entity(word(words, next + 1));
            next += 2;
            if (next < words.length && words[next].equals("invisible")) {
                vehicle.setInvisible(true);
                next++;
            }
        }
        if (next < words.length) throw new Mistake("unexpected " + words[next]);
        if (vehicle == null) {
            ahead(rider);
        } else {
            ahead(vehicle);
            rider.startRiding(vehicle);
            world().entities.add(rider);
        }
    }

    private class_1297 entity(String kind) {
        return switch (kind) {
            case "shulker" -> new class_1606(world());
            case "armor_stand" -> new class_1531(world());
            case "player" -> throw new Mistake("players come with the player command");
            // This anonymous subclass uses a stub constructor that takes a name; the game's entity
            // constructor takes an entity type and a world instead.
            default -> new class_1297(world(), kind) {};
        };
    }

    /** Puts the entity into the world 2 blocks in front of the local player. */
    private void ahead(class_1297 entity) {
        class_746 player = player();
        double yaw = Math.toRadians(player.method_36454());
        entity.method_5814(player.method_23317() - Math.sin(yaw) * 2, player.method_23318(), player.method_23321() + Math.cos(yaw) * 2);
        world().entities.add(entity);
    }

    private void frame(int count) {
        for (int i = 0; i < count; i++, frames++) client.render();
        System.out.println("frame " + frames);
        client.method_1561().drawn.forEach(line -> System.out.println("  draw " + line));
        client.consumers.buffers.forEach((layer, buffer) -> System.out.println("  layer " + layer + " " + buffer.vertices.size() + " vertices"));
        client.hud.forEach(text -> System.out.println("  hud " + text));
    }

    private class_638 world() {
        if (client.field_1687 == null) throw new Mistake("not connected");
        return client.field_1687;
    }

    private class_746 player() {
        world();
        return client.field_1724;
    }

    private static String word(String[] words, int index) {
        if (index >= words.length) throw new Mistake("missing argument " + index);
        return words[index];
    }

    private static double number(String[] words, int index) {
        try {
            return Double.parseDouble(word(words, index));
        } catch (NumberFormatException notNumber) {
            throw new Mistake("not a number: " + words[index]);
        }
    }
}
