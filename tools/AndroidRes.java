// Android resource + AAR step for a Maven build without the Android SDK.
//   java tools/AndroidRes.java <basedir> <targetdir>
// 1. unzips classes.jar (and libs/*.jar) of every AAR that maven-dependency-plugin copied to
//    target/aars/main (-> target/classes) and target/aars/test (test-only ones -> target/test-classes)
// 2. extracts each AAR's res/, rewriting what Debian's aapt (v1, API 29) cannot read
// 3. writes target/generated-res/values/public.xml from the R classes given in src/main/java (fixed ids)
// 4. runs aapt: src/main/res + generated-res + AAR res -> target/resources.ap_, target/R.txt
// 5. writes R.java for the app package and for every AAR package (only the symbols in the AAR's R.txt),
//    skipping R classes (or R$type classes) that are given in src/main/java, and for each of PROJECT_PACKAGES
//    (the symbols its own resource files define and those its sources name, see projectSymbols)
// 6. writes com/android/tools/test_config.properties for Robolectric (binary resources)
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Every member is static, and main sets the shared fields (base, target, fwPublic, MISSING,
 * PLACEHOLDER_ATTRS, supportLayouts, supportPkgs) as it goes. The helpers therefore only give
 * correct results when main calls them, in main's order.
 */
public class AndroidRes {
    /**
     * Passed to aapt as the include package (-I) and dumped by loadFrameworkSymbols; the public
     * symbols it lists decide which android: names and references fixXml keeps.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Compared with the -vNN qualifier that apiOf reads from a resource folder: for example
     * values-v31 gives 31, which is above 29, so that folder is skipped.
     */
    static final int MAX_API = 29; // what Debian's aapt and framework-res.apk know
    /**
     * Set at the start of main and resolved against by nearly every helper; a helper called before
     * main sets them fails with a NullPointerException.
     */
    static Path base, target;
    // project packages outside the manifest package that get an R of their own -> prefix of their resource files
    static final Map<String, String> PROJECT_PACKAGES = new TreeMap<>(Map.of(
            "com.brarelia.newsappcommon", "newsappcommon_", "com.brarelia.newsappui", "newsappui_", "com.brarelia.tv", "tv_", "com.renravel.msnbc", "msnbc_",
            "com.cyratra.android", "cyratra_", "com.cylara.androidottweb", "tvweb_"));
    /**
     * Lines of the form "package type/name" for library symbols that the aapt table does not hold;
     * writeR adds to it and main writes it to aapt-r/missing-symbols.txt. Being a TreeSet, the
     * file comes out sorted and without duplicates.
     */
    static Set<String> MISSING = new TreeSet<>();
    static final String PLACEHOLDER = "aapt_missing_android_";
    static Set<String> PLACEHOLDER_ATTRS = new TreeSet<>();
    /**
     * Stays empty until loadFrameworkSymbols runs, and while it is empty fwOk is false for every
     * name, so fixXml would strip every android: attribute; main loads it before the first fixXml
     * call.
     */
    static Set<String> fwPublic = new HashSet<>(); // "attr/name", "color/name", ... public in framework-res
    // layouts of the support library 28 whose names the androidx copies hold too and which name support classes:
    // they go in as support_<name>, and the support packages' R.layout.<name> points at that copy
    static final String SUPPORT_PREFIX = "support_";
    /**
     * Both sets are filled during step 2 (supportPkgs in the AAR loop, supportLayouts by the
     * method of the same name) and read by writeR in step 5.
     */
    static Set<String> supportLayouts = new TreeSet<>(), supportPkgs = new HashSet<>();

