/* Stand-in for Minecraft 1.20.1's ConnectScreen (net.minecraft.class_412): connect joins the server at once. */
package net.minecraft;

public class class_412 extends class_437 {
    public static void method_36877(class_437 parent, class_310 client, class_639 address, class_642 info, boolean quickPlay) {
        client.connect(info);
    }
}
