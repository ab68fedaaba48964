import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build helper run by Maven (exec-maven-plugin, "java AndroidPrep.java ...", JDK 11+ single-file mode).
 *
 * 1. Every .aar in --aars: classes.jar and libs/*.jar are unpacked into --classes (so javac and
 *    surefire see them: the output directory is on both class paths); every .aar in --test-aars into
 *    --test-classes.
 * 2. Every main .aar's res/ is copied to --work/res/NAME, rewritten where Debian's aapt (v1, Android 10)
 *    rejects what aapt2 accepts, and merged with the app's res/ by one aapt run that writes the
 *    resources .ap_ (--apk) and R.java for the app and every library package (--gen).
 *
 * Options: --aars DIR --classes DIR --work DIR --gen DIR --apk FILE --manifest FILE (required);
 * --test-aars DIR --test-classes DIR --res DIR --assets DIR --aapt CMD --framework APK
 * --jetify PREFIX,... (AAR file names to run through jetifier first) --extra-r PKG,... (more R packages)
 * --skip-r PKG,... (library packages to generate no R for) --min-sdk N
 * --stubs DIR (stand-in sources: the library classes they replace are not unpacked).
 */
public class AndroidPrep {
    static Map<String, String> opt = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        Path aars = Paths.get(req("aars"));
        Path classes = Paths.get(req("classes"));
        Path work = Paths.get(req("work"));
        Path gen = Paths.get(req("gen"));
        Path apk = Paths.get(req("apk"));
        String aapt = opt.getOrDefault("aapt", "aapt");
        String framework = opt.getOrDefault("framework", "/usr/share/android-framework-res/framework-res.apk");
        Set<String> skipR = new HashSet<>(Arrays.asList(opt.getOrDefault("skip-r", "").split("[,:]")));
        if (opt.containsKey("stubs")) {
            Path stubs = Paths.get(opt.get("stubs"));
            try (java.util.stream.Stream<Path> s = Files.walk(stubs)) {
                s.filter(f -> f.toString().endsWith(".java"))
                        .forEach(f -> STUBBED.add(stubs.relativize(f).toString().replace(File.separatorChar, '/').replaceFirst("\\.java$", "")));
            }
        }

        // Remove what the previous run unpacked, so a library dropped from the pom leaves no classes behind.
        Path unpackedList = work.resolve("unpacked-classes.txt");
        if (Files.exists(unpackedList)) {
            for (String f : Files.readAllLines(unpackedList)) if (!f.isEmpty()) Files.deleteIfExists(Paths.get(f));
        }
        Files.createDirectories(work);
        deleteTree(work.resolve("res"));
        deleteTree(gen);
        Files.createDirectories(classes);
        Files.createDirectories(gen);
        Files.createDirectories(apk.getParent());

