package nlk.resio;

import java.io.File;

/**
 * Where resources are written while they are being made: the scratch folder under the
 * working folder.
 */
public class WriteInfo {
	public static File getRootScratchDirectory() {
		String wd = PrivServer.getWorkingDirectory();
		// With no working folder set, the scratch folder goes under java.io.tmpdir instead.
		File dir = new File(wd != null ? wd : System.getProperty("java.io.tmpdir"), "scratch");
		dir.mkdirs();
		return dir;
	}
}
