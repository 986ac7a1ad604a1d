/* Stand-in for Fabric API's ClientPlayNetworking: one receiver a channel; what goes to the server is printed as "sent CHANNEL HEX". */
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new HashMap<>();

    /** False, and the first receiver stays, when the channel has one already. */
    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    public static boolean canSend(class_2960 channel) { return class_310.method_1551().connection() != null; }

    public static void send(class_2960 channel, class_2540 buffer) {
        if (!canSend(channel)) throw new IllegalStateException("Cannot send packets when not in game");
        System.out.println("sent " + channel + " " + ByteBufUtil.hexDump(buffer));
    }

    /** The host's part: the server sends bytes on a channel; false when no receiver is registered. */
    public static boolean receive(class_2960 channel, byte[] bytes) {
        PlayChannelHandler handler = RECEIVERS.get(channel);
        class_310 client = class_310.method_1551();
        if (handler != null) handler.receive(client, client.connection(), new class_2540(Unpooled.wrappedBuffer(bytes)), new PacketSender() {});
        return handler != null;
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
    }
}
