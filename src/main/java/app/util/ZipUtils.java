/*
 * Unpacks a ZIP stream into a directory and holds the file helpers it uses. unzip skips any entry
 * that resolves outside the target directory. Existing paths are deleted first when debug is set
 * and left as they are otherwise. When svizzera is set, it passes mode 0755 to FilePermissions for
 * created directories and for selected file types.
 */
package app.util;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import filesystem.FilePermissions;

public class ZipUtils {
	/**
	 * Creates the path under the external storage root if it is absent; any failure is ignored
	 * silently.
	 */
	public static void createExternalDir(String internalUrl)
	{
		try
	    {
			 File dir = new File(Environment.getExternalStorageDirectory(), internalUrl);
		        if(!dir.exists())
		        {
		            dir.mkdirs();
		        }
	    }
	    catch(Exception e)
	    {
	     
	    }
	}

	/**
	 * Deletes depth-first: it stops at the first child it cannot delete and returns false, and any
	 * exception also gives false.
	 */
	public static boolean deleteRecursively(File dir) {
        try {
            if (dir.isDirectory()) {
                String[] files = dir.list();
                for (int i = 0; i < files.length; i++) {
                    boolean success = deleteRecursively(new File(dir, files[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
            // The directory is now empty so delete it
            return dir.delete();
        } catch (Exception e) {
            return false;
        }
    }
	
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/data/app2" from counting as inside
		// "/data/app". Canonical paths have already resolved ".." and symlinks.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

	public static boolean unzip(InputStream zipInputStream, String location, boolean debug, boolean svizzera) 
	{
		try {
			File baseDir = new File(location);
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(zipInputStream));
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				// The location is joined to the entry name without a separator, so it must end
				// with one, e.g. "/sdcard/x/" + "lib/a.so".
				String path = location + ze.getName();
				try {
					File unzipFile = new File(path);
					if (!isInside(baseDir, unzipFile)) {
						continue;
					}
					// In debug mode an existing path is removed so the checks below extract it
					// again.
					if(unzipFile.exists() && debug){
					  	try {
							deleteRecursively(unzipFile);
						} catch (Exception e) {
						}
					}
					 unzipFile = new File(location + ze.getName());
					if (unzipFile.exists()) {
						// Existing entries are left as they are
					} else {
						if (ze.isDirectory()) {
							unzipFile.mkdirs();
							if(svizzera)
							FilePermissions.setMode(unzipFile, 0755);
						} else {
							// Parent folders are created here because a file entry can come before
							// its directory entry, or have none at all.
							if(!unzipFile.getParentFile().exists()){
						        unzipFile.getParentFile().mkdirs();
						        if(svizzera) FilePermissions.setMode(unzipFile.getParentFile(), 0755);
							}

							final int BUFFER = 4096;
							byte data[] = new byte[BUFFER];
							// unzip the file
							FileOutputStream fout = new FileOutputStream(unzipFile);
							BufferedOutputStream dest = new BufferedOutputStream(fout, BUFFER);
							int count;
							// The ZIP stream returns -1 at the end of the current entry, so this
							// copies one entry only.
							while ((count = zin.read(data, 0, BUFFER)) != -1) {
								dest.write(data, 0, count);
							}
							dest.flush();
							dest.close();
						}
					}
					
					// This runs even for entries that already existed, so matching names (the
					// listed substring, or the suffixes .so, .xml, .py, .pyc and .pyo) get their
					// mode set on every run.
					if(unzipFile.getName().contains("youtube-dl") || unzipFile.getName().endsWith(".so") || unzipFile.getName().endsWith(".xml") || unzipFile.getName().endsWith(".py")|| unzipFile.getName().endsWith(".pyc")|| unzipFile.getName().endsWith(".pyo")){
						if(svizzera) FilePermissions.setMode(unzipFile, 0755);
					}
				} catch (Exception e) {
					// One failed entry aborts the whole extraction and returns false. Files
					// already written are kept.
					return false;

				}
			}
			zin.close();
			return true;
		} catch (Exception e) {
			return false;
		}

	}
}
