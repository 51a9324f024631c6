package pelvanex.fanny.face;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import pelvanex.fanny.face.funnyface.MainFragmentActivity;
import pelvanex.fanny.face.funnyface.Stickers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
	MainFragmentActivity editor;
	View canvas;
	int w, h;

	@Before
	public void openEditor() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// left half black, right half white
		Bitmap image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.WHITE);
		new Canvas(image).drawRect(0, 0, 100, 200, new Paint());
		editor = open(Uri.fromFile(save(image, new File(Environment.getExternalStorageDirectory(), "in.png"))));
		canvas = editor.findViewById(R.id.collagemaker);
		w = canvas.getWidth();
		h = canvas.getHeight();
	}

	static File save(Bitmap bitmap, File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	static MainFragmentActivity open(Uri uri) {
		return Robolectric.buildActivity(MainFragmentActivity.class, new Intent().setData(uri)).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	void click(int id) {
		editor.findViewById(id).performClick();
		idle();
	}

	int pixel(float x, float y) {
		return shot().getPixel((int) x, (int) y);
	}

	Bitmap shot() {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		canvas.draw(new Canvas(bitmap));
		return bitmap;
	}

	void drag(float x0, float y0, float x1, float y1) {
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 4; i++)
			canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	@Test
	public void imageIsOnTheCanvas() {
		assertEquals(Color.BLACK, pixel(w / 2 - 10, h / 2));
		assertEquals(Color.WHITE, pixel(w / 2 + 10, h / 2));
	}

	@Test
	public void missingImageLeavesAnEmptyCanvas() {
		editor = open(Uri.fromFile(new File("/no/such.png")));
		canvas = editor.findViewById(R.id.collagemaker);
		assertEquals(0, pixel(w / 2 - 10, h / 2));
	}

	@Test
	public void warpStretchesThePictureUnderTheFinger() {
		click(R.id.mWarp);
		drag(w / 2, h / 2, w / 2 + 30, h / 2);
		assertEquals(Color.BLACK, pixel(w / 2 + 15, h / 2));
		assertEquals(Color.WHITE, pixel(w / 2 + 15, h / 2 - Math.min(w, h) / 3));
	}

	@Test
	public void paintDrawsInTheChosenColour() {
		click(R.id.mPaint);
		Menu menu = shadowOf(editor).getOptionsMenu();
		assertEquals("blue", menu.getItem(2).getTitle());
		editor.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(2));
		drag(w / 2 - 40, h / 4, w / 2 + 40, h / 4);
		assertEquals(Color.BLUE, pixel(w / 2 + 20, h / 4));
		assertEquals(Color.WHITE, pixel(w / 2 + 20, h / 4 + 20));
	}

	/** Picks the first sticker (a red circle) and returns it onto the canvas. */
	void addSticker() {
		click(R.id.mSticker);
		IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		Stickers picker = Robolectric.buildActivity(Stickers.class, request.intent).setup().get();
		ViewGroup grid = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		grid.getChildAt(0).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		idle();
	}

	@Test
	public void stickerLandsMovesAndIsDeleted() {
		addSticker();
		View delete = editor.findViewById(R.id.mDelete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		assertEquals(0xFFE53935, pixel(w / 2 + 10, h / 2));
		drag(w / 2, h / 2, w / 2 - 60, h / 2);
		assertEquals(Color.WHITE, pixel(w / 2 + 10, h / 2));
		assertEquals(0xFFE53935, pixel(w / 2 - 50, h / 2));
		click(R.id.mDelete);
		assertEquals(Color.BLACK, pixel(w / 2 - 50, h / 2));
		assertEquals(View.GONE, delete.getVisibility());
	}

	@Test
	public void text() {
		click(R.id.mText);
		View bar = editor.findViewById(R.id.text_bar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		Bitmap before = shot();
		click(R.id.txt_ok);
		assertTrue("nothing typed puts nothing", before.sameAs(shot()));
		assertEquals(View.GONE, bar.getVisibility());

		click(R.id.mText);
		((TextView) editor.findViewById(R.id.txt_enterText)).setText("Hi");
		assertEquals("Hi", ((TextView) editor.findViewById(R.id.txt_showText)).getText().toString());
		idle();
		click(R.id.txt_ok);
		assertFalse(before.sameAs(shot()));
		assertEquals(View.GONE, bar.getVisibility());

		click(R.id.mText);
		click(R.id.txt_cancel);
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void freezeMakesOnePicture() {
		addSticker();
		Bitmap before = shot();
		click(R.id.tempSave);
		assertTrue(before.sameAs(shot()));
		click(R.id.mDelete);
		assertTrue("the sticker is in the picture now", before.sameAs(shot()));
	}

	@Test
	public void saveWritesThePng() throws Exception {
		click(R.id.mSave);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "FunnyFace").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("\\d{4}(_\\d\\d){5}\\.png"));
		Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(w, png.getWidth());
		assertEquals(Color.BLACK, png.getPixel(w / 2 - 10, h / 2));
		assertEquals(Color.WHITE, png.getPixel(w / 2 + 10, h / 2));

		saved[0].delete();
		saved[0].getParentFile().delete();
		saved[0].getParentFile().createNewFile();
		click(R.id.mSave);
		assertEquals("Can't save", ShadowToast.getTextOfLatestToast());
	}
}
