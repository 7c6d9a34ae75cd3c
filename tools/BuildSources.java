// Source set of the build: src/main/java and stubs/, less the files listed in build-excluded.txt.
//   java tools/BuildSources.java <basedir> <targetdir>
// build-excluded.txt: one entry a line, "path reason..." (a path ending in / names a whole folder);
// lines starting with # are comments. The kept files are linked (or copied) into target/build-src,
// which is the one source directory that kotlinc and javac compile.
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

public class BuildSources {
    public static void main(String[] args) throws IOException {
        Path base = Paths.get(args[0]).toAbsolutePath(), target = Paths.get(args[1]).toAbsolutePath();
        Set<String> files = new HashSet<>();
        List<String> folders = new ArrayList<>();
        Path list = base.resolve("build-excluded.txt");
        if (Files.exists(list)) for (String line : Files.readAllLines(list)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String path = line.split("\\s+", 2)[0];
            if (path.endsWith("/")) folders.add(path); else files.add(path);
        }
        Path out = target.resolve("build-src");
        if (Files.exists(out)) try (Stream<Path> s = Files.walk(out)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
        int kept = 0, left = 0;
        for (String root : List.of("src/main/java", "stubs")) {
            Path dir = base.resolve(root);
            if (!Files.isDirectory(dir)) continue;
            List<Path> all;
            try (Stream<Path> s = Files.walk(dir)) {
                all = s.filter(Files::isRegularFile).filter(p -> p.toString().matches(".*\\.(kt|java)")).collect(Collectors.toList());
            }
            for (Path f : all) {
                String rel = base.relativize(f).toString().replace('\\', '/');
                if (files.contains(rel) || folders.stream().anyMatch(rel::startsWith)) { left++; continue; }
                Path dest = out.resolve(root.replace('/', '_')).resolve(dir.relativize(f));
                Files.createDirectories(dest.getParent());
                try { Files.createLink(dest, f); } catch (IOException | UnsupportedOperationException e) { Files.copy(f, dest); }
                kept++;
            }
        }
        System.out.printf("BuildSources: %d files in the build, %d left out (build-excluded.txt)%n", kept, left);
    }
}
