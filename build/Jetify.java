/*
 * Reads the jar named by the first argument entry by entry and writes each file under the folder
 * named by the second argument, keeping its path inside the jar. Class files go through ASM's
 * ClassRemapper, which rewrites each reference to the four mapped support-library fragment
 * classes. Other files are copied byte for byte, and directory entries and META-INF entries are
 * skipped.
 */
import java.io.*;
import java.nio.file.*;
import java.util.Map;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/** Copies a jar's classes into a folder, renaming the support-library fragment classes to androidx. */
public class Jetify {
    public static void main(String[] args) throws IOException {
        // Keys and values are internal names with slashes, the form ASM uses, so a class that only
        // extends or calls Fragment is renamed as well.
        Remapper remapper = new SimpleRemapper(Map.of(
                "android/support/v4/app/Fragment", "androidx/fragment/app/Fragment",
                "android/support/v4/app/FragmentActivity", "androidx/fragment/app/FragmentActivity",
                "android/support/v4/app/FragmentManager", "androidx/fragment/app/FragmentManager",
                "android/support/v4/app/FragmentTransaction", "androidx/fragment/app/FragmentTransaction"));
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // META-INF holds the manifest and any signature files, which are left out of the
                // output folder.
                if (e.isDirectory() || e.getName().startsWith("META-INF")) continue;
                // readAllBytes on a ZipInputStream reads only the current entry, stopping at the
                // next entry's start.
                byte[] bytes = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // With flags 0 nothing is recomputed: max stack and locals and the frames are
                    // carried over from the reader, with their type names renamed.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                Path out = Paths.get(args[1], e.getName());
                // Parent folders are created here because directory entries were skipped and may
                // come after their files anyway.
                Files.createDirectories(out.getParent());
                Files.write(out, bytes);
            }
        }
    }
}
