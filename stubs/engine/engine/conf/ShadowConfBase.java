// Part of the engine stand-in (stubs/engine): the natives of ConfBase: versions, the engine's
// settings (video devices before init, file virtual cameras, box name, TTL probe, screen copy fps,
// station caption), the conference queries (answered by engine.conf.Conference), the terminal's
// monitor data, and text drawn into pictures with java.awt and ImageIO, which give real pixels in any
// Robolectric graphics mode.
package engine.conf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.lh2015.meeting.conf.api.ConfBase;
import org.lh2015.meeting.conf.defines.Color;
import org.lh2015.meeting.conf.defines.ConfAttendee;
import org.lh2015.meeting.conf.defines.ConfAttribute;
import org.lh2015.meeting.conf.defines.ConfFlowStatistics;
import org.lh2015.meeting.conf.defines.ConfRemoteMonitor;
import org.lh2015.meeting.conf.defines.ConfRunState;
import org.lh2015.meeting.conf.defines.ConfStartupOptions;
import org.lh2015.meeting.conf.defines.ConfSyncState;
import org.lh2015.meeting.conf.defines.InitOptions;
import org.lh2015.meeting.conf.defines.OverlayText;
import org.lh2015.meeting.conf.defines.PerMonitor;
import org.lh2015.meeting.conf.defines.Position;
import org.lh2015.meeting.conf.defines.VideoDeviceDescriptor;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import engine.Engine;

@Implements(ConfBase.class)
public class ShadowConfBase {
    /** The monitor data of this terminal, as getMonitorData's handle holds it. */
    public static class Monitor {
        public String account = "";
        public String name = "";
        public String box_name = "";
        public String os_version = "";
        public String package_version = "";
        public int cpu_usage;
        public long memory_usage;
        public boolean net_online;
        public boolean use_tcp;
        public int ttl;
    }

    /** The station caption, its settings read with the meaning of the Dart keys. */
    public static class StationCaption {
        public int flags;
        public int pos;
        public int offset_x;
        public int offset_y;
        public float scale;
        public String picture = "";
    }

    // The video device settings made before init, by device guid.
    static final Set<String> sRemovedDevices = new HashSet<>();
    static final Set<String> sDisabledDevices = new HashSet<>();
    static final Map<String, String> sDeviceNames = new HashMap<>();
    static final Map<String, String> sShowNames = new HashMap<>();
    static String sMainDevice = "";
    /** File virtual cameras: camera name to the file it plays. */
    static final Map<String, String> sFileCameras = new LinkedHashMap<>();
    static String sBoxName = "";
    static boolean sProbeTTL;
    static int sScreenCopyFps = 10;
    public static StationCaption sCaption = new StationCaption();

    /** The engine's defaults: its data and logs in the app's files folder, log level 2. */
    @Implementation
    protected static InitOptions nativeGetDefaultInitOptions() {
        InitOptions options = new InitOptions();
        options.data_dir = RuntimeEnvironment.getApplication().getFilesDir() + "/meeting";
        options.log_dir = options.data_dir + "/log";
        options.log_level = 2;
        return options;
    }

    @Implementation
    protected static String nativeGetGenerateGUID() {
        return UUID.randomUUID().toString();
    }

