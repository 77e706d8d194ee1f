import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Android resource + AAR step of the Maven build (no Gradle, no Android SDK). Run by exec-maven-plugin in
 * generate-sources as a JDK single-file program: java build/AarPrep.java BASEDIR TARGETDIR FRAMEWORK_RES_APK [AAPT]
 *
 * Before it, maven-dependency-plugin:copy-dependencies has put every AAR file in TARGET/aar/main (compile and
 * runtime scope) and TARGET/aar/all (every scope). This program
 *  1. unzips each AAR to TARGET/aar/x/NAME,
 *  2. unzips its classes.jar and libs/*.jar twice: into TARGET/classes (main AARs) or TARGET/test-classes (test-only
 *     AARs), the folders on javac's and surefire's class paths; and into TARGET/aar-classes/main or .../test, which
 *     the pom hands to kotlinc with -classpath (kotlinc 1.7 fails to find nested classes, "Cannot access
 *     'androidx.core.view.KeyEventDispatcher.Component'", that lie in its own -d folder when that folder is also on
 *     its class path, as Maven's target/classes is); class files that name support-library classes get their AndroidX
 *     names, as Gradle's jetifier would do (SmartRefreshLayout 2.1.0 is compiled against the support library),
 *  3. rewrites the few aapt2-only constructs in the AARs' res/values that Debian's aapt (v1) rejects,
 *  4. writes TARGET/aapt-ids/values/ids.xml declaring every id any layout names (aapt v1 rejects a forward
 *     "@id/x" that aapt2 accepts),
 *  5. runs aapt: R.java for the app package and for every AAR package (--extra-packages) into
 *     TARGET/generated-sources/r, and the compiled resources TARGET/resources.ap_ that Robolectric loads.
 */
public class AarPrep {
  private static final Pattern PACKAGE = Pattern.compile("\\bpackage\\s*=\\s*\"([^\"]+)\"");
  private static final Pattern ID_REF = Pattern.compile("\"@\\+?id/([A-Za-z0-9_.]+)\"");
  private static final Pattern ID_TAG = Pattern.compile("<id(\\s+)name=");
  private static final Pattern ANDROID_ATTR_WITH_FORMAT =
      Pattern.compile("<attr\\b([^>]*?)\\sformat=\"[^\"]*\"([^>]*)>");

  public static void main(String[] args) throws Exception {
    Path base = Paths.get(args[0]).toAbsolutePath();
    Path target = Paths.get(args[1]).toAbsolutePath();
    String framework = args[2];
    String aapt = args.length > 3 ? args[3] : "aapt";
    if (!Files.isRegularFile(Paths.get(framework))) {
      fail(framework + " not found: apt-get install -y aapt android-framework-res");
    }
    Path manifest = base.resolve("src/main/AndroidManifest.xml");
    Path appRes = base.resolve("src/main/res");
    Path classes = target.resolve("classes");
    Path testClasses = target.resolve("test-classes");
    Path ktMain = target.resolve("aar-classes/main");
    Path ktTest = target.resolve("aar-classes/test");
    Path rDir = target.resolve("generated-sources/r");
    Path idsRes = target.resolve("aapt-ids");
    for (Path p : new Path[] {classes, testClasses, ktMain, ktTest, rDir, idsRes.resolve("values")}) {
      Files.createDirectories(p);
    }
    String appPkg = manifestPackage(manifest);

    List<String> resDirs = new ArrayList<>();
    resDirs.add(appRes.toString());
    Set<String> packages = new LinkedHashSet<>();
    Set<String> ids = new TreeSet<>();
    collectIds(appRes, ids);

    for (Path aar : list(target.resolve("aar/all"), ".aar")) {
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      Path dir = target.resolve("aar/x").resolve(name);
      deleteTree(dir);
      unzip(aar, dir, false);
      boolean main = Files.exists(target.resolve("aar/main").resolve(aar.getFileName()));
      List<Path> jars = list(dir.resolve("libs"), ".jar");
      if (Files.isRegularFile(dir.resolve("classes.jar"))) {
        jars.add(0, dir.resolve("classes.jar"));
      }
      for (Path jar : jars) {
        unzip(jar, main ? classes : testClasses, true);
        unzip(jar, main ? ktMain : ktTest, true);
      }
      dropNewKotlinModules(main ? classes : testClasses, name); // kotlinc reads its -d folder's modules too
      dropNewKotlinModules(main ? ktMain : ktTest, name);
      if (!main) {
        continue;
      }
      Path res = dir.resolve("res");
      if (Files.isDirectory(res)) {
        fixValues(res);
        collectIds(res, ids);
        resDirs.add(res.toString());
      }
      Path m = dir.resolve("AndroidManifest.xml");
      String pkg = Files.exists(m) ? manifestPackage(m) : null;
      // each AAR's classes.jar was compiled against an R class of its own package that the app build supplies;
      // an empty R.txt says it has none (no need to compile one more copy of the app-wide R)
      Path rTxt = dir.resolve("R.txt");
      boolean needsR = !Files.exists(rTxt) || Files.size(rTxt) > 0;
      // androidx.cardview's R.java is part of the app's own sources: aapt must not write a second one
      if (pkg != null && !pkg.equals(appPkg) && needsR && !pkg.equals("androidx.cardview")) {
        packages.add(pkg);
      }
    }

    StringBuilder idsXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    for (String id : ids) {
      idsXml.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
    }
    idsXml.append("</resources>\n");
    Files.write(idsRes.resolve("values/ids.xml"), idsXml.toString().getBytes(StandardCharsets.UTF_8));
    resDirs.add(idsRes.toString());

    List<String> cmd = new ArrayList<>();
    cmd.add(aapt);
    cmd.add("package");
    cmd.add("-f");
    cmd.add("-m");
    cmd.add("--auto-add-overlay");
    cmd.add("-M");
    cmd.add(manifest.toString());
    for (String r : resDirs) { // the first -S wins: the app's own res, then the AARs'
      cmd.add("-S");
      cmd.add(r);
    }
    Path assets = base.resolve("src/main/assets");
    if (Files.isDirectory(assets)) {
      cmd.add("-A");
      cmd.add(assets.toString());
    }
    cmd.add("-I");
    cmd.add(framework);
    cmd.add("-J");
    cmd.add(rDir.toString());
    if (!packages.isEmpty()) {
      cmd.add("--extra-packages");
      cmd.add(String.join(":", packages));
    }
    cmd.add("-F");
    cmd.add(target.resolve("resources.ap_").toString());
    System.out.println("[AarPrep] " + String.join(" ", cmd));
    Process p;
    try {
      p = new ProcessBuilder(cmd).inheritIO().start();
    } catch (IOException e) {
      fail("cannot run " + aapt + ": apt-get install -y aapt android-framework-res (" + e.getMessage() + ")");
      return;
    }
    int rc = p.waitFor();
    if (rc != 0) {
      fail("aapt failed with exit code " + rc);
    }
  }

