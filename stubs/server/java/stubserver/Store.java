// Stand-in for the council's server that the app calls (it can't be had here): its state, kept in
// memory (users, sessions, issues, journals, pictures, parameters), loaded from the data files at start.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Store {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    static final String OPEN = "Abierta", SOURCE_APP = "App";

    static final class User {
        int id; String email, password, firstName, language;
        final Map<String, String> params = new LinkedHashMap<>();
        String displayName() { return firstName == null || firstName.isBlank() ? email : firstName; }
    }
    static final class Type { String id, description, select, level, parentId, hasChild, icon; }
    static final class Entry { int id; String date, user, text, attachment; boolean visible = true; }
    static final class Attachment { String code; byte[] bytes; }
    static final class Issue {
        int id, owner; String status, source, date, typeId, lat, lon, subject, description, image, closeDate, closeText;
        final List<Entry> journal = new ArrayList<>();
        boolean closed() { return closeDate != null && !closeDate.isBlank(); }
    }

    private final SecureRandom random = new SecureRandom();
    final Map<Integer, User> users = new TreeMap<>();
    final Map<String, Integer> sessions = new HashMap<>();          // JSESSIONID -> user id
    final Map<String, Type> types = new LinkedHashMap<>();
    final Map<Integer, Issue> issues = new TreeMap<>();
    final Map<Integer, Integer> reservedCodes = new HashMap<>();     // code handed out by step 1 -> user id
    final Map<String, Attachment> attachments = new HashMap<>();
    final Map<String, String> publicParams = new LinkedHashMap<>();
    final Map<String, Map<String, String>> publicParamsByLang = new HashMap<>();
    final Map<String, String> defaultUserParams = new LinkedHashMap<>();
    int nextUserId = 1, nextIssueCode = 1, nextEntryId = 1, nextAttachment = 1;

    Store(File dir) throws IOException {
        for (String[] f : rows(dir, "users.txt", 5)) {
            User u = new User();
            u.id = Integer.parseInt(f[0]); u.email = f[1]; u.password = f[2]; u.firstName = f[3]; u.language = f[4];
            users.put(u.id, u);
        }
        for (String line : lines(dir, "user-parameters.txt")) keyValue(line, defaultUserParams, null);
        for (User u : users.values()) u.params.putAll(defaultUserParams);
        for (String line : lines(dir, "parameters.txt")) keyValue(line, publicParams, publicParamsByLang);
        for (String[] f : rows(dir, "types.txt", 7)) {
            Type t = new Type();
            t.id = f[0]; t.description = f[1]; t.select = f[2]; t.level = f[3]; t.parentId = f[4]; t.hasChild = f[5]; t.icon = f[6];
            types.put(t.id, t);
        }
        for (String[] f : rows(dir, "issues.txt", 12)) {
            Issue i = new Issue();
            i.id = Integer.parseInt(f[0]); i.owner = Integer.parseInt(f[1]); i.status = f[2]; i.source = f[3]; i.date = f[4];
            i.typeId = f[5]; i.lat = f[6]; i.lon = f[7]; i.subject = f[8]; i.description = f[9]; i.closeDate = f[10]; i.closeText = f[11];
            issues.put(i.id, i);
        }
        for (String[] f : rows(dir, "journal.txt", 5)) {
            Issue i = issues.get(Integer.parseInt(f[0]));
            if (i == null) throw new IOException("journal.txt: unknown issue " + f[0]);
            Entry e = new Entry();
            e.id = nextEntryId++; e.date = f[1]; e.user = f[2]; e.visible = "1".equals(f[3]); e.text = f[4];
            i.journal.add(e);
        }
        for (int id : users.keySet()) nextUserId = Math.max(nextUserId, id + 1);
        for (int id : issues.keySet()) nextIssueCode = Math.max(nextIssueCode, id + 1);
    }

    private static List<String> lines(File dir, String name) throws IOException {
        List<String> out = new ArrayList<>();
        for (String l : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8))
            if (!l.isBlank() && !l.startsWith("#")) out.add(l);
        return out;
    }

    private static List<String[]> rows(File dir, String name, int columns) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String l : lines(dir, name)) {
            String[] f = l.split("\\|", -1);
            if (f.length != columns) throw new IOException(name + ": expected " + columns + " fields in: " + l);
            for (int k = 0; k < f.length; k++) f[k] = f[k].trim();
            out.add(f);
        }
        return out;
    }

    /** "KEY=value" or "KEY[lang]=value"; no escape processing. */
    private static void keyValue(String line, Map<String, String> base, Map<String, Map<String, String>> byLang) {
        int eq = line.indexOf('=');
        if (eq < 0) return;
        String key = line.substring(0, eq).trim(), value = line.substring(eq + 1).trim();
        int br = key.indexOf('[');
        if (br > 0 && byLang != null && key.endsWith("]")) {
            byLang.computeIfAbsent(key.substring(br + 1, key.length() - 1), k -> new HashMap<>()).put(key.substring(0, br), value);
        } else {
            base.put(key, value);
        }
    }

    static String now() { return LocalDateTime.now().format(DATE); }
    static String longId(int id) { return String.format("%010d", id); }

    /** Issue id as the app sends it: "57" or "0000000057"; -1 when not a number. */
    static int parseId(String s) {
        try { return s == null ? -1 : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return -1; }
    }

    String token() {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < 16; k++) sb.append(String.format("%02X", random.nextInt(256)));
        return sb.toString();
    }

    String newPassword() {
        String abc = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < 8; k++) sb.append(abc.charAt(random.nextInt(abc.length())));
        return sb.toString();
    }

    User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    Map<String, String> publicParams(String lang) {
        Map<String, String> p = new LinkedHashMap<>(publicParams);
        if (lang != null && publicParamsByLang.containsKey(lang)) p.putAll(publicParamsByLang.get(lang));
        return p;
    }

    /** Issues newest first (highest code first); owner -1 means everybody's. */
    List<Issue> issuesOf(int owner) {
        List<Issue> out = new ArrayList<>();
        for (Issue i : issues.values()) if (owner < 0 || i.owner == owner) out.add(0, i);
        return out;
    }

    String typeLabel(String typeId) {
        Type t = types.get(typeId);
        return t == null ? typeId : t.description;
    }
}
