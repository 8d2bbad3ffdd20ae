/*
 * Build-time helper, run by exec-maven-plugin before compile (java -cp target/jetifier/* tools/AndroidPrep.java <basedir>).
 * Maven puts no AAR on a class path, so this
 *  1. jetifies the support-library AARs (android.support -> androidx),
 *  2. unpacks every AAR's classes.jar and libs/*.jar into target/classes,
 *  3. compiles every AAR's res and the app's res with Debian's aapt2 and links them against
 *     framework-res.apk into target/resources.ap_, writing R for the app and each library package,
 *  4. writes Robolectric's test_config.properties.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AndroidPrep {

    /**
     * Passed to aapt2 link as -I, so the framework resources are linked against but not packed;
     * being an absolute system path, the build needs that file at exactly this location.
     */
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Written as android_custom_package for Robolectric; it is fixed here rather than read from
     * src/main/AndroidManifest.xml, so the two must be kept in step by hand.
     */
    static final String APP_PACKAGE = "com.belvalin.regulation";
    /**
     * Matched with startsWith against the AAR file name without ".aar", so
     * "com.yanzhenjie.permission-1.0" is jetified while an unrelated "com.yanzhenjiex" is not,
     * thanks to the trailing dot.
     */
    static final List<String> SUPPORT_LIBRARIES = Arrays.asList(
            "com.afollestad.material-dialogs.", "me.zhanghai.android.materialprogressbar.", "com.yanzhenjie.");

    /**
     * args[0] is the project base directory; it is made absolute so every path written into
     * test_config.properties is absolute.
     */
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path unpacked = target.resolve("aar-unpacked");
        Path flat = Files.createDirectories(target.resolve("aapt2"));

        // target/aars must already hold the downloaded AARs; if the directory is absent, listFiles
        // gives null and the sort below fails.
        File[] aars = target.resolve("aars").toFile().listFiles((dir, name) -> name.endsWith(".aar"));
        // Sorting fixes the order of the -R inputs and of the class extraction, so repeated builds
        // produce the same result regardless of directory listing order.
        Arrays.sort(aars);
        List<String> packages = new ArrayList<>();
        List<String> linkInputs = new ArrayList<>();
        for (File aar : aars) {
            String name = aar.getName().replaceAll("\\.aar$", "");
            Path dir = unpacked.resolve(name);
            // The unpacked directory acts as a cache: if it exists, jetifying and class extraction
            // are skipped. A changed AAR with the same file name is therefore only picked up after
            // target/aar-unpacked is cleared.
            if (!Files.isDirectory(dir)) {
                File source = aar;
                if (SUPPORT_LIBRARIES.stream().anyMatch(name::startsWith)) {
                    // The jetified copy keeps the original file name under target/jetified, and it
                    // is this copy that gets unpacked.
                    source = target.resolve("jetified").resolve(aar.getName()).toFile();
                    jetify(aar, source);
                }
                unzip(source.toPath(), dir);
                // Jars are extracted straight into target/classes with replacement, so a class
                // present in two AARs ends up as the copy from the later AAR in sorted order.
                for (Path jar : jarsOf(dir)) {
                    unzip(jar, classes);
                }
            }
            Path res = dir.resolve("res");
            Path rTxt = dir.resolve("R.txt");
            // Only AARs with both a res directory and a non-empty R.txt take part in linking;
            // their manifest package goes into --extra-packages so aapt2 writes an R class for it
            // too.
            if (Files.isDirectory(res) && Files.exists(rTxt) && Files.size(rTxt) > 0) {
                packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
                Path zip = flat.resolve(name + ".zip");
                // A compiled zip that already exists is reused, whereas app.zip below is
                // recompiled on every run.
                if (!Files.exists(zip)) {
                    run("aapt2", "compile", "--dir", res.toString(), "-o", zip.toString());
                }
                linkInputs.add(zip.toString());
            }
        }

        Path appZip = flat.resolve("app.zip");
        run("aapt2", "compile", "--dir", base.resolve("src/main/res").toString(), "-o", appZip.toString());
        linkInputs.add(appZip.toString());

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_");
        // Inputs are added with -R after this list, and app.zip comes last, so with overlay
        // semantics the app's own resources win over library ones with the same name.
        List<String> link = new ArrayList<>(Arrays.asList("aapt2", "link", "-o", apk.toString(),
                "-I", FRAMEWORK_RES, "--manifest", base.resolve("src/main/AndroidManifest.xml").toString(),
                "--java", gen.toString(), "--auto-add-overlay", "--no-version-vectors",
                "--extra-packages", String.join(":", packages)));
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            link.addAll(Arrays.asList("-A", assets.toString()));
        }
        for (String input : linkInputs) {
            link.addAll(Arrays.asList("-R", input));
        }
        run(link.toArray(new String[0]));

        // Placing the file under test-classes puts it on the test class path as
        // com/android/tools/test_config.properties, where Robolectric looks for it.
        Path config = Files.createDirectories(target.resolve("test-classes/com/android/tools"))
                .resolve("test_config.properties");
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    static void jetify(File in, File out) {
        out.getParentFile().mkdirs();
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, true, null);
        processor.transform2(Set.of(new FileMapping(in, out)), true, false);
    }

    static List<Path> jarsOf(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) {
            jars.add(dir.resolve("classes.jar"));
        }
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (var stream = Files.list(libs)) {
                stream.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        return jars;
    }

    /**
     * Only the first package="..." in the raw manifest text is taken, e.g.
     * package="com.example.lib" gives com.example.lib; a manifest without one stops the build with
     * IOException.
     */
    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) {
            throw new IOException("no package in " + manifest);
        }
        return m.group(1);
    }

    static void unzip(Path zip, Path into) throws IOException {
        try (ZipFile zf = new ZipFile(zip.toFile())) {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                Path out = into.resolve(e.getName()).normalize();
                // Directory entries are skipped because parents are created on demand. Entries
                // that normalize to a path outside the target, such as "../x", are skipped, and so
                // is META-INF, so signature and manifest files from different jars never land in
                // target/classes.
                if (e.isDirectory() || !out.startsWith(into) || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                try (InputStream in = zf.getInputStream(e)) {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void run(String... command) throws IOException, InterruptedException {
        // inheritIO sends aapt2's output straight into the Maven log; any non-zero exit aborts the
        // build with an IOException naming the full command.
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IOException("failed: " + String.join(" ", command));
        }
    }
}
