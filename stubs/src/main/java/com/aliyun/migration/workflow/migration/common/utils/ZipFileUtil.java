// Stand-in for the migration host's archive helper: extracts a .zip with java.util.zip.
package com.aliyun.migration.workflow.migration.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FilenameUtils;

public class ZipFileUtil {
    /**
     * Extracts the archive into a folder named after it, without its extension, inside a new
     * temporary folder, and returns that folder.
     */
    public static File decompress(File archive) throws IOException {
        Path target = Files.createTempDirectory("bwm-unzip").resolve(FilenameUtils.getBaseName(archive.getName()));
        Files.createDirectories(target);
        try (InputStream in = Files.newInputStream(archive.toPath()); ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                Path path = target.resolve(entry.getName()).normalize();
                if (!path.startsWith(target)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(path);
                } else {
                    Files.createDirectories(path.getParent());
                    Files.copy(zip, path);
                }
            }
        }
        return target.toFile();
    }
}
