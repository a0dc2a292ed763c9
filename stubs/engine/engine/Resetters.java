// Part of the engine stand-in (stubs/engine): Robolectric runs @Resetter methods only through a
// ShadowProvider (META-INF/services), so this one runs the @Resetter of each shadow listed in
// robolectric.properties after every test, for the shadows whose classes were loaded.
package engine;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import org.robolectric.annotation.Resetter;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

public class Resetters implements ShadowProvider {
    @Override
    public void reset(ClassTracker tracker) {
        Properties config = new Properties();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("robolectric.properties")) {
            config.load(in);
            for (String name : config.getProperty("shadows", "").split("\\s*,\\s*")) {
                if (!name.isEmpty() && tracker.isClassLoaded(name)) {
                    for (Method m : Class.forName(name, false, getClass().getClassLoader()).getMethods()) {
                        if (m.isAnnotationPresent(Resetter.class)) {
                            m.invoke(null);
                        }
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
