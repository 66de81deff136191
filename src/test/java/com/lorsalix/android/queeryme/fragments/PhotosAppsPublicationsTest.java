/*
 * Drives the app through AppDriver, tapping on-screen labels and reading back its text, to check
 * the My Photos gallery, upload and edit screens, the Other Apps list and the Publications reader.
 * The helpers sign in, answer the newest picture chooser through Robolectric's activity shadow,
 * poll until a condition holds, and describe the reader page at the pager's scroll position.
 * Uploads and edits go to the photo feed server. The editor test changes a server photo, so it
 * sets that photo back through YouShootUpdateTask at its end.
 */
package com.lorsalix.android.queeryme.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.lorsalix.android.queeryme.AppDriver;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.db.Database;
import com.lorsalix.android.queeryme.net.YouShootUpdateTask;
import com.lorsalix.android.queeryme.screens.MainActivity;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotosAppsPublicationsTest {

	/**
	 * Starts the app and signs in from the My Account screen, for tests that need the signed-in
	 * views such as the status galleries or the full issue list.
	 */
	private static AppDriver signedIn() throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("My Account").signIn();
		return app;
	}

	/** Answers the picture chooser the app started last, as Android hands the result back. */
	private static Intent answerChooser(AppDriver app, int resultCode, Intent data) {
		// handedOn lists the intents the app passed on, in order, so the last one is the chooser
		// just opened; callers must have made the app open one first.
		Intent chooser = app.handedOn.get(app.handedOn.size() - 1);
		// receiveResult hands resultCode and data back to the activity as if the chooser had
		// returned, matched to the request code the app started it with.
		shadowOf(app.activity).receiveResult(chooser, resultCode, data);
		// Gives the app time to act on the result before the caller reads the screen.
		app.settle(500);
		return chooser;
	}

	private static byte[] picture() throws Exception {
		// The path is relative, so it resolves only when tests run from the project root.
		return Files.readAllBytes(Paths.get("stubs/images/images_myphotofull/1611.png"));
	}

	private static ProgressBar progress(AppDriver app) {
		return (ProgressBar) app.activity.findViewById(R.id.progress);
	}

	private static void waitFor(AppDriver app, BooleanSupplier done) {
		// Polls at most 100 times, settling 50 each time, and returns quietly if done never holds;
		// the assertion after the call is what fails on a timeout.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			app.settle(50);
		}
	}

	/** The page on screen in the reader: its title, its image's size and how many components sit on it. */
	private static String pageShown(AppDriver app) {
		ViewPager pager = (ViewPager) app.activity.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each pager child wraps the page layout as its first child; the page's first child is
			// the image, and any further children are the components counted in the result.
			ViewGroup page = (ViewGroup) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
			// The page whose left edge equals the pager's scroll offset is the one on screen;
			// neighbouring pages the pager keeps laid out have other left edges.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				ImageView image = (ImageView) page.getChildAt(0);
				Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
				// A 150 by 200 cover image with one component beside it gives "Cover 150x200 +1".
				return image.getContentDescription() + " " + b.getWidth() + "x" + b.getHeight() + " +" + (page.getChildCount() - 1);
			}
		}
		// null when no child lines up with the scroll offset, for example mid-scroll, which makes
		// the caller's assertEquals fail.
		return null;
	}

	@Test
	public void myPhotosShowsTheGalleriesByStatusThenTheUploadLink() throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("My Photos");
		// Signed out, the list holds only the upload link.
		assertTrue(app.screenText().startsWith("Upload photo\n"));
		app.tap("My Account").signIn();
		app.tap("My Photos");
		// Signed in, the three status galleries come first, in this order, ahead of the upload
		// link.
		assertTrue(app.screenText().startsWith("Active\nPending\nInactive\nUpload photo\n"));
	}

	@Test
	public void aPictureFromTheGalleryUploadsAsPendingIntoAnAlbum() throws Exception {
		AppDriver app = signedIn();
		app.tap("My Photos");
		app.tap("Upload photo");
		Uri picked = Uri.parse("content://media/external/images/media/77");
		// Registers the picture's bytes under a content URI, so the app can open the pick through
		// its ContentResolver.
		shadowOf(app.activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture()));
		Intent chooser = answerChooser(app, Activity.RESULT_OK, new Intent().setData(picked));
		// The chooser wraps the gallery request as its EXTRA_INTENT, and that request must be
		// ACTION_GET_CONTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		String text = app.screenText();
		// "[]" is the caption field, still empty. The editor check further down finds the typed
		// caption between brackets in the same way. The album picker already holds Winter in
		// Riverton.
		assertTrue(text, text.contains("[]") && text.contains("Album:") && text.contains("Winter in Riverton"));
		app.type("caption", "Lanterns on the green").tap("Upload");
		assertTrue(app.screenText().contains("All photos are approved by our staff"));
		app.tap("OK");
		// After the upload, the Pending gallery shows under Active.
		assertTrue(app.screenText().startsWith("Active\nPending\n"));
		app.tap("Lanterns on the green");
		text = app.screenText();
		// The new photo opens in its editor with its caption and Pending status.
		assertTrue(text, text.contains("[Lanterns on the green]") && text.contains("Pending"));
	}

	@Test
	public void aCameraPictureReachesTheUploadScreenAndAFailedUploadSaysSo() throws Exception {
		AppDriver app = new AppDriver().start();
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Capture";
		// Registering an app for ACTION_IMAGE_CAPTURE makes a camera available, so the chooser
		// also carries a capture intent among its initial intents, used further down.
		shadowOf(app.activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		app.tap("My Photos");
		app.tap("Upload photo");
		// Cancelling the chooser leaves the photos list as it was.
		answerChooser(app, Activity.RESULT_CANCELED, null);
		assertTrue(app.screenText().startsWith("Upload photo\n"));

		// A gallery that answers with no picture: that says so.
		app.tap("Upload photo");
		answerChooser(app, Activity.RESULT_OK, new Intent());
		assertTrue(app.screenText(), app.screenText().contains("That photo could not be opened."));
		app.tap("OK");

		app.tap("Upload photo");
		// The capture intent is the first EXTRA_INITIAL_INTENTS entry of the newest chooser; its
		// EXTRA_OUTPUT URI names the file the app expects the camera to write.
		Intent capture = (Intent) app.handedOn.get(app.handedOn.size() - 1).getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		// Writing the picture to that path plays the camera's part.
		Files.write(Paths.get(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), picture());
		// With no album to offer, the upload still goes out, and its failure shows.
		Database.getSingleton(app.activity).mDb.execSQL("DELETE FROM YouShootAlbums");
		// RESULT_OK with null data is how a camera answers after saving to EXTRA_OUTPUT, so the
		// app must read the picture from that file.
		answerChooser(app, Activity.RESULT_OK, null);
		// A drawable on the preview shows the written file was read.
		assertNotNull(((ImageView) app.activity.findViewById(R.id.image)).getDrawable());
		app.tap("Upload");
		assertTrue(app.screenText().contains("Error! Check your internet connection and try again."));
	}

	@Test
	public void aThumbnailOpensItsEditorWhoseChangesShowInMyPhotos() throws Exception {
		AppDriver app = signedIn();
		app.tap("My Photos").tap("First skaters at the new rink");
		// This photo's editor offers a single category.
		assertEquals(1, ((Spinner) app.activity.findViewById(R.id.category)).getCount());
		// back returns to the galleries, so the next photo can be opened from there.
		app.back().tap("Frost on the footbridge");
		String text = app.screenText();
		assertTrue(text, text.contains("[Frost on the footbridge]") && text.contains("Status:") && text.contains("Active"));
		assertNotNull(((ImageView) app.activity.findViewById(R.id.image)).getDrawable());
		app.type("caption", "Frost on the old footbridge");
		((Spinner) app.activity.findViewById(R.id.category)).setSelection(1);
		app.tap("Done");
		assertTrue(app.screenText().contains("Your changes have been submitted."));
		app.tap("OK");
		// The edit moved the only active photo out, so the Active gallery is gone and the list now
		// starts with Pending.
		assertTrue(app.screenText().startsWith("Pending\nInactive\nUpload photo\n"));
		app.tap("Frost on the old footbridge");
		// The edited photo reports Inactive under its new caption.
		assertTrue(app.screenText().contains("Inactive"));
		// The feed server keeps its photos for the whole run: the photo goes back as it was.
		new YouShootUpdateTask(1611, "Frost on the footbridge", "Active").run();
	}

	@Test
	public void otherAppsListTheFeedReloadOnPullAndOpenTheStore() throws Exception {
		AppDriver app = new AppDriver().start();
		app.tap("Other Apps");
		// Emptying both the App table and the adapter means any rows shown after the refresh come
		// from the feed reload.
		Database.getSingleton(app.activity).mDb.delete("App", null, null);
		AppsListFragment f = (AppsListFragment) ((MainActivity) app.activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
		f.mListAdapter.clear();
		// onRefresh is the pull-to-refresh handler, called directly instead of through a swipe.
		f.onRefresh();
		app.settle(500);
		String text = app.screenText();
		assertTrue(text, text.contains("Lakeside Guide\nValley Events\n"));
		app.tap("Valley Events");
		assertEquals("market://details?id=com.example.valleyevents", app.handedOn.get(app.handedOn.size() - 1).getDataString());
		// With no store app to take the link, the list stays.
		shadowOf(app.activity.getApplication()).checkActivities(true);
		app.tap("Valley Events");
		assertTrue(app.screenText().contains("Lakeside Guide\nValley Events\n"));
	}

	@Test
	public void anIssueLoadsWithItsProgressOnTheCardThenReadsPageByPage() throws Exception {
		final AppDriver app = new AppDriver().start();
		app.tap("Publications");
		String text = app.screenText();
		// Signed out, only Winter 2027 is listed, with its page count and size; Autumn 2026
		// appears in the signed-in test below.
		assertTrue(text, text.contains("Winter 2027\n") && text.contains("3 pages, 5.0 MB") && !text.contains("Autumn 2026"));
		app.tap("Winter 2027");
		// The first tap starts loading the issue, and the progress bar on its card shows while
		// pages arrive.
		waitFor(app, () -> progress(app).getVisibility() == View.VISIBLE);
		// With three pages, 33 fits one page done: 100 × 1 / 3 rounded down.
		assertEquals(33, progress(app).getProgress());
		waitFor(app, () -> progress(app).getVisibility() == View.GONE);
		// Once the bar is gone, the vault holds all three pages of issue 1401.
		assertEquals(3, DataVault.getNumberOfPages(1401));

		// A tap on an issue that has finished loading opens the reader.
		app.tap("Winter 2027");
		assertEquals("Cover 150x200 +1", pageShown(app));
		// The cover's extra component is tapped by its URL text, and the app hands that URL on as
		// the intent's data.
		app.tap("http://www.publisher.example/winter-lights");
		assertEquals("http://www.publisher.example/winter-lights", app.handedOn.get(app.handedOn.size() - 1).getDataString());
		((ViewPager) app.activity.findViewById(R.id.pager)).setCurrentItem(1);
		// Lets the scroll that setCurrentItem started finish, so pageShown finds the page at the
		// new offset.
		app.settle(300);
		assertEquals("Skating on the Lake 150x200 +1", pageShown(app));
		// Tapping "3" goes to the third page.
		app.tap("3");
		assertEquals("Winter Calendar 150x200 +1", pageShown(app));
	}

	@Test
	public void aBetaTesterSeesEveryIssueALoadCanBeStoppedAndPagesFollowTheOrientation() throws Exception {
		final AppDriver app = signedIn();
		app.tap("Publications");
		assertTrue(app.screenText().contains("Autumn 2026"));
		app.tap("Winter 2027");
		waitFor(app, () -> progress(app).getVisibility() == View.VISIBLE);
		// A second tap while the load runs asks whether to stop it instead of opening the reader.
		app.tap("Winter 2027");
		assertTrue(app.screenText().contains("This publication is still loading. Do you wish to stop the loading process?"));
		app.tap("OK");
		// Waits 3.5 seconds of wall-clock time for the stopped load to wind down before its
		// effects are checked.
		Thread.sleep(3500);
		app.settle(300);
		// A stopped load leaves getLoadedPublicationID at -1 and the bar hidden.
		assertEquals(-1, DataVault.getLoadedPublicationID());
		assertEquals(View.GONE, progress(app).getVisibility());

		app.tap("Winter 2027");
		waitFor(app, () -> DataVault.getNumberOfPages(1401) == 3);
		// "+land" switches Robolectric's configuration to landscape, after which the cover comes
		// out 200x150 instead of 150x200.
		RuntimeEnvironment.setQualifiers("+land");
		app.tap("Winter 2027");
		assertEquals("Cover 200x150 +1", pageShown(app));
	}
}
