/*
 * The stand-in content server's data: data/catalog.json, read once, with "{server}" in its
 * texts replaced by the server's own base URL. It also makes the bytes of the files the server
 * hands out: images (a solid PNG coloured by name), apk files and media files (their bytes
 * follow from their name and size alone, so a download can be checked).
 */
package com.obrilor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Catalog {

    private final String base;
    private final JsonObject data;

    Catalog(String base) throws IOException {
        this.base = base;
        InputStream in = Catalog.class.getResourceAsStream("/catalog.json");
        String text = new String(ContentServer.readAll(in), StandardCharsets.UTF_8).replace("{server}", base);
        in.close();
        data = JsonParser.parseString(text).getAsJsonObject();
    }

    public String getBase() {
        return base;
    }

    /** the catalog's list of that name, e.g. "medias" */
    public List<JsonObject> list(String name) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        JsonArray array = data.getAsJsonArray(name);
        if (array != null) {
            for (JsonElement item : array) {
                items.add(item.getAsJsonObject());
            }
        }
        return items;
    }

    public JsonObject object(String name) {
        return data.getAsJsonObject(name);
    }

    /** the item of list name whose field key equals value, or null */
    public JsonObject find(String name, String key, String value) {
        for (JsonObject item : list(name)) {
            if (item.has(key) && item.get(key).getAsString().equals(value)) {
                return item;
            }
        }
        return null;
    }

    /** the bytes of a file path: /img/NAME.png, /apk/NAME.apk, /ad/video/NAME, /app/store.html, /media/HASH; null for others */
    byte[] file(String path) {
        if (path.startsWith("/img/")) {
            return png(path.hashCode());
        }
        if (path.startsWith("/apk/") || path.startsWith("/ad/video/")) {
            return bytes(path, 4096);
        }
        if (path.equals("/app/store.html")) {
            return storePage();
        }
        if (path.startsWith("/media/")) {
            JsonObject media = find("files", "hash", path.substring("/media/".length()));
            return media == null ? null : bytes(media.get("hash").getAsString(), media.get("size").getAsInt());
        }
        return null;
    }

    /** the app store page: one row per app, whose button calls the app's bridge Android.download */
    private byte[] storePage() {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        for (JsonObject app : list("apps")) {
            String name = app.get("name").getAsString();
            String link = app.get("link").getAsString();
            String icon = app.get("icon").getAsString();
            html.append("<p><img src=\"").append(icon).append("\"> ").append(name)
                    .append(" <button onclick=\"Android.download('").append(link).append("','")
                    .append(name).append("','").append(icon).append("')\">下载</button></p>");
        }
        return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** size bytes that follow from seed alone */
    public static byte[] bytes(String seed, int size) {
        byte[] out = new byte[size];
        long x = seed.hashCode();
        for (int i = 0; i < size; i++) {
            x = x * 6364136223846793005L + 1442695040888963407L;
            out[i] = (byte) (x >>> 56);
        }
        return out;
    }

    /** a 16x9 PNG in one colour */
    private static byte[] png(int rgb) {
        int w = 16;
        int h = 9;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write((rgb >> 16) & 0xff);
                raw.write((rgb >> 8) & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[4096];
        int n = deflater.deflate(buf);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        byte[] idat = new byte[n];
        System.arraycopy(buf, 0, idat, 0, n);
        chunk(png, "IDAT", idat);
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, body.length);
        out.write(t, 0, 4);
        out.write(body, 0, body.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write((v >>> 16) & 0xff);
        out.write((v >>> 8) & 0xff);
        out.write(v & 0xff);
    }
}