  /** Debian's aapt is v1: rewrite what only aapt2 accepts in the AARs' values XML. */
  private static void fixValues(Path res) throws IOException {
    for (Path dir : list(res, "")) {
      if (!Files.isDirectory(dir) || !dir.getFileName().toString().startsWith("values")) {
        continue;
      }
      for (Path f : list(dir, ".xml")) {
        String s = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
        // <id name="x"/> is aapt2 shorthand for <item type="id" name="x"/>
        String t = ID_TAG.matcher(s).replaceAll("<item type=\"id\"$1name=").replace("</id>", "</item>");
        // <attr name="android:alpha" format="float"/> inside a declare-styleable: aapt2 ignores the format of a
        // framework attr, aapt v1 takes it as a second definition ("has already been defined")
        Matcher m = ANDROID_ATTR_WITH_FORMAT.matcher(t);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
          String whole = m.group(0);
          String repl = whole.contains("name=\"android:") ? "<attr" + m.group(1) + m.group(2) + ">" : whole;
          m.appendReplacement(sb, Matcher.quoteReplacement(repl));
        }
        m.appendTail(sb);
        t = sb.toString();
        if (!t.equals(s)) {
          Files.write(f, t.getBytes(StandardCharsets.UTF_8));
        }
      }
    }
  }

  /**
   * kotlinc 1.7 reads module metadata up to 1.8; with -Xskip-metadata-version-check (needed for android-all 15's
   * own 1.9 files) it still crashes on some newer META-INF/*.kotlin_module files ("Protocol message contained an
   * invalid tag (zero)", e.g. androidx.test:monitor 1.8.0). Drop those from kotlinc's copy: only that library's
   * top-level Kotlin functions become invisible to Kotlin code; its classes stay usable (the runtime never
   * reads these files).
   */
  private static void dropNewKotlinModules(Path root, String aar) throws IOException {
    Path metaInf = root.resolve("META-INF");
    for (Path f : list(metaInf, ".kotlin_module")) {
      byte[] b = Files.readAllBytes(f);
      if (b.length < 12) {
        continue;
      }
      java.nio.ByteBuffer bb = java.nio.ByteBuffer.wrap(b);
      int count = bb.getInt();
      int major = count > 0 ? bb.getInt() : 0;
      int minor = count > 1 ? bb.getInt() : 0;
      if (major > 1 || (major == 1 && minor > 8)) {
        System.out.println("[AarPrep] " + aar + ": dropping " + f.getFileName() + " (Kotlin metadata " + major + "."
            + minor + ") from kotlinc's class path");
        Files.delete(f);
      }
    }
  }

  private static void collectIds(Path res, Set<String> ids) throws IOException {
    if (!Files.isDirectory(res)) {
      return;
    }
    try (Stream<Path> files = Files.walk(res)) {
      for (Path f : (Iterable<Path>) files.filter(x -> x.toString().endsWith(".xml"))::iterator) {
        Matcher m = ID_REF.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
        while (m.find()) {
          ids.add(m.group(1));
        }
      }
    }
  }

  private static String manifestPackage(Path manifest) throws IOException {
    Matcher m = PACKAGE.matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
    return m.find() ? m.group(1) : null;
  }

  private static void unzip(Path zip, Path dest, boolean classesOnly) throws IOException {
    try (InputStream in = Files.newInputStream(zip); ZipInputStream z = new ZipInputStream(in)) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        String n = e.getName();
        if (classesOnly && (n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
            || n.startsWith("META-INF/versions/"))) {
          continue;
        }
        Path out = dest.resolve(n).normalize();
        if (!out.startsWith(dest)) {
          throw new IOException("bad entry " + n + " in " + zip);
        }
        if (e.isDirectory()) {
          Files.createDirectories(out);
        } else {
          Files.createDirectories(out.getParent());
          if (classesOnly && n.endsWith(".class")) {
            Files.write(out, jetify(z.readAllBytes()));
          } else {
            try (OutputStream o = Files.newOutputStream(out)) {
              z.transferTo(o);
            }
          }
        }
      }
    }
  }

  private static List<Path> list(Path dir, String suffix) throws IOException {
    List<Path> out = new ArrayList<>();
    if (!Files.isDirectory(dir)) {
      return out;
    }
    try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
      for (Path p : ds) {
        if (p.getFileName().toString().endsWith(suffix)) {
          out.add(p);
        }
      }
    }
    out.sort(Comparator.comparing(Path::toString));
    return out;
  }

  private static void deleteTree(Path dir) throws IOException {
    if (!Files.exists(dir)) {
      return;
    }
    try (Stream<Path> s = Files.walk(dir)) {
      for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) {
        Files.delete(p);
      }
    }
  }

  /** Support-library names some AARs (SmartRefreshLayout 2.1.0) were compiled against, and their AndroidX names. */
  private static final String[][] SUPPORT_TO_ANDROIDX = {
    {"android/support/annotation/", "androidx/annotation/"},
    {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
    {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
    {"android/support/v4/app/", "androidx/fragment/app/"},
    {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
    {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
    {"android/support/v4/view/", "androidx/core/view/"},
    {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
    {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
  };

  /**
   * What Gradle's jetifier does: rewrites the support-library names in a class file's constant pool (its UTF-8
   * entries, in slash and dot form) to their AndroidX names. Class files without them come back unchanged.
   */
  static byte[] jetify(byte[] b) throws IOException {
    if (!new String(b, StandardCharsets.ISO_8859_1).contains("android/support/")
        && !new String(b, StandardCharsets.ISO_8859_1).contains("android.support.")) {
      return b;
    }
    java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(b));
    java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
    java.io.DataOutputStream out = new java.io.DataOutputStream(bo);
    out.writeInt(in.readInt());
    out.writeShort(in.readUnsignedShort());
    out.writeShort(in.readUnsignedShort());
    int count = in.readUnsignedShort();
    out.writeShort(count);
    for (int i = 1; i < count; i++) {
      int tag = in.readUnsignedByte();
      out.writeByte(tag);
      switch (tag) {
        case 1: {
          String v = in.readUTF();
          for (String[] m : SUPPORT_TO_ANDROIDX) {
            v = v.replace(m[0], m[1]).replace(m[0].replace('/', '.'), m[1].replace('/', '.'));
          }
          out.writeUTF(v);
          break;
        }
        case 7: case 8: case 16: case 19: case 20:
          out.writeShort(in.readUnsignedShort());
          break;
        case 15:
          out.writeByte(in.readUnsignedByte());
          out.writeShort(in.readUnsignedShort());
          break;
        case 5: case 6:
          out.writeLong(in.readLong());
          i++;
          break;
        default: // 3, 4, 9, 10, 11, 12, 17, 18: four bytes
          out.writeInt(in.readInt());
      }
    }
    in.transferTo(out);
    return bo.toByteArray();
  }

  private static void fail(String msg) {
    System.err.println("[AarPrep] " + msg);
    System.exit(1);
  }
}
