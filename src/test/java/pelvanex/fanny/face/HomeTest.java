package pelvanex.fanny.face;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import pelvanex.fanny.face.funnyface.MainFragmentActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
	ActivityController<MainFragmentActivity> home;

	@Before
	public void start() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		home = Robolectric.buildActivity(MainFragmentActivity.class).setup();
	}

	@Test
	public void emptyHomeShowsPlaceholderAndImportOpensTheEditor() throws Exception {
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.image_nosaved).getVisibility());
		assertEquals(0, ((ListView) home.get().findViewById(R.id.artwork_list)).getCount());

		Menu menu = shadowOf(home.get()).getOptionsMenu();
		assertEquals("Import", menu.getItem(0).getTitle());
		home.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
		IntentForResult pick = shadowOf(home.get()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());

		Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		image.eraseColor(0xFF00FF00);
		Uri picked = Uri.fromFile(EditorTest.save(image, new File(Environment.getExternalStorageDirectory(), "a.png")));
		shadowOf(home.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		Intent editor = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(picked, editor.getData());
		MainFragmentActivity opened = Robolectric.buildActivity(MainFragmentActivity.class, editor).setup().get();
		assertEquals(40, opened.getBitmap().getWidth());
		assertNotNull(opened.findViewById(R.id.collagemaker));
	}

	@Test
	public void importButtonReturnsToTheListWithWhatWasSaved() throws Exception {
		MainFragmentActivity editor = EditorTest.open(Uri.fromFile(EditorTest.save(
				Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), File.createTempFile("image", ".png"))));
		editor.findViewById(R.id.mSave).performClick();
		editor.findViewById(R.id.mImport).performClick();
		assertTrue(editor.isFinishing());

		home.pause().stop().restart().resume();
		EditorTest.idle();
		assertEquals(1, ((ListView) home.get().findViewById(R.id.artwork_list)).getCount());
		assertEquals(View.INVISIBLE, home.get().findViewById(R.id.image_nosaved).getVisibility());
	}
}
