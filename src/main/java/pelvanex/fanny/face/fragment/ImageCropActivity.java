/*
 * Hosts an image-editing screen whose ImageWarping canvas starts with the bitmap held by
 * MainFragmentActivity and then takes warping, painting, stickers and text. The warp, paint and
 * sticker buttons each run a SnapshotTask that captures the canvas layout on the UI thread and
 * reloads that capture into the canvas in the mode the button picks; the sticker path continues
 * through the Stickers activity and onActivityResult. The text bar is rendered to a bitmap by
 * TextPickerTask and added to the canvas, and SaveBitmaptoex writes the canvas to a PNG file on
 * external storage. isTextBarVisible must track textLayout's visibility, so each path that shows
 * or hides the bar updates both.
 */
package pelvanex.fanny.face.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import pelvanex.fanny.face.R;
import pelvanex.fanny.face.funnyface.MainFragmentActivity;
import pelvanex.fanny.face.funnyface.Stickers;
import pelvanex.fanny.face.funnyface.TextLayout;
import pelvanex.fanny.face.paint.ImageWarping;

public class ImageCropActivity extends Fragment {
	ImageButton mWarp, mPaint, mSave, mImport, mText, mDelete, mSticker, tempSave;
	TextLayout textLayout;
	private View txt_show_text;
	
	/**
	 * Read by the mText toggle instead of the view's own visibility; it starts false, so the first
	 * click shows the bar.
	 */
	protected boolean isTextBarVisible;
	RelativeLayout mCanvasLayout, backSaveLYOUT, tempSaveLYOUT;
	
