/*
 * Turns downloaded Android libraries into inputs for a plain Java build. main reads
 * target/aar/main before target/aar/test. For each AAR it unpacks the jars into the matching
 * output tree and the res files into a per-library folder. Meanwhile it grows a single aapt
 * command with one -S per library that has resources, and collects library packages for
 * --extra-packages. aapt runs once, after every AAR is read; filter rewrites resource XML text and
 * unjar copies nested jar entries.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/** Build helper (run by Maven at generate-sources): puts the AARs that copy-dependencies left in
 *  target/aar/{main,test} on the class path (their classes.jar and libs/*.jar unzipped into
 *  target/classes, test-only ones into target/test-classes), filters their res for Debian's aapt,
 *  runs aapt for the R classes (target/generated-sources/r) and the resource apk, and writes
 *  Robolectric's test_config.properties. Args: app package, aapt -I framework apk. */
public class Aars {
    /**
     * Absolute, so the paths handed to aapt and written into the properties file do not depend on
     * where they are read from.
     */
    static final Path T = Path.of("target").toAbsolutePath();

    public static void main(String[] a) throws Exception {
        String pkg = a[0];
        // Fixed options come first; the -S folders and --extra-packages are appended below, with
        // the app's own res ahead of every library's.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
            "-M", Path.of("src/main/AndroidManifest.xml").toAbsolutePath().toString(), "-I", a[1],
            "-J", T.resolve("generated-sources/r").toString(), "-F", T.resolve("resources.ap_").toString()));
        if (Files.isDirectory(Path.of("src/main/res"))) Collections.addAll(cmd, "-S", "src/main/res");
        // extra is a sorted set, so the joined package list is deduplicated and in a stable order;
        // seen holds AAR file names across both scopes.
        Set<String> extra = new TreeSet<>(), seen = new HashSet<>();
        for (String scope : List.of("main", "test")) {
            Path dir = T.resolve("aar/" + scope), out = T.resolve(scope.equals("main") ? "classes" : "test-classes");
            if (!Files.isDirectory(dir)) continue;
            List<Path> aars;
            try (var s = Files.list(dir)) { aars = s.sorted().toList(); }
            for (Path aar : aars) {
                String name = aar.getFileName().toString();
                // An AAR name already met in main is skipped in test, so a library present in both
                // is unpacked once, into target/classes.
                if (!seen.add(name)) continue;
                // Entries keep their res/ prefix when written under this folder, which is why the
                // -S argument below is res.resolve("res").
                Path res = T.resolve("aar-res/" + name.replace(".aar", ""));
                boolean hasRes = false, hasR = false;
                String manifest = "";
                try (ZipFile z = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : Collections.list(z.entries())) {
                        String n = e.getName();
                        if (e.isDirectory()) continue;
                        // && binds tighter than ||, so this matches classes.jar or any .jar under
                        // libs/.
                        if (n.equals("classes.jar") || n.startsWith("libs/") && n.endsWith(".jar")) {
                            unjar(z.getInputStream(e), out);
                        } else if (n.startsWith("res/")) {
                            byte[] b = z.getInputStream(e).readAllBytes();
                            if (n.endsWith(".xml")) b = filter(new String(b, "UTF-8")).getBytes("UTF-8");
                            Path p = res.resolve(n);
                            Files.createDirectories(p.getParent());
                            Files.write(p, b);
                            hasRes = true;
                        } else if (n.equals("R.txt")) {
                            // A size of 0, or -1 when the zip does not record it, leaves hasR
                            // false, so that library's package is not added.
                            hasR = e.getSize() > 0;
                        } else if (n.equals("AndroidManifest.xml")) {
                            manifest = new String(z.getInputStream(e).readAllBytes(), "UTF-8");
                        }
                    }
                }
                if (hasRes) Collections.addAll(cmd, "-S", res.resolve("res").toString());
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                // A package is added only when R.txt has content, the manifest declares a package
                // and that package differs from the app's.
                if (hasR && m.find() && !m.group(1).equals(pkg)) extra.add(m.group(1));
            }
        }
        if (!extra.isEmpty()) Collections.addAll(cmd, "--extra-packages", String.join(":", extra));
        Files.createDirectories(T.resolve("generated-sources/r"));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        Path cfg = T.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Properties props = new Properties();
        props.setProperty("android_merged_manifest", Path.of("src/main/AndroidManifest.xml").toAbsolutePath().toString());
        props.setProperty("android_resource_apk", T.resolve("resources.ap_").toString());
        props.setProperty("android_custom_package", pkg);
        try (Writer w = Files.newBufferedWriter(cfg)) { props.store(w, null); }
    }

    /** aapt v1 (API 29 framework) rejects <id name=.../> and the API 31 attribute android:lStar. */
    static String filter(String s) {
        // Example: <id name="x"/> becomes <item name="x" type="id"/>; the lStar declaration is
        // renamed and typed float, and every android:lStar="..." attribute is dropped along with
        // its leading whitespace.
        return s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item name=\"$1\" type=\"id\"/>")
            .replaceAll("<attr\\s+name=\"android:lStar\"\\s*/>", "<attr name=\"android_lStar\" format=\"float\"/>")
            .replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
    }

    static void unjar(InputStream in, Path out) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            String n = e.getName();
            // Directories, module-info, multi-release copies, the jar manifest and top-level
            // signature files are skipped. A path already written by an earlier jar is
            // overwritten, so the AAR that comes later in sorted order wins.
            if (e.isDirectory() || n.endsWith("module-info.class") || n.startsWith("META-INF/versions/")
                || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
            Path p = out.resolve(n);
            Files.createDirectories(p.getParent());
            Files.copy(z, p, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
