/*
 * Applies the owner and other bits of a Unix mode through File's setters, and ignores each call's
 * success result.
 */
package filesystem;

import java.io.File;

/**
 * chmod through java.io.File: each of read, write and execute is first set for everybody from the
 * "others" bit, then for the owner from the owner bit (File has no group bits; 0755 comes out
 * exactly).
 */
public final class FilePermissions {

    private FilePermissions() {
    }

    public static void setMode(File file, int mode) {
        // Others come first: ownerOnly false sets the bit for everyone, then the owner call
        // overrides the owner's bit, so 0640 comes out as 0600.
        file.setReadable((mode & 0004) != 0, false);
        file.setReadable((mode & 0400) != 0, true);
        file.setWritable((mode & 0002) != 0, false);
        file.setWritable((mode & 0200) != 0, true);
        file.setExecutable((mode & 0001) != 0, false);
        file.setExecutable((mode & 0100) != 0, true);
    }
}
