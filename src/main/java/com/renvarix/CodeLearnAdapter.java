/*
 * Supplies the rows of a list of codeLearnChapter entries. Each row shows the user's name, role,
 * comment age with " ago" appended, comment text, profile picture and an optional attached
 * picture. Row images go through setRoundedImage, which uses Universal Image Loader and falls back
 * to the user icon. Tapping the attached picture opens a full-screen dialog whose image
 * DownloadImageTask fetches straight from the URL. Tapping the name or the profile picture opens a
 * profile dialog with name, role, address and experience.
 */
package com.renvarix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class CodeLearnAdapter extends BaseAdapter {

	private Activity activity;
	com.android.volley.toolbox.ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	/**
	 * Rebuilt on every setRoundedImage call and shared by all rows; it only ever holds the most
	 * recently built options.
	 */
	DisplayImageOptions options;
	private List<codeLearnChapter> codeLearnChapterList;

	public CodeLearnAdapter(Activity activity,
			List<codeLearnChapter> codeLearnChapterList) {
		this.activity = activity;
		// Keeps the caller's list reference, so later changes to that list show up once the view
		// is refreshed.
		this.codeLearnChapterList = codeLearnChapterList;
	}

	@Override
	public int getCount() {
		return codeLearnChapterList.size();
	}

	@Override
	public codeLearnChapter getItem(int location) {
		return codeLearnChapterList.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Recycled rows keep their old views and listeners. Everything below therefore has to be
		// set again on every call, or a reused row would show data from an earlier item.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_list_app, parent,
					false);
		}

		// Fetches the Volley loader again if the field was null when the adapter was built.
		if (imageLoader == null)
			imageLoader = AppController.getInstance().getImageLoader();

		TextView chapterName = (TextView) convertView
				.findViewById(R.id.tv_name);

		TextView chapterDesc = (TextView) convertView
				.findViewById(R.id.tv_details);

		TextView chapterdate = (TextView) convertView
				.findViewById(R.id.tv_date);

		TextView textUserRole = (TextView) convertView
				.findViewById(R.id.text_user_role);

		RelativeLayout layout = (RelativeLayout) convertView
				.findViewById(R.id.lay_listclick);

		ImageView feedImageView = ((ImageView) convertView
				.findViewById(R.id.iv_pic));

		// getting data for the row
		codeLearnChapter chapterdata = codeLearnChapterList.get(position);

		textUserRole.setText(chapterdata.getUserRole());

		// title
		chapterName.setText(chapterdata.getUserName());

		// date
		chapterdate.setText(chapterdata.getCreatedOn() + " ago");

		// description
		chapterDesc.setText(chapterdata.getComment());

		ImageView profile_image = (ImageView) convertView
				.findViewById(R.id.iv_icon);

		// An empty or failing profile URL shows the user icon instead.
		setRoundedImage(chapterdata.getprofilepic(), profile_image);

		// pic
		if (!chapterdata.getpic().equals("")) {
			// Only a non-empty pic string shows the picture. The GONE branch matters because a
			// recycled row could otherwise keep a previous item's picture.
			feedImageView.setVisibility(View.VISIBLE);
			setRoundedImage(chapterdata.getpic(), feedImageView);
		} else {
			feedImageView.setVisibility(View.GONE);
		}

		// Each listener captures this row's final position and reads the item from the list again
		// when tapped.
		feedImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					codeLearnChapter item = codeLearnChapterList.get(position);

					String ImageURl = item.getpic();

					Dialog nagDialog = new Dialog(v.getContext(),
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					nagDialog.setContentView(R.layout.comment_full_image);

					// The full-size image is fetched directly by URL, not through the image
					// loader's caches. The dialog shows at once, and the image appears when
					// onPostExecute runs.
					DownloadImageTask downloadTask = new DownloadImageTask(
							(ImageView) nagDialog
									.findViewById(R.id.iv_preview_image));

					downloadTask.execute(ImageURl);

					nagDialog.show();

				} catch (Exception exp) {
				}
			}
		});

		// The name and the profile picture open the same profile dialog with the same fields.
		chapterName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					codeLearnChapter item = codeLearnChapterList.get(position);

					String ImageURl = item.getprofilepic();

					Dialog nagDialog = new Dialog(v.getContext(),
							R.style.LoginDialogNoTitleBar);
					nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					nagDialog.setContentView(R.layout.user_profile);

					ImageView ivUserProfilePic = (ImageView) nagDialog
							.findViewById(R.id.iv_icon_comment);

					TextView txtcasecommentlocation = (TextView) nagDialog
							.findViewById(R.id.txt_location);

					TextView txtExperience = (TextView) nagDialog
							.findViewById(R.id.txt_experience);

					TextView txtCommentUserName = (TextView) nagDialog
							.findViewById(R.id.txt_comment_user_name);

					TextView txtCommentUserRole = (TextView) nagDialog
							.findViewById(R.id.txt_comment_role);

					txtCommentUserName.setText(item.getUserName());
					txtCommentUserRole.setText(item.getUserRole());
					txtcasecommentlocation.setText(item.getAddress());
					txtExperience.setText(item.getExperience());

					setRoundedImage(ImageURl, ivUserProfilePic);

					nagDialog.show();

				} catch (Exception exp) {
				}
			}
		});

		// Same dialog as the name tap, so either target shows the profile.
		profile_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					codeLearnChapter item = codeLearnChapterList.get(position);

					String ImageURl = item.getprofilepic();

					Dialog nagDialog = new Dialog(v.getContext(),
							R.style.LoginDialogNoTitleBar);
					nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					nagDialog.setContentView(R.layout.user_profile);

					ImageView ivUserProfilePic = (ImageView) nagDialog
							.findViewById(R.id.iv_icon_comment);

					TextView txtcasecommentlocation = (TextView) nagDialog
							.findViewById(R.id.txt_location);

					TextView txtExperience = (TextView) nagDialog
							.findViewById(R.id.txt_experience);

					TextView txtCommentUserName = (TextView) nagDialog
							.findViewById(R.id.txt_comment_user_name);

					TextView txtCommentUserRole = (TextView) nagDialog
							.findViewById(R.id.txt_comment_role);

					txtCommentUserName.setText(item.getUserName());
					txtCommentUserRole.setText(item.getUserRole());
					txtcasecommentlocation.setText(item.getAddress());
					txtExperience.setText(item.getExperience());

					setRoundedImage(ImageURl, ivUserProfilePic);

					nagDialog.show();

				} catch (Exception exp) {
				}
			}
		});

		return convertView;
	}

	/**
	 * Options: the user icon for an empty URL and on failure, memory and disk caching, EXIF
	 * orientation, and RGB_565. RGB_565 uses 2 bytes per pixel instead of 4, so a 1000x1000 image
	 * takes about 2 MB rather than 4 MB.
	 */
	private void setRoundedImage(String strProfilePic, ImageView profile_image) {

		try {

			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.usericon)
					.showImageOnFail(R.drawable.usericon).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(strProfilePic,
					profile_image, options);
		} catch (Exception exp) {

			exp.printStackTrace();
		}
	}

	// Download image
	class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * The view the downloaded bitmap is put into once the download finishes.
		 */
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Only the first URL is used. A network error or undecodable data leaves the result null.
		 */
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				mIcon11 = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				Log.e("Error", String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return mIcon11;
		}

		protected void onPostExecute(Bitmap result) {

			super.onPostExecute(result);

			// A null result clears the preview image.
			bmImage.setImageBitmap(result);
		}
	}
}