    /**
     * Arguments are the project base directory and the build output directory. Steps must run in
     * this order: each one reads files or static state that an earlier step wrote.
     */
    public static void main(String[] args) throws Exception {
        long t0 = System.currentTimeMillis();
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        Path srcJava = base.resolve("src/main/java");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // manifestPackage throws if the manifest has no package attribute, so the build stops
        // before any output is written.
        String appPkg = manifestPackage(Files.readString(manifest));

        // ---- 1. classes
        List<Path> mainAars = list(target.resolve("aars/main"), ".aar");
        // Steps 2 and 5 read only this list, so an AAR's resources and R symbols count only if it
        // also sits under aars/test.
        List<Path> testAars = list(target.resolve("aars/test"), ".aar");
        // Matched by file name, so an AAR copied to both folders is unpacked into classes only,
        // never a second time into test-classes.
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        // the old support library first: where androidx holds the same class (android.support.v4.media.*), androidx's stays
        for (Path a : mainAars.stream().sorted(Comparator.comparing((Path p) -> !p.getFileName().toString().startsWith("com.android.support."))).toList())
            extractClasses(a, target.resolve("classes"));
        // Only AARs that are not also main dependencies reach test-classes, which keeps them off
        // the main compile classpath.
        for (Path a : testAars) if (!mainNames.contains(a.getFileName().toString())) extractClasses(a, target.resolve("test-classes"));

        // ---- compile-only mode (no resources in src/main/res yet): no aapt; each AAR package gets an R class
        //      straight from its own R.txt (ids as the AAR's R.txt has them), given R classes win as usual
        if ("1".equals(System.getenv("ANDROIDRES_NO_AAPT")) || Boolean.getBoolean("androidres.noAapt")) {
            Map<String, Map<String, String>> given0 = new TreeMap<>();
            Set<String> givenR0 = new HashSet<>();
            // Given R classes are collected first, so that the loop below does not write an R over
            // one that src/main/java already holds.
            scanGivenR(srcJava, given0, givenR0);
            Path rOut = target.resolve("generated-sources/r");
            // Old generated R files are removed, so an R class that is now given or dropped does
            // not linger.
            deleteTree(rOut);
            Map<String, RTable> perPkg = new TreeMap<>();
            for (Path a : testAars) try (ZipFile z = new ZipFile(a.toFile())) {
                String pkg = manifestPackage(new String(z.getInputStream(z.getEntry("AndroidManifest.xml")).readAllBytes(), StandardCharsets.UTF_8));
                ZipEntry rtxt = z.getEntry("R.txt");
                if (rtxt == null) continue;
                RTable t = perPkg.computeIfAbsent(pkg, k -> new RTable());
                for (String l : new String(z.getInputStream(rtxt).readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                    // The limit of 4 keeps an int[] value whole: "int[] styleable Foo {
                    // 0x7f010001, 0x7f010002 }" splits into int[], styleable, Foo and "{
                    // 0x7f010001, 0x7f010002 }". putIfAbsent lets the first AAR, in sorted file
                    // order, win a name that two AARs of one package share.
                    String[] f = l.trim().split(" ", 4);
                    if (f.length == 4) t.types.computeIfAbsent(f[1], k -> new TreeMap<>()).putIfAbsent(f[2], f[0] + " " + f[3]);
                }
            }
            int written = 0;
            for (var e : perPkg.entrySet()) {
                // The app package is skipped, as is any package whose R is given or whose R.txt
                // files held no lines.
                if (e.getKey().equals(appPkg) || givenR0.contains(e.getKey() + ".R") || e.getValue().types.isEmpty()) continue;
                // only is null here, so every symbol the package's R.txt lists is written, with
                // its R.txt value.
                writeR(rOut, e.getKey(), e.getValue(), null, givenR0);
                written++;
            }
            System.out.printf("AndroidRes (no aapt): %d AARs (%d main), %d R classes from AAR R.txt, %d ms%n",
                    testAars.size(), mainAars.size(), written, System.currentTimeMillis() - t0);
            // Returning here means no resources.ap_, no aapt-r/R.txt and no Robolectric config are
            // produced in this mode.
            return;
        }

        // ---- 2. AAR resources
        loadFrameworkSymbols();
        Path resOut = target.resolve("aar-res");
        List<Path> libResDirs = new ArrayList<>();
        // Each package's set holds "type/name" keys taken from columns 2 and 3 of its R.txt; step
        // 5 uses it to limit that package's R to its own symbols. A package whose AAR has no R.txt
        // still gets an entry, with an empty set.
        Map<String, Set<String>> libSymbols = new TreeMap<>(); // package -> "type/name" (incl. styleable)
        Map<String, String> supportLayoutFiles = new TreeMap<>(); // "layout-v21/name" -> xml
        for (Path a : testAars) {
            // The AAR file name without .aar names its folder under aar-res and is tested below
            // for the support-library prefix.
            String name = a.getFileName().toString().replaceAll("\\.aar$", "");
            try (ZipFile z = new ZipFile(a.toFile())) {
                String pkg = manifestPackage(new String(z.getInputStream(z.getEntry("AndroidManifest.xml")).readAllBytes(), StandardCharsets.UTF_8));
                ZipEntry rtxt = z.getEntry("R.txt");
                Set<String> syms = libSymbols.computeIfAbsent(pkg, k -> new TreeSet<>());
                if (rtxt != null) for (String l : new String(z.getInputStream(rtxt).readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                    String[] f = l.trim().split("\\s+");
                    if (f.length >= 3) syms.add(f[1] + "/" + f[2]);
                }
                // the support library 28 (the older programs) defines the same attrs as androidx/material with other
                // formats: one APK holds only the androidx ones; its R classes are written from those symbols
                if (name.startsWith("com.android.support.")) {
                    supportPkgs.add(pkg);
                    for (ZipEntry e : Collections.list(z.entries())) {
                        // Only layout XML files in folders up to MAX_API are kept. The key drops
                        // "res/" and ".xml", so res/layout-v21/abc.xml is stored as
                        // layout-v21/abc.
                        if (e.isDirectory() || !e.getName().matches("res/layout[^/]*/[^/]+\\.xml") || apiOf(e.getName().split("/")[1]) > MAX_API) continue;
                        supportLayoutFiles.put(e.getName().substring(4).replaceFirst("\\.xml$", ""),
                                fixXml(new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8), e.getName().substring(4)));
                    }
                    continue;
                }
                // Each AAR gets its own folder, aar-res/<name>, which becomes a separate -S
                // argument to aapt.
                Path dir = resOut.resolve(name);
                boolean any = false;
                for (ZipEntry e : Collections.list(z.entries())) {
                    if (e.isDirectory() || !e.getName().startsWith("res/")) continue;
                    String rel = e.getName().substring(4);
                    String folder = rel.substring(0, rel.indexOf('/'));
                    // apiOf gives 0 for a folder with no -v qualifier, so plain values and layout
                    // folders always pass.
                    if (apiOf(folder) > MAX_API) continue; // values-v31 etc.: need newer aapt/framework
                    byte[] data = z.getInputStream(e).readAllBytes();
                    // Only XML is rewritten; images and other binary entries are copied byte for
                    // byte.
                    if (rel.endsWith(".xml")) data = fixXml(new String(data, StandardCharsets.UTF_8), rel).getBytes(StandardCharsets.UTF_8);
                    Path out = dir.resolve(rel);
                    Files.createDirectories(out.getParent());
                    Files.write(out, data);
                    any = true;
                }
                // An AAR without any usable res entry adds no folder, so aapt is not handed an
                // empty -S.
                if (any) libResDirs.add(dir);
            }
        }
        // Macros are inlined in the extracted files before anything else reads them: the support
        // layout scan, the id and style scans, and aapt.
        resolveMacros(libResDirs);
        // At this point libResDirs holds only the androidx and other non-support folders, and
        // supportLayouts reads them to learn what is defined; it then appends its own
        // support-layouts folder.
        supportLayouts(supportLayoutFiles, libResDirs, resOut.resolve("support-layouts"));

        // ---- 3. public.xml from given R classes
        Map<String, Map<String, String>> given = new TreeMap<>(); // "type" -> name -> id
        Set<String> givenRClasses = new HashSet<>(); // "pkg.R" or "pkg.R$type"
        scanGivenR(srcJava, given, givenRClasses);
        // aapt v1 aborts with "First type is not attr!" unless attr is type 0x01. If the given ids put another
        // type there (aapt2 orders types by name: anim=0x01, attr=0x04, ...), pin with type ids swapped
        // (attr <-> that type) and swap them back in the binary APK and R.txt after aapt (see TypeSwap).
        int swapWith = 1;
        Map<String, Integer> givenTypeIds = new TreeMap<>();
        // The type byte is bits 16 to 23: 0x7f040001 gives 0x04. Each type keeps the byte of the
        // last id read, so this assumes all ids of one type share it.
        for (var t : given.entrySet()) for (String id : t.getValue().values()) givenTypeIds.put(t.getKey(), (int) ((num(id) >> 16) & 0xff));
        // If attr is given as type 4, swapWith is 4: attr ids are pinned with type 1 and the type
        // that holds 1 with type 4. If attr is not given but some type uses 1, the smallest free
        // type id from 2 up is taken; with 1, 2 and 3 in use it is 4.
        if (givenTypeIds.containsKey("attr")) swapWith = givenTypeIds.get("attr");
        else if (givenTypeIds.containsValue(1)) { swapWith = 2; while (givenTypeIds.containsValue(swapWith)) swapWith++; }
        // An effectively final copy, for use in the lambdas below; with sw equal to 1, swapId
        // leaves every id unchanged.
        final int sw = swapWith;
        // The pinned ids are written in the swapped space. With sw 4, attr 0x7f040010 is written
        // as 0x7f010010 and anim 0x7f010003 as 0x7f040003; aapt's output is swapped back after it
        // runs.
        for (var t : given.values()) t.replaceAll((n, id) -> String.format("0x%08x", TypeSwap.swapId(num(id), sw)));
        Path genRes = target.resolve("generated-res");
        deleteTree(genRes);
        Files.createDirectories(genRes.resolve("values"));
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // R writes a style "A.B" as A_B: pin the name as the resources spell it
        Map<String, String> styleNames = new HashMap<>();
        List<Path> styleDirs = new ArrayList<>(libResDirs);
        if (Files.isDirectory(base.resolve("src/main/res"))) styleDirs.add(base.resolve("src/main/res"));
        for (Path d : styleDirs) try (Stream<Path> st = Files.walk(d)) {
            // A file counts as values when its parent folder name starts with "values", so
            // values-v21 and values-night are scanned too.
            for (Path f : st.filter(f -> f.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
                Matcher m = Pattern.compile("<style\\s[^>]*?name=\"([^\"]+)\"").matcher(Files.readString(f));
                while (m.find()) styleNames.put(m.group(1).replace('.', '_'), m.group(1));
            }
        }
        for (var t : given.entrySet()) for (var e : t.getValue().entrySet())
            pub.append("  <public type=\"").append(t.getKey()).append("\" name=\"").append(t.getKey().equals("style") ? styleNames.getOrDefault(e.getKey(), e.getKey()) : e.getKey()).append("\" id=\"").append(e.getValue()).append("\"/>\n");
        pub.append("</resources>\n");
        Files.writeString(genRes.resolve("values/public.xml"), pub);
        // aapt v1 does not accept a reference @id/x that comes before the @+id/x in the same file (aapt2 does):
        // declare every @+id up front
        Set<String> ids = new TreeSet<>(), declared = new HashSet<>();
        List<Path> allRes = new ArrayList<>(libResDirs);
        if (Files.isDirectory(base.resolve("src/main/res"))) allRes.add(base.resolve("src/main/res"));
        for (Path d : allRes) try (Stream<Path> st = Files.walk(d)) {
            for (Path f : st.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String x = Files.readString(f);
                Matcher m = Pattern.compile("@\\+id/([\\w.]+)").matcher(x);
                while (m.find()) ids.add(m.group(1));
                // The two alternatives cover type before name and name before type; whichever
                // group matched holds the name.
                m = Pattern.compile("<item[^>]*type=\"id\"[^>]*name=\"([\\w.]+)\"|<item[^>]*name=\"([\\w.]+)\"[^>]*type=\"id\"").matcher(x);
                while (m.find()) declared.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
        }
        // Ids that some <item type="id"> already declares are not declared again in ids.xml.
        ids.removeAll(declared);
        Files.writeString(genRes.resolve("values/placeholder_attrs.xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n"
                + PLACEHOLDER_ATTRS.stream().map(a -> "  <attr name=\"" + PLACEHOLDER + a + "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n").collect(Collectors.joining()) + "</resources>\n");
        Files.writeString(genRes.resolve("values/ids.xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n"
                + ids.stream().map(i -> "  <item type=\"id\" name=\"" + i + "\"/>\n").collect(Collectors.joining()) + "</resources>\n");

        // Runs after public.xml is written and may throw, which stops the build when a used given
        // name has no resource.
        placeholders(given, allRes, genRes);

        // ---- 4. aapt
        Path apk = target.resolve("resources.ap_");
        Path rtxtDir = target.resolve("aapt-r");
        Files.createDirectories(rtxtDir);
        // --auto-add-overlay lets every further -S folder add resources the first one lacks; aapt
        // lets the leftmost folder win a resource that several define, so app resources come
        // first, then the generated ones, then the AARs. -J and --output-text-symbols both write
        // into aapt-r, where R.txt is read below.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--non-constant-id",
                "--min-sdk-version", "21", "--target-sdk-version", "35",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-F", apk.toString(),
                "-J", rtxtDir.toString(), "--output-text-symbols", rtxtDir.toString()));
        Path appRes = base.resolve("src/main/res");
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        cmd.add("-S"); cmd.add(genRes.toString());
        for (Path d : libResDirs) { cmd.add("-S"); cmd.add(d.toString()); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // The exact command is saved so that a failing aapt run can be repeated by hand.
        Files.writeString(target.resolve("aapt-command.txt"), String.join(" ", cmd));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Output is read in full before waitFor, so a full pipe cannot block aapt;
        // redirectErrorStream means errors arrive on this one stream.
        String out = new String(p.getInputStream().readAllBytes());
        int rc = p.waitFor();
        Files.writeString(target.resolve("aapt-output.txt"), out);
        if (rc != 0) {
            System.err.println(out.lines().limit(60).collect(Collectors.joining("\n")));
            throw new IllegalStateException("aapt failed (" + rc + "), see target/aapt-output.txt");
        }

        // swapId with the same n undoes itself, since 1 and n simply trade places. The APK and
        // R.txt are both swapped back, so the ids that reach R.java match the pinned ones in
        // public.xml.
        if (swapWith != 1) {
            TypeSwap.apk(apk, swapWith);
            Path rt = rtxtDir.resolve("R.txt");
            String txt = Files.readString(rt);
            // Only app-package ids (0x7f prefix) are rewritten, including the elements inside
            // int[] styleable lines; framework ids such as 0x0101xxxx are left alone.
            Matcher hm = Pattern.compile("0x7f[0-9a-f]{6}").matcher(txt);
            txt = hm.replaceAll(r -> String.format("0x%08x", TypeSwap.swapId(Long.parseLong(r.group().substring(2), 16), sw)));
            Files.writeString(rt, txt);
        }

        // ---- 5. R.java files
        RTable table = RTable.read(rtxtDir.resolve("R.txt"));
        Path rOut = target.resolve("generated-sources/r");
        deleteTree(rOut);
        int written = 0, missing = 0;
        // The app's R gets every symbol in the table (only is null), unless a given R for that
        // package exists.
        if (!givenRClasses.contains(appPkg + ".R")) { writeR(rOut, appPkg, table, null, givenRClasses); written++; }
        for (var e : libSymbols.entrySet()) {
            if (e.getKey().equals(appPkg) || givenRClasses.contains(e.getKey() + ".R")) continue;
            // Each library R is limited to the symbols its own R.txt lists; the value of each
            // comes from the app table. Names the table lacks are counted as missing.
            missing += writeR(rOut, e.getKey(), table, e.getValue(), givenRClasses);
            written++;
        }

        for (var e : PROJECT_PACKAGES.entrySet()) {
            if (givenRClasses.contains(e.getKey() + ".R")) continue;
            // A project package that has no given R gets one limited to projectSymbols, with its
            // values also from the app table.
            missing += writeR(rOut, e.getKey(), table, projectSymbols(e.getKey(), e.getValue(), table), givenRClasses);
            written++;
        }
        Files.write(target.resolve("aapt-r/missing-symbols.txt"), MISSING);
        // ---- 6. Robolectric config
        Path cfg = target.resolve("classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // The source manifest is used directly as the merged manifest, and the APK is the one
        // whose type ids step 4 swapped back.
        Files.writeString(cfg, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk + "\nandroid_custom_package=" + appPkg + "\n");
        System.out.printf("AndroidRes: %d AARs (%d main), %d res dirs, %d public ids, %d R classes (%d lib symbols not in table), %d ms%n",
                testAars.size(), mainAars.size(), libResDirs.size(), given.values().stream().mapToInt(Map::size).sum(), written, missing, System.currentTimeMillis() - t0);
    }

    // ---------------------------------------------------------------- classes
    static void extractClasses(Path aar, Path dest) throws IOException {
        // One empty stamp file per destination and AAR file name. Once it exists, that AAR is not
        // unpacked into that destination again until the stamp under target/aars is deleted. It is
        // written only after all entries are out, so an extraction that stops part way is redone.
        Path stamp = target.resolve("aars/.extracted-" + dest.getFileName() + "-" + aar.getFileName());
        if (Files.exists(stamp)) return;
        try (ZipFile z = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                if (e.getName().equals("classes.jar") || (e.getName().startsWith("libs/") && e.getName().endsWith(".jar")))
                    unzipJar(z.getInputStream(e), dest);
            }
        }
        Files.createDirectories(stamp.getParent());
        Files.writeString(stamp, "");
    }

    /**
     * Signature files (.SF, .RSA, .DSA), the jar manifest and module-info.class are skipped. Other
     * entries overwrite an earlier file of the same path, so the last jar extracted wins.
     */
    static void unzipJar(InputStream in, Path dest) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
            Path out = dest.resolve(n);
            Files.createDirectories(out.getParent());
            byte[] data = zin.readAllBytes();
            // Service files are appended with a leading newline instead of overwritten, so
            // providers that several jars list under one interface name all remain.
            if (n.startsWith("META-INF/services/") && Files.exists(out))
                Files.write(out, ("\n" + new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
            else Files.write(out, data);
        }
    }

    // ---------------------------------------------------------------- resource rewriting
    static void loadFrameworkSymbols() throws Exception {
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).start();
        // Group 1 is the type, group 2 the name and group 3 the entry flags; 0x40000000 is the
        // public bit that the resource table format sets on symbols apps may reference.
        Pattern pat = Pattern.compile("spec resource 0x[0-9a-f]+ android:(\\w+)/(\\S+): flags=0x([0-9a-f]+)");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String l; (l = r.readLine()) != null; ) {
                Matcher m = pat.matcher(l);
                if (m.find() && (Long.parseLong(m.group(3), 16) & 0x40000000L) != 0) fwPublic.add(m.group(1) + "/" + m.group(2));
            }
        }
        p.waitFor();
    }

    /**
     * The qualifier must end the folder name: layout-v21 gives 21, values-night-v8 gives 8, and
     * values or drawable-hdpi give 0.
     */
    static int apiOf(String folder) {
        Matcher m = Pattern.compile("-v(\\d+)$").matcher(folder);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    static boolean fwOk(String type, String name) {
        return fwPublic.contains(type + "/" + name);
    }

    // a reference like @android:color/x, ?android:attr/x, ?android:x, @*android:... ; true if usable with API-29 aapt
    static boolean refOk(String value) {
        // Without a type part, as in ?android:colorAccent, the type is taken as attr. Private
        // @*android: references fail, since fwPublic holds only public symbols. A value without
        // any android: reference returns true.
        Matcher m = Pattern.compile("[@?]\\*?android:(?:(\\w+)/)?([\\w.]+)").matcher(value);
        while (m.find()) {
            String type = m.group(1) == null ? "attr" : m.group(1);
            if (!fwOk(type, m.group(2))) return false;
        }
        return true;
    }

    /**
     * Group 1 is the namespace prefix with its colon (null when there is none), group 2 the
     * attribute name and group 3 the value. The leading \s+ is part of the match, so dropping a
     * match also removes its whitespace.
     */
    static final Pattern ATTR = Pattern.compile("\\s+([\\w-]+:)?([\\w-]+)\\s*=\\s*\"([^\"]*)\"");
    /**
     * Matches both <item name="x"/> and <item name="x">body</item>; group 2 is null for the
     * self-closing form. DOTALL lets a body span lines.
     */
    static final Pattern ITEM = Pattern.compile("(?s)<item\\s+name=\"([^\"]+)\"[^>]*?(?:/>|>(.*?)</item>)");
    static final Pattern STYLEABLE_ATTR = Pattern.compile("<attr\\s+name=\"android:([\\w]+)\"[^>]*?(?:/>|>.*?</attr>)", Pattern.DOTALL);

    /**
     * Start tags are scanned while comments (<!), processing instructions (<?) and end tags are
     * skipped. In each tag an attribute is dropped if it is android: and unknown to the framework,
     * or if its value, under any namespace, references a framework symbol the framework does not
     * list as public. Text between tags is copied unchanged.
     */
    static String fixXml(String x, String rel) {
        // android:* attributes on elements that API 29 does not know, or whose value references what it does not know
        StringBuilder sb = new StringBuilder();
        Matcher tag = Pattern.compile("<[^!?/][^>]*>").matcher(x);
        int last = 0;
        while (tag.find()) {
            sb.append(x, last, tag.start());
            String t = tag.group();
            Matcher a = ATTR.matcher(t);
            StringBuilder tb = new StringBuilder();
            int l2 = 0;
            while (a.find()) {
                boolean drop = ("android:".equals(a.group(1)) && !fwOk("attr", a.group(2))) || !refOk(a.group(3));
                // A dropped attribute copies only the text up to its start, and l2 still moves
                // past it, so the attribute and its leading whitespace disappear.
                tb.append(t, l2, drop ? a.start() : a.end());
                l2 = a.end();
            }
            tb.append(t.substring(l2));
            sb.append(tb);
            last = tag.end();
        }
        sb.append(x.substring(last));
        x = sb.toString();
        // rel starts with the folder name, so values-v21/x.xml qualifies as well.
        if (rel.startsWith("values")) {
            // <dimen name="x">30%</dimen>: aapt v1 says "Fraction types not allowed"; as an <item type="dimen"> it is fine
            x = x.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([-0-9.]+%p?)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
            // aapt2 shorthand <id name="x"/> -> <item type="id" name="x"/>
            x = x.replaceAll("<id(\\s+name=\"[^\"]+\")\\s*/>", "<item type=\"id\"$1/>");
            // <attr name="android:x" format="..."/> in a declare-styleable redefines a framework attr: aapt v1 refuses
            x = x.replaceAll("(<attr\\s+)format=\"[^\"]*\"\\s+(name=\"android:)", "$1$2")
                 .replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
            // <item name="android:newAttr"> in styles, and items whose value references unknown framework symbols
            Matcher m = ITEM.matcher(x);
            StringBuilder vb = new StringBuilder();
            while (m.find()) {
                String n = m.group(1), body = m.group(2) == null ? "" : m.group(2);
                // substring(8) removes "android:". An item is also dropped when its body
                // references a framework symbol that is not public.
                boolean drop = (n.startsWith("android:") && !fwOk("attr", n.substring(8))) || !refOk(body);
                // quoteReplacement keeps a $ or \ inside a kept item from being read as a group
                // reference.
                m.appendReplacement(vb, drop ? "" : Matcher.quoteReplacement(m.group()));
            }
            m.appendTail(vb);
            x = vb.toString();
            // <attr name="android:newAttr"/> inside declare-styleable
            // -> a placeholder attr, so the styleable keeps an index for it (R.styleable.X_android_newAttr is then
            //    written with the placeholder's index: TypedArray.hasValue() is false there, as on an old device)
            m = STYLEABLE_ATTR.matcher(x);
            vb = new StringBuilder();
            while (m.find()) {
                boolean ok = fwOk("attr", m.group(1));
                if (!ok) PLACEHOLDER_ATTRS.add(m.group(1));
                m.appendReplacement(vb, ok ? Matcher.quoteReplacement(m.group()) : "<attr name=\"" + PLACEHOLDER + m.group(1) + "\"/>");
            }
            m.appendTail(vb);
            x = vb.toString();
        }
        return x;
    }

    /**
     * files maps keys like layout-v21/abc to the already fixed XML. A support layout is added
     * under support_<name> only if androidx has a layout of the same name, it does not use
     * anything missing from the androidx resources, and it names an android.support class or
     * includes a layout already chosen.
     */
    static void supportLayouts(Map<String, String> files, List<Path> libResDirs, Path dir) throws IOException {
        Set<String> androidx = new HashSet<>(), defined = new HashSet<>(); // layout names; "type/name" the androidx res define
        for (Path d : libResDirs) try (Stream<Path> st = Files.walk(d)) {
            for (Path f : st.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String folder = f.getParent().getFileName().toString(), n = f.getFileName().toString().replaceFirst("\\..*$", "");
                if (folder.startsWith("layout")) androidx.add(n);
                // A file resource counts as type/name from its folder, so drawable-v21/abc.png
                // becomes drawable/abc. Values entries are recorded by element name, and <item>
                // entries under "*" because their type attribute is not read.
                if (!folder.startsWith("values")) { defined.add(folder.split("-")[0] + "/" + n); continue; }
                Matcher m = Pattern.compile("<(\\w+)\\s[^>]*?name=\"([^\":]+)\"").matcher(Files.readString(f));
                while (m.find()) defined.add((m.group(1).equals("item") ? "*" : m.group(1)) + "/" + m.group(2));
            }
        }
        Pattern use = Pattern.compile("@(\\w+)/([\\w.]+)");
        // a clashing layout that names a support class, or includes such a layout (if the androidx res hold what it uses)
        Set<String> bad = new HashSet<>(); // names whose copies (any folder) use what the androidx res lack
        // A name is bad if any of its copies, in any folder, uses a non-id, non-layout @type/name
        // that androidx defines neither as that type nor as an item.
        for (var e : files.entrySet())
            for (Matcher u = use.matcher(e.getValue()); u.find(); )
                if (!u.group(1).equals("id") && !u.group(1).equals("layout") && !defined.contains(u.group(1) + "/" + u.group(2)) && !defined.contains("*/" + u.group(2)))
                    bad.add(e.getKey().substring(e.getKey().indexOf('/') + 1));
        // The loop repeats until a pass adds nothing, so chains of includes of any depth are
        // found. For example, layout A naming android.support.v7.widget.Toolbar is added in the
        // first pass, and layout B containing @layout/A" is added in a later one.
        for (boolean grew = true; grew; ) {
            grew = false;
            for (var e : files.entrySet()) {
                String n = e.getKey().substring(e.getKey().indexOf('/') + 1);
                if (supportLayouts.contains(n) || !androidx.contains(n) || bad.contains(n)) continue;
                boolean inc = false;
                // The closing quote in the test keeps @layout/ab from counting as an include of a
                // chosen layout named a.
                for (String s : supportLayouts) inc |= e.getValue().contains("@layout/" + s + "\"");
                if (inc || e.getValue().contains("android.support.")) grew = supportLayouts.add(n);
            }
        }
        // The folder is cleared on each run; when nothing is chosen it is not created and not
        // added to libResDirs.
        deleteTree(dir);
        if (supportLayouts.isEmpty()) return;
        Pattern ref = Pattern.compile("@layout/(\\w+)");
        for (var e : files.entrySet()) {
            String[] fn = e.getKey().split("/");
            if (!supportLayouts.contains(fn[1])) continue;
            // The folder qualifier is kept: layout-v21/abc is written to
            // support-layouts/layout-v21/support_abc.xml.
            Path out = dir.resolve(fn[0]).resolve(SUPPORT_PREFIX + fn[1] + ".xml");
            Files.createDirectories(out.getParent());
            // Includes of chosen layouts are pointed at their support_ copies; all other @layout
            // references stay on the androidx layouts.
            Files.writeString(out, ref.matcher(e.getValue()).replaceAll(r -> "@layout/" + (supportLayouts.contains(r.group(1)) ? SUPPORT_PREFIX : "") + r.group(1)));
        }
        libResDirs.add(dir);
    }

    // <macro name="m">value</macro> is aapt2-only: inline @macro/m references and drop the definitions
    static void resolveMacros(List<Path> dirs) throws IOException {
        // One map for all folders, so a macro name defined twice keeps the last definition read.
        Map<String, String> macros = new HashMap<>();
        Pattern mp = Pattern.compile("(?s)<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>");
        List<Path> files = new ArrayList<>();
        // Every XML file is scanned, not only values files, because @macro references can sit in
        // layouts and drawables too.
        for (Path d : dirs) try (Stream<Path> s = Files.walk(d)) { s.filter(f -> f.toString().endsWith(".xml")).forEach(files::add); }
        for (Path f : files) {
            String x = Files.readString(f);
            if (!x.contains("<macro")) continue;
            Matcher m = mp.matcher(x);
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
            // Definitions are removed from the file in the same pass in which they are collected,
            // so aapt never sees a <macro> element.
            Files.writeString(f, mp.matcher(x).replaceAll(""));
        }
        if (macros.isEmpty()) return;
        Pattern ref = Pattern.compile("@macro/([\\w.]+)");
        for (Path f : files) {
            String x = Files.readString(f);
            if (!x.contains("@macro/")) continue;
            // Up to 10 rounds resolve macros whose values name other macros. An unknown name is
            // replaced by itself, so it stays and the loop runs out its 10 rounds.
            for (int i = 0; i < 10 && x.contains("@macro/"); i++)
                x = ref.matcher(x).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
            Files.writeString(f, x);
        }
    }

    // ---------------------------------------------------------------- placeholders for given ids without a resource
    // A given id needs a resource behind it (aapt: "Public symbol ... is not defined"). A given name that a built
    // source or a resource uses has its own resource in src/main/res; only the names that nothing uses get a plain
    // placeholder here, in target/generated-res, and a used name without a resource stops the build.
    static final String ANDROID_NS = "xmlns:android=\"http://schemas.android.com/apk/res/android\"";

    /**
     * Builds the set of type/name keys that the resource folders define, with '.' turned into '_'
     * to match R field spelling. For each given name without a definition it either writes a
     * minimal placeholder or, if the build uses the name, records it as unresolved. resDirs must
     * already include every folder aapt will see.
     */
    static void placeholders(Map<String, Map<String, String>> given, List<Path> resDirs, Path genRes) throws IOException {
        Set<String> defined = new HashSet<>();
        Pattern valueP = Pattern.compile("<(string|color|dimen|bool|integer|fraction|drawable|style|attr|plurals|string-array|integer-array|array)\\s[^>]*?name=\"([^\":]+)\"");
        Pattern itemP = Pattern.compile("<item\\s[^>]*>");
        for (Path d : resDirs) try (Stream<Path> st = Files.walk(d)) {
            for (Path f : st.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String folder = f.getParent().getFileName().toString(), type = folder.split("-")[0];
                // For non-values folders the key is the folder type plus the file name up to its
                // first dot: layout-land/main.xml gives layout/main.
                if (!type.equals("values")) { defined.add(type + "/" + f.getFileName().toString().split("\\.")[0]); continue; }
                String x = Files.readString(f);
                Matcher m = valueP.matcher(x);
                while (m.find()) {
                    // string-array, integer-array and array all count as type array, the R type
                    // aapt gives them.
                    String t = m.group(1).endsWith("array") ? "array" : m.group(1);
                    defined.add(t + "/" + m.group(2).replace('.', '_'));
                }
                m = itemP.matcher(x);
                while (m.find()) {
                    // Both the type and the name must be present on the item tag; an item without
                    // a type, as inside a style, adds nothing.
                    Matcher t = Pattern.compile("type=\"(\\w+)\"").matcher(m.group()), n = Pattern.compile("name=\"([^\"]+)\"").matcher(m.group());
                    if (t.find() && n.find()) defined.add(t.group(1) + "/" + n.group(1).replace('.', '_'));
                }
            }
        }
        Map<String, String> used = usedNames(defined), unresolved = new TreeMap<>();
        StringBuilder values = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        int count = 0;
        for (var t : given.entrySet()) for (String name : t.getValue().keySet()) {
            String type = t.getKey();
            // A given drawable is also accepted when a mipmap of that name exists.
            if (defined.contains(type + "/" + name) || (type.equals("drawable") && defined.contains("mipmap/" + name))) continue;
            // Ids are exempt: a placeholder id behaves exactly like a real one. Any other used
            // name without a resource is recorded together with its first user, and no placeholder
            // is written for it.
            if (!type.equals("id") && used.containsKey(type + "/" + name)) { unresolved.put(type + "/" + name, used.get(type + "/" + name)); continue; }
            count++;
            String file = null;
            switch (type) {
                case "string": values.append("  <string name=\"").append(name).append("\"></string>\n"); break;
                case "color": values.append("  <color name=\"").append(name).append("\">#ff808080</color>\n"); break;
                case "dimen": values.append("  <dimen name=\"").append(name).append("\">0dp</dimen>\n"); break;
                case "bool": values.append("  <bool name=\"").append(name).append("\">false</bool>\n"); break;
                case "integer": values.append("  <integer name=\"").append(name).append("\">0</integer>\n"); break;
                case "array": values.append("  <string-array name=\"").append(name).append("\"/>\n"); break;
                case "plurals": values.append("  <plurals name=\"").append(name).append("\"><item quantity=\"other\"></item></plurals>\n"); break;
                case "style": values.append("  <style name=\"").append(name).append("\" parent=\"\"/>\n"); break;
                case "id": values.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n"); break;
                case "attr": values.append("  <attr name=\"").append(name).append("\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n"); break;
                case "layout": file = "<FrameLayout " + ANDROID_NS + " android:layout_width=\"match_parent\" android:layout_height=\"match_parent\"/>"; break;
                case "drawable": case "mipmap": file = "<shape " + ANDROID_NS + "><solid android:color=\"#ff808080\"/><size android:width=\"24dp\" android:height=\"24dp\"/></shape>"; break;
                case "menu": file = "<menu " + ANDROID_NS + "/>"; break;
                case "xml": file = "<PreferenceScreen " + ANDROID_NS + "/>"; break;
                case "anim": case "animator": file = "<set " + ANDROID_NS + "/>"; break;
                case "interpolator": file = "<linearInterpolator " + ANDROID_NS + "/>"; break;
                case "navigation": file = "<navigation " + ANDROID_NS + "/>"; break;
                case "font": file = "<font-family " + ANDROID_NS + "/>"; break;
                // A raw placeholder is an empty file named exactly as the given name, with no
                // extension.
                case "raw": Files.createDirectories(genRes.resolve("raw")); Files.writeString(genRes.resolve("raw/" + name), ""); break;
                // Types not listed above get no placeholder; the count is taken back so the
                // summary counts only written ones.
                default: count--;
            }
            if (file != null) {
                Files.createDirectories(genRes.resolve(type));
                Files.writeString(genRes.resolve(type + "/" + name + ".xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + file + "\n");
            }
        }
        // All unresolved names are printed before the build stops, and placeholders.xml is then
        // not written.
        if (!unresolved.isEmpty()) {
            System.err.println("AndroidRes: given names that the build uses and no file in src/main/res defines (type/name  first user):");
            unresolved.forEach((n, f) -> System.err.println("  " + n + "  " + f));
            throw new IllegalStateException(unresolved.size() + " used resource names have no resource in src/main/res (listed above)");
        }
        Files.writeString(genRes.resolve("values/placeholders.xml"), values.append("</resources>\n"));
        System.out.printf("AndroidRes: %d given ids that nothing uses got a placeholder (target/generated-res)%n", count);
    }

    // "type/name" -> the first file that uses it: R.type.name in the built sources (target/build-src, which
    // tools/BuildSources.java wrote) and the tests, @type/name in src/main/res and the manifest. A project package's
    // R points a layout, xml, menu or string name at its own <prefix><name> where that is defined (see writeR).
    static Map<String, String> usedNames(Set<String> defined) throws IOException {
        Map<String, String> used = new TreeMap<>();
        // The lookbehind keeps R from matching inside a longer name or after a $. Group 1 is any
        // package qualifier, so com.x.R.layout.main gives com.x., layout and main; only the exact
        // qualifier android. is skipped below.
        Pattern code = Pattern.compile("(?<![\\w$])((?:\\w+\\.)*)R\\.(\\w+)\\.(\\w+)"), res = Pattern.compile("@(\\w+)/([\\w.]+)");
        List<Path> files = new ArrayList<>();
        for (Path d : List.of(target.resolve("build-src"), base.resolve("src/test/java"), base.resolve("src/main/res")))
            if (Files.isDirectory(d)) try (Stream<Path> s = Files.walk(d)) { s.filter(Files::isRegularFile).forEach(files::add); }
        files.add(base.resolve("src/main/AndroidManifest.xml"));
        for (Path f : files) {
            // rel maps copies under build-src back to their source paths, so the error message
            // names a file the maintainer edits.
            String fn = f.getFileName().toString(), rel = base.relativize(f).toString().replaceFirst("^target/build-src/src_main_java/", "src/main/java/").replaceFirst("^target/build-src/stubs/", "stubs/");
            if (fn.endsWith(".xml")) {
                for (Matcher m = res.matcher(Files.readString(f)); m.find(); ) used.putIfAbsent(m.group(1) + "/" + m.group(2).replace('.', '_'), rel);
                continue;
            }
            // Only .kt and .java sources count, and R.java and R$type.java files are skipped,
            // since they only declare names.
            if (!fn.endsWith(".kt") && !fn.endsWith(".java") || fn.matches("R(\\$\\w+)?\\.java")) continue;
            // The prefix is that of the first project package whose directory appears in the
            // file's path, or empty.
            String x = Files.readString(f), prefix = PROJECT_PACKAGES.entrySet().stream().filter(e -> f.toString().contains("/" + e.getKey().replace('.', '/') + "/")).map(Map.Entry::getValue).findFirst().orElse("");
            for (Matcher m = code.matcher(x); m.find(); ) {
                if (m.group(1).equals("android.")) continue;
                String type = m.group(2), name = m.group(3);
                // A project source naming R.layout.main whose own resource x_main exists (with
                // prefix x_) is not counted as a use of layout/main, because writeR points that
                // name at x_main.
                boolean own = List.of("layout", "xml", "menu", "string").contains(type) && !prefix.isEmpty() && defined.contains(type + "/" + prefix + name);
                if (!own) used.putIfAbsent(type + "/" + name, rel);
            }
        }
        return used;
    }

    // ---------------------------------------------------------------- given R classes -> public ids
    static void scanGivenR(Path src, Map<String, Map<String, String>> given, Set<String> classes) throws IOException {
        if (!Files.isDirectory(src)) return;
        List<Path> files;
        try (Stream<Path> s = Files.walk(src)) {
            files = s.filter(f -> f.getFileName().toString().matches("R(\\$\\w+)?\\.java")).collect(Collectors.toList());
        }
        Pattern pkgP = Pattern.compile("^\\s*package\\s+([\\w.]+)\\s*;", Pattern.MULTILINE);
        // the app's R (in the manifest's package) and the R$type pieces first; the R classes of other builds
        // (library modules with their own id assignment) add only ids that fit the app's table
        String appPkg = manifestPackage(Files.readString(base.resolve("src/main/AndroidManifest.xml")));
        Path appR = src.resolve(appPkg.replace('.', '/') + "/R.java");
        // The key is true only for another package's R.java, and false sorts first, so the app's R
        // and every R$type file are read before those.
        files.sort(Comparator.comparing((Path f) -> !f.equals(appR) && f.getFileName().toString().equals("R.java")));
        for (Path f : files) {
            if (!f.equals(appR) && f.getFileName().toString().equals("R.java")) {
                Map<String, Map<String, String>> other = new TreeMap<>();
                scanOne(f, pkgP, other, classes);
                Set<String> usedIds = new HashSet<>();
                Map<String, Integer> typeIds = new HashMap<>();
                // Used ids and type bytes are rebuilt for each other R file, so each file sees
                // what earlier ones merged.
                for (var t : given.entrySet()) for (String id : t.getValue().values()) { usedIds.add(id); typeIds.put(t.getKey(), (int) ((num(id) >> 16) & 0xff)); }
                for (var t : other.entrySet()) for (var e : t.getValue().entrySet()) {
                    Integer tid = typeIds.get(t.getKey());
                    int mine = (int) ((num(e.getValue()) >> 16) & 0xff);
                    // An entry is skipped if its type is known with another type byte, or if its
                    // type is new but its byte is already taken. For example, app layouts at 0x0c
                    // and a layout 0x7f0b0001 from another R clash.
                    boolean typeClash = tid == null ? typeIds.containsValue(mine) : tid != mine;
                    // Ids already taken and names already given are kept as they are; the first
                    // holder wins.
                    if (typeClash || usedIds.contains(e.getValue()) || given.getOrDefault(t.getKey(), Map.of()).containsKey(e.getKey())) continue;
                    given.computeIfAbsent(t.getKey(), k -> new TreeMap<>()).put(e.getKey(), e.getValue());
                    usedIds.add(e.getValue());
                    typeIds.put(t.getKey(), mine);
                }
                continue;
            }
            scanOne(f, pkgP, given, classes);
        }
    }

    static void scanOne(Path f, Pattern pkgP, Map<String, Map<String, String>> given, Set<String> classes) throws IOException {
        {
            // Comments are stripped first, so commented-out fields and packages are not read.
            String x = Files.readString(f).replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("//[^\n]*", "");
            Matcher pm = pkgP.matcher(x);
            if (!pm.find()) return;
            String pkg = pm.group(1), fn = f.getFileName().toString().replace(".java", "");
            // Recorded even when nothing is collected from the file, so a given R or R$type always
            // stops writeR from writing one over it.
            classes.add(pkg + "." + fn);
            if (fn.equals("R")) {
                // nested classes: public static final class layout { ... }
                Matcher c = Pattern.compile("(?s)static\\s+(?:final\\s+)?class\\s+(\\w+)\\s*\\{(.*?)\\n {2}(?: {2})?\\}").matcher(x);
                while (c.find()) if (!c.group(1).equals("R")) collect(c.group(1), c.group(2), given);
            } else collect(fn.substring(2), x, given);
        }
    }

    static void collect(String type, String body, Map<String, Map<String, String>> given) {
        // Only attr ids are recovered from a styleable: Foo = {0x0101..., 0x7f040003} with Foo_bar
        // = 1 gives attr bar at 0x7f040003. Fields with android_ in the name and non-app ids are
        // ignored.
        if (type.equals("styleable")) {
            // attr ids from int[] Name = {...} and Name_attr = index
            Map<String, long[]> arrays = new HashMap<>();
            Matcher a = Pattern.compile("int\\[\\]\\s+(\\w+)\\s*=\\s*(?:new\\s+int\\[\\]\\s*)?\\{([^}]*)\\}").matcher(body);
            while (a.find()) arrays.put(a.group(1), Arrays.stream(a.group(2).split(",")).map(String::trim).filter(v -> !v.isEmpty()).mapToLong(AndroidRes::num).toArray());
            Matcher i = Pattern.compile("\\bint\\s+(\\w+)(?:\\s*=\\s*(\\w+))?\\s*;").matcher(body);
            while (i.find()) {
                String f = i.group(1);
                // A declaration without a value, assigned later in a static block, is read as
                // index 0.
                int idx = i.group(2) == null ? 0 : (int) num(i.group(2));
                for (var e : arrays.entrySet()) {
                    if (!f.startsWith(e.getKey() + "_") || idx >= e.getValue().length) continue;
                    String attr = f.substring(e.getKey().length() + 1);
                    long id = e.getValue()[idx];
                    if (!attr.startsWith("android_") && (id >>> 24) == 0x7f)
                        given.computeIfAbsent("attr", k -> new TreeMap<>()).put(attr, String.format("0x%08x", id));
                }
            }
            return;
        }
        // "int name = 0x7f..;" or "name = 2131363368;" (static block)
        Matcher m = Pattern.compile("\\b(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;").matcher(body);
        while (m.find()) {
            long id = num(m.group(2));
            // Only ids with the app package byte 0x7f are kept, so android ids and plain numbers
            // are ignored.
            if ((id >>> 24) == 0x7f) given.computeIfAbsent(type, k -> new TreeMap<>()).put(m.group(1), String.format("0x%08x", id));
        }
    }

    static long num(String s) {
        s = s.trim();
        // Accepts hex with 0x or 0X, or decimal; anything else throws NumberFormatException.
        return s.startsWith("0x") || s.startsWith("0X") ? Long.parseLong(s.substring(2), 16) : Long.parseLong(s);
    }

    // ---------------------------------------------------------------- R.txt -> R.java
    static class RTable {
        /**
         * The value keeps the R.txt form, with kind and value separated by the first space: "int
         * 0x7f040001" or "int[] { 0x7f010001, 0x7f010002 }".
         */
        Map<String, Map<String, String>> types = new TreeMap<>(); // type -> name -> "int|int[]" + value
        static RTable read(Path p) throws IOException {
            RTable t = new RTable();
            for (String l : Files.readAllLines(p)) {
                // The limit of 4 keeps an int[] value together; shorter lines are skipped, and a
                // repeated type and name keeps the later value.
                String[] f = l.split(" ", 4);
                if (f.length < 4) continue;
                t.types.computeIfAbsent(f[1], k -> new LinkedHashMap<>()).put(f[2], f[0] + " " + f[3]);
            }
            return t;
        }
    }

    /**
     * Writes one R class for pkg from the table and returns how many symbols of only the table
     * could not supply. only null means every symbol in the table; R$type classes that are given
     * are left out type by type.
     */
    static int writeR(Path out, String pkg, RTable t, Set<String> only, Set<String> given) throws IOException {
        StringBuilder sb = new StringBuilder("// generated by tools/AndroidRes.java from target/aapt-r/R.txt\npackage " + pkg + ";\n\npublic final class R {\n");
        int missing = 0;
        for (var type : t.types.entrySet()) {
            if (given.contains(pkg + ".R$" + type.getKey())) continue; // a top-level R$type class is given: it wins
            StringBuilder cb = new StringBuilder();
            for (var e : type.getValue().entrySet()) {
                String key = type.getKey() + "/" + e.getKey();
                if (only != null && !only.contains(key)) continue;
                String[] v = e.getValue().split(" ", 2);
                if (type.getKey().equals("layout") && supportPkgs.contains(pkg) && supportLayouts.contains(e.getKey()))
                    v = type.getValue().get(SUPPORT_PREFIX + e.getKey()).split(" ", 2);
                // a layout, xml, menu or string name that another program holds too: the project package's own copy is <prefix><name>
                String own = PROJECT_PACKAGES.getOrDefault(pkg, "") + e.getKey();
                // For a project package, a layout, xml, menu or string name whose prefixed copy
                // exists in the table takes that copy's id.
                if ((type.getKey().equals("layout") || type.getKey().equals("xml") || type.getKey().equals("menu") || type.getKey().equals("string")) && PROJECT_PACKAGES.containsKey(pkg) && type.getValue().containsKey(own))
                    v = type.getValue().get(own).split(" ", 2);
                // An int[] value loses the spaces inside its braces: "{ 0x1, 0x2 }" becomes "{0x1,
                // 0x2}".
                cb.append("    public static ").append(v[0]).append(' ').append(e.getKey()).append(" = ").append(v[0].equals("int[]") ? v[1].replace("{ ", "{").replace(" }", "}") : v[1]).append(";\n");
            }
            // Symbols in only that this type lacks are handled here; ones whose type the table
            // lacks altogether are not visited.
            if (only != null) for (String s : only) {
                if (!s.startsWith(type.getKey() + "/")) continue;
                String n = s.substring(type.getKey().length() + 1);
                if (type.getValue().containsKey(n)) continue;
                String ph = n.replaceFirst("_android_", "_" + PLACEHOLDER);
                // A styleable index for an unknown framework attr takes the index of its
                // placeholder attr, so the field still exists in R.
                if (type.getKey().equals("styleable") && type.getValue().containsKey(ph))
                    cb.append("    public static int ").append(n).append(" = ").append(type.getValue().get(ph).split(" ", 2)[1]).append(";\n");
                else { missing++; MISSING.add(pkg + " " + s); }
            }
            // A type with no fields left produces no nested class.
            if (cb.length() > 0) sb.append("  public static final class ").append(type.getKey()).append(" {\n").append(cb).append("  }\n");
        }
        sb.append("}\n");
        Path f = out.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, sb);
        return missing;
    }

    // "type/name" of every R.type.name (not android.R) in the sources under dir
    static Set<String> usedSymbols(Path dir) throws IOException {
        Set<String> used = new TreeSet<>();
        if (!Files.isDirectory(dir)) return used;
        // The lookbehind rejects a qualifier, so only bare R.type.name references count, not
        // android.R or com.x.R ones.
        Pattern r = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)");
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path f : s.filter(f -> f.toString().endsWith(".java") || f.toString().endsWith(".kt")).collect(Collectors.toList())) {
                Matcher m = r.matcher(Files.readString(f));
                while (m.find()) used.add(m.group(1) + "/" + m.group(2));
            }
        }
        return used;
    }

