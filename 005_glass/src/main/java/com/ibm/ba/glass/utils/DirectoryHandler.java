package com.ibm.ba.glass.utils;

import com.ibm.ba.glass.resource.ResourceFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class DirectoryHandler {

    /**
     * Create the specified directory
     *
     * @param path
     * @param rewrite
     *            if true, delete any existing contents
     * @return the created directory
     * @throws ESException
     */
    public File createDirectory(String path, boolean rewrite) throws ESException {
        File dir = getFile(path);
        if (dir.exists()) {
            if (!rewrite) {
                return dir;
            }
            deleteDirectory(dir);
        }
        // Also creates any missing parent directories.
        dir.mkdirs();
        return dir;
    }

    /**
     * Delete the specified directory
     *
     * @param dir
     * @throws ESException
     */
    public void deleteDirectory(File dir) throws ESException {
        try {
            // Deletes recursively and returns quietly if the directory does not exist. The
            // IOException is wrapped so callers handle only ESException.
            FileUtils.deleteDirectory(dir);
        } catch (IOException e) {
            throw new ESException("Error deleting directory: " + dir, e);
        }
    }

    public File getFile(String path) {
        return new File(path);
    }

    /**
     * Walk the tree found at the specified path
     *
     * @return the files found in the tree
     */
    public List<ResourceFile> walkDirectory(String path) throws ESException {
        final List<ResourceFile> resources = new ArrayList<ResourceFile>();

        try {
            Path start = Paths.get(path);
            Files.walkFileTree(start, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path filePath, BasicFileAttributes attrs) throws IOException {
                    resources.add(new ResourceFile(filePath.toFile()));
                    return FileVisitResult.CONTINUE;
                }
            });

            return resources;
        } catch (Exception e) {
            throw new ESException("Error walking a file tree: " + path, e);
        }
    }

}
