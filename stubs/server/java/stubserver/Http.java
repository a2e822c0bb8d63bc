// Stand-in for the council's server that the app calls (it can't be had here): reading requests
// (query, url-encoded and multipart forms, cookies), writing answers, and the XML the app's parsers read.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Http {
    static final String TEXT = "text/plain; charset=UTF-8", XML = "text/xml; charset=UTF-8", HTML = "text/html; charset=UTF-8";

    /** A file part of a multipart form. */
    static final class Part { String fileName; byte[] bytes; }

    /** What a handler answers. */
    static final class Resp {
        final int status; final String type; final byte[] body; String setCookie;
        Resp(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        Resp(int status, String type, String body) { this(status, type, body.getBytes(StandardCharsets.UTF_8)); }
        static Resp text(String body) { return new Resp(200, TEXT, body); }
        static Resp xml(String body) { return new Resp(200, XML, body); }
    }

    /** One request: its path, parameters (query and form; the first value of a repeated name wins), files, cookies. */
    static final class Req {
        final String method, path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();
        final Map<String, String> cookies = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            parseUrlEncoded(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, boundary(type));
            } else if (body.length > 0) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
            }
            List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
            if (cookieHeaders != null) for (String h : cookieHeaders) for (String c : h.split("[;,]")) {
                int eq = c.indexOf('=');
                if (eq > 0) cookies.putIfAbsent(c.substring(0, eq).trim(), unquote(c.substring(eq + 1).trim()));
            }
        }

        String get(String name) { return params.get(name); }
        String get(String name, String fallback) { String v = params.get(name); return v == null ? fallback : v; }
        boolean has(String name) { return params.containsKey(name); }
        boolean blank(String name) { String v = params.get(name); return v == null || v.isBlank(); }

        private void parseUrlEncoded(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                params.putIfAbsent(decode(k), decode(v));
            }
        }

        private static String decode(String s) {
            try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
        }

        private static String boundary(String contentType) {
            for (String p : contentType.split(";")) {
                p = p.trim();
                if (p.toLowerCase().startsWith("boundary=")) return unquote(p.substring(9));
            }
            return null;
        }

        /** multipart/form-data, binary-safe: parts are cut at CRLF "--" boundary. */
        private void parseMultipart(byte[] body, String boundary) {
            if (boundary == null) return;
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            if (pos < 0) return;
            pos += delim.length;
            while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
                int headersStart = pos + 2;                                   // skip the CRLF after the boundary
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                if (headersEnd < 0) return;
                int end = indexOf(body, next, headersEnd + 4);
                if (end < 0) return;
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, end);
                String name = null, fileName = null;
                for (String h : headers.split("\r\n")) {
                    String lower = h.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        name = attribute(h, "name"); fileName = attribute(h, "filename");
                    }
                }
                if (name != null) {
                    if (fileName != null) {
                        Part p = new Part(); p.fileName = fileName; p.bytes = content;
                        files.putIfAbsent(name, p);
                    } else {
                        params.putIfAbsent(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = end + next.length;
            }
        }

        private static String attribute(String header, String attr) {
            for (String p : header.split(";")) {
                p = p.trim();
                if (p.toLowerCase().startsWith(attr + "=")) return unquote(p.substring(attr.length() + 1));
            }
            return null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }

        private static String unquote(String s) {
            return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
        }
    }

    static void send(HttpExchange ex, Resp r) throws IOException {
        ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(r.body); }
    }

    static String esc(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** A column: {@code <col><value>v</value></col>}, or {@code <col/>} when there is no value. */
    static String col(String v) {
        return v == null || v.isBlank() ? "<col/>\n" : "<col><value>" + esc(v.trim()) + "</value></col>\n";
    }

    /** {@code <elt key="k">v</elt>}; nothing for an empty value (the app's parsers can't read an empty element). */
    static String elt(String key, String v) {
        return v == null || v.isBlank() ? "" : "<elt key=\"" + esc(key) + "\">" + esc(v.trim()) + "</elt>\n";
    }

    static String entityInfo(Map<String, String> values) {
        StringBuilder sb = new StringBuilder("<entityinfo>\n<entity>\n");
        values.forEach((k, v) -> sb.append(elt(k, v)));
        return sb.append("</entity>\n</entityinfo>\n").toString();
    }

    static String errors(List<String> messages) {
        StringBuilder sb = new StringBuilder("<entityinfo>\n<errors>\n");
        for (String m : messages) sb.append("<error>").append(esc(m)).append("</error>\n");
        return sb.append("</errors>\n</entityinfo>\n").toString();
    }
}