    // The symbols of a project package: what its files src/main/res/*/<prefix>*.xml define (values, @+id) and,
    // because a file resource is named by its file (which the code fixes, so it carries no prefix), the file
    // resources and ids its sources (src/main/java/<package>/) name as R.<type>.<name>, where the table holds them.
    static Set<String> projectSymbols(String pkg, String prefix, RTable table) throws IOException {
        // Collects the type/name keys a project package's R should carry, keeping only those the
        // table holds (see the comment above).
        Set<String> syms = new TreeSet<>();
        Path res = base.resolve("src/main/res");
        if (Files.isDirectory(res)) try (Stream<Path> st = Files.walk(res)) {
            // Files are chosen by file name prefix alone, in any resource folder.
            for (Path f : st.filter(f -> f.getFileName().toString().startsWith(prefix)).collect(Collectors.toList())) {
                String x = Files.readString(f), folder = f.getParent().getFileName().toString();
                Matcher m = Pattern.compile("@\\+id/([\\w.]+)").matcher(x);
                while (m.find()) syms.add("id/" + m.group(1));
                if (!folder.startsWith("values")) { syms.add(folder.split("-")[0] + "/" + f.getFileName().toString().replaceFirst("\\..*", "")); continue; }
                m = Pattern.compile("<([\\w-]+)\\s[^>]*?name=\"([^\"]+)\"([^>]*)").matcher(x);
                while (m.find()) {
                    String el = m.group(1), n = m.group(2).replace('.', '_');
                    Matcher ty = Pattern.compile("type=\"(\\w+)\"").matcher(m.group(0));
                    // An item's type comes from its type attribute, and an item without one is
                    // skipped. Any -array maps to array and declare-styleable to styleable; other
                    // elements use their own tag name.
                    String type = el.equals("item") ? (ty.find() ? ty.group(1) : null) : el.endsWith("-array") ? "array"
                            : el.equals("declare-styleable") ? "styleable" : el;
                    // Skipped are android: names and elements whose type the table does not know,
                    // for example enum and flag values inside an attr.
                    if (type == null || n.startsWith("android:") || !table.types.containsKey(type)) continue; // enum, flag, ...
                    syms.add(type + "/" + n);
                    // A declare-styleable also brings its per-attr index fields, Name_attr, that
                    // the table holds.
                    if (type.equals("styleable")) for (String k : table.types.getOrDefault("styleable", Map.of()).keySet())
                        if (k.startsWith(n + "_")) syms.add("styleable/" + k);
                }
            }
        }
        for (String used : usedSymbols(base.resolve("src/main/java").resolve(pkg.replace('.', '/')))) {
            String[] t = used.split("/");
            // Names in the package's sources are added only where the table has that type and
            // name.
            if (table.types.getOrDefault(t[0], Map.of()).containsKey(t[1])) syms.add(used);
        }
        return syms;
    }

