/* Stand-in for Minecraft 1.20.1's ServerList (net.minecraft.class_641): the stand-in keeps no saved servers, so the list loads empty. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_641 {
    private final List<class_642> servers = new ArrayList<>();

    public class_641(class_310 client) {}

    public void method_2981() { servers.clear(); }

    public class_642 method_44295(String address) {
        return servers.stream().filter(server -> server.field_3761.equals(address)).findFirst().orElse(null);
    }
}
