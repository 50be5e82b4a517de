/*
 * Moves spec bundles between zip archives and the file system. getZippedFiles reads every entry of
 * a zip stream into memory as ZippedFile objects sorted by their natural order.
 * extractToFileSystem writes such a list under a root folder, keeping only entries below the
 * folder that holds the spec file and rejecting paths that resolve outside the root. zipDirectory
 * packs a directory tree into zip bytes, with some names filtered out. The protected get*
 * factories are where streams and files are created, so a subclass can replace them.
 */
package com.ibm.ba.glass.utils;

import com.ibm.ba.glass.resource.ZippedFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(ZipHandler.class);
    
    public List<ZippedFile> getZippedFiles(InputStream zipStream) throws ESException{
        List<ZippedFile> files = new ArrayList<ZippedFile>();
        ZipInputStream is = getZipInputStream(zipStream);
        
        try {
            ZipEntry entry;
            // getNextEntry positions the stream at the next entry, and the read loop below
            // consumes only that entry's bytes, so each ZippedFile holds exactly one entry.
            while ((entry = is.getNextEntry()) != null) 
            {
                String name = entry.getName();
                ByteArrayOutputStream output = getEntityOutputStream(is);
                
                ZippedFile file = new ZippedFile(name, output);
                files.add(file);
            }
            Collections.sort(files);
        }catch (IOException e) {
            throw new ESException("Error extracting zip file.", e);
        } finally {
            // Closing the ZipInputStream also closes the wrapped zipStream. A failure to close is
            // only logged, so it cannot replace the result or an earlier exception.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // This should not happen, but let's log a warning just in case.
                    LOGGER.warn("Failed to close input stream.", e);
                }
            }
        }
        return files;
    }
    
    private ByteArrayOutputStream getEntityOutputStream(ZipInputStream is) throws IOException {
        byte[] buffer = new byte[2048];
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        
        int len = 0;
        // ZipInputStream.read returns -1 at the end of the current entry, which ends the loop; the
        // 2048-byte buffer only sets the chunk size.
        while ((len = is.read(buffer)) > 0) {
            os.write(buffer, 0, len);
        }
        
        return os;
    }
    
    public byte[] zipDirectory(File fileToZip, String customization) throws ESException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The ZipOutputStream must be closed before toByteArray is called, because closing writes
        // the archive's central directory; try-with-resources ensures that order.
        try (ZipOutputStream zos = new ZipOutputStream(baos)) {
            zipFiles(zos, fileToZip, "", customization);
        } catch (IOException ex) {
            LOGGER.error("Error occurred while zipping files", ex);
            throw new ESException(ex);
        }
        return baos.toByteArray();
    }
    
    private void zipFiles(ZipOutputStream zos, File fileToZip, String path, String customization) throws IOException {
        File[] filesInDir = filterDirectory(fileToZip, customization);
        
        for (File file : filesInDir) {            
            if (file.isDirectory()) {
                // Entry names are built with "/" on every platform, so a file at sub/a.txt under
                // fileToZip becomes entry "sub/a.txt". Directories get no entry of their own, so
                // empty ones are not stored.
                String folderPath = path + file.getName() + "/";
                zipFiles(zos, file, folderPath, customization);
            } else {
                if (!file.getName().equals("palette.css")) {
                    try (FileInputStream fis = new FileInputStream(file)) {
                        byte buffer[] = new byte[2048];
                        zos.putNextEntry(new ZipEntry(path + file.getName()));
                        int length;
                        while ((length = fis.read(buffer)) > 0) {
                            zos.write(buffer, 0, length);
                        }
                        zos.closeEntry();
                    }                    
                }
            }
        }
    }
    
    private File[] filterDirectory(File file, String customization) {
        return file.listFiles(new FilenameFilter() { 
            @Override
            public boolean accept(File dir, String name) {
                // The filter applies at every level of the walk, and customization must be
                // non-null. With "extensions" only .DS_Store is dropped; otherwise any entry named
                // css is dropped too.
                if (customization.equals("extensions")) {
                    return !name.equals(".DS_Store");
                }
                return !name.equals("css") && !name.equals(".DS_Store");
             }
         });        
    }

    public void extractToFileSystem(List<ZippedFile> zippedFiles, String rootFolder) throws ESException {
        String specFolder = null;
        
        // First, find the spec file and the folder containing it.
        for (ZippedFile zippedFile : zippedFiles) {
            if (zippedFile.isSpecFile()) {
                specFolder = zippedFile.getParentFolder();
                break;
            }
        }
        
        if (specFolder == null) {
            // We didn't find the spec file, throw an exception.
            throw new ESException("no spec file in the zip file");
        }
        
        for (ZippedFile file : zippedFiles) {
            // Use the relative path (to specFolder) to construct the filesystem path.
            String relativePath = file.getRelativePath(specFolder);
            // A null or empty relative path marks an entry that is not under specFolder, and the
            // entry is skipped.
            if (relativePath == null || relativePath.isEmpty()) {
                // This file is not in the specFolder.
                continue;
            }
            
            StringBuilder fullPath = new StringBuilder(rootFolder);
            fullPath.append(File.separator);
            fullPath.append(relativePath);
            
            // Reject entries that would end up outside of the root folder.
            if (!isInsideFolder(rootFolder, fullPath.toString())) {
                throw new ESException("Invalid zip entry path: " + relativePath);
            }
            
            ByteArrayOutputStream os = file.getData();
            if (os == null) {
                throw new ESException("Invalid zip file, no data.");
            }
            
            // A zero-length entry is created as a folder with mkdirs; any other entry is written
            // as a file.
            if (os.size() == 0) {
                // It's an empty folder, let's create it.
                createDirectory(fullPath.toString());
            } else {
                // It's a file, create its parents directories and write the file.
                extractToFile(os, fullPath.toString());
            }
        }
    }
    
    private boolean isInsideFolder(String rootFolder, String path) throws ESException {
        try {
            // Both paths are made canonical so that ".." is resolved, and the trailing separator
            // stops a sibling such as /data/rootx from passing as inside /data/root. For example,
            // with root /data/root, the relative path "../other/a" resolves to /data/other/a,
            // which fails the prefix test.
            String root = new File(rootFolder).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(root);
        } catch (IOException e) {
            throw new ESException("Invalid path: " + path, e);
        }
    }
    
    private void createDirectory(String path) {
        File dir = getFile(path);
        dir.mkdirs();
    }
    
    private void createParentDirectories(File file) {
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
    }
    
    private void extractToFile(ByteArrayOutputStream os, String filePath) throws ESException {
        File file = getFile(filePath);
        createParentDirectories(file);
        
        OutputStream fos = null;
        try {
            // createNewFile returns false for an existing file, and that result is ignored; the
            // FileOutputStream then truncates and overwrites the file.
            file.createNewFile();
            fos = getFileOutputStream(file);
            os.writeTo(fos);
        } catch (IOException e) {
            throw new ESException("Error writing to file: " + filePath, e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // This should not happen, but let's log a warning just in case.
                    LOGGER.warn("Failed to close output stream.", e);
                }
            }
        }
    }
    
    protected ZipInputStream getZipInputStream(InputStream zipStream) {
        return new ZipInputStream(zipStream);
    }
    
    protected File getFile(String path) {
        return new File(path);
    }

    protected OutputStream getFileOutputStream(File file) throws FileNotFoundException {
        return new FileOutputStream(file);
    }
}