        List<Path> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        Path assets = work.resolve("assets");
        deleteTree(assets);
        boolean anyAssets = false;
        if (opt.containsKey("assets") && Files.isDirectory(Paths.get(opt.get("assets")))) {
            copyTree(Paths.get(opt.get("assets")), assets);
            anyAssets = true;
        }
        Set<String> jetify = new HashSet<>(Arrays.asList(opt.getOrDefault("jetify", "").split(",")));
        jetify.remove("");
        for (Path aar : list(aars, ".aar")) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            if (jetify.stream().anyMatch(name::startsWith)) aar = jetify(aar, work.resolve("jetified"));
            Path resOut = work.resolve("res").resolve(name);
            String pkg = null;
            int resFiles = 0;
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = z.getInputStream(e)) { unjar(in, classes); }
                    } else if (n.startsWith("res/")) {
                        Path t = resOut.resolve(n.substring(4));
                        Files.createDirectories(t.getParent());
                        try (InputStream in = z.getInputStream(e)) { Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING); }
                        resFiles++;
                    } else if (n.startsWith("assets/")) {
                        Path t = assets.resolve(n.substring(7));
                        Files.createDirectories(t.getParent());
                        try (InputStream in = z.getInputStream(e)) { Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING); }
                        anyAssets = true;
                    } else if (n.equals("AndroidManifest.xml")) {
                        String m = new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                        Matcher mm = Pattern.compile("\\bpackage\\s*=\\s*\"([^\"]+)\"").matcher(m);
                        if (mm.find()) pkg = mm.group(1);
                    }
                }
            }
            if (resFiles > 0) {
                resDirs.add(resOut);
                if (pkg != null && !skipR.contains(pkg) && !packages.contains(pkg)) packages.add(pkg);
            }
        }
        if (opt.containsKey("test-aars") && opt.containsKey("test-classes")) {
            Path testClasses = Paths.get(opt.get("test-classes"));
            Files.createDirectories(testClasses);
            for (Path aar : list(Paths.get(opt.get("test-aars")), ".aar")) {
                try (ZipFile z = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : Collections.list(z.entries())) {
                        String n = e.getName();
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            try (InputStream in = z.getInputStream(e)) { unjar(in, testClasses); }
                        } else if (n.startsWith("res/") && !e.isDirectory()) {
                            System.out.println("[AndroidPrep] note: test-scope " + aar.getFileName() + " has resources; they are not merged: " + n);
                        }
                    }
                }
            }
        }

        Files.write(unpackedList, UNPACKED);
        // The app's own extra R packages (e.g. a former library module's package whose classes use its own R).
        for (String pk : opt.getOrDefault("extra-r", "").split("[,:]")) if (!pk.isEmpty() && !packages.contains(pk)) packages.add(pk);
        Set<String> fwAttrs = frameworkAttrs(aapt, framework);
        for (Path d : resDirs) sanitize(d, fwAttrs);

        List<String> cmd = new ArrayList<>(Arrays.asList(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", req("manifest"), "-I", framework, "-F", apk.toString(), "-J", gen.toString()));
        if (opt.containsKey("min-sdk")) { cmd.add("--min-sdk-version"); cmd.add(opt.get("min-sdk")); }
        Path appRes = opt.containsKey("res") ? Paths.get(opt.get("res")) : null;
        if (appRes != null && Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }   // first -S wins: app, then libraries
        if (anyAssets) { cmd.add("-A"); cmd.add(assets.toString()); }
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        System.out.println("[AndroidPrep] " + resDirs.size() + " library res dirs, R for " + packages.size() + " library packages");
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) throw new RuntimeException("aapt failed (" + rc + "): " + String.join(" ", cmd));

        // The R classes are compiled here, apart from the sources: src/main/java holds a stale copy of
        // androidx/recyclerview/R.java that the main compile leaves out by its path.
        List<String> rSources = new ArrayList<>();
        try (java.util.stream.Stream<Path> s = Files.walk(gen)) {
            s.filter(f -> f.toString().endsWith(".java")).forEach(f -> rSources.add(f.toString()));
        }
        List<String> javac = new ArrayList<>(Arrays.asList("--release", "8", "-nowarn", "-encoding", "UTF-8", "-d", classes.toString()));
        javac.addAll(rSources);
        if (javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0)
            throw new RuntimeException("javac of the R classes failed");
    }

    /**
     * Rewrites a support-library-era AAR to AndroidX (classes and XML) with Google's jetifier-processor,
     * called by reflection so this file needs it on the class path only when --jetify is used.
     */
    static Path jetify(Path aar, Path dir) throws Exception {
        Files.createDirectories(dir);
        Path out = dir.resolve(aar.getFileName());
        ClassLoader cl = AndroidPrep.class.getClassLoader();
        Class<?> parser = cl.loadClass("com.android.tools.build.jetifier.core.config.ConfigParser");
        Object config = parser.getMethod("loadDefaultConfig").invoke(parser.getField("INSTANCE").get(null));
        Class<?> procCls = cl.loadClass("com.android.tools.build.jetifier.processor.Processor");
        Object companion = procCls.getField("Companion").get(null);
        Class<?> configCls = cl.loadClass("com.android.tools.build.jetifier.core.config.Config");
        Object proc = companion.getClass().getMethod("createProcessor3", configCls, boolean.class, boolean.class,
                boolean.class, boolean.class, boolean.class, String.class)
                .invoke(companion, config, false, false, false, false, false, null);
        Class<?> fm = cl.loadClass("com.android.tools.build.jetifier.processor.FileMapping");
        Object mapping = fm.getConstructor(File.class, File.class).newInstance(aar.toFile(), out.toFile());
        procCls.getMethod("transform2", Set.class, boolean.class, boolean.class)
                .invoke(proc, Collections.singleton(mapping), false, false);
        System.out.println("[AndroidPrep] jetified " + aar.getFileName());
        return out;
    }

    static String req(String k) {
        String v = opt.get(k);
        if (v == null) throw new IllegalArgumentException("missing --" + k);
        return v;
    }

    static List<Path> list(Path dir, String suffix) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.isDirectory(dir)) return out;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
            for (Path p : ds) if (p.getFileName().toString().endsWith(suffix)) out.add(p);
        }
        Collections.sort(out);
        return out;
    }

    static final List<String> UNPACKED = new ArrayList<>();

    /** Unpacks a (nested) jar stream; keeps META-INF/services, drops the rest of META-INF. */
    /** Class names (as paths, without .class) that stubs/ holds, set from --stubs. */
    static final Set<String> STUBBED = new HashSet<>();

    static void unjar(InputStream jar, Path dest) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.contains("..")) continue;
            if (n.startsWith("META-INF/") && !n.startsWith("META-INF/services/")) continue;
            if (n.endsWith("module-info.class")) continue;
            if (STUBBED.contains(n.replaceFirst("(\\$[^/]*)?\\.class$", ""))) continue;   // a stand-in in stubs/ replaces it
            Path t = dest.resolve(n);
            Files.createDirectories(t.getParent());
            Files.copy(zin, t, StandardCopyOption.REPLACE_EXISTING);
            UNPACKED.add(t.toString());
        }
    }

    static Set<String> frameworkAttrs(String aapt, String framework) throws Exception {
        Process p = new ProcessBuilder(aapt, "dump", "resources", framework).redirectErrorStream(true).start();
        Set<String> attrs = new HashSet<>();
        Pattern pat = Pattern.compile("spec resource 0x0101[0-9a-f]{4} android:attr/([A-Za-z0-9_]+)");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                Matcher m = pat.matcher(line);
                if (m.find()) attrs.add(m.group(1));
            }
        }
        if (p.waitFor() != 0 || attrs.isEmpty()) throw new RuntimeException("could not list the framework attrs of " + framework);
        return attrs;
    }

    static final Pattern API = Pattern.compile("-v(\\d+)(-|$)");
    static final Pattern MACRO_DEF = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    static final Pattern ID_TAG = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");
    static final Pattern PCT_DIMEN = Pattern.compile("<dimen name=\"([^\"]+)\">\\s*([-0-9.]+%p?)\\s*</dimen>");
    static final Pattern ANDROID_ATTR_DECL = Pattern.compile("<attr ((?:format=\"[^\"]*\" )?)name=\"android:([A-Za-z0-9_]+)\"((?: format=\"[^\"]*\")?)");
    static final Pattern ANDROID_ITEM = Pattern.compile("<item name=\"android:([A-Za-z0-9_]+)\"[^>]*>[^<]*</item>");
    static final Pattern ANDROID_XML_ATTR = Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"[^\"]*\"");

    /**
     * Rewrites a library's res/ for aapt v1 (Debian's, Android 10 = API 29 framework):
     * - drops resource dirs qualified -v30 and up (they use framework attrs/colors API 29 lacks);
     * - {@code <id name=x/>} becomes {@code <item type="id" name="x"/>};
     * - {@code <macro>} definitions are inlined at their {@code @macro/} uses and removed;
     * - {@code <dimen>} holding a percentage becomes an {@code <item type="dimen" format="fraction">};
     * - {@code <attr name="android:x" format=...>} loses its format (aapt v1: "already defined");
     *   an android:x that API 29 lacks is declared as a local attr android_x instead, so the styleable
     *   keeps its {@code Foo_android_x} field that the library's code reads;
     * - style items and XML attributes naming an android: attr that API 29 lacks are dropped;
     * - {@code "@id/x"} in non-values XML becomes {@code "@+id/x"} (aapt v1 wants ids declared first).
     */
    static void sanitize(Path res, Set<String> fw) throws IOException {
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(res)) {
            for (Path d : ds) {
                Matcher m = API.matcher(d.getFileName().toString());
                if (m.find() && Integer.parseInt(m.group(1)) > 29) deleteTree(d);
            }
        }
        List<Path> xmls = new ArrayList<>();
        try (var s = Files.walk(res)) { s.filter(p -> p.toString().endsWith(".xml")).forEach(xmls::add); }
        Map<String, String> macros = new HashMap<>();
        for (Path p : xmls) {
            Matcher m = MACRO_DEF.matcher(Files.readString(p));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path p : xmls) {
            String s = Files.readString(p), o = s;
            boolean values = p.getParent().getFileName().toString().startsWith("values");
            if (values) {
                s = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
                s = PCT_DIMEN.matcher(s).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                s = MACRO_DEF.matcher(s).replaceAll("");
                s = replace(ANDROID_ATTR_DECL, s, m -> fw.contains(m.group(2))
                        ? "<attr name=\"android:" + m.group(2) + "\""
                        : "<attr name=\"android_" + m.group(2) + "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"");
                s = replace(ANDROID_ITEM, s, m -> fw.contains(m.group(1)) ? m.group() : "");
            } else {
                s = replace(ANDROID_XML_ATTR, s, m -> fw.contains(m.group(1)) ? m.group() : "");
                s = s.replace("\"@id/", "\"@+id/");
            }
            for (int i = 0; i < 3 && s.contains("@macro/"); i++) {
                s = replace(MACRO_REF, s, m -> macros.getOrDefault(m.group(1), m.group()));
            }
            if (!s.equals(o)) Files.writeString(p, s);
        }
    }

    interface Fn { String apply(Matcher m); }

    static String replace(Pattern p, String s, Fn f) {
        Matcher m = p.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(f.apply(m)));
        m.appendTail(sb);
        return sb.toString();
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (var s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var s = Files.walk(p)) {
            s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
        }
    }
}
