package com.renvarix;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Loads a picture from its URL into an ImageView off the main thread, keeping what it loaded in
 * memory and on disk. Universal Image Loader does the work; no URL shows the user icon.
 */
public class ImageLoader {

	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.usericon).showImageOnFail(R.drawable.usericon)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public ImageLoader(Context context) {
		if (!com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance()
					.init(ImageLoaderConfiguration.createDefault(context));
		}
	}

	public void DisplayImage(String url, ImageView imageView) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
