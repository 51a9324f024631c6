package pelvanex.fanny.face.funnyface;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import pelvanex.fanny.face.R;

/** The editor's text bar: what is typed in txt_enterText shows in txt_showText. */
public class TextLayout extends LinearLayout {

	public TextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		final TextView showText = (TextView) findViewById(R.id.txt_showText);
		((EditText) findViewById(R.id.txt_enterText)).addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showText.setText(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}
