package com.solvomex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * The close and back button images of ADDisplay, kept in the class as PNGs in Base64.
 * Plain placeholders: a red block with the word "Close", a blue block with the word "Back".
 */
public class Button64 {
	private static final String CLOSED_PNG = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAUCAIAAABEXSnwAAAAhElEQVR4Xu2QWwrAIAwEPY73P4TXaqGFEHbzEKpowTAfuo3J0NJq3YrC0VqOUMb/ha6nOB9FJPTultIhN4/CFYLFi4WCrSwqxW2QmyHwSajnnD4EJgrpBEL4pJkiJNegwcMWavTenOudzSFmA+MKNfrJOjR74tAbCERCSzhCGUcoYzuhG/9k4hisRQmMAAAAAElFTkSuQmCC";
	private static final String GO_BACK_PNG = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAUCAIAAABEXSnwAAAAoUlEQVR4Xs2OQQoCQQwE+xM+0X/6MwUX25DKLjMgtKEOmUo6jG73x18hqiyiyiKqLKLKIqqf83wX/YiozHGoFndW2MqKyrRDW3crW0FRmesPHc8mR3/Wj4jKfA9/ijteY8+FcdoQlWn58ekad7jZRkRUpp2oz5W+BccREZVpJ+pzpWdwnDZEZY58rYvp6KthPyKqLKLKIqososoiqiyiyvICC6JYEJQ9+HAAAAAASUVORK5CYII=";

	public Bitmap getClosedBitmap() {
		return decode(CLOSED_PNG);
	}

	public Bitmap getGoBackBitmap() {
		return decode(GO_BACK_PNG);
	}

	/**
	 * Each call decodes afresh, so every getter returns a new Bitmap. BitmapFactory returns null
	 * for bytes it cannot decode.
	 */
	private Bitmap decode(String png) {
		byte[] data = Base64.decode(png, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
