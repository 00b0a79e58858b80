/*
 * Shows a full-screen, swipeable pager of photos built from three parallel string-array resources
 * (asset file names, titles and captions), and lets the user toggle captions, share the current
 * photo or set it as wallpaper. The adapter creates one viewer fragment per position and keeps
 * weak references to them, so the caption toggle can reach pages that are still alive. The caption
 * flag survives recreation through saved instance state. Setting a wallpaper first checks storage
 * permission, then either streams the asset straight to WallpaperManager, or copies it to public
 * storage, registers it with MediaStore and offers an attach-data chooser. Sharing copies the
 * asset into private app files and hands it out through a file provider URI, while a
 * wallpaper-changed receiver, registered in onCreate and unregistered in onDestroy, shows a
 * success toast only while a direct set is pending.
 */
package com.mivorio.dev916422.app1062602;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery224796_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Both the adapter and the pager are created in onCreate, and the page listener, menu handlers
	 * and setCaptionState all dereference them.
	 */
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
	/**
	 * When true, onCreate jumps the pager to the "index_position" extra of the launching intent.
	 */
	private boolean applyIntentIndex = true;
	/**
	 * While false, the wallpaper menu entries are removed and setWallpaper does nothing.
	 */
	private boolean wallpaperEnabled = !BrowserUtils.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsAvailable = true;
	/**
	 * Starts equal to captionsAvailable (true). It is then overwritten from the saved
	 * "CaptionState" key, flipped by the captions menu item, and passed to every fragment that
	 * getItem creates.
	 */
	private boolean captionsVisible = captionsAvailable;
	/**
	 * Set to 2 before any request, so the rationale dialog's request uses the same code that
	 * onRequestPermissionsResult handles.
	 */
	private int permissionRequestCode;

	private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

	/**
	 * Fetched once in onCreate and passed to every page fragment, so all pages use this one
	 * instance.
	 */
	private ImageCache imageCache = null;

	int pendingIndex = -1;
	
	@Override
	public final String[] getActivityClasses() { return getResources().getStringArray(R.array.activity_000_classes); }

	@Override
	public final void setupAds()
	{
		super.setupAds();
		AdBannerLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public final boolean isNavigationEnabled() { return activityHelper.isEnabled(this, "none"); }

	@Override
	protected final void setupContentView() { setContentView(R.layout.photo_main); }

	@Override
	protected final String getActivityType() { return "Photo"; }

	@Override
	protected final String getHeaderTitle() { return getString(R.string.Gallery224796_activity_title); }

	/**
	 * Maps the two unpinned detail styles to their pinned counterparts; any other theme ID from
	 * the superclass is returned unchanged.
	 */
	@Override
	public final int getThemeResId()
	{
		int resId = super.getThemeResId();

		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			return R.style.DetailOverrides_PinnedWithBackgroundImage;

		if (resId == R.style.DetailOverrides_UnpinnedNoImage)
			return R.style.DetailOverrides_PinnedNoImage;

		return resId;
	}

	@Override
	protected final boolean isFullscreenEnabled() { return true; }

	@Override
	public final void onPageSelected(int position)
	{
		// Clears the pager's current target and then reapplies the caption flag to the newly
		// selected page, without animation.
		viewPager.currentTarget = null;
		setCaptionState(position, captionsVisible, false);
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// While dragging, both the left page (position) and the page entering from the right
		// (position + 1) get the current caption state; on the last page setCaptionState ignores
		// the out-of-range position + 1.
		setCaptionState(position, captionsVisible, false);
		setCaptionState(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageScrollStateChanged(int state)
	{

	}

	/**
	 * Supplies one viewer fragment per photo. Because the state adapter can destroy and recreate
	 * fragments, the live ones are tracked by position in fragmentRefs, which the captions menu
	 * handler walks.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm) { super(fm); }

		@Override
		public final int getCount()
		{
			// The count comes from the files array only; the titles and captions arrays need at
			// least as many entries, or getItem throws at the higher positions.
			return getResources().getStringArray(R.array.Gallery224796_photo_files).length;
		}

		@Override
		public final Fragment getItem(int i)
		{
			Resources res = getResources();

			if (res != null)
			{
				String[] photos = res.getStringArray(R.array.Gallery224796_photo_files);
				String[] titles = res.getStringArray(R.array.Gallery224796_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery224796_photo_captions);

				if (photos != null && titles != null && captions != null)
				{
					// The asset path uses the same folder prefix as getPhotoPath. The fragment
					// starts with whatever captionsVisible holds at the moment it is created.
					return PhotoViewerFragment.newInstance("Gallery224796/gallery_1062602_916422_224796/" + photos[i], titles[i], captions[i], captionsVisible, imageCache);
				}
			}

			return null;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position)
		{
			// The superclass returns the fragment already held for this position, or builds one
			// through getItem. This is why setCaptionState can call this method to reach a live
			// page.
			Object obj = super.instantiateItem(container, position);

			if (obj != null)
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
				// Replace any previous weak ref held for this position
				WeakReference<Fragment> fragRef = fragmentRefs.get(position);
				if (fragRef != null)
					fragRef.clear();

				// Each call overwrites the entry for the position, so the map holds at most one
				// reference per position.
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return obj;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);

			// Only the reference is cleared and the map entry stays, so later lookups for this
			// position get null from get().
			WeakReference<Fragment> fragment = fragmentRefs.get(position);
			if (fragment != null)
				fragment.clear();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setActivityTitle(R.string.Gallery224796_activity_title);

		if (savedInstanceState != null)
		{
			// Restored before the adapter exists, so the first fragments are created with the
			// saved caption state; if the key is missing, the default is true.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

		imageCache = ImageCache.getInstance(this);
		// Registered before any wallpaper can be set from this screen.
		registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = (PhotoViewPager) findViewById(R.id.pager);
		// Converts a 16 dp gap between pages to pixels, for example 32 px at a density of 2.0.
		viewPager.setPageMargin((int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		if (applyIntentIndex)
		{
			int indexPosition = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null)
				indexPosition = extras.getInt("index_position", -1);
			// -1 means no index was passed. The jump happens without a smooth scroll.
			if (indexPosition != -1)
				viewPager.setCurrentItem(indexPosition, false);
		}

		AdBannerLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	private void setCaptionState(int index, boolean isVisible, boolean animate)
	{
		// Indices outside 0..count-1 are ignored. Otherwise instantiateItem returns the live
		// fragment, or may create it.
		if (index >= 0 && index < pagerAdapter.getCount())
		{
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);
			if (fragment != null)
			{
				fragment.setCaptionVisibility(isVisible, animate);
			}
		}
	}

	@Override
	public void onBackPressed() { super.onBackPressed(); }

	@Override
	protected void onResume() { super.onResume(); }

	@Override
	protected void onPause() { super.onPause(); }

	@Override
	protected void onStart() { super.onStart(); }

	@Override
	protected void onStop() { super.onStop(); }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			// Reads the same "CaptionState" key that onCreate and onSaveInstanceState use, again
			// defaulting to true.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		if (outState != null)
		{
			// Keeps the caption toggle across rotation and process recreation.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);

		// Items are removed after inflating when their feature flag is off; the share item is then
		// added in code as an always-shown action with an icon.
		if (menu != null)
		{
			if (!captionsAvailable)
				menu.removeItem(R.id.captions);
			if (!wallpaperEnabled)
				menu.removeItem(R.id.set_as_wallpaper);
		}

		if (shareEnabled)
		{
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);

			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
		case R.id.set_as_wallpaper:
			checkStoragePermission();
			return true;
		case R.id.share:
			Intent share = createShareChooser(viewPager.getCurrentItem());
			if (share != null)
				startActivity(share);
			return true;
		case R.id.captions:
			// Flips the flag, then animates only the current page. The other live fragments,
			// reached through their weak refs, switch without animation, and pages created later
			// read the new flag in getItem.
			captionsVisible = !captionsVisible;
			final int position = viewPager.getCurrentItem();
			setCaptionState(position, captionsVisible, true);
			// Update captions of the other live fragments without animation
			for (int i = 0; i < pagerAdapter.getCount(); i++)
			{
				Fragment frag = null;
				WeakReference<Fragment> fragRef = pagerAdapter.fragmentRefs.get(i);
				if (fragRef != null)
					frag = fragRef.get();
				// Positions with no entry or a cleared reference give null here and are skipped.
				PhotoViewerFragment fragment = (PhotoViewerFragment) frag;
				if (i != position && fragment != null)
				{
					fragment.setCaptionVisibility(captionsVisible, false);
				}
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		// Every entry has item ID 0, so the group ID (1 wallpaper, 3 share) is what
		// onContextItemSelected switches on.
		if (wallpaperEnabled)
		{
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (shareEnabled)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int position = viewPager.getCurrentItem();
		if (position != -1)
		{
			switch (item.getGroupId())
			{
			case 1:
				if (wallpaperEnabled) checkStoragePermission();
				return true;
			// Group 2 is consumed without any action.
			case 2:
				return true;
			case 3:
				if (shareEnabled)
				{
					Intent share = createShareChooser(position);
					if (share != null)
						startActivity(share);
				}
				return true;
			default:
				return super.onContextItemSelected(item);
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * If storage permission is already granted, the wallpaper is set at once. Otherwise the
	 * permission is requested, first through an explanation dialog when the platform asks for one,
	 * and the outcome arrives in onRequestPermissionsResult under code 2.
	 */
	private void checkStoragePermission()
	{
		permissionRequestCode = 2;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which)
						{
							// Only the OK button triggers the request; Cancel just dismisses the
							// dialog.
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery224796_Content.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
						}
					}
				};
				new AlertDialog.Builder(this)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, listener)
					.setNegativeButton(android.R.string.cancel, listener)
					.create()
					.show();
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		} else {
			setWallpaper(viewPager.getCurrentItem());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults)
	{
		// Code 2 sets the wallpaper for the page that is current when the result arrives; every
		// other code goes to the superclass.
		switch (requestCode)
		{
			case 2:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// permission was granted
					setWallpaper(viewPager.getCurrentItem());
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Set true just before each direct WallpaperManager write; it is reset by the receiver after
	 * one toast or by the IOException handler.
	 */
	private boolean wallpaperPending = false;

	private final class WallpaperSetReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			// Wallpaper changes made while no direct set is pending (including through the chooser
			// route) produce no toast.
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	/**
	 * Picks one of two routes. Below Gingerbread with no chooser, it streams the asset directly
	 * into WallpaperManager. Otherwise it saves a copy to public storage, finds or creates its
	 * MediaStore row and launches an ACTION_ATTACH_DATA chooser; if no activity handles that
	 * chooser, it uses the helper fallback or the direct stream.
	 */
	private void setWallpaper(int position)
	{
		if (wallpaperEnabled)
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !PermissionHelper.isChooserAvailable())
			{
				String photo = getPhotoPath(position);
				if (photo != "")
				{
					try
					{
						wallpaperPending = true;
						InputStream wallfile = getResources().getAssets().open(photo);
						WallpaperManager wpm = WallpaperManager.getInstance(Gallery224796_Content.this);
						try
						{
							wpm.setStream(wallfile);
						} finally
						{
							// Closes the asset stream in finally, even when setStream throws.
							wallfile.close();
						}
					}
					catch (IOException e)
					{
						wallpaperPending = false;
						Toast.makeText(Gallery224796_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				if (wallpaperEnabled)
				{
					String photo = getPhotoPath(position);
					if (photo != "")
					{
						Uri imageUri = saveImage(position, wallpaperEnabled); // get the image file
						File imgFile = new File(imageUri.getPath());
						String imgPath = imgFile.getAbsolutePath();

						String[] projection = { BaseColumns._ID };

						// Looks up an existing media row whose DATA column equals the saved file's
						// absolute path.
						Cursor cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA +
							"=? ", new String[]{imgPath}, null);

						Uri contentUri = null;

						if (cursor != null && cursor.moveToFirst())
						{
							final int columnIndex = cursor
								.getColumnIndex(BaseColumns._ID);
							final int id = cursor.getInt(columnIndex);
							contentUri = Uri.withAppendedPath(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								String.valueOf(id));
						} else if (imgFile.exists())
						{
							// A new row is inserted only if the file exists; otherwise contentUri
							// stays null and no chooser is launched.
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, imgPath);

							contentUri = getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								values);
						}
						if (cursor != null)
							cursor.close();

						if (contentUri != null)
						{
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

							intent.setDataAndType(contentUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							// Grants the receiving app access to the content URI.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

							Intent wrapper = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							wrapper.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							try
							{
								startActivity(wrapper);
							} catch (ActivityNotFoundException ex)
							{
								if (PermissionHelper.hasChooserFallback())
								{
									// The helper's fallback takes precedence, and returning here
									// skips the direct WallpaperManager write.
									PermissionHelper.showChooserFallback(this);
									return;
								}

								try
								{
									if (photo != "")
									{
										try
										{
											wallpaperPending = true;
											InputStream wallfile = getResources().getAssets().open(photo);
											WallpaperManager wpm = WallpaperManager.getInstance(Gallery224796_Content.this);
											try
											{
												wpm.setStream(wallfile);
											} finally
											{
												wallfile.close();
											}
										} catch (IOException e)
										{
											wallpaperPending = false;
											Toast.makeText(Gallery224796_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException e)
								{
									return;
								}
							}
						}
					}
				}
			}
		}
	}

	private String getPhotoPath(int position)
	{
		String[] photoFiles = getResources().getStringArray(R.array.Gallery224796_photo_files);
		// Returns "" for a negative or too-large position or an empty entry; for example, position
		// 3 with three files gives "". Callers treat "" as "no photo".
		if ((position < 0) || (position >= photoFiles.length) || (photoFiles[position] == ""))
			return "";
		return "Gallery224796/gallery_1062602_916422_224796/" + photoFiles[position];
	}

	/**
	 * Copies the asset into a fixed folder under the public pictures directory. A wallpaper copy
	 * is renamed "wallpaper" while keeping its extension, so "a.png" becomes "wallpaper.png", and
	 * any other copy keeps its own name. Returns null when the position has no photo.
	 */
	private Uri saveImage(int position, boolean isWallpaper)
	{
		String photoPath = getPhotoPath(position);
		if (photoPath != "")
		{
			Uri imageUri = Uri.parse(photoPath);
			if (imageUri != null)
			{
				String fileName = imageUri.getLastPathSegment();
				// The extension keeps its leading dot, for example ".png".
				String fileExtension = fileName.substring(fileName.lastIndexOf("."));

				if (isWallpaper)
				{
					if ("".equals(fileName) || fileName == null)
					{
						fileName = "wallpaper";
						fileExtension = ".jpg";
					} else {
						fileExtension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				} else {
					if ("".equals(fileName) || fileName == null)
					{
						fileName = "image";
						fileExtension = ".jpg";
					}
				}

				final File saveDirectory;					// specify file save directory
				// Uses the public Pictures directory on Froyo and later, or a Pictures folder
				// under the storage root before that; the same named subfolder is appended in both
				// cases.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					saveDirectory = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES), File.separator +
							"Orchidaceae - HD Wallpapers");
				else
					saveDirectory = new File(Environment.getExternalStorageDirectory()
							+ File.separator + "Pictures" + File.separator +
							"Orchidaceae - HD Wallpapers");

				if (!saveDirectory.exists())				// make sure it exists, or create it
					saveDirectory.mkdirs();

				String imagePath = saveDirectory.getAbsolutePath();

				if (imagePath != null)
				{
					imagePath = uniqueFilePath(imagePath, fileName, fileExtension);
				}
				imageUri = (imagePath != null) ? Uri.parse(imagePath) : null;
				File file = (imageUri != null) ? new File(imageUri.getPath()) : null;

				if (file != null)
				{
					try
					{
						AssetFileDescriptor photoFileDescriptor = getResources().getAssets().openFd(photoPath);

						copyStream(photoFileDescriptor, file);
						// Asks the media scanner to index the new file. On IOException the trace
						// is printed and the URI is still returned.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return imageUri;
			}
		}
		return null;
	}

	/**
	 * Create a unique filename in the given dir
	 */
	private static String uniqueFilePath(String dir, String fileName, String extension)
	{
		// Appends a counter until no file with the name exists: if wallpaper.png and
		// wallpaper1.png exist, this gives wallpaper2.png.
		String uniqueName = fileName + extension;
		File file = new File(dir, uniqueName);

		int num = 0;
		while (file.exists())
		{
			num++;
			uniqueName = fileName + num + extension;
			file = new File(dir, uniqueName);
		}

		return "file://" + dir + File.separator + uniqueName;
	}

	private static void copyStream(final AssetFileDescriptor afd, final File dest) throws IOException
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			// Copies in 8 KB chunks until read returns -1.
			byte[] buf = new byte[8192];
			int len;
			in = new BufferedInputStream(afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dest));

			while ((len = in.read(buf)) != -1)
			{
				out.write(buf, 0, len);
			}
		} catch (IOException ex)
		{
			ex.printStackTrace();
			throw ex;
		} finally
		{
			// Both streams are closed even after a failed copy; close errors are printed and
			// rethrown to the caller.
			try
			{
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException ex)
			{
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	/**
	 * Returns null when sharing is off or the intent could not be built, and both callers then
	 * skip startActivity.
	 */
	private Intent createShareChooser(int position)
	{
		if (shareEnabled)
		{
			Intent shareIntent = createShareIntent(position);
			if (shareIntent != null)
			{
				return Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return null;
	}

	/**
	 * Copies the asset into private app files, named by the current time in milliseconds plus the
	 * original extension, then wraps it in a file provider URI with authority
	 * "<package>.provider". Read access is granted through the intent flag, and any exception
	 * gives null.
	 */
	private Intent createShareIntent(int pos)
	{
		if (shareEnabled)
		{
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");

			String photoPath = getPhotoPath(pos);

			if (photoPath != "")
			{
				String ext = photoPath.substring(photoPath.lastIndexOf("."));
				String fileName = System.currentTimeMillis() + ext;
				File pictureFile = new File(getFilesDir(), fileName);

				try
				{
					InputStream is = getAssets().open(photoPath);
					byte[] buffer = new byte[1024];
					int size;

					FileOutputStream fos = new FileOutputStream(pictureFile);

					// Copies in 1 KB chunks, stopping when read returns 0 or -1.
					while (((size = is.read(buffer, 0, 1024))) > 0)
					{
						fos.write(buffer, 0, size);
					}
					fos.close();
					is.close();

					Uri pictureUri = FileProviderWrapper.getUriForFile(
							getApplicationContext(),
							getPackageName() + ".provider",
							pictureFile);

					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, pictureUri);

					return shareIntent;

				} catch (Exception e)
				{
					return null;
				}
			}
		}
		return null;
	}
}