    @Implementation
    protected static String nativeGetOSVersion() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /** The engine ships inside the app, so its package version is the app's. */
    @Implementation
    protected static String nativeGetPackageVersion() {
        Context app = RuntimeEnvironment.getApplication();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected int nativeGetConfEntryState() {
        return Conference.entryState();
    }

    @Implementation
    protected ConfAttendee nativeGetSelfAttendee() {
        return Conference.wrap(ConfAttendee.class, Conference.now().self);
    }

    /** Null when no attendee has that account. */
    @Implementation
    protected ConfAttendee nativeGetAttendee(String strUserID) {
        Conference.Attendee attendee = Conference.now().attendees.get(strUserID);
        return attendee == null ? null : Conference.wrap(ConfAttendee.class, attendee);
    }

    @Implementation
    protected ConfAttribute nativeGetConfAttribute() {
        return Conference.wrap(ConfAttribute.class, Conference.now().attribute);
    }

    @Implementation
    protected ConfStartupOptions nativeGetConfStartupOptions() {
        return Conference.wrap(ConfStartupOptions.class, Conference.now().startup);
    }

    @Implementation
    protected ConfRunState nativeGetConfRunState() {
        return Conference.wrap(ConfRunState.class, Conference.now().runState);
    }

    @Implementation
    protected ConfSyncState nativeGetConfSyncState() {
        return Conference.wrap(ConfSyncState.class, Conference.now().syncState);
    }

    @Implementation
    protected void nativeInitRemoveVideoDeviceBeforeInit(String deviceName) {
        sRemovedDevices.add(deviceName);
    }

    @Implementation
    protected void nativeInitDisableVideoDeviceBeforeInit(String deviceName) {
        sDisabledDevices.add(deviceName);
    }

    @Implementation
    protected void nativeInitMainVideoDeviceBeforeInit(String deviceName) {
        sMainDevice = deviceName;
    }

    /** Read as the Dart keys mean it: the device ("guid") first, then its new name ("name"). */
    @Implementation
    protected void nativeInitVideoDeviceNameBeforeInit(String newName, String orignalName) {
        sDeviceNames.put(newName, orignalName);
    }

    @Implementation
    protected void nativeInitVideoShowNameBeforeInit(String deviceName, String showName) {
        sShowNames.put(deviceName, showName);
    }

    /** A camera that plays a file; the file must exist and the name be free. */
    @Implementation
    protected boolean nativeAddFileVirtualCamera(String path, String cameraName) {
        if (!new File(path).isFile() || sFileCameras.containsKey(cameraName)) {
            return false;
        }
        sFileCameras.put(cameraName, path);
        return true;
    }

    @Implementation
    protected void nativeRemoveFileVirtualCamera(String cameraName) {
        sFileCameras.remove(cameraName);
    }

    /**
     * This terminal's video devices with the settings made before init applied: the cameras
     * (ShadowConfVideo's), then the file virtual cameras, by their names as guids, with ids from
     * FILE_CAMERAS up. The self attendee shows them when it enters, and ConfVideo's calls read them.
     */
    public static List<Conference.VideoDevice> videoDevices() {
        List<Conference.VideoDevice> devices = new ArrayList<>();
        for (VideoDeviceDescriptor d : ShadowConfVideo.sDevices) {
            add(devices, d.id, d.guid, d.name);
        }
        int id = FILE_CAMERAS;
        for (String guid : sFileCameras.keySet()) {
            add(devices, id++, guid, guid);
        }
        return devices;
    }

    static final int FILE_CAMERAS = 100;

    /** Adds the device unless it was removed before init. */
    static void add(List<Conference.VideoDevice> devices, int id, String guid, String name) {
        if (sRemovedDevices.contains(guid)) {
            return;
        }
        Conference.VideoDevice device = new Conference.VideoDevice();
        device.id = id;
        device.guid = guid;
        device.name = sDeviceNames.getOrDefault(guid, name);
        device.show_name = sShowNames.getOrDefault(guid, device.name);
        device.disabled = sDisabledDevices.contains(guid);
        devices.add(device);
    }

    @Implementation
    protected void nativeSetBoxName(String name) {
        sBoxName = name;
    }

    @Implementation
    protected void nativeEnableProbeTTL(boolean enable) {
        sProbeTTL = enable;
    }

    /**
     * The hops the probe counts to the entered conference's access server: 1 for this machine,
     * -1 for any other, which the stand-in cannot reach; 0 while not probing or not entered.
     */
    @Implementation
    protected int nativeGetToAccessServerTTL() {
        return ttl();
    }

    static int ttl() {
        if (!sProbeTTL || !Conference.entered()) {
            return 0;
        }
        String host = Conference.now().attribute.server_address.replaceFirst(":\\d+$", "");
        return host.equals("localhost") || host.startsWith("127.") ? 1 : -1;
    }

    @Implementation
    protected boolean nativeIsUseTcp() {
        return Conference.now().startup.use_tcp;
    }

    @Implementation
    protected boolean nativeIsNetOnline() {
        return netOnline();
    }

    static boolean netOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    @Implementation
    protected ConfFlowStatistics nativeGetNetworkFlow() {
        return Conference.wrap(ConfFlowStatistics.class, Conference.sFlow);
    }

    /** This process's recent CPU use in percent and its Java heap in use in kilobytes. */
    @Implementation
    protected PerMonitor nativeGetPerfMon() {
        return perf();
    }

    static PerMonitor perf() {
        PerMonitor perf = new PerMonitor();
        double load = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean())
                .getProcessCpuLoad();
        perf.cpu_usage = (int) Math.round(Math.max(0, load) * 100);
        Runtime runtime = Runtime.getRuntime();
        perf.memory_usage = (runtime.totalMemory() - runtime.freeMemory()) / 1024;
        return perf;
    }

    @Implementation
    protected ConfRemoteMonitor nativeGetMonitorData() {
        return Conference.wrap(ConfRemoteMonitor.class, monitorData());
    }

    public static Monitor monitorData() {
        Conference c = Conference.now();
        Monitor m = new Monitor();
        m.account = c.self.account;
        m.name = c.self.name;
        m.box_name = sBoxName;
        m.os_version = nativeGetOSVersion();
        m.package_version = nativeGetPackageVersion();
        PerMonitor perf = perf();
        m.cpu_usage = perf.cpu_usage;
        m.memory_usage = perf.memory_usage;
        m.net_online = netOnline();
        m.use_tcp = c.startup.use_tcp;
        m.ttl = ttl();
        return m;
    }

    @Implementation
    protected int nativeGetScreenCopyFps() {
        return sScreenCopyFps;
    }

    @Implementation
    protected void nativeSetScreenCopyFps(int fps) {
        sScreenCopyFps = fps;
    }

