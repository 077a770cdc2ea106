package com.renvarix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/** A case picture: loads its URL through the Volley ImageLoader and tells the observer how it went. */
public class FeedImageView extends ImageView {

	public interface ResponseObserver {
		void onError();

		void onSuccess();
	}

	private ResponseObserver mObserver;
	private ImageLoader.ImageContainer mContainer;

	public FeedImageView(Context context) {
		super(context);
	}

	public FeedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FeedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setResponseObserver(ResponseObserver observer) {
		mObserver = observer;
	}

	/** Rows are recycled, so a load still running for an earlier URL is cancelled first. */
	public void setImageUrl(String url, ImageLoader imageLoader) {
		if (mContainer != null) {
			mContainer.cancelRequest();
		}
		setImageBitmap(null);
		mContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					setImageBitmap(response.getBitmap());
					if (mObserver != null) {
						mObserver.onSuccess();
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (mObserver != null) {
					mObserver.onError();
				}
			}
		});
	}
}
