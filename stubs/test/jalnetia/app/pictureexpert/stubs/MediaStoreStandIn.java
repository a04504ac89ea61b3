// Stand-in for the phone's media store, for the tests: a Robolectric shadow of
// MediaStore.Images.Media. Robolectric's own getBitmap returns a blank bitmap for any URI; this one
// reads the picture that the URI names through the ContentResolver, as the phone does.
package jalnetia.app.pictureexpert.stubs;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@Implements(MediaStore.Images.Media.class)
public class MediaStoreStandIn {

	@Implementation
	protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
		try (InputStream input = cr.openInputStream(url)) {
			byte[] picture = input.readAllBytes();
			return BitmapFactory.decodeByteArray(picture, 0, picture.length);
		} catch (UnsupportedOperationException e) {
			// Robolectric's resolver hands out an unreadable stream for a URI that no provider
			// serves, where the phone throws this.
			throw new FileNotFoundException("No content provider: " + url);
		}
	}
}
