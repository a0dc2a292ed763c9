// Part of the engine stand-in (stubs/engine), which stands in for the native meeting engine, the
// RTC library and the servers behind them as Robolectric shadows of the natives of
// org.lh2015.meeting and org.lh2015.qrtc (listed in robolectric.properties). This class holds what
// all the shadows share: ids, the handles of the handle wrappers, the PB encoding and the posting
// of callbacks.
package engine;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public final class Engine {
    public static final Gson GSON = new Gson();
    /** Ids start at 2^31, as a server's 64-bit ids. */
    private static final long FIRST_ID = 1L << 31;
    private static final Map<Long, Object> sHandles = new HashMap<>();
    private static long sNextId = FIRST_ID;

    private Engine() {
    }

    public static long newId() {
        return sNextId++;
    }

    /** A new handle of its own for state. */
    public static long newHandle(Object state) {
        long handle = newId();
        sHandles.put(handle, state);
        return handle;
    }

    @SuppressWarnings("unchecked")
    public static <T> T state(long handle) {
        return (T) sHandles.get(handle);
    }

    public static void free(long handle) {
        sHandles.remove(handle);
    }

    /** A handle wrapper of type around a new handle for state, made as native code makes it. */
    public static <T> T wrap(Class<T> type, Object state) {
        return ReflectionHelpers.callConstructor(type, ClassParameter.from(long.class, newHandle(state)));
    }

    /** Callbacks reach Java on the main looper, after the request that caused them has returned. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /**
     * Calls target's method name (on a class, its static method; with a null name, its constructor)
     * that takes that many arguments, private ones included, as native code reaches into Java.
     */
    public static Object call(Object target, String name, Object... args) {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        try {
            for (Executable m : name == null ? type.getDeclaredConstructors() : type.getDeclaredMethods()) {
                if ((name == null || m.getName().equals(name)) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m instanceof Method ? ((Method) m).invoke(target instanceof Class ? null : target, args)
                            : ((Constructor<?>) m).newInstance(args);
                }
            }
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException(type.getName() + "." + name);
    }

    /** Posts a call of target's @CalledByNative relay name with args, as native code reports. */
    public static void relay(Object target, String name, Object... args) {
        post(() -> call(target, name, args));
    }

    /** The stand-in's PB encoding: the state's fields as UTF-8 JSON. */
    public static byte[] pb(Object state) {
        return GSON.toJson(state).getBytes(StandardCharsets.UTF_8);
    }

    public static <T> T fromPb(byte[] pb, Class<T> type) {
        return GSON.fromJson(new String(pb, StandardCharsets.UTF_8), type);
    }

    /** Forgets every handle; the shadows' resetters call it between tests. */
    public static void reset() {
        sHandles.clear();
        sNextId = FIRST_ID;
    }
}
