package pelvanex.fanny.face.funnyface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import pelvanex.fanny.face.R;

/** The sticker picker: tapping one returns its drawable id as "KEY1". */
public class Stickers extends Activity {
	static final int[] STICKERS = { R.drawable.sticker_circle, R.drawable.sticker_square,
			R.drawable.sticker_triangle, R.drawable.sticker_diamond };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GridLayout grid = new GridLayout(this);
		grid.setColumnCount(3);
		for (final int sticker : STICKERS) {
			ImageView image = new ImageView(this);
			image.setImageResource(sticker);
			image.setPadding(16, 16, 16, 16);
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setResult(RESULT_OK, new Intent().putExtra("KEY1", sticker));
					finish();
				}
			});
			grid.addView(image);
		}
		setContentView(grid);
	}
}
