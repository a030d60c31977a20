/*
 * Static file helpers: buffering a file into memory, resolving relative paths against a base file,
 * testing file: URLs and file existence, checking external storage and appending a path separator.
 * IO failures are rethrown unchecked through sneakyThrow.
 */
package com.mivorio.dev86290.app255458;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
    /**
     * Reads a file into memory, capped by readBytes, and closes it. A null path gives null, and
     * IO errors propagate unchecked.
     */
    static ByteArrayInputStream openBuffered(String path, int limit) {
        try {
            if (path != null) {
                FileInputStream in = new FileInputStream(path);
                try {
                    byte[] data = FileUtils.readBytes(in, limit);
                    return new ByteArrayInputStream(data);
                } finally {
                    in.close();
                }
            }
            return null;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns file: URLs unchanged and joins other paths onto the directory of basePath, e.g.
     * "img.png" with "/a/b/page.html" gives "/a/b/img.png". A base path without a directory leaves
     * the path as it is, and a null path gives "".
     */
    public static String resolvePath(String path, String basePath) {
        if (path != null) {
            if (FileUtils.isFileUrl(path)) {
                return path;
            }
            String directory = "";
            if (basePath != null) {
                int index = basePath.lastIndexOf(File.separator);
                if (index > 0) {
                    directory = basePath.substring(0, index);
                }
            }
            if (directory != null && directory.length() > 0) {
                path = directory + File.separator + path;
            }
        } else {
            path = "";
        }
        return path;
    }

    private static byte[] readBytes(InputStream inputStream, int limit) {
        try {
            int count;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            do {
                // Reads 8 KB chunks until end of stream or until the buffer reaches limit; a limit
                // of zero or less reads everything. The cap is checked only after a whole chunk,
                // so with limit 10000 a long file yields 16384 bytes.
                if ((count = inputStream.read(buffer)) == -1) {
                    return byteArrayOutputStream.toByteArray();
                }
                byteArrayOutputStream.write(buffer, 0, count);
            } while (limit <= 0 || byteArrayOutputStream.size() < limit);
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public static boolean isFileUrl(String path) {
        // The length check keeps substring(0, 5) in range, and the prefix test ignores case.
        return path != null && path.length() > 4 && "file:".equalsIgnoreCase(path.substring(0, 5));
    }

    public static boolean fileExists(String path) {
        if (path != null && path.length() > 0) {
            String filePath = path.replaceFirst("file://", "/");
            return new File(filePath).exists();
        }
        return false;
    }

    public static boolean isExternalStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED, meaning storage is present with
        // read and write access.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    public static String withTrailingSeparator(String string) {
        if (string != null) {
            // Appends only when the last character is not the separator; an empty string stays
            // empty because lastIndexOf's -1 equals length - 1, and null gives the separator
            // alone.
            if (string.lastIndexOf(File.separatorChar) != -1 + string.length()) {
                return string + File.separator;
            }
            return string;
        }
        return File.separator;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at each call site; the RuntimeException return type
        // lets callers write throw so the compiler sees the path end, though nothing is ever
        // returned.
        throw (T) thrown;
    }
}
