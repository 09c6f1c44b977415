package com.belmevik.testing;

import android.os.Looper;

import com.belmevik.portal.PortalStandIn;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test rule: the portal stand-in on a free port of this machine with a fresh data folder, the app
 * pointed at it by the portal.url setting (and picture uploads by the image.url setting).
 */
public class Portal extends ExternalResource {
    private final TemporaryFolder tmp = new TemporaryFolder();
    public File folder;
    public PortalStandIn server;

    @Override
    protected void before() throws Throwable {
        tmp.create();
        folder = tmp.getRoot();
        server = new PortalStandIn(0, folder);
        System.setProperty("portal.url", server.url());
        System.setProperty("image.url", server.url() + "ImgAPI.aspx");
    }

    @Override
    protected void after() {
        forgetLocation();
        server.stop();
        System.clearProperty("portal.url");
        System.clearProperty("image.url");
        tmp.delete();
    }

    /** The location stand-in keeps the fix a test gave and its started clients; the next test starts without them. */
    private static void forgetLocation() {
        try {
            java.lang.reflect.Field fix = com.baidu.location.LocationClient.class.getDeclaredField("sFix");
            fix.setAccessible(true);
            fix.set(null, null);
            java.lang.reflect.Field started = com.baidu.location.LocationClient.class.getDeclaredField("sStarted");
            started.setAccessible(true);
            ((List<?>) started.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** METHOD answers a list of items, each given as "Field=value|Field=value". */
    public Portal items(String method, String... items) throws IOException {
        StringBuilder xml = new StringBuilder("<DataList count=\"" + items.length + "\" currentcount=\""
                + items.length + "\">");
        for (String item : items) {
            xml.append("<Item>").append(fields(item)).append("</Item>");
        }
        return answer(method, 0, "", xml.append("</DataList>").toString());
    }

    /** METHOD answers one item (a Prop element, as XmlItemData reads it), given as "Field=value|Field=value". */
    public Portal item(String method, String item) throws IOException {
        return answer(method, 0, "", "<Prop>" + fields(item) + "</Prop>");
    }

    /** METHOD answers a non-zero ErrorCode with its ErrorInfo. */
    public Portal error(String method, int code, String info) throws IOException {
        return answer(method, code, info, "");
    }

    private Portal answer(String method, int code, String info, String data) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Body><ErrorCode>" + code + "</ErrorCode><ErrorInfo>"
                + info + "</ErrorInfo>" + data + "</Body>";
        Files.write(new File(folder, method + ".xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    private static String fields(String item) {
        StringBuilder xml = new StringBuilder();
        for (String field : item.split("\\|")) {
            int eq = field.indexOf('=');
            String name = field.substring(0, eq);
            xml.append('<').append(name).append('>').append(field.substring(eq + 1)).append("</").append(name).append('>');
        }
        return xml.toString();
    }

    /** The requests the app sent, one line each: "path METHOD Key=value ...". */
    public List<String> requests() throws IOException {
        File log = new File(folder, "requests.log");
        return log.exists() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8) : Collections.<String>emptyList();
    }

    /** The logged request of METHOD, or null. */
    public String request(String method) throws IOException {
        for (String line : requests()) {
            if (line.split(" ")[1].equals(method)) return line;
        }
        return null;
    }

    /** True when the logged request line (null: false) carries each of these "Key=value" params. */
    public static boolean has(String request, String... params) {
        if (request == null) return false;
        for (String param : params) if (!(request + " ").contains(" " + param + " ")) return false;
        return true;
    }

    /** Waits until a request of METHOD that holds each of these Key=value params has been sent. */
    public void assertSent(String method, String... params) throws Exception {
        try {
            await(() -> {
                for (String line : requests()) {
                    if (line.split(" ")[1].equals(method) && has(line, params)) return true;
                }
                return false;
            });
        } catch (AssertionError e) {
            throw new AssertionError(method + " " + java.util.Arrays.toString(params) + " not in " + requests());
        }
    }

    /** Runs the main looper (and the background requests it waits on) until done holds, 10 s at most. */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Runs the main looper for a while, so that requests started now have answered. */
    public static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }
}
