package pelvanex.fanny.face.funnyface;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class FileUtils {

	/** The PNGs that the editor saved in FunnyFace, newest first (their names are dates). */
	public static ArrayList<Artwork> getArtworks() {
		ArrayList<Artwork> artworks = new ArrayList<Artwork>();
		File[] files = new File(Environment.getExternalStorageDirectory(), "FunnyFace").listFiles();
		if (files != null) {
			Arrays.sort(files, Collections.reverseOrder());
			for (File file : files)
				if (file.getName().endsWith(".png"))
					artworks.add(new Artwork(file.getAbsolutePath()));
		}
		return artworks;
	}
}
