/*
 * Shows an album's photos full screen one at a time with their captions, taking a parcelled photo
 * list and a start index from the intent's "bundle" extra. A horizontal fling moves the index by
 * one within the list and redraws. While the activity exists, an ACTION broadcast can replace the
 * list and redraws when its "index" equals the shown one. Drawing picks the first readable file
 * among the full image, the thumbnail and the default icon.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * The photos of an album shown one at a time on the whole screen, with their caption; a fling
 * left or right goes to the next or previous one. The album starts it with its photo list and
 * broadcasts the list again (action ACTION) when a full-size photo has come from the server.
 */
public class PhotoActivity extends Activity {

	/**
	 * The receiver listens for this action only between onCreate and onDestroy.
	 */
	public static final String ACTION = "com.welmerex.gaea.client.html.activity.PhotoActivity";

	/** One photo of the list: its picture (imageUrl, thumbnailUrl while that is not here) and caption. */
	public static class Photo implements Parcelable {
		public String id;
		public String caption;
		public String imageUrl;
		public String thumbnailUrl;
		public int backgroundColor;
		public boolean remote;
		public boolean loading;

		public Photo() {
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * The write order must match the reads in CREATOR exactly; booleans travel as 1 or 0 and
		 * are read back with != 0.
		 */
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(id);
			out.writeString(caption);
			out.writeString(imageUrl);
			out.writeString(thumbnailUrl);
			out.writeInt(backgroundColor);
			out.writeInt(remote ? 1 : 0);
			out.writeInt(loading ? 1 : 0);
		}

		public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
			public Photo createFromParcel(Parcel in) {
				Photo p = new Photo();
				p.id = in.readString();
				p.caption = in.readString();
				p.imageUrl = in.readString();
				p.thumbnailUrl = in.readString();
				p.backgroundColor = in.readInt();
				p.remote = in.readInt() != 0;
				p.loading = in.readInt() != 0;
				return p;
			}

			public Photo[] newArray(int size) {
				return new Photo[size];
			}
		};
	}

	private ArrayList<Photo> photos = new ArrayList<Photo>();
	private int index;
	private String defaultIcon;
	private ImageView image;
	private TextView caption;
	private GestureDetector flings;

	/**
	 * The index is kept across a new list, so if the list shrinks past it, show() returns early
	 * and the old picture stays: index 4 with a 3-photo list draws nothing new.
	 */
	private final BroadcastReceiver updates = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getBundleExtra("bundle");
			if (bundle == null) {
				return;
			}
			// Without the class loader the Bundle cannot find Photo's CREATOR when it unparcels
			// the list.
			bundle.setClassLoader(Photo.class.getClassLoader());
			ArrayList<Photo> list = bundle.getParcelableArrayList("photoList");
			if (list != null) {
				photos = list;
			}
			// the photo that came is redrawn when it is the one shown
			if (bundle.getInt("index", -1) == index) {
				show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty bundle stands in for a missing one, so every default below applies: no photos,
		// index 0, white background, black caption.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.setClassLoader(Photo.class.getClassLoader());
		ArrayList<Photo> list = bundle.getParcelableArrayList("photoList");
		if (list != null) {
			photos = list;
		}
		index = bundle.getInt("index", 0);
		defaultIcon = bundle.getString("defaultIcon");

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(bundle.getInt("preBgColor", 0xFFFFFFFF));
		String background = bundle.getString("preBgImg");
		// A background image that exists and decodes replaces the colour set just above.
		Bitmap bg = background != null && new File(background).isFile() ? BitmapFactory.decodeFile(background) : null;
		if (bg != null) {
			root.setBackgroundDrawable(new BitmapDrawable(getResources(), bg));
		}
		image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		root.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		caption = new TextView(this);
		caption.setTextColor(bundle.getInt("preFontColor", 0xFF000000));
		int fontSize = bundle.getInt("preFontSize", 0);
		if (fontSize > 0) {
			// The size is taken in pixels; 0 or less keeps the TextView's own size.
			caption.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		}
		caption.setGravity(Gravity.CENTER);
		if (bundle.getBoolean("ishideCaption", false)) {
			caption.setVisibility(TextView.GONE);
		}
		root.addView(caption, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(root);

		flings = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Mostly vertical flings are ignored: vx 300 and vy -500 return false.
				if (Math.abs(vx) <= Math.abs(vy)) {
					return false;
				}
				// a fling to the left shows the next photo, to the right the previous one
				int next = vx < 0 ? index + 1 : index - 1;
				// There is no wrap-around: with 3 photos at index 2, a left fling gives 3 and is
				// refused.
				if (next < 0 || next >= photos.size()) {
					return false;
				}
				index = next;
				show();
				return true;
			}
		});
		IntentFilter filter = new IntentFilter(ACTION);
		// From API 33 a receiver registered at runtime must say whether other apps may reach it;
		// NOT_EXPORTED keeps it to this app's broadcasts.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(updates, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(updates, filter);
		}
		show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector sees each touch first; the default handling runs only when it does
		// not consume it.
		return flings.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(updates);
		super.onDestroy();
	}

	private void show() {
		if (index < 0 || index >= photos.size()) {
			return;
		}
		Photo photo = photos.get(index);
		Bitmap bitmap = null;
		// A path is tried only if it names an existing file, and a failed decode gives null, so
		// the next path is tried; if all fail, the image is cleared.
		String[] paths = { photo.imageUrl, photo.thumbnailUrl, defaultIcon };
		for (int i = 0; i < paths.length && bitmap == null; i++) {
			if (paths[i] != null && new File(paths[i]).isFile()) {
				bitmap = BitmapFactory.decodeFile(paths[i]);
			}
		}
		image.setImageBitmap(bitmap);
		caption.setText(photo.caption == null ? "" : photo.caption);
	}
}
