import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/** Rewrites unpacked AAR res/ folders in place so that aapt v1 accepts what aapt2 accepted.
 *  args: fw-attrs.txt compat-res-dir aar-res-dir... */
public class AarResFix {
    static final int MAX_API = 29;                       // API level of Debian's framework-res.apk
    static final Pattern ID = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    static final Pattern MACRO = Pattern.compile("\\s*<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    static final Pattern STYLEABLE = Pattern.compile("<declare-styleable[^>]*>(.*?)</declare-styleable>", Pattern.DOTALL);
    static final Pattern ATTR = Pattern.compile("\\s*<attr\\s+name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL);
    static final Pattern ANDROID_ATTR_FORMAT =
        Pattern.compile("<attr\\s+(?:format=\"[^\"]*\"\\s+)?name=\"android:([^\"]+)\"(?:\\s+format=\"[^\"]*\")?");
    static Set<String> fwAttrs;
    static final Set<String> missing = new TreeSet<>();  // android: attrs newer than API 29 (lStar)

    public static void main(String[] args) throws Exception {
        fwAttrs = new HashSet<>(Files.readAllLines(Paths.get(args[0])));
        for (int i = 2; i < args.length; i++) fix(Paths.get(args[i]));
        // stand-ins named android_X keep the R field names (Styleable_android_X) that library code links to
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String m : missing) sb.append("  <attr name=\"android_").append(m)
            .append("\" format=\"reference|string|integer|float|boolean|color|dimension|fraction\"/>\n");
        Path values = Files.createDirectories(Paths.get(args[1], "values"));
        Files.writeString(values.resolve("aar-compat-attrs.xml"), sb.append("</resources>\n"));
    }

    static void fix(Path res) throws Exception {
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> dirs = Files.list(res)) {          // drop values-v31/, color-v31/ ... (API > 29)
            for (Path d : dirs.collect(Collectors.toList())) {
                Matcher v = Pattern.compile("-v(\\d+)").matcher(d.getFileName().toString());
                if (v.find() && Integer.parseInt(v.group(1)) > MAX_API)
                    try (Stream<Path> s = Files.walk(d)) { for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p); }
            }
        }
        List<Path> xml;
        try (Stream<Path> s = Files.walk(res)) { xml = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
        Map<String, String> macros = new HashMap<>();
        Map<Path, String> text = new LinkedHashMap<>();
        for (Path p : xml) {
            String t = Files.readString(p);
            if (p.getParent().getFileName().toString().startsWith("values")) {
                Matcher m = MACRO.matcher(t);                 // <macro> (aapt2 only): inline its value
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
                t = MACRO.matcher(t).replaceAll("");
                t = ID.matcher(t).replaceAll("<item type=\"id\" name=\"$1\"/>");
                t = dedupStyleableAttrs(t);
                t = t.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                t = ANDROID_ATTR_FORMAT.matcher(t).replaceAll("<attr name=\"android:$1\"");
                t = renameMissing(t, true);
            } else {
                t = t.replace("\"@id/", "\"@+id/");           // aapt v1 wants forward id references declared
                t = renameMissing(t, false);
            }
            text.put(p, t);
        }
        for (Map.Entry<Path, String> e : text.entrySet()) {
            String t = e.getValue();
            for (int i = 0; i < 5 && t.contains("@macro/"); i++) {
                Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(t);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group(0))));
                t = m.appendTail(sb).toString();
            }
            Files.writeString(e.getKey(), t);
        }
    }

    static String renameMissing(String t, boolean values) {
        Matcher m = Pattern.compile(values ? "<attr name=\"android:([A-Za-z0-9_]+)\"" : "\\sandroid:([A-Za-z0-9_]+)=\"[^\"]*\"").matcher(t);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String n = m.group(1);
            if (fwAttrs.contains(n)) { m.appendReplacement(sb, Matcher.quoteReplacement(m.group(0))); continue; }
            missing.add(n);
            m.appendReplacement(sb, values ? "<attr name=\"android_" + n + "\"" : "");
        }
        return m.appendTail(sb).toString();
    }

    static String dedupStyleableAttrs(String t) {             // aapt2 tolerated repeated <attr> in one styleable
        Matcher s = STYLEABLE.matcher(t);
        StringBuilder out = new StringBuilder();
        while (s.find()) {
            Set<String> seen = new HashSet<>();
            Matcher a = ATTR.matcher(s.group(1));
            StringBuilder nb = new StringBuilder();
            while (a.find()) a.appendReplacement(nb, Matcher.quoteReplacement(seen.add(a.group(1)) ? a.group(0) : ""));
            a.appendTail(nb);
            String whole = s.group(0);
            s.appendReplacement(out, Matcher.quoteReplacement(whole.substring(0, whole.indexOf('>') + 1) + nb + "</declare-styleable>"));
        }
        return s.appendTail(out).toString();
    }
}
