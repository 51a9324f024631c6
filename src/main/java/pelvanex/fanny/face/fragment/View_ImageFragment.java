package pelvanex.fanny.face.fragment;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/** Shows the picture at the "imagepath" argument whole, opaque over the list. */
public class View_ImageFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView image = new ImageView(getActivity());
		image.setBackgroundColor(Color.BLACK);
		image.setClickable(true);
		image.setImageBitmap(BitmapFactory.decodeFile(getArguments().getString("imagepath")));
		return image;
	}
}
