/*
 * Checks that profile pictures reach the screen from the server. The signed-in player's banner,
 * the rows of a search and an opened profile are each compared byte for byte with what the server
 * serves at the player's picture address, and a player without a picture gets the default image. A
 * second test drives MyImageCacheAndFetchOld's Volley ImageLoader directly and checks that a
 * loaded bitmap is returned at once from memory and again through a new cache object with the same
 * name.
 */
package com.torberex;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.JsonParser;
import com.obtalin.ravenesslibrary.imageCache.MyImageCacheAndFetchOld;
import com.torberex.app.GestionActivity;
import com.torberex.app.ProfileFragment;
import com.torberex.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest extends AppHarness {


	@Test
	public void picturesLoadFromTheServerOrShowTheDefault() throws Exception {
		final GestionActivity g = AppHarness.openMainScreen("alice@stub.test", "alice-pass", null);
		// These are the exact bytes that Robolectric's shadow bitmap should record as the source
		// of each decoded picture.
		final byte[] png = download(picture("alice@stub.test"));
		final NetworkImageView banner = (NetworkImageView) g.findViewById(R.id.include_bandeau_haut).findViewById(R.id.imageView_picture_profil);
		AppHarness.waitFor(() -> fromServer(banner, png));

		g.findViewById(R.id.tv_search_user).performClick();
		AppHarness.settle();
		((EditText) g.findViewById(R.id.et_search)).setText("ni");
		g.findViewById(R.id.bt_search).performClick();
		final ListView list = (ListView) g.findViewById(R.id.listview);
		AppHarness.waitFor(() -> row(list, "Nina") != null && row(list, "Eleni") != null
				&& fromServer(row(list, "Nina"), png));
		NetworkImageView eleni = row(list, "Eleni");
		assertEquals(R.mipmap.user_big, shadowOf(eleni.getDrawable()).getCreatedFromResId());

		row(list, "Nina").performClick();
		AppHarness.waitFor(() -> g.getSupportFragmentManager().findFragmentById(R.id.include_fragment_main) instanceof ProfileFragment);
		final NetworkImageView profile = (NetworkImageView) g.findViewById(R.id.include_fragment_main).findViewById(R.id.imageView_picture_profil);
		AppHarness.waitFor(() -> fromServer(profile, png));
	}

	@Test
	public void imageCacheKeepsALoadedBitmapInMemoryAndOnDisk() throws Exception {
		// A bare FragmentActivity is only a context for the cache, with none of the app's screens.
		FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		String url = picture("bruno@stub.test");
		final Bitmap[] got = new Bitmap[1];
		ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// Volley's ImageLoader may first call back with a null bitmap while the request is
				// still running, so only a real bitmap is kept.
				if (response.getBitmap() != null) got[0] = response.getBitmap();
			}

			public void onErrorResponse(VolleyError error) {
				// Any load error fails the test at once.
				throw new AssertionError(error);
			}
		};
		// As on a device, decoding a missing cache file gives no bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		ImageLoader loader = new MyImageCacheAndFetchOld(act, "pictures").getImageLoader();
		loader.get(url, listener);
		AppHarness.waitFor(() -> got[0] != null);
		assertTrue(Arrays.equals(download(url), shadowOf(got[0]).getCreatedFromBytes()));

		// Found again at once, without a request: from memory, then by a fresh loader from disk.
		assertSame(got[0], loader.get(url, listener).getBitmap());
		// A second cache object under the same "pictures" name must return the bitmap at once; if
		// it returned none, getWidth would throw and fail the test.
		assertEquals(32, new MyImageCacheAndFetchOld(act, "pictures").getImageLoader().get(url, listener).getBitmap().getWidth());
	}

	private String picture(String idOAuth) {
		// The PICTURE field of the server's JSON record for that user is the picture's address.
		return JsonParser.parseString(server.userInfo(idOAuth)).getAsJsonObject().get("PICTURE").getAsString();
	}

	private static byte[] download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The view shows the bitmap decoded from what the server serves as a picture. */
	private static boolean fromServer(NetworkImageView v, byte[] png) {
		// A default or placeholder drawable is not a BitmapDrawable, so this is false until the
		// served picture is drawn.
		return v.getDrawable() instanceof BitmapDrawable
				&& Arrays.equals(png, shadowOf(((BitmapDrawable) v.getDrawable()).getBitmap()).getCreatedFromBytes());
	}

	/** The picture of the list row showing that pseudo, or null. */
	private static NetworkImageView row(ListView list, String pseudo) {
		// Only rows that are laid out now are scanned, not every item in the adapter.
		for (int i = 0; i < list.getChildCount(); i++) {
			View r = list.getChildAt(i);
			if (AppHarness.screenText(r).contains(pseudo)) return (NetworkImageView) r.findViewById(R.id.imageView_picture_profil);
		}
		return null;
	}
}
