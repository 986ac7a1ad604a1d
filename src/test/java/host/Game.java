/*
 * Test helper: plays host sessions in this JVM, the game booted once in the working directory, or in a new host
 * process; and writes snapshot packets.
 */
package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Stream;

public final class Game {
    private static Session session;

    /** Empties the game dir, the working directory, of what an earlier test class left; returns it. */
    public static Path clear() throws IOException {
        Path dir = Path.of("").toAbsolutePath();
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).filter(file -> !file.equals(dir)).forEach(file -> file.toFile().delete());
        }
        return dir;
    }

    /** Runs the commands in this JVM and returns what they printed, standard error included. */
    public static String play(String... commands) throws Exception {
        if (session == null) session = new Session(Main.boot());
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream both = new PrintStream(printed, true, StandardCharsets.UTF_8);
        System.setOut(both);
        System.setErr(both);
        try {
            for (String command : commands) session.run(command);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        out.print(printed.toString(StandardCharsets.UTF_8));
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** Runs the commands in a new host process in dir, with extra JVM options, and returns its output. */
    public static String host(Path dir, List<String> options, String... commands) throws Exception {
        List<String> command = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElseThrow(), "-Xshare:off",
            "-Djava.system.class.loader=host.loader.HostLoader"));
        command.addAll(options);
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "host.Main"));
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        try (OutputStream input = process.getOutputStream()) {
            input.write(String.join("\n", commands).getBytes(StandardCharsets.UTF_8));
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        System.out.print(output);
        return output;
    }

    /** A living unit at y 64 facing +z, with 100 hp, no attack, no target and no ammo. */
    public static double[] unit(int id, int side, int kind, double x, double z) {
        return new double[] {id, side, kind, x, 64, z, 0, 100, 255, -1, 0};
    }

    /** The snapshot packet, as hex: version, sequence, count, then each unit {id, side, kind, x, y, z, yaw, hp, attackAge, target, ammo}. */
    public static String snapshot(int version, long sequence, double[]... units) {
        ByteBuffer packet = ByteBuffer.allocate(16 + units.length * 29).putInt(version).putLong(sequence).putInt(units.length);
        for (double[] u : units) {
            packet.putInt((int) u[0]).put((byte) u[1]).put((byte) u[2]).putFloat((float) u[3]).putFloat((float) u[4]).putFloat((float) u[5])
                .putFloat((float) u[6]).putShort((short) u[7]).put((byte) 0).put((byte) u[8]).putShort((short) u[9]).put((byte) u[10]);
        }
        return "packet circle_kingdoms:snapshot_v1 " + HexFormat.of().formatHex(packet.array());
    }
}
