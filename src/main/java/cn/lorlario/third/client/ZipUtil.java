/*
 * Writes the given files and directories into a single zip archive that is rebuilt from scratch on
 * each call. zipFiles prepares the target and the stream, then addToZip walks the inputs
 * recursively, building each entry name from the parent path prefix. Exceptions propagate to the
 * caller.
 */
package cn.lorlario.third.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	public static void zipFiles(File[] files, String zipFile) throws Exception {  
        File target = new File(zipFile);  
        // An existing archive is deleted first, so entries never accumulate across calls.
        if (!target.exists()) {  
            // 文件不存在，则创建父目录  
            target.getParentFile().mkdirs();  
        } else {  
            target.delete();  
        }  
        target.createNewFile();  
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(  
                zipFile));  
        addToZip(files, zos, "");  
        zos.finish();  
        zos.close();  
    }  
   
  
   
    private static void addToZip(File[] files, ZipOutputStream zos,  
            String prefix) throws Exception {  
        for (File file : files) {  
            // Paths that do not exist are skipped without error.
            if (file.exists()) {  
                if (file.isFile()) {  
                    // Names are relative: a top-level file is stored under its own name, and a
                    // file b.txt inside directory a is stored as a, the separator, then b.txt.
                    ZipEntry zipEntry = new ZipEntry(prefix + file.getName());  
                    FileInputStream fin = new FileInputStream(file);  
                    zos.putNextEntry(zipEntry);  
                    int len = 0;  
                    byte[] temp = new byte[4096];  
                    // The file is copied in 4096-byte chunks.
                    while ((len = fin.read(temp)) != -1) {  
                        zos.write(temp, 0, len);  
                    }  
                    zos.closeEntry();  
                    fin.close();  
                } else if (file.isDirectory()) {  
                    // A non-empty directory adds only its children, while an empty one gets a
                    // single entry ending in the separator so it still appears in the archive.
                    if (file.listFiles().length != 0) {  
                        addToZip(file.listFiles(), zos, prefix + file.getName()  
                                + File.separator);  
                    } else {  
                        ZipEntry zipEntry = new ZipEntry(prefix + file.getName()  
                                + File.separator);  
                        zos.putNextEntry(zipEntry);  
                        zos.closeEntry();  
                    }  
                }  
            }  
        }  
    }
}
