/*
 * Extracts every entry of a zip file under a folder, creating directories as needed, then reports
 * the total bytes written to the listener given at construction.
 */
package sama.framework.util.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import sama.framework.model.data.LoadListener;

/**
 * Unpacks a zip file into a folder and tells the listener the number of bytes written.
 */
public class Unzipper {
	private final LoadListener listener;

	public Unzipper(LoadListener listener) {
		this.listener = listener;
	}

	public void unzip(String zipPath, String folder) {
		int length = 0;
		try {
			ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
			byte[] buffer = new byte[8192];
			for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
				File file = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				// length adds up the bytes of every file entry, and directory entries add nothing.
				for (int count; (count = in.read(buffer)) > 0; length += count)
					out.write(buffer, 0, count);
				out.close();
			}
			in.close();
		} catch (IOException e) {
			// Any read or write failure ends the call here, so the listener is not told.
			return;
		}
		listener.onLoaded(length);
	}
}
