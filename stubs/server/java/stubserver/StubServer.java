// Stand-in for the council's server that the app calls (it can't be had here): the HTTP server and
// one handler per path that the app's repositories call under its base URL (ws_base_url), answering in the
// line-per-element XML or OK:/ERROR: bodies that the app's parsers read. Really does the work: sessions by
// cookie, passwords, registration, options, issues with two-step creation, pictures, paged lists, journals.
//
// Start (from the repository root):
//   javac -d target/stub-server $(find stubs/server/java -name '*.java') && java -cp target/stub-server stubserver.StubServer
// Arguments (optional): port (default 8089), data directory (default stubs/server/data).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubserver.Http.Part;
import stubserver.Http.Req;
import stubserver.Http.Resp;
import stubserver.Store.Attachment;
import stubserver.Store.Entry;
import stubserver.Store.Issue;
import stubserver.Store.User;

public final class StubServer {
    static final int PAGE_SIZE = 10;
    static final Set<String> LANGUAGES = Set.of("es", "ca", "en");
    static final String LOGIN_ERROR_PAGE =
            "<html><body><form action=\"error.jsp\">Usuario o contraseña incorrectos</form></body></html>";

    private final int port;
    private final File dataDir;
    private boolean verbose;
    private HttpServer server;
    private ExecutorService pool;
    private Store store;

    public StubServer(int port, File dataDir) {
        this.port = port;
        this.dataDir = dataDir;
    }

    /** Loads the starting data afresh and listens on 127.0.0.1:port. */
    public synchronized void start() throws IOException {
        if (server != null) return;
        store = new Store(dataDir);
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server-" + port);
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(pool);
        s.createContext("/", this::handle);
        s.start();
        server = s;
    }

