/* Stand-in for Minecraft 1.20.1's ServerAddress (net.minecraft.class_639): host and port, 25565 when none is given. */
package net.minecraft;

public class class_639 {
    public final String host;
    public final int port;

    private class_639(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static class_639 method_2950(String address) {
        int colon = address.lastIndexOf(':');
        return colon < 0 ? new class_639(address, 25565) : new class_639(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
    }
}