    // ---------------------------------------------------------------- util
    static String manifestPackage(String m) {
        // The first package="..." in the text wins.
        Matcher x = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(m);
        if (!x.find()) throw new IllegalStateException("no package in manifest");
        return x.group(1);
    }

    static List<Path> list(Path dir, String ext) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        // Paths are sorted, which fixes the AAR order for extraction and for the R.txt merge.
        try (Stream<Path> s = Files.list(dir)) { return s.filter(p -> p.toString().endsWith(ext)).sorted().collect(Collectors.toList()); }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Reverse order visits children before their parents, so folders are empty when deleted.
        // File.delete reports failures only by its return value, which is ignored here.
        try (Stream<Path> s = Files.walk(p)) { s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete()); }
    }

    // Swaps package type ids 0x01 and N in a compiled resource APK: resources.arsc and every binary XML.
    static class TypeSwap {
        /**
         * Only ids with package byte 0x7f change, and type 1 and type n trade places. With n 4,
         * 0x7f010010 becomes 0x7f040010 and back; 0x7f020005 and 0x01010000 stay as they are.
         */
        static long swapId(long id, int n) {
            if ((id >>> 24) != 0x7f) return id;
            int t = (int) ((id >> 16) & 0xff);
            int nt = t == 1 ? n : t == n ? 1 : t;
            return (id & 0xff00ffffL) | ((long) nt << 16);
        }
        /**
         * Widens the signed int read from the buffer to its unsigned value first, so that an id
         * with the top bit set is not read as negative.
         */
        static int sw(int v, int n) { return (int) swapId(v & 0xffffffffL, n); }

        /**
         * The whole APK is rewritten into a .tmp sibling, which replaces the original only after
         * all entries are written.
         */
        static void apk(Path apk, int n) throws IOException {
            Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
            try (ZipFile in = new ZipFile(apk.toFile()); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
                for (ZipEntry e : Collections.list(in.entries())) {
                    byte[] d = in.getInputStream(e).readAllBytes();
                    java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(d).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                    if (e.getName().equals("resources.arsc")) arsc(b, n);
                    else if (e.getName().endsWith(".xml") && d.length > 8 && b.getShort(0) == 0x0003) xml(b, n);
                    ZipEntry ne = new ZipEntry(e.getName());
                    // A STORED entry must carry its size and CRC before it is written, so they are
                    // computed from the patched bytes. Other entries are recompressed with the
                    // default method.
                    if (e.getMethod() == ZipEntry.STORED) {
                        ne.setMethod(ZipEntry.STORED); ne.setSize(d.length); ne.setCompressedSize(d.length);
                        CRC32 c = new CRC32(); c.update(d); ne.setCrc(c.getValue());
                    }
                    out.putNextEntry(ne); out.write(d); out.closeEntry();
                }
            }
            Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
        }

        static void value(java.nio.ByteBuffer b, int at, int n) { // Res_value at 'at'
            // A Res_value is size (2 bytes), reserved (1), data type (1) and data (4). Types 0x01,
            // 0x02, 0x07 and 0x08 are reference, attribute and their dynamic forms, the only ones
            // whose data is a resource id.
            int type = b.get(at + 3) & 0xff;
            if (type == 0x01 || type == 0x02 || type == 0x07 || type == 0x08) b.putInt(at + 4, sw(b.getInt(at + 4), n));
        }

        static void arsc(java.nio.ByteBuffer b, int n) {
            int hs = b.getShort(2) & 0xffff, size = b.getInt(4);
            // Walks the top-level chunks after the table header. Each chunk's size moves the
            // cursor, and only package chunks (0x0200) are patched.
            for (int pos = hs; pos < size; ) {
                int type = b.getShort(pos) & 0xffff, csize = b.getInt(pos + 4);
                if (type == 0x0200) pkg(b, pos, n);
                pos += csize;
            }
        }

        static void pkg(java.nio.ByteBuffer b, int p, int n) {
            int hs = b.getShort(p + 2) & 0xffff, size = b.getInt(p + 4);
            // The package id is at offset 8; other packages are left alone.
            if (b.getInt(p + 8) != 0x7f) return;
            // The type string pool offset follows the 256-byte package name, at p + 268, and is
            // relative to the chunk start.
            int typeStrings = p + b.getInt(p + 8 + 4 + 256);
            // type string pool: swap the offsets of strings 0 and n-1 (type id = index + 1)
            int shs = b.getShort(typeStrings + 2) & 0xffff, cnt = b.getInt(typeStrings + 8);
            if (n - 1 < cnt) {
                // The offsets array starts right after the pool header, so swapping entries 0 and
                // n-1 lets type ids 1 and n keep their names. The names themselves stay where they
                // are.
                int o0 = typeStrings + shs, on = typeStrings + shs + 4 * (n - 1);
                int t0 = b.getInt(o0); b.putInt(o0, b.getInt(on)); b.putInt(on, t0);
            } else throw new IllegalStateException("type id " + n + " beyond the " + cnt + " types in the table");
            for (int pos = p + hs; pos < p + size; ) {
                int type = b.getShort(pos) & 0xffff, chs = b.getShort(pos + 2) & 0xffff, csize = b.getInt(pos + 4);
                // Type spec (0x0202) and type (0x0201) chunks hold their type id at byte 8.
                if (type == 0x0202 || type == 0x0201) {
                    int id = b.get(pos + 8) & 0xff;
                    b.put(pos + 8, (byte) (id == 1 ? n : id == n ? 1 : id));
                }
                if (type == 0x0201) {
                    int flags = b.get(pos + 9) & 0xff;
                    if ((flags & 0x03) != 0) throw new IllegalStateException("sparse/offset16 type chunks not handled");
                    // Entry count is at +12 and the start of entry data at +16, relative to the
                    // chunk. The offsets array follows the chunk header, and -1 marks an absent
                    // entry.
                    int count = b.getInt(pos + 12), entriesStart = b.getInt(pos + 16);
                    for (int i = 0; i < count; i++) {
                        int off = b.getInt(pos + chs + 4 * i);
                        if (off == -1) continue;
                        int e = pos + entriesStart + off;
                        int esize = b.getShort(e) & 0xffff, eflags = b.getShort(e + 2) & 0xffff;
                        // Flag bit 1 means a map entry: parent reference at +8, map count at +12,
                        // and then 12-byte maps of attribute id and Res_value from the entry
                        // header's end.
                        if ((eflags & 0x0001) != 0) { // complex: map entry
                            b.putInt(e + 8, sw(b.getInt(e + 8), n)); // parent
                            int mc = b.getInt(e + 12);
                            for (int m = 0, mp = e + esize; m < mc; m++, mp += 12) {
                                b.putInt(mp, sw(b.getInt(mp), n)); // attribute name
                                value(b, mp + 4, n);
                            }
                        } else value(b, e + esize, n);
                    }
                }
                pos += csize;
            }
        }

        static void xml(java.nio.ByteBuffer b, int n) {
            int hs = b.getShort(2) & 0xffff, size = b.getInt(4);
            for (int pos = hs; pos < size; ) {
                int type = b.getShort(pos) & 0xffff, chs = b.getShort(pos + 2) & 0xffff, csize = b.getInt(pos + 4);
                // The resource map chunk (0x0180) is a plain array of attribute ids, all swapped.
                if (type == 0x0180) for (int q = pos + chs; q < pos + csize; q += 4) b.putInt(q, sw(b.getInt(q), n));
                else if (type == 0x0102) {
                    int ext = pos + chs;
                    // A start element (0x0102) stores, after its node header, the attribute start,
                    // size and count at +8, +10 and +12. Each attribute's Res_value begins 12
                    // bytes in, after the namespace, name and raw value.
                    int aStart = b.getShort(ext + 8) & 0xffff, aSize = b.getShort(ext + 10) & 0xffff, aCount = b.getShort(ext + 12) & 0xffff;
                    for (int a = 0; a < aCount; a++) value(b, ext + aStart + a * aSize + 12, n);
                } else if (type == 0x0104) value(b, pos + chs + 4, n);
                pos += csize;
            }
        }
    }
}