	ImageWarping mCanvas;
	/**
	 * These select the onPostExecute branch of SnapshotTask and are not passed to
	 * setOnTouchPaintFLAG; the paint branch sets flag 2 while PAINTWORK is 5.
	 */
	public static final int WARPINGWORK =0,  STICKERWORK=1,  PAINTWORK=5;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.imagechange, container, false);
		mCanvas = (ImageWarping) view.findViewById(R.id.collagemaker);
		mImport = (ImageButton) view.findViewById(R.id.mImport);
		mSave = (ImageButton) view.findViewById(R.id.mSave);
		tempSave=(ImageButton) view.findViewById(R.id.tempSave);
		mWarp = (ImageButton) view.findViewById(R.id.mWarp);
		mPaint = (ImageButton) view.findViewById(R.id.mPaint);
		mText = (ImageButton) view.findViewById(R.id.mText);
		mDelete = (ImageButton) view.findViewById(R.id.mDelete);
		mSticker = (ImageButton) view.findViewById(R.id.mSticker);
		mCanvasLayout = (RelativeLayout) view.findViewById(R.id.rl_warplayout);
		textLayout = (TextLayout) view.findViewById(R.id.text_bar);
		
		mImport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		mSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// A new task on each click, because an AsyncTask instance can run only once;
				// constructing it also creates and shows the progress dialog.
				new SaveBitmaptoex().execute();
			}

			
		});
		tempSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				mCanvas.makeitfreeze();
				
			}

			
		});

		
		mWarp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// execute() runs onPreExecute at once, capturing the layout, but onPostExecute
				// runs later, so the flag 0 set next is already in place when loadImageforwarp
				// runs.
				new SnapshotTask(WARPINGWORK).execute();
				mCanvas.setOnTouchPaintFLAG(0);
				Log.i("Warp", "save 0mWarp click ,flag 0");
			}
		});


		
		mText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isTextBarVisible) {
					isTextBarVisible = false;
					textLayout.setVisibility(View.GONE);
				} else {
					isTextBarVisible = true;
					textLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		mDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button hides only when deleteSelectedImage returns 0; onActivityResult shows
				// it again after a sticker load returns a positive value.
				if (mCanvas.deleteSelectedImage() == 0)
					mDelete.setVisibility(View.GONE);

			}
		});

		// -----------------------------------------------------ON PAINT MENU CLICK
		
		mPaint.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				// The options menu is opened here and again in the task's onPostExecute, after the
				// snapshot has been reloaded.
				getActivity().openOptionsMenu();
				
				new SnapshotTask(PAINTWORK).execute();
			}
		});
		
		mSticker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new SnapshotTask(STICKERWORK).execute();
			}
		});
		final TextView txt_cancel,txt_ok;
		txt_ok = (TextView) textLayout.findViewById(R.id.txt_ok);
		txt_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new TextPickerTask().execute();
			}
		});
		
		txt_cancel = (TextView) textLayout.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				textLayout.setVisibility(View.GONE);
				isTextBarVisible = false;
			}
		});

		// The view that TextPickerTask renders into a bitmap when OK is pressed.
		txt_show_text = textLayout.findViewById(R.id.txt_showText);
	
			// Only a MainFragmentActivity host supplies a starting bitmap; under any other host
			// the canvas gets no image here.
			if (getActivity() instanceof MainFragmentActivity) {
				MainFragmentActivity fca = (MainFragmentActivity) getActivity();
				Bitmap bitmap = fca.getBitmap();
			
				// The false argument matches the sticker and text loads, while the snapshot
				// reloads in SnapshotTask pass true.
				mCanvas.loadImages(getActivity(), bitmap, false);
			}
		return view;

	}
	
	/**
	 * Snapshots the canvas layout on the UI thread before the background step, then acts on the
	 * snapshot in onPostExecute according to work, which is one of WARPINGWORK, STICKERWORK or
	 * PAINTWORK.
	 */
	class SnapshotTask extends AsyncTask<Void, Void, Void> {
		boolean isSaved = false, saved;
		Bitmap bmp = null;
		boolean isShare = false;
		String fileName = null;
		String _bitmap="1";
		int work;

		/**
		 * This constructor leaves work at 0, so onPostExecute treats the task as WARPINGWORK.
		 */
		public SnapshotTask(boolean b) {
			isShare = b;

		}

		public SnapshotTask(int mWork) {
			work = mWork;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mCanvas.setDrawingCacheEnabled(true);
				mCanvasLayout.setDrawingCacheEnabled(true);
				// The cache bitmap is copied before destroyDrawingCache frees it; RGB_565 has no
				// alpha channel, so transparent areas become opaque in the snapshot. If
				// getDrawingCache returns null, copy throws, the catch logs it, and bmp stays null
				// for onPostExecute.
				bmp = mCanvasLayout.getDrawingCache(true).copy(
						Bitmap.Config.RGB_565, false);
				
				mCanvasLayout.destroyDrawingCache();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mCanvas.setDrawingCacheEnabled(false);
				mCanvasLayout.setDrawingCacheEnabled(false);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// No background work: both the capture and the reload touch views, so they stay in
			// onPreExecute and onPostExecute on the UI thread.
			return null;
		}

		protected void onPostExecute(Void result) {
			try {
				
				// These checks are not one chain, but the three constants differ, so at most one
				// branch runs for a given work value.
				if(work==PAINTWORK){
					
					// Replaces the canvas content with the flattened snapshot, sets touch flag 2,
					// then reopens the options menu.
					mCanvas.loadImages(getActivity(), bmp, true);
					mCanvas.setOnTouchPaintFLAG(2);
					getActivity().openOptionsMenu();
				}
				if (work == STICKERWORK){
					mCanvas.setOnTouchPaintFLAG(1);
					
					
					mCanvas.loadImages(getActivity(), bmp, true);
					// If the capture failed, bmp.toString() throws here and the catch below skips
					// starting Stickers.
					Log.i("StickerInfo", bmp.toString());
					Intent i1=new Intent(getActivity(),Stickers.class);
					// Request code 1008 is the only one onActivityResult handles; the chosen
					// sticker comes back there.
					startActivityForResult(i1, 1008);
					Log.i("StickerIntent", "save 1mSticker click  ");
					
				}else if(work==WARPINGWORK){
					
					mCanvas.loadImageforwarp(getActivity(), bmp);
					Log.i("Wrap", "Save1 ,Work ==0 ");
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	 @Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

				// Results other than RESULT_OK, and any request code other than 1008, are ignored.
				if (resultCode == Activity.RESULT_OK) {
					switch (requestCode) {
					case 1008:
						data.getData();
						try {
							
						
							// Stickers returns a resource id under KEY1; decodeResource turns it
							// into the bitmap that is added to the canvas as a new image.
							int imgNo = data.getIntExtra("KEY1",0);
							Bitmap sticker = BitmapFactory.decodeResource(getResources(),imgNo);
							mCanvas.setOnTouchPaintFLAG(1);
							int loaded = mCanvas.loadImages(getActivity(),
									sticker, false);
							// A positive return from loadImages makes the delete button visible
							// again after mDelete's handler may have hidden it.
							if (loaded > 0){
								mDelete.setVisibility(View.VISIBLE);
								Log.i("Sticker", "onActivity Result ,flag 1 ");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						Log.i("TAAAG", "1st activity - onActivityResult - printing result");
					}
				}
			}
		class SaveBitmaptoex extends AsyncTask<Void, Void, Void> {
			Bitmap bitmap = null;
			private String fileName;
			private boolean saved;
			/**
			 * Created and shown as soon as the task object is constructed, which happens on the UI
			 * thread inside the save click, so the show() in onPreExecute repeats it on a dialog
			 * that is already up; onPostExecute dismisses it.
			 */
			private ProgressDialog dialog = ProgressDialog
					.show(getActivity(), "Please Wait", "Processing...", true);

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try {
					dialog.show();
					mCanvas.setDrawingCacheEnabled(true);
					// Unlike SnapshotTask, this captures only mCanvas and not mCanvasLayout.
					bitmap = mCanvas.getDrawingCache(true).copy(
							Bitmap.Config.RGB_565, false);
					mCanvas.destroyDrawingCache();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mCanvas.setDrawingCacheEnabled(false);

				}
			}

			@Override
			protected Void doInBackground(Void... params) {

				// If mkdirs fails, opening the stream below throws and saved stays false.
				String root = Environment.getExternalStorageDirectory().toString();
				File folder = new File(root + "/FunnyFace");
				if (!folder.exists()) {
					folder.mkdirs();
				}

				try {
					// Names have one-second resolution, so a second save within the same second
					// writes to the same path and replaces the earlier file.
					SimpleDateFormat formatter = new SimpleDateFormat( "yyyy_MM_dd_HH_mm_ss");
					Date now = new Date();
					fileName = folder.getAbsolutePath() + "/"
							+ formatter.format(now) + ".png";
				} catch (Exception e) {
					e.printStackTrace();
				}

				FileOutputStream out = null;
				try {
					// If bitmap is null, compress throws and is caught, and saved stays false; out
					// may also be null here, and close() on it is caught as a Throwable.
					out = new FileOutputStream(fileName);
					// PNG is lossless, so the quality argument 90 is ignored; saved carries
					// compress's result to onPostExecute.
					saved = bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						out.close();
					} catch (Throwable ignore) {
					}
				}
			
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				dialog.dismiss();
				// saved is still false when any step before or during compress threw, so each
				// failure above ends in this toast.
				if (!saved)
					Toast.makeText(getActivity(), "Can't save", Toast.LENGTH_SHORT).show();
			}

		}
		
		/**
		 * Renders txt_show_text into a bitmap on the UI thread, adds it to the canvas as a new
		 * image, and then closes the text bar.
		 */
		class TextPickerTask extends AsyncTask<Void, Void, Void> {

			Bitmap textBitmap;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				try {

					// textBitmap is always null at this point, because each click creates a new
					// task.
					if (textBitmap != null && !textBitmap.isRecycled()) {
						txt_show_text.setDrawingCacheEnabled(false);
						textBitmap.recycle();
						textBitmap = null;
						System.gc();
					}
					txt_show_text.setDrawingCacheEnabled(true);
					// createBitmap returns an immutable bitmap taken from the drawing cache before
					// the finally disables it; if getDrawingCache returns null this throws, the
					// catch logs it, and a null textBitmap reaches onPostExecute.
					textBitmap = Bitmap.createBitmap(txt_show_text.getDrawingCache(true));

				} catch (Exception e) {
					Log.e("Exc", e.toString());
				} finally {
					txt_show_text.setDrawingCacheEnabled(false);

				}

			}

			@Override
			protected Void doInBackground(Void... arg0) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The text becomes one more canvas image, loaded with false like the starting
				// bitmap and the stickers, not a snapshot reload.
				mCanvas.loadImages(getActivity(), textBitmap, false);
				textLayout.setVisibility(View.GONE);
				isTextBarVisible = false;
			}
		}
}
