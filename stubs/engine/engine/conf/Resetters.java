// Part of the engine stand-in (stubs/engine): runs the @Resetter methods of the shadows that
// robolectric.properties lists after each test. Robolectric resets only the shadows of its
// ShadowProviders, so this is one (registered in META-INF/services), providing no shadows itself.
package engine.conf;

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
        Properties properties = new Properties();
        try (InputStream in = Resetters.class.getClassLoader().getResourceAsStream("robolectric.properties")) {
            properties.load(in);
            for (String name : properties.getProperty("shadows", "").split(",")) {
                for (Method m : Class.forName(name.trim()).getDeclaredMethods()) {
                    if (m.isAnnotationPresent(Resetter.class)) {
                        m.invoke(null);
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
