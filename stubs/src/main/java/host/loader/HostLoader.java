/*
 * The host's class loader, standing in for Fabric Loader's: started as -Djava.system.class.loader, it defines every class
 * found in a classpath folder (the stand-ins, the mod, the host's session, the tests) through the Mixin transformer, and
 * leaves libraries (the JDK, Mixin, Gson, ASM, LWJGL, JOML, Netty, JUnit, all in jars) and this package to its parent.
 * Mixin boots on the first class it defines: each config that the mod's fabric.mod.json lists, side CLIENT, phase DEFAULT.
 */
package host.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class HostLoader extends ClassLoader {
    static HostLoader instance;
    private IMixinTransformer transformer;

    public HostLoader(ClassLoader parent) {
        super(parent);
        instance = this;
    }

    @Override protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                URL location = name.startsWith("java.") || name.startsWith("host.loader.") ? null : getParent().getResource(name.replace('.', '/') + ".class");
                if (location == null || !"file".equals(location.getProtocol())) return super.loadClass(name, resolve);
                try (InputStream input = location.openStream()) {
                    byte[] bytes = transformer().transformClassBytes(name, name, input.readAllBytes());
                    loaded = defineClass(name, bytes, 0, bytes.length);
                } catch (IOException error) {
                    throw new ClassNotFoundException(name, error);
                }
            }
            if (resolve) resolveClass(loaded);
            return loaded;
        }
    }

    private synchronized IMixinTransformer transformer() {
        if (transformer == null) {
            try {
                MixinBootstrap.init();
                try (InputStream input = getParent().getResourceAsStream("fabric.mod.json")) {
                    if (input == null) throw new IllegalStateException("No fabric.mod.json on the classpath");
                    for (JsonElement config : JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("mixins")) {
                        Mixins.addConfiguration(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
                    }
                }
                MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
                // A mixin whose target class is missing stops the start instead of only logging it.
                MixinEnvironment.getDefaultEnvironment().setOption(MixinEnvironment.Option.DEBUG_TARGETS, true);
                Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
                gotoPhase.setAccessible(true);
                gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
                gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
                transformer = MixinService.transformerFactory.createTransformer();
            } catch (IOException | ReflectiveOperationException error) {
                throw new IllegalStateException("Mixin did not start", error);
            }
        }
        return transformer;
    }
}
