/*
 * Stand-in for the app's portal server (its own server can't be had here). A small HTTP server on
 * this machine, on the JDK's com.sun.net.httpserver alone:
 * - a POST of <Body><Name>METHOD</Name><Param>...</Param></Body> to any path is answered with the
 *   data folder's METHOD.xml, or with ErrorCode 0 and an empty DataList when there is no such file;
 *   each one is appended to requests.log in the folder as "path METHOD Key=value ..." (one line);
 * - a multipart POST (picture upload) is stored in the folder's uploads/ and answered with the
 *   Prop item (web, BigImg, SmallImg) that the upload code reads;
 * - a GET serves the file of that path in the folder (pictures).
 * Start: java -cp target/classes com.belmevik.portal.PortalStandIn PORT FOLDER
 */
package com.belmevik.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

public class PortalStandIn {
    static final String EMPTY = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Body><ErrorCode>0</ErrorCode>"
            + "<ErrorInfo></ErrorInfo><DataList count=\"0\" currentcount=\"0\"></DataList></Body>";

    private final HttpServer server;
    private final File folder;
    private final AtomicInteger uploads = new AtomicInteger();

    public PortalStandIn(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to hand the app: http://127.0.0.1:PORT/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if ("GET".equals(ex.getRequestMethod())) {
                File file = new File(folder, path);
                if (file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
                    reply(ex, 200, Files.readAllBytes(file.toPath()));
                } else {
                    reply(ex, 404, new byte[0]);
                }
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                reply(ex, 200, upload(path, body).getBytes(StandardCharsets.UTF_8));
            } else {
                reply(ex, 200, answer(path, body).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            reply(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(String path, byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        String method = doc.getElementsByTagName("Name").item(0).getTextContent().trim();
        StringBuilder line = new StringBuilder(path).append(' ').append(method);
        NodeList params = doc.getElementsByTagName("Param");
        if (params.getLength() > 0) {
            for (Node n = params.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    line.append(' ').append(n.getNodeName()).append('=').append(n.getTextContent());
                }
            }
        }
        log(line.toString());
        File file = new File(folder, method + ".xml");
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : EMPTY;
    }

    /** Stores the file part of a multipart upload and answers where it can be fetched. */
    private String upload(String path, byte[] body) throws IOException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int head = text.indexOf("filename=\"");
        int start = text.indexOf("\n\n", head);
        int startCrLf = text.indexOf("\r\n\r\n", head);
        start = startCrLf >= 0 && (start < 0 || startCrLf < start) ? startCrLf + 4 : start + 2;
        String boundary = text.substring(0, text.indexOf('\n')).trim();
        int end = text.indexOf(boundary, start);
        while (end > start && (body[end - 1] == '\n' || body[end - 1] == '\r')) {
            end--;
        }
        String name = "uploads/" + uploads.incrementAndGet() + ".jpg";
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(body, start, end - start);
        }
        log(path + " upload " + name + " " + (end - start) + " bytes");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Body><ErrorCode>0</ErrorCode><ErrorInfo></ErrorInfo>"
                + "<Prop><web>" + url() + "</web><BigImg>" + name + "</BigImg><SmallImg>" + name
                + "</SmallImg></Prop></Body>";
    }

    private synchronized void log(String line) throws IOException {
        Files.write(new File(folder, "requests.log").toPath(),
                (line.replace('\n', ' ') + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, byte[] data) throws IOException {
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args[1]);
        folder.mkdirs();
        PortalStandIn portal = new PortalStandIn(Integer.parseInt(args[0]), folder);
        System.out.println("portal stand-in at " + portal.url() + " serving " + folder.getAbsolutePath());
    }
}
