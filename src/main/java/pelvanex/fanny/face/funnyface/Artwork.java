package pelvanex.fanny.face.funnyface;

/** One saved work: the editor saves one PNG a work, so every path names that file. */
public class Artwork {
	private final String path;

	public Artwork(String path) {
		this.path = path;
	}

	public String getCanvasImagePath() {
		return path;
	}

	public String getOriginalImagePath() {
		return path;
	}

	public String getOriginalWithBorderImagePath() {
		return path;
	}

	public String getForegroundImagePath() {
		return path;
	}
}