    /** Stops at once and frees the port. */
    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        StubServer s = new StubServer(port, data);
        s.verbose = true;
        s.start();
        System.out.println("Stub server listening on http://127.0.0.1:" + port + " (data: " + data.getPath() + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            Resp resp;
            synchronized (store) {
                resp = route(r);
            }
            if (verbose) System.out.println(r.method + " " + ex.getRequestURI() + " -> " + resp.status);
            Http.send(ex, resp);
        } catch (Exception e) {
            e.printStackTrace();
            try { Http.send(ex, new Resp(500, Http.TEXT, "ERROR: internal")); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private Resp route(Req r) {
        switch (r.path) {
            case "/MobileLogon.action": return login(r);
            case "/Logout.action": return logout(r);
            case "/crud/Register.action": return register(r);
            case "/crud/SendCredentials.action": return sendCredentials(r);
            case "/crud/MobileOptions.action": return options(r);
            case "/MobileExternalInitParameter.action": return parameters(store.publicParams(r.get("lang")));
            case "/MobileInitParameter.action": return userParameters(r);
            case "/MobileView.action": return issues(r);
            case "/MobileTypology.action": return types(r);
            case "/crud/MobileIncident.action": return incident(r);
            case "/crud/MobileAttachment.action": return attach(r);
            case "/crud/Attachment.action": return openAttachment(r);
            case "/MobileIncidentDiaries.action": return journal(r);
            case "/crud/MobileDiary.action": return diary(r);
            default: return new Resp(404, Http.TEXT, "Not found: " + r.path);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static Resp error(String code) { return Resp.text("ERROR: " + code); }

    /** Actions without a session: a 200 body starting with ERROR: notLogged. */
    private static Resp notLogged() { return error("notLogged"); }

    /** Reads (XML lists, pictures) without a session: HTTP 401, a body no parser accepts. */
    private static Resp notLoggedXml() { return new Resp(401, Http.TEXT, "ERROR: notLogged"); }

    private User sessionUser(Req r) {
        String token = r.cookies.get("JSESSIONID");
        Integer id = token == null ? null : store.sessions.get(token);
        return id == null ? null : store.users.get(id);
    }

    private Issue issue(String id) { return store.issues.get(Store.parseId(id)); }

    // ------------------------------------------------------------------ session and users

    private Resp login(Req r) {
        User u = r.blank("userName") ? null : store.userByEmail(r.get("userName"));
        if (u == null || !u.password.equals(r.get("password", ""))) return new Resp(200, Http.HTML, LOGIN_ERROR_PAGE);
        String token = store.token();
        store.sessions.put(token, u.id);
        Resp resp = Resp.text("OK:" + u.id);
        resp.setCookie = "JSESSIONID=" + token + "; Path=/";
        return resp;
    }

    private Resp logout(Req r) {
        String token = r.cookies.get("JSESSIONID");
        if (token != null) store.sessions.remove(token);
        Resp resp = Resp.text("OK:");
        resp.setCookie = "JSESSIONID=; Path=/; Max-Age=0";
        return resp;
    }

    private Resp register(Req r) {
        String email = r.get("entity.email", "").trim(), name = r.get("entity.firstname", "").trim();
        if (email.isEmpty() || name.isEmpty()) return error("emptyField");
        if (store.userByEmail(email) != null) return error("emailExists");
        User u = new User();
        u.id = store.nextUserId++;
        u.email = email;
        u.firstName = name;
        String lang = r.get("language", "").trim();
        u.language = LANGUAGES.contains(lang) ? lang : "es";
        u.password = store.newPassword();
        u.params.putAll(store.defaultUserParams);
        store.users.put(u.id, u);
        System.out.println("Password for " + u.email + ": " + u.password);
        return Resp.text("OK:");
    }

    private Resp sendCredentials(Req r) {
        String email = r.get("entity.email", "").trim();
        if (email.isEmpty()) return error("emptyField");
        User u = store.userByEmail(email);
        if (u == null) return error("userNotFound");
        System.out.println("Password for " + u.email + ": " + u.password);
        return Resp.text("OK:");
    }

    private Resp options(Req r) {
        User u = sessionUser(r);
        if (u == null) return notLogged();
        String lang = r.get("entity.language"), want = r.get("entity.wantNotifications");
        if (lang != null && !LANGUAGES.contains(lang.trim())) return error("invalidLanguage");
        if (want != null && !want.trim().equals("Sí") && !want.trim().equals("No")) return error("invalidNotifications");
        if (lang != null) u.language = lang.trim();
        if (want != null) u.params.put("WANT_NOTIFICATIONS", want.trim());
        return Resp.text("OK:");
    }

    // ------------------------------------------------------------------ parameters

    private static Resp parameters(Map<String, String> params) {
        StringBuilder sb = new StringBuilder("<parameters>\n");
        params.forEach((k, v) -> sb.append(Http.elt(k, v)));
        return Resp.xml(sb.append("</parameters>\n").toString());
    }

    private Resp userParameters(Req r) {
        User u = sessionUser(r);
        if (u == null) return notLoggedXml();
        Map<String, String> p = store.publicParams(u.language);
        p.putAll(u.params);
        p.put("LANGUAGE", u.language);
        return parameters(p);
    }

    // ------------------------------------------------------------------ issues

    private Resp issues(Req r) {
        User u = sessionUser(r);
        if (u == null) return notLoggedXml();
        boolean all = r.has("_getAll") || "incidentMapMobileCitizen".equals(r.get("tabViewStatus.view"));
        List<Issue> list = store.issuesOf(all ? -1 : u.id);
        int totalPages = all ? 1 : Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        if (!all) {
            int page = Math.max(1, Store.parseId(r.get("actualPage", r.get("_get", "1"))));
            int from = Math.min(list.size(), (page - 1) * PAGE_SIZE);
            list = list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
        }
        StringBuilder sb = new StringBuilder("<page totalPage=\"" + totalPages + "\">\n");
        for (Issue i : list) {
            sb.append("<row id=\"").append(i.id).append("\">\n")
              .append(Http.col(Store.longId(i.id))).append(Http.col(i.status)).append(Http.col(i.source))
              .append(Http.col(i.date)).append(Http.col(null)).append(Http.col(i.subject))
              .append(Http.col(i.description)).append(Http.col(String.valueOf(i.owner)))
              .append(Http.col(null)).append(Http.col(null)).append(Http.col(store.typeLabel(i.typeId)))
              .append(Http.col(i.image)).append(Http.col(i.lat)).append(Http.col(i.lon))
              .append("</row>\n");
        }
        return Resp.xml(sb.append("</page>\n").toString());
    }

    private Resp types(Req r) {
        if (sessionUser(r) == null) return notLoggedXml();
        StringBuilder sb = new StringBuilder("<page totalPage=\"1\">\n");
        for (Store.Type t : store.types.values()) {
            sb.append("<row id=\"").append(Http.esc(t.id)).append("\">\n")
              .append(Http.col(t.id)).append(Http.col(t.description)).append(Http.col(t.select))
              .append(Http.col(t.level)).append(Http.col(t.parentId)).append(Http.col(t.hasChild))
              .append(Http.col(t.icon)).append("</row>\n");
        }
        return Resp.xml(sb.append("</page>\n").toString());
    }

    /** Step 1 (no "create"): reserves the next code. Step 2 ("create"): validates and stores the issue. */
    private Resp incident(Req r) {
        User u = sessionUser(r);
        if (u == null) return notLogged();
        if (!r.has("create")) {
            int code = store.nextIssueCode++;
            store.reservedCodes.put(code, u.id);
            Map<String, String> e = new LinkedHashMap<>();
            e.put("code", String.valueOf(code));
            e.put("formattedCode", Store.longId(code));
            e.put("stateLabel", Store.OPEN);
            e.put("originCode", "06");
            return Resp.xml(Http.entityInfo(e));
        }
        List<String> errors = new ArrayList<>();
        String type = r.get("entity.typology", "").trim();
        if (!store.types.containsKey(type)) errors.add("Debe seleccionar un tipo de incidencia");
        if (r.blank("entity.description")) errors.add("Debe indicar una descripción");
        int code = Store.parseId(r.get("entity.code"));
        Integer holder = store.reservedCodes.get(code);
        if (holder == null || holder != u.id || store.issues.containsKey(code)) errors.add("El código de la incidencia no es válido");
        if (!errors.isEmpty()) return Resp.xml(Http.errors(errors));

        store.reservedCodes.remove(code);
        Issue i = new Issue();
        i.id = code;
        i.owner = u.id;
        i.status = Store.OPEN;
        i.source = Store.SOURCE_APP;
        i.date = Store.now();
        i.typeId = type;
        i.subject = r.get("entity.subjInc", "").trim();
        i.description = r.get("entity.description").trim();
        String lat = r.get("geoLocation.coordLat", "").trim(), lon = r.get("geoLocation.coordLong", "").trim();
        if (isCoordinate(lat) && isCoordinate(lon)) { i.lat = lat; i.lon = lon; }
        store.issues.put(i.id, i);
        return Resp.text("OK:" + code);
    }

    private static boolean isCoordinate(String s) {
        try { return Double.isFinite(Double.parseDouble(s)); } catch (NumberFormatException e) { return false; }
    }

    // ------------------------------------------------------------------ pictures

    private Resp attach(Req r) {
        User u = sessionUser(r);
        if (u == null) return notLogged();
        Issue i = issue(r.get("entity.entityId", r.get("originCode")));
        if (i == null) return error("issueNotFound");
        Part p = r.files.get("newPathFile");
        if (p == null || p.bytes.length == 0) return error("emptyFile");
        Attachment a = new Attachment();
        a.code = String.valueOf(store.nextAttachment++);
        a.bytes = p.bytes;
        store.attachments.put(a.code, a);
        i.image = a.code;
        Entry e = new Entry();
        e.id = store.nextEntryId++;
        e.date = Store.now();
        e.user = u.displayName();
        e.text = "Imagen adjunta: " + (p.fileName.isBlank() ? "imagen.jpg" : p.fileName);
        e.attachment = a.code;
        i.journal.add(e);
        return Resp.text("OK:" + a.code);
    }

    private Resp openAttachment(Req r) {
        if (sessionUser(r) == null) return notLoggedXml();
        Attachment a = store.attachments.get(r.get("selectionCode", "").trim());
        if (a == null) return new Resp(404, Http.TEXT, "Not found");
        return new Resp(200, "image/jpeg", a.bytes);
    }

    // ------------------------------------------------------------------ journal

    private Resp journal(Req r) {
        if (sessionUser(r) == null) return notLoggedXml();
        Issue i = issue(r.get("entity.code"));
        if (i == null) return error("issueNotFound");
        StringBuilder sb = new StringBuilder("<page totalPage=\"1\">\n");
        for (Entry e : i.journal) {
            sb.append("<row id=\"").append(e.id).append("\">\n")
              .append(Http.col(String.valueOf(e.id))).append(Http.col(e.date)).append(Http.col(e.text))
              .append(Http.col(e.visible ? "visible=1" : "visible=0"))
              .append(e.attachment != null ? "<col><attachment>" + Http.esc(e.attachment) + "</attachment></col>\n" : Http.col(e.user))
              .append("</row>\n");
        }
        if (i.closed()) {
            sb.append("<row id=\"0\">\n<col>\n<clsDate>").append(Http.esc(i.closeDate)).append("</clsDate>\n");
            if (i.closeText != null && !i.closeText.isBlank())
                sb.append("<clsDescrip>").append(Http.esc(i.closeText)).append("</clsDescrip>\n");
            sb.append("</col>\n<col/>\n<col/>\n").append(Http.col("visible=1")).append("</row>\n");
        }
        return Resp.xml(sb.append("</page>\n").toString());
    }

    /** Step 1 (no "create"): a new entry to fill in. Step 2 ("create"): stores it. */
    private Resp diary(Req r) {
        User u = sessionUser(r);
        if (u == null) return notLogged();
        if (!r.has("create")) {
            Issue i = issue(r.get("originCode"));
            if (i == null) return error("issueNotFound");
            Map<String, String> e = new LinkedHashMap<>();
            e.put("date_entry", Store.now());
            e.put("incident", Store.longId(i.id));
            return Resp.xml(Http.entityInfo(e));
        }
        Issue i = issue(r.get("entity.incident", r.get("originCode")));
        if (i == null) return error("issueNotFound");
        if (r.blank("entity.observation")) return error("emptyObservation");
        Entry e = new Entry();
        e.id = store.nextEntryId++;
        e.date = validDate(r.get("entity.date_entry")) ? r.get("entity.date_entry").trim() : Store.now();
        e.user = u.displayName();
        e.text = r.get("entity.observation").trim();
        i.journal.add(e);
        return Resp.text("OK:" + e.id);
    }

    private static boolean validDate(String s) {
        try { return s != null && LocalDateTime.parse(s.trim(), Store.DATE) != null; } catch (DateTimeParseException e) { return false; }
    }
}
