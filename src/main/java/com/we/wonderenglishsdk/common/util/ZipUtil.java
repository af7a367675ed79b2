/*
 * Extracts a zip archive on disk into a target directory, recreating its folders and files.
 * Entries are read in order from one ZipInputStream. Each entry is first checked by canonical path
 * to resolve inside the target. If an entry fails that check, extraction stops with a
 * SecurityException and files already written stay. The input stream is closed when the loop ends
 * or throws, and each output file is closed after its entry is copied.
 */
package com.we.wonderenglishsdk.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
    public static void unzip(String filePath, String path) throws Exception {

        ZipInputStream Zin = new ZipInputStream(new FileInputStream(filePath));//输入源zip路径

        String Parent = path; //输出路径（文件夹目录）

        File Fout = null;

        ZipEntry entry;

        File checkFile = new File(path);
        // mkdir creates only the last level. If the target's parent is missing, the directory is
        // not created and later writes fail.
        if (!checkFile.exists()) {
            checkFile.mkdir();
        }
        try {
        while ((entry = Zin.getNextEntry()) != null) {
            String filename = entry.getName();
            // reject entries that would end up outside the output directory
            if (!new File(Parent + File.separator + filename).getCanonicalPath()
                    .startsWith(checkFile.getCanonicalPath() + File.separator)) {
                throw new SecurityException("Zip entry outside target directory: " + filename);
            }
            if (entry.isDirectory()) {
                // Strips the trailing separator from the directory entry name before creating the
                // directory and any missing parents.
                filename = filename.substring(0, filename.length()-1);
                File temp = new File(Parent + File.separator + filename);
                temp.mkdirs();
            } else {
                Fout = new File(Parent + File.separator + filename);
                if(!Fout.getParentFile().exists()){
                    Fout.getParentFile().mkdirs();
                }
                // An existing file is kept, and the FileOutputStream then truncates it, so its
                // contents are overwritten.
                Fout.createNewFile();
                FileOutputStream out = new FileOutputStream(Fout);
                try {
                byte[] buffer = new byte[1024];
                int readLength = 0;
                // read returns -1 at the end of the current entry, not the whole archive, so each
                // file receives only its own bytes in 1024-byte chunks.
                while ((readLength=Zin.read(buffer)) != -1) {
                    out.write(buffer, 0, readLength);
                    out.flush();
                }
                } finally {
                    out.close();
                }
            }
        }
        } finally {
            Zin.close();
        }

    }

}
