// Stand-in for the app's backend: the in-memory data (accounts, receipts, stored files) and the queries over it.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Store {
    static final long DAY = 86_400_000L;
    static final int BIN_DAYS = 30;
    /** The receipt fields as the app names them in requests and replies. */
    static final String[] FIELDS = {"name", "vendor", "type", "type2", "category", "tax", "tip", "note", "total", "date", "grandtotal"};

    static final class User {
        int id;
        String name = "", email = "", password = "", contact = "", company = "", otp = "", logo = "";
        String tax = "0%", currency = "";
        boolean verified;
        long createdAt, subscribedUntil, otherBytes;
        int storagePlanId, storageGb = 1;
        Receipt draft;
        final Map<String, Set<String>> hidden = new HashMap<>();
    }

    static final class Receipt {
        int id, userId;
        long deletedAt;
        final Map<String, String> v = new LinkedHashMap<>();
        final List<String> images = new ArrayList<>();

        String get(String field) {
            String s = v.get(field);
            return s == null ? "" : s;
        }
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Receipt> receipts = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    int nextUser = 1, nextReceipt = 1, nextFile = 1;

    User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    /** The user's receipts that are not in the recycle bin, newest date first. */
    List<Receipt> active(User u, Predicate<Receipt> filter) {
        List<Receipt> out = new ArrayList<>();
        for (Receipt r : receipts.values()) if (r.userId == u.id && r.deletedAt == 0 && filter.test(r)) out.add(r);
        out.sort(Comparator.comparing((Receipt r) -> r.get("date")).thenComparingInt(r -> r.id).reversed());
        return out;
    }

    /** The user's receipts in the recycle bin, after purging those kept longer than BIN_DAYS. */
    List<Receipt> bin(User u) {
        List<Receipt> out = new ArrayList<>();
        for (Receipt r : new ArrayList<>(receipts.values())) {
            if (r.userId != u.id || r.deletedAt == 0) continue;
            if (System.currentTimeMillis() - r.deletedAt >= BIN_DAYS * DAY) remove(r);
            else out.add(r);
        }
        out.sort(Comparator.comparingLong((Receipt r) -> r.deletedAt).reversed());
        return out;
    }

    /** Deletes a receipt for good, with its image files. */
    void remove(Receipt r) {
        receipts.remove(r.id);
        for (String img : r.images) files.remove(img);
    }

    /** Bytes held for the user: images of receipts not permanently deleted (the bin included) plus the logo. */
    long usedBytes(User u) {
        long sum = 0;
        for (Receipt r : receipts.values())
            if (r.userId == u.id) for (String img : r.images) sum += size(img);
        return sum + size(u.logo) + u.otherBytes;
    }

    long size(String file) {
        byte[] b = file.isEmpty() ? null : files.get(file);
        return b == null ? 0 : b.length;
    }

    String store(String prefix, String filename, byte[] bytes) {
        String ext = "";
        int dot = filename.lastIndexOf('.');
        if (dot >= 0) ext = filename.substring(dot + 1).toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
        String name = prefix + "_" + (nextFile++) + "." + (ext.isEmpty() || ext.length() > 5 ? "jpg" : ext);
        files.put(name, bytes);
        return name;
    }

    /** The distinct values of one field among the user's active receipts, minus the values the user hid, A to Z. */
    List<String> values(User u, String field) {
        Set<String> hidden = u.hidden.getOrDefault(field, Set.of());
        Set<String> seen = new HashSet<>();
        List<String> out = new ArrayList<>();
        for (Receipt r : active(u, r -> true)) {
            String s = r.get(field).trim();
            if (!s.isEmpty() && !hidden.contains(s) && seen.add(s)) out.add(s);
        }
        out.sort(String.CASE_INSENSITIVE_ORDER);
        return out;
    }

    /** A value used again on a saved receipt shows up again in the suggestions. */
    void unhide(User u, Receipt r) {
        for (String f : new String[]{"type", "type2", "category", "vendor"}) {
            Set<String> h = u.hidden.get(f);
            if (h != null) h.remove(r.get(f).trim());
        }
    }

    /** The group label of a receipt for exportreceipt's field: "2024", "March-2024" or the stored value. */
    static String group(Receipt r, String field) {
        String date = r.get("date");
        if (field.equals("year")) return date.length() >= 4 ? date.substring(0, 4) : date;
        if (field.equals("month")) {
            try {
                return new SimpleDateFormat("MMMM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
            } catch (Exception e) {
                return date;
            }
        }
        return r.get(field).trim();
    }

    static boolean inRange(Receipt r, String sdate, String edate) {
        String d = r.get("date");
        return (sdate.isEmpty() || d.compareTo(sdate) >= 0) && (edate.isEmpty() || d.compareTo(edate) <= 0);
    }

    /** An empty criterion matches every receipt. */
    static boolean matches(Receipt r, String field, String value) {
        return value.isEmpty() || r.get(field).trim().equals(value.trim());
    }
}
