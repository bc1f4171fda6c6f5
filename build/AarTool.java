/*
 * Build step (run by exec-maven-plugin in generate-sources): Maven puts no AAR on a class path, so
 * this unpacks each AAR that dependency:build-classpath listed, puts its classes.jar and libs/*.jar
 * into the output classes (test-only AARs into the test classes), and runs Debian's aapt over the
 * app's resources and the libraries' to make the R classes and the resource apk Robolectric reads.
 *
 * Arguments: project dir, build dir, framework-res.apk.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AarTool {

    public static void main(String[] args) throws Exception {
        // Every AAR is unpacked and sorted before aapt runs, because the aapt command needs the
        // full lists of resource dirs, asset dirs and packages gathered in the loop.
        Path project = Paths.get(args[0]), build = Paths.get(args[1]);
        String framework = args[2];
        List<String> main = list(build.resolve("aar-main.txt"));
        List<String> test = list(build.resolve("aar-test.txt"));
        List<String> resDirs = new ArrayList<>(), assetDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        List<Set<String>> resourceNames = new ArrayList<>();
        Path repo = Paths.get(System.getProperty("user.home"), ".m2", "repository");
        // The loop walks only the test list, so an AAR is handled only if it appears there; one
        // that is also on the main list counts as a main AAR.
        for (String aar : test) {
            Path file = Paths.get(aar);
            boolean testOnly = !main.contains(aar);
            // For a file in the local Maven repository, three getParent calls go from the file
            // through the version and artifact directories to the group directory. For example,
            // ~/.m2/repository/com/example/lib/1.0/lib-1.0.aar gives rel "com/example" and name
            // "com.example-lib-1.0". Outside the repository, rel is the file's whole parent
            // directory.
            Path rel = file.startsWith(repo) ? repo.relativize(file.getParent().getParent().getParent()) : file.getParent();
            String name = rel.toString().replace(File.separatorChar, '.') + "-" + file.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = build.resolve("aar").resolve(name);
            unzip(file, dir);
            Path classes = build.resolve(testOnly ? "test-classes" : "classes");
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (DirectoryStream<Path> s = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                    for (Path p : s) jars.add(p);
                }
            }
            // unzipClasses never overwrites, so when two jars hold the same entry, the jar handled
            // first keeps it.
            for (Path jar : jars) unzipClasses(jar, classes);
            // Test-only AARs supply classes only; their resources, assets and packages are not
            // passed to aapt.
            if (testOnly) continue;
            Path res = dir.resolve("res"), assets = dir.resolve("assets");
            Set<String> names = rNames(dir.resolve("R.txt"));
            if (Files.isDirectory(res) && !names.isEmpty()) {
                // The sets are compared by content, so a later AAR whose R.txt lists exactly the
                // same type and name pairs adds no second res directory.
                if (resourceNames.contains(names)) {
                    System.out.println("AarTool: same resources as an earlier AAR, res skipped: " + name);
                } else {
                    resourceNames.add(names);
                    resDirs.add(res.toString());
                }
            }
            if (Files.isDirectory(assets)) assetDirs.add(assets.toString());
            // An AAR whose R.txt is missing or empty adds no package, and its manifest is not
            // read.
            if (!names.isEmpty()) {
                // readAllBytes throws if the AAR has no AndroidManifest.xml, which stops the build
                // step.
                String manifest = new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")), "UTF-8");
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                if (m.find()) packages.add(m.group(1));
            }
        }
        // The LinkedHashSet keeps insertion order and ignores a package that is already present.
        packages.add("com.ixmenia.sdk");
        Path gen = build.resolve("generated-sources").resolve("r");
        Files.createDirectories(gen);
        // -m puts R.java under package directories in gen, and --auto-add-overlay lets later -S
        // dirs add resources that earlier dirs do not have.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(), "-I", framework,
                "-J", gen.toString(), "-F", build.resolve("resources.ap_").toString()));
        cmd.add("-S");
        cmd.add(project.resolve("src/main/res").toString());
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        Path appAssets = project.resolve("src/main/assets");
        if (Files.isDirectory(appAssets)) { cmd.add("-A"); cmd.add(appAssets.toString()); }
        for (String a : assetDirs) { cmd.add("-A"); cmd.add(a); }
        cmd.add("--extra-packages");
        // With no library packages, this passes just the one fixed name.
        cmd.add(String.join(":", packages));
        // inheritIO sends aapt's output to the build log, and waitFor blocks until aapt ends.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int exit = p.waitFor();
        if (exit != 0) throw new IllegalStateException("aapt failed with exit " + exit);
    }

    static List<String> list(Path file) throws IOException {
        // A missing file gives an empty list, and trim drops the trailing newline. The text is
        // split on the platform path separator; for example, "a.aar::b.aar" gives [a.aar, b.aar].
        String text = Files.exists(file) ? new String(Files.readAllBytes(file), "UTF-8").trim() : "";
        List<String> out = new ArrayList<>();
        for (String s : text.split(File.pathSeparator)) if (!s.isEmpty()) out.add(s);
        return out;
    }

    static Set<String> rNames(Path rTxt) throws IOException {
        // A TreeSet makes two sets equal whatever order the lines come in. A missing R.txt returns
        // an empty set, which main reads as "no resources".
        Set<String> names = new TreeSet<>();
        if (!Files.exists(rTxt)) return names;
        for (String line : Files.readAllLines(rTxt)) {
            String[] parts = line.split(" ");
            // A line such as "int drawable icon 0x7f020000" adds "drawable icon".
            if (parts.length >= 3) names.add(parts[1] + " " + parts[2]);
        }
        return names;
    }

    static void unzip(Path zip, Path dir) throws IOException {
        // The .done marker is written only after all entries are copied, so an interrupted unpack
        // is redone on the next run.
        if (Files.exists(dir.resolve(".done"))) return;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip.toFile()))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // Skips entries whose normalized path leaves dir.
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // This creates dir even for an archive with no entries, so the marker file can be written.
        Files.createDirectories(dir);
        Files.createFile(dir.resolve(".done"));
    }

    static void unzipClasses(Path jar, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(jar.toFile()))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // Skips directories, the jar manifest, and top-level META-INF .SF, .RSA and .DSA
                // files.
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
                Path out = dir.resolve(n).normalize();
                // A file that already exists, from an earlier jar or an earlier run, is kept as it
                // is.
                if (!out.startsWith(dir) || Files.exists(out)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out);
            }
        }
    }
}