    /** Read as the Dart keys mean them: flags, pos, offsetx, offsety and the scale 1/ratio. */
    @Implementation
    protected int nativeSetStationCaptionSetting(int pos, int width, int height, int snap, float horizontalVerticalRatio) {
        sCaption.flags = pos;
        sCaption.pos = width;
        sCaption.offset_x = height;
        sCaption.offset_y = snap;
        sCaption.scale = horizontalVerticalRatio;
        return Conference.OK;
    }

    @Implementation
    protected int nativeSetStationCaptionImage(String filePath) {
        if (!isPicture(filePath)) {
            return Conference.BAD_FILE;
        }
        sCaption.picture = filePath;
        return Conference.OK;
    }

    /** Writes the picture with the texts drawn on it; PNG for a .png output, else JPEG. */
    @Implementation
    protected boolean nativeOverlayTextInPicture(String picFilePath, OverlayText[] overlayText, String outputPath) {
        if (!isPicture(picFilePath)) {
            return false;
        }
        boolean png = outputPath.toLowerCase().endsWith(".png");
        try {
            BufferedImage input = ImageIO.read(new File(picFilePath));
            BufferedImage picture = new BufferedImage(input.getWidth(), input.getHeight(),
                    png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            Graphics2D g = picture.createGraphics();
            g.drawImage(input, 0, 0, null);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            for (OverlayText text : overlayText) {
                draw(g, picture, text);
            }
            g.dispose();
            return ImageIO.write(picture, png ? "png" : "jpeg", new File(outputPath));
        } catch (IOException e) {
            return false;
        }
    }

    /** The engine's own decoder (the host's) tells a picture file from others. */
    private static boolean isPicture(String path) {
        try {
            return ImageIO.read(new File(path)) != null;
        } catch (IOException e) {
            return false;
        }
    }

    // Columns (0 left, 1 center, 2 right) and rows (0 top, 1 center, 2 bottom) of the
    // ConfConstants.LMAlignment codes.
    private static final int[] COLUMN = {0, 1, 2, 0, 0, 1, 2, 2, 1};
    private static final int[] ROW = {0, 0, 0, 1, 2, 2, 2, 1, 1};

    /**
     * Draws the lines as one block placed by the alignment, its offsets in pixels scaled by the
     * aspect ratios, with lineSpace pixels between lines; a border color outlines the letters.
     */
    private static void draw(Graphics2D g, BufferedImage picture, OverlayText text) {
        Font font = new Font(text.options.faceName, text.options.style, text.options.size);
        FontMetrics metrics = g.getFontMetrics(font);
        int lineSpace = ReflectionHelpers.getField(text, "lineSpace");
        boolean centered = ReflectionHelpers.getField(text, "centerHorizontally");
        float lineHeight = metrics.getHeight() + lineSpace;
        float width = 0;
        for (String line : text.texts) {
            width = Math.max(width, metrics.stringWidth(line));
        }
        float height = lineHeight * text.texts.length;
        Position p = text.position;
        float dx = (float) (p.xOffset * p.aspect_ratio);
        float dy = (float) (p.yOffset * p.y_aspect_ratio);
        int column = COLUMN[p.alignment];
        int row = ROW[p.alignment];
        float x = column == 0 ? dx : column == 2 ? picture.getWidth() - width - dx : (picture.getWidth() - width) / 2 + dx;
        float y = row == 0 ? dy : row == 2 ? picture.getHeight() - height - dy : (picture.getHeight() - height) / 2 + dy;
        for (int i = 0; i < text.texts.length; i++) {
            String line = text.texts[i];
            float lineX = centered ? x + (width - metrics.stringWidth(line)) / 2 : x;
            float baseline = y + i * lineHeight + metrics.getAscent();
            Shape letters = font.createGlyphVector(g.getFontRenderContext(), line).getOutline(lineX, baseline);
            if (text.options.borderColor != null) {
                g.setStroke(new BasicStroke(Math.max(1, text.options.size / 10f)));
                g.setColor(color(text.options.borderColor));
                g.draw(letters);
            }
            g.setColor(color(text.options.textColor));
            g.fill(letters);
        }
    }

    private static java.awt.Color color(Color c) {
        return new java.awt.Color(c.red, c.green, c.blue, c.alpha);
    }

    /** The screen share's viewers live with the screen share (ShadowConfScreenShare). */
    @Implementation
    protected long nativeCreateSSViewer(String deviceName, long surfaceView) {
        return ShadowConfScreenShare.createViewer(deviceName, surfaceView);
    }

    @Implementation
    protected void nativeFreeSSViewer(long ssViewer) {
        ShadowConfScreenShare.freeViewer(ssViewer);
    }

    @Resetter
    public static void reset() {
        Engine.reset();
        sRemovedDevices.clear();
        sDisabledDevices.clear();
        sDeviceNames.clear();
        sShowNames.clear();
        sMainDevice = "";
        sFileCameras.clear();
        sBoxName = "";
        sProbeTTL = false;
        sScreenCopyFps = 10;
        sCaption = new StationCaption();
    }
}
