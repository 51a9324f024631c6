package pelvanex.fanny.face;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import pelvanex.fanny.face.fragment.View_ImageFragment;
import pelvanex.fanny.face.funnyface.Artwork;
import pelvanex.fanny.face.funnyface.FileUtils;
import pelvanex.fanny.face.funnyface.MainFragmentActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedArtworkTest {
	MainFragmentActivity home;
	ListView list;
	File older, newer;

	@Before
	public void saveTwoAndStart() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "FunnyFace");
		folder.mkdirs();
		older = EditorTest.save(Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888), new File(folder, "2026_01_05_10_00_00.png"));
		newer = EditorTest.save(Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888), new File(folder, "2026_11_05_10_00_00.png"));
		new File(folder, "notes.txt").createNewFile();
		home = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		list = (ListView) home.findViewById(R.id.artwork_list);
	}

	/** Row 0's view, once the rows' thumbnail threads (unnamed: Thread-N) have posted their pictures. */
	View row(int id) throws InterruptedException {
		EditorTest.idle();
		for (int i = 0; i < 500 && Thread.getAllStackTraces().keySet().toString().contains("Thread-"); i++)
			Thread.sleep(10);
		EditorTest.idle();
		return list.getChildAt(0).findViewById(id);
	}

	@Test
	public void aRowPerSavedPictureNewestFirstWithThumbnails() throws Exception {
		assertEquals(2, list.getCount());
		assertEquals(newer.getPath(), ((Artwork) list.getItemAtPosition(0)).getOriginalImagePath());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.image_nosaved).getVisibility());
		ImageView thumbnail = (ImageView) row(R.id.userdrawing);
		assertEquals(30, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
		assertNotNull(((ImageView) row(R.id.original)).getDrawable());
		// a row recycled from the slow older picture shows only the newer one's thumbnail
		EditorTest.save(Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888), older);
		View recycled = list.getAdapter().getView(1, null, list);
		list.getAdapter().getView(0, recycled, list);
		row(R.id.original);
		thumbnail = (ImageView) recycled.findViewById(R.id.userdrawing);
		assertEquals(30, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

		for (String month : new String[] { "03", "12", "07", "01" })
			new File(newer.getParent(), "2025_" + month + "_01_00_00_00.png").createNewFile();
		String order = "";
		for (Artwork artwork : FileUtils.getArtworks())
			order += new File(artwork.getCanvasImagePath()).getName().substring(0, 7);
		assertEquals("2026_112026_012025_122025_072025_032025_01", order);
	}

	@Test
	public void setAsWallpaper() throws Exception {
		row(R.id.setas).performClick();
		assertEquals("Wallpaper has been set", ShadowToast.getTextOfLatestToast());
		assertEquals(120, shadowOf(WallpaperManager.getInstance(home)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
		newer.delete();
		row(R.id.setas).performClick();
		assertEquals("No Image For Wallpaper", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteRemovesFileAndRowThenShowsPlaceholder() throws Exception {
		row(R.id.removeitem).performClick();
		assertFalse(newer.exists());
		assertEquals(1, list.getCount());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.image_nosaved).getVisibility());
		row(R.id.removeitem).performClick();
		assertFalse(older.exists());
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.image_nosaved).getVisibility());
	}

	@Test
	public void tappingThePictureShowsItWhole() throws Exception {
		row(R.id.original).performClick();
		EditorTest.idle();
		View_ImageFragment shown = (View_ImageFragment) home.getSupportFragmentManager().findFragmentById(R.id.content);
		assertEquals(120, ((BitmapDrawable) ((ImageView) ((ViewGroup) shown.getView()).getChildAt(0)).getDrawable()).getBitmap().getWidth());
		home.onBackPressed();
		EditorTest.idle();
		assertFalse(shown.isAdded());
	}
}
