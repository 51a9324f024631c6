/*
 * Lists saved artworks from FileUtils.getArtworks in a ListView and shows a placeholder image when
 * the list is empty. Each row shows downscaled foreground and canvas images, decoded on a new
 * background thread and handed back to the UI thread through a Handler; the row's tag is used to
 * discard results for rows that have since been reused. Row buttons set the original image as
 * wallpaper, open it in a View_ImageFragment, or delete the artwork's four files and remove it
 * from the list the adapter displays.
 */
package pelvanex.fanny.face.fragment;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pelvanex.fanny.face.R;
import pelvanex.fanny.face.funnyface.Artwork;
import pelvanex.fanny.face.funnyface.FileUtils;
import pelvanex.fanny.face.funnyface.MainFragmentActivity;

public class SavedArtworkFragment extends Fragment {
	ListView lv;

	View view;

	ImageView noSavedImage;
	Bitmap myBitmap;
	ArtworkAdapter myAdapter;

	float density = 1;

	public SavedArtworkFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.savedwork, container, false);
		density = getActivity().getResources().getDisplayMetrics().density;
		lv = (ListView) view.findViewById(R.id.artwork_list);

		noSavedImage = (ImageView) view.findViewById(R.id.image_nosaved);
		// Shown by default and hidden below only when there is at least one artwork; deleting the
		// last row shows it again.
		noSavedImage.setVisibility(View.VISIBLE);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

			}
		});

		ArrayList<Artwork> artworks = FileUtils.getArtworks();

		if (artworks != null && artworks.size() > 0) {
			if (noSavedImage != null)
				noSavedImage.setVisibility(View.INVISIBLE);
		}

		myAdapter = new ArtworkAdapter(getActivity(), R.layout.list_item,
				artworks);

		lv.setAdapter(myAdapter);

		lv.setTextFilterEnabled(true);

		return view;
	}

	private class ArtworkAdapter extends ArrayAdapter<Artwork> {
		private ArrayList<Artwork> items = new ArrayList<Artwork>();

		public ArtworkAdapter(Context context, int textViewResourceId,
				ArrayList<Artwork> items) {
			super(context, textViewResourceId, items);
			// items and ArrayAdapter's backing data are the same list object, so removing from
			// items in the delete handler also changes what ArrayAdapter reports.
			this.items = items;
		}

		/**
		 * Returns null for an out-of-range position instead of letting ArrayList throw; for
		 * example, position 3 in a two-item list gives null.
		 */
		public Artwork getItem(int pos) {
			if (pos < 0 || pos >= this.items.size())
				return null;
			return this.items.get(pos);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Reuses convertView when the list passes one; otherwise list_item is inflated with no
			// parent.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item, null);
			}
			final Artwork o = items.get(position);

			if (o != null) {
				final ImageView originalImage = (ImageView) v
						.findViewById(R.id.original);
				final ImageView canvasImage = (ImageView) v
						.findViewById(R.id.userdrawing);
				final Button deleteButton = (Button) v
						.findViewById(R.id.removeitem);
				final Button setWallpaper = (Button) v
						.findViewById(R.id.setas);
				// The tag records which artwork this row currently shows; a recycled row gets a
				// new tag here, and the handler below compares it by identity.
				originalImage.setTag(o);
				// Alpha 50 out of 255 leaves the button's background about 20 percent opaque.
				setWallpaper.getBackground().setAlpha(50);

				setWallpaper.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						WallpaperManager wpm;

						try {
							wpm = WallpaperManager
									.getInstance(getActivity());
							
							String imagePath = o.getOriginalImagePath();
							File imgFile = new File(imagePath);
							final String path = imgFile.getAbsolutePath();
							// decodeFile returns null when the file is missing or cannot be
							// decoded, which leads to the second toast rather than an exception.
							myBitmap = BitmapFactory.decodeFile(path);

							if (myBitmap != null) {
								wpm.setBitmap(myBitmap);
								Toast.makeText(getActivity(),
										"Wallpaper has been set",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getActivity(),
										"No Image For Wallpaper",
										Toast.LENGTH_SHORT).show();
							}

						} catch (MalformedURLException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "Error Occured",
									Toast.LENGTH_SHORT).show();
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "Error Occured",
									Toast.LENGTH_SHORT).show();

						}
					}
				});

				originalImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The fragment is added over R.id.content and pushed on the back stack, so
						// Back removes it and returns to this list.
						if (getActivity() instanceof MainFragmentActivity) {
							View_ImageFragment view_ImageFragment = new View_ImageFragment();
							Bundle bundle = new Bundle();
							bundle.putBoolean("open", true);
							bundle.putString("imagepath",
									o.getOriginalImagePath());
							view_ImageFragment.setArguments(bundle);
							getActivity().getSupportFragmentManager()
									.beginTransaction()
									.add(R.id.content, view_ImageFragment)
									.addToBackStack("tag").commit();
						}
					}
				});

				deleteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							File file1 = new File(o.getCanvasImagePath());
							File file2 = new File(o.getOriginalImagePath());
							File file3 = new File(
									o.getOriginalWithBorderImagePath());
							File file4 = new File(o.getForegroundImagePath());

							// Each file is deleted only if it exists, and delete's result is not
							// checked, so the item leaves the list even if a file remains on disk.
							if (file1.exists()) {
								file1.delete();
							}
							if (file2.exists()) {
								file2.delete();
							}
							if (file3.exists()) {
								file3.delete();
							}
							if (file4.exists()) {
								file4.delete();
							}

							// Because items is ArrayAdapter's own list, this removal plus
							// notifyDataSetChanged is enough to redraw the rows without the
							// deleted entry.
							items.remove(o);

							myAdapter.notifyDataSetChanged();

							if (items != null && items.size() == 0) {
								if (noSavedImage != null)
									noSavedImage.setVisibility(View.VISIBLE);
							}
							Toast.makeText(getActivity(), "Deleted",
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Toast.makeText(getActivity(), "Can't delete",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				});

				// Created in getView on the UI thread, so handleMessage runs on that thread and
				// may set images on the row's views.
				final Handler handler = new Handler() {

					public void handleMessage(Message message) {

						if (originalImage.getTag() != o)
							return;
						try {

							originalImage.setImageBitmap(((Map<String, Bitmap>) message.obj)
									.get("foreground"));
							canvasImage.setImageBitmap(((Map<String, Bitmap>) message.obj)
									.get("canvas"));
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				};
				// A new thread starts on every getView call, including recycled rows; a late
				// result for an item that the row no longer shows is dropped.
				Thread thread = new Thread() {
					public void run() {
						BitmapFactory.Options bmOptions = new BitmapFactory.Options();
						bmOptions.inJustDecodeBounds = false;
						// A sample size of 4 decodes at a quarter of each dimension: a 1200x800
						// file becomes 300x200, one sixteenth of the pixels.
						bmOptions.inSampleSize = 4;
						bmOptions.inPurgeable = false;

						final Bitmap bitmapForeground = BitmapFactory.decodeFile(
								o.getForegroundImagePath(), bmOptions);
						final Bitmap bitmapCanvas = BitmapFactory.decodeFile(
								o.getCanvasImagePath(), bmOptions);

						// Either bitmap may be null if its file can't be decoded; setImageBitmap
						// then receives null for that view.
						Map<String, Bitmap> map = new HashMap<String, Bitmap>();

						map.put("foreground", bitmapForeground);
						map.put("canvas", bitmapCanvas);

						handler.sendMessage(handler.obtainMessage(1, map));
					}
				};
				thread.start();

			}
			return v;
		}

	}

}
