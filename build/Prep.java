import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by the pom in generate-sources (java build/Prep.java BASEDIR TARGET FRAMEWORK_RES):
 * 1. copies src/main/java and src/test/java less the files in build/left-out.txt to TARGET/included-src and
 *    TARGET/included-test-src (a test file is listed as test:PATH);
 * 2. unpacks each AAR in TARGET/aars.txt: its jars into TARGET/classes, its res (made readable to aapt 1) to TARGET/aars;
 * 3. runs aapt: R.java to TARGET/generated-sources/r, resources to TARGET/resources.ap_;
 * 4. writes Robolectric's test_config.properties into TARGET/test-classes.
 */
public class Prep {
  public static void main(String[] args) throws Exception {
    Path base = Paths.get(args[0]), target = Paths.get(args[1]);
    String frameworkRes = args[2];
    Set<String> leftOut = new HashSet<>();
    for (String line : Files.readAllLines(base.resolve("build/left-out.txt"))) {
      line = line.trim();
      if (!line.isEmpty() && !line.startsWith("#")) leftOut.add(line);
    }
    copySources(base.resolve("src/main/java"), target.resolve("included-src"), "", leftOut);
    copySources(base.resolve("src/test/java"), target.resolve("included-test-src"), "test:", leftOut);
    if (!leftOut.isEmpty()) throw new IllegalStateException("left-out.txt names missing files: " + leftOut);
    List<String[]> aars = unpackAars(target);
    runAapt(base, target, frameworkRes, aars);
    Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(config.getParent());
    Files.writeString(config,
        "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
            + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
            + "android_custom_package=dralalio.launcher\n");
  }

  /** Copies the files of src to out, less those in leftOut (each listed as prefix + path); removes the copied names from leftOut. */
  static void copySources(Path src, Path out, String prefix, Set<String> leftOut) throws IOException {
    deleteTree(out);
    Files.createDirectories(out);
    Set<String> seen = new HashSet<>();
    try (Stream<Path> files = Files.walk(src)) {
      for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        String rel = prefix + src.relativize(file).toString().replace('\\', '/');
        seen.add(rel);
        if (leftOut.contains(rel)) continue;
        Path copy = out.resolve(rel.substring(prefix.length()));
        Files.createDirectories(copy.getParent());
        Files.copy(file, copy);
      }
    }
    leftOut.removeAll(seen);
  }

  /** Returns {package, res folder} for each AAR, in the classpath's order. */
  static List<String[]> unpackAars(Path target) throws IOException {
    List<String[]> result = new ArrayList<>();
    String paths = Files.readString(target.resolve("aars.txt")).trim();
    if (paths.isEmpty()) return result;
    Path classes = target.resolve("classes");
    for (String aar : paths.split(java.io.File.pathSeparator)) {
      String name = Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
      Path dir = target.resolve("aars").resolve(name);
      if (!Files.exists(dir.resolve(".done"))) {
        deleteTree(dir);
        unzip(Files.newInputStream(Paths.get(aar)), dir);
        Path libs = dir.resolve("libs");
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
        for (Path jar : jars) unzipClasses(jar, classes);
        if (Files.isDirectory(dir.resolve("res"))) fixRes(dir.resolve("res"));
        Files.writeString(dir.resolve(".done"), "");
      }
      String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
      java.util.regex.Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
      if (!m.find()) continue;
      result.add(new String[] {m.group(1), Files.isDirectory(dir.resolve("res")) ? dir.resolve("res").toString() : null});
    }
    return result;
  }

  /** Rewrites the XML that aapt 1 rejects. */
  static void fixRes(Path res) throws IOException {
    try (Stream<Path> files = Files.walk(res)) {
      for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml"))::iterator) {
        String text = Files.readString(file), fixed = text;
        if (file.getParent().getFileName().toString().startsWith("values")) {
          fixed = fixed.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
          fixed = fixed.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
          fixed = fixed.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
        } else {
          fixed = fixed.replace("\"@id/", "\"@+id/");
        }
        if (!fixed.equals(text)) Files.writeString(file, fixed);
      }
    }
  }

  static void runAapt(Path base, Path target, String frameworkRes, List<String[]> aars) throws Exception {
    Path r = target.resolve("generated-sources/r");
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
        "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes,
        "-J", r.toString(), "-F", target.resolve("resources.ap_").toString()));
    if (Files.isDirectory(base.resolve("src/main/res"))) { cmd.add("-S"); cmd.add(base.resolve("src/main/res").toString()); }
    if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
    StringJoiner packages = new StringJoiner(":");
    for (String[] aar : aars) {
      if (aar[1] != null) { cmd.add("-S"); cmd.add(aar[1]); }
      packages.add(aar[0]);
    }
    if (packages.length() > 0) { cmd.add("--extra-packages"); cmd.add(packages.toString()); }
    deleteTree(r);
    Files.createDirectories(r);
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
  }

  static void unzip(InputStream in, Path dir) throws IOException {
    try (ZipInputStream zip = new ZipInputStream(in)) {
      for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
        Path out = dir.resolve(e.getName()).normalize();
        if (!out.startsWith(dir)) continue;
        if (e.isDirectory()) { Files.createDirectories(out); continue; }
        Files.createDirectories(out.getParent());
        Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void unzipClasses(Path jar, Path classes) throws IOException {
    try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(jar))) {
      for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
        if (e.isDirectory() || e.getName().startsWith("META-INF/MANIFEST")) continue;
        Path out = classes.resolve(e.getName()).normalize();
        if (!out.startsWith(classes)) continue;
        Files.createDirectories(out.getParent());
        Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path dir) throws IOException {
    if (!Files.exists(dir)) return;
    try (Stream<Path> s = Files.walk(dir)) {
      for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
    }
  }
}
