// Build tool (run by exec-maven-plugin at generate-sources as a single-file Java program):
// puts the AARs' classes on the class path (target/classes, test-only ones in target/test-classes),
// links src/main/res plus every AAR's res with Debian's aapt v1 into target/android/resources.ap_
// (patching copies of the resources aapt v1 refuses; never the sources), compiles the app's R and
// each library's R, writes Robolectric's test_config.properties and generates the view binding
// classes into target/generated-sources/viewbinding.
// Skips all when nothing it reads changed. Args: basedir package main-aars.txt test-aars.txt (AAR paths
// joined by the path separator, as maven-dependency-plugin:build-classpath writes them).
import android.databinding.tool.LayoutXmlProcessor;
import android.databinding.tool.util.RelativizableFile;
import android.databinding.tool.writer.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.ToolProvider;

public class AndroidRes {
  static Path base, out;
  static String pkg;

  public static void main(String[] a) throws Exception {
    base = Path.of(a[0]).toAbsolutePath().normalize();
    pkg = a[1];
    out = base.resolve("target/android");
    List<Path> main = aars(a[2]), test = aars(a[3]);
    // An AAR in both lists stays only in main, so its classes and R go to target/classes.
    test.removeAll(main);
    Path res = base.resolve("src/main/res"), manifest = base.resolve("src/main/AndroidManifest.xml");
    Path classes = base.resolve("target/classes"), testClasses = base.resolve("target/test-classes");
    Path stamp = classes.resolve(".android-res-stamp");
    // Lists each file under the res folder, the manifest, this tool's folder and every AAR with
    // modification time and size, so editing this tool also forces a rerun.
    String sig = signature(Stream.of(List.of(res, manifest, base.resolve("build-tools")), main, test)
        .flatMap(List::stream).toList());
    Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
    // The stamp sits in target/classes, which is wiped on the next line, and is written only at
    // the very end, so a run that fails partway repeats in full next time.
    if (Files.exists(stamp) && Files.exists(cfg) && Files.readString(stamp).equals(sig)) return;
    for (Path d : List.of(out, classes, testClasses)) deleteTree(d); // no stale classes of old AARs
    Files.createDirectories(out.resolve("res"));

    // Each AAR: classes to the class path, res to a patched copy, R.txt and package kept for its R.
    List<String> resDirs = new ArrayList<>(), activities = new ArrayList<>();
    Map<String, List<Path>> libR = new LinkedHashMap<>(); // package -> R.txt files
    Set<String> testPkgs = new HashSet<>();
    // n keeps same-named AARs apart; it is incremented on the next line, so the first AAR unpacks
    // to aar/0-name but its res copy is res/lib1.
    int n = 0;
    for (Path aar : Stream.concat(main.stream(), test.stream()).toList()) {
      boolean isTest = test.contains(aar);
      Path dir = out.resolve("aar/" + (n++) + "-" + aar.getFileName().toString().replace(".aar", ""));
      unzip(Files.newInputStream(aar), dir, e -> true);
      Path dest = isTest ? testClasses : classes;
      try (Stream<Path> jars = Stream.concat(Stream.of(dir.resolve("classes.jar")),
          Files.exists(dir.resolve("libs")) ? Files.list(dir.resolve("libs")) : Stream.empty())) {
        // Signature files and module-info.class are skipped because every jar unpacks into one
        // folder, where these same paths would overwrite each other.
        for (Path j : jars.filter(Files::exists).toList())
          unzip(Files.newInputStream(j), dest, e -> !e.matches("META-INF/[^/]*\\.(MF|SF|RSA|DSA)|.*module-info\\.class"));
      }
      String m = Files.exists(dir.resolve("AndroidManifest.xml")) ? Files.readString(dir.resolve("AndroidManifest.xml")) : "";
      Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
      String lp = pm.find() ? pm.group(1) : null;
      // Each activity element, self-closing or with a body that may span lines, is copied whole;
      // relative names get the library package, so with package a.b the name .Foo becomes a.b.Foo.
      Matcher am = Pattern.compile("(?s)<activity\\b[^>]*?(/>|>.*?</activity>)").matcher(m);
      while (am.find()) activities.add(am.group().replace("android:name=\".", "android:name=\"" + lp + "."));
      if (Files.isDirectory(dir.resolve("res"))) resDirs.add(copyRes(dir.resolve("res"), "lib" + n).toString());
      // A library without a package or with an empty R.txt gets no R class; AARs that share a
      // package end up in one merged class.
      if (lp != null && Files.exists(dir.resolve("R.txt")) && Files.size(dir.resolve("R.txt")) > 0) {
        libR.computeIfAbsent(lp, k -> new ArrayList<>()).add(dir.resolve("R.txt"));
        if (isTest) testPkgs.add(lp);
      }
    }

    // The app's res (navigation graphs moved to xml/ with a values alias) and its manifest.
    Path appRes = copyRes(res, "app");
    Path nav = appRes.resolve("navigation");
    // navigation/main.xml moves to xml/main.xml, and an alias item of type navigation named main
    // points at @xml/main, so @navigation/main still resolves.
    if (Files.isDirectory(nav)) {
      StringBuilder alias = new StringBuilder("<resources>\n");
      Files.createDirectories(appRes.resolve("xml"));
      for (Path f : Files.list(nav).toList()) {
        String name = f.getFileName().toString().replace(".xml", "");
        Files.move(f, appRes.resolve("xml/" + f.getFileName()));
        alias.append("<item type=\"navigation\" name=\"" + name + "\">@xml/" + name + "</item>\n");
      }
      Files.delete(nav);
      Files.createDirectories(appRes.resolve("values"));
      Files.writeString(appRes.resolve("values/zz_navigation_alias.xml"), alias + "</resources>\n");
    }
    // aapt takes the first match among the -S folders, so the app's resources override a library's
    // resource of the same name.
    resDirs.add(0, appRes.toString());
    String mf = Files.readString(manifest);
    // The package comes from the argument only when the manifest tag lacks one, and uses-sdk is
    // added only when it is absent.
    if (!mf.matches("(?s).*<manifest[^>]*\\spackage=.*")) mf = mf.replaceFirst("<manifest\\b", "<manifest package=\"" + pkg + "\"");
    if (!mf.contains("<uses-sdk")) mf = mf.replaceFirst("(<manifest\\b[^>]*>)", "$1\n<uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"34\"/>");
    mf = mf.replace("</application>", String.join("\n", activities) + "\n</application>");
    Path mergedManifest = out.resolve("AndroidManifest.xml");
    Files.writeString(mergedManifest, mf);

    // aapt; an attribute the API 29 framework lacks is dropped from the copy and aapt run again.
    Path apk = out.resolve("resources.ap_"), gen = Files.createDirectories(out.resolve("gen"));
    // -J writes the app's R.java into gen, and --output-text-symbols writes out/R.txt, which the R
    // step below reads.
    for (int tries = 0; ; tries++) {
      List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--no-crunch", "--auto-add-overlay",
          "-M", mergedManifest.toString(), "-I", "/usr/share/android-framework-res/framework-res.apk",
          "-m", "-J", gen.toString(), "--output-text-symbols", out.toString(), "-F", apk.toString()));
      for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
      Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
      // Output is read to the end before waitFor, so a full output pipe cannot block the process.
      String log = new String(p.getInputStream().readAllBytes());
      if (p.waitFor() == 0) break;
      // For a line such as path/strings.xml:12: error: text, the line passed on is 11, counted
      // from 0.
      Matcher e = Pattern.compile("(?m)^(.+?):(\\d+): error: (.*)$").matcher(log);
      // Every error in the log is handed over; from the 20th retry on none is, the flag stays
      // false and the build fails.
      boolean fixed = false;
      while (e.find() && tries < 20) fixed |= fix(Path.of(e.group(1)), Integer.parseInt(e.group(2)) - 1, e.group(3));
      if (!fixed) { System.err.println(log); throw new IllegalStateException("aapt failed"); }
    }

    // R classes: the app's from aapt (every symbol), each library's from its R.txt with the final ids.
    Map<String, String> ids = new HashMap<>();
    for (String l : Files.readAllLines(out.resolve("R.txt"))) {
      // Lines look like int string app_name 0x7f0b0001; the limit of 4 keeps an int[] brace list
      // whole as the value.
      String[] w = l.split(" ", 4);
      ids.put(w[1] + " " + w[2], w[3]);
    }
    List<File> mainSrc = new ArrayList<>(), testSrc = new ArrayList<>();
    try (Stream<Path> s = Files.walk(gen)) { s.filter(Files::isRegularFile).forEach(f -> mainSrc.add(f.toFile())); }
    for (var e : libR.entrySet()) {
      // The app's own package already has its R from aapt in gen.
      if (e.getKey().equals(pkg)) continue;
      Map<String, Set<String>> types = new TreeMap<>();
      for (Path rt : e.getValue())
        for (String l : Files.readAllLines(rt)) {
          String[] w = l.split(" ", 4);
          // Only symbols that aapt emitted are kept, with aapt's ids; the sorted set drops lines
          // repeated across R.txt files.
          if (w.length == 4 && ids.containsKey(w[1] + " " + w[2]))
            types.computeIfAbsent(w[1], k -> new TreeSet<>()).add(w[0] + " " + w[2]);
        }
      StringBuilder j = new StringBuilder("package " + e.getKey() + ";\npublic final class R {\n");
      for (var t : types.entrySet()) {
        j.append(" public static final class ").append(t.getKey()).append(" {\n");
        for (String f : t.getValue()) {
          String name = f.split(" ")[1];
          // An int[] value is R.txt's brace list, which is valid as a Java array initializer.
          j.append("  public static final ").append(f).append(" = ").append(ids.get(t.getKey() + " " + name)).append(";\n");
        }
        j.append(" }\n");
      }
      // R sources of test-only packages go to test-classes; the rest are compiled together with
      // aapt's R into classes.
      Path f = out.resolve("r/" + e.getKey().replace('.', '/') + "/R.java");
      Files.createDirectories(f.getParent());
      Files.writeString(f, j + "}\n");
      (testPkgs.contains(e.getKey()) ? testSrc : mainSrc).add(f.toFile());
    }
    javac(mainSrc, classes);
    javac(testSrc, testClasses);

    // Robolectric reads these three keys from the test class path.
    Files.createDirectories(cfg.getParent());
    Files.writeString(cfg, "android_merged_manifest=" + mergedManifest + "\nandroid_resource_apk=" + apk
        + "\nandroid_custom_package=" + pkg + "\n");

    // View binding classes, as the Android build writes them (an <include> becomes a nested binding).
    Path vb = base.resolve("target/generated-sources/viewbinding");
    deleteTree(vb);
    Files.createDirectories(vb);
    LayoutXmlProcessor lp = new LayoutXmlProcessor(pkg, null, f -> f, true);
    // Bindings read the original res rather than the patched copy, from each folder named layout
    // or layout-something.
    if (Files.isDirectory(res))
      for (Path d : Files.list(res).filter(d -> d.getFileName().toString().startsWith("layout")).toList())
        for (Path x : Files.list(d).filter(x -> x.toString().endsWith(".xml")).toList())
          lp.processSingleFile(RelativizableFile.fromAbsoluteFile(x.toFile(), res.toFile()),
              out.resolve("layout-info.tmp").toFile(), true, false);
    lp.getResourceBundle().validateAndRegisterErrors();
    // Each bundle entry, with pkg as its package, becomes one Java file under vb.
    for (var variants : lp.getResourceBundle().getAllLayoutBundles().values())
      ViewBinderGenerateJavaKt.toJavaFile(ViewBinderKt.toViewBinder(new BaseLayoutModel(variants, (m, l) -> pkg)), false)
          .writeTo(vb.toFile());
    Files.writeString(stamp, sig);
  }

  // Fixes in a copy what aapt v1 refuses and the Android build accepts.
  static boolean fix(Path f, int line, String err) throws IOException {
    // Only copies under out are edited; any other file returns false, which makes main fail.
    if (!f.startsWith(out) || !Files.exists(f)) return false;
    String s = Files.readString(f), t = s;
    Matcher m = Pattern.compile("No resource identifier found for attribute '(\\w+)' in package 'android'").matcher(err);
    // An unknown android attribute is removed from the whole file, so one pass covers every use of
    // it.
    if (m.find()) t = s.replaceAll("\\s+android:" + m.group(1) + "=\"[^\"]*\"", ""); // newer than API 29
    List<String> ls = new ArrayList<>(Arrays.asList(s.split("\n", -1)));
    if (line >= 0 && line < ls.size()) {
      if (err.startsWith("Multiple substitutions")) ls.set(line, ls.get(line).replaceFirst("<string\\b", "<string formatted=\"false\""));
      // Escapes each apostrophe in element text that has no backslash before it; Java look-behind
      // must be bounded, hence 999; Don't becomes Don\'t.
      if (err.startsWith("Apostrophe not preceded")) ls.set(line, ls.get(line).replaceAll("(?<=>[^<]{0,999})(?<!\\\\)'", "\\\\'"));
      if (t.equals(s)) t = String.join("\n", ls);
    }
    // When nothing changed it returns false, so main stops instead of rerunning aapt on the same
    // input.
    if (t.equals(s)) return false;
    Files.writeString(f, t);
    return true;
  }

  static List<Path> aars(String listFile) throws IOException {
    return Arrays.stream(Files.readString(Path.of(listFile)).trim().split(File.pathSeparator))
        .filter(s -> !s.isBlank()).map(Path::of).collect(Collectors.toList());
  }

  // A copy of a res folder with the fixes aapt v1 needs.
  static Path copyRes(Path from, String name) throws IOException {
    Path to = out.resolve("res/" + name);
    // A missing folder still yields an empty one, which aapt can take as -S.
    if (!Files.isDirectory(from)) return Files.createDirectories(to);
    try (Stream<Path> s = Files.walk(from)) {
      for (Path f : s.filter(Files::isRegularFile).toList()) {
        Path t = to.resolve(from.relativize(f).toString());
        Files.createDirectories(t.getParent());
        if (!f.toString().endsWith(".xml")) { Files.copy(f, t); continue; }
        String x = Files.readString(f);
        // In values folders, self-closing id elements become items of type id, and attr elements
        // named android:... lose their format attribute; quoteReplacement keeps $ and backslashes
        // in the tag literal.
        if (t.getParent().getFileName().toString().startsWith("values"))
          x = Pattern.compile("<attr\\b[^>]*name=\"android:[^>]*>").matcher(
              x.replaceAll("<id(\\s[^>]*?)/>", "<item type=\"id\"$1/>"))
              .replaceAll(m -> Matcher.quoteReplacement(m.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
        else
          x = x.replace("\"@id/", "\"@+id/").replaceAll("(?s)<aapt:attr\\b.*?</aapt:attr>", "");
        Files.writeString(t, x);
      }
    }
    return to;
  }

  static void javac(List<File> src, Path dest) throws IOException {
    if (src.isEmpty()) return;
    var jc = ToolProvider.getSystemJavaCompiler();
    try (var fm = jc.getStandardFileManager(null, null, null)) {
      if (!jc.getTask(null, fm, null, List.of("-d", dest.toString(), "--release", "17", "-nowarn"), null,
          fm.getJavaFileObjectsFromFiles(src)).call()) throw new IllegalStateException("javac failed on R classes");
    }
  }

  static String signature(List<Path> inputs) throws IOException {
    StringBuilder s = new StringBuilder();
    for (Path p : inputs) {
      // A missing input is still recorded, so its later appearance changes the signature.
      if (!Files.exists(p)) { s.append(p).append(" -\n"); continue; }
      try (Stream<Path> w = Files.walk(p)) {
        for (Path f : w.sorted().toList())
          s.append(f).append(' ').append(Files.getLastModifiedTime(f).toMillis()).append(' ').append(Files.size(f)).append('\n');
      }
    }
    return s.toString();
  }

  static void unzip(InputStream in, Path dest, java.util.function.Predicate<String> keep) throws IOException {
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(in))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        if (e.isDirectory() || !keep.test(e.getName())) continue;
        Path t = dest.resolve(e.getName()).normalize();
        // Entries whose normalized path leaves dest through .. segments are skipped.
        if (!t.startsWith(dest)) continue;
        Files.createDirectories(t.getParent());
        // A later jar's class replaces an earlier one of the same name, so AAR order decides which
        // one is kept.
        Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> w = Files.walk(p)) {
      // Reverse order deletes children before their parent folder.
      for (Path f : w.sorted(Comparator.reverseOrder()).toList()) Files.delete(f);
    }
  }
}
