/*
 * Loads one case's comments from the server into chapters, which CodeLearnAdapter draws, and lets
 * the user send, edit or delete comments. Every change goes through Done, which reloads the whole
 * list with LoadComments on a reply containing "success". LoadComments then writes the new count
 * onto the case's shared FeedItem and redraws the list that row came from with refreshFeed. The
 * static caseOf and refreshFeed let another screen find and redraw the same case from the same
 * extras. A gallery picture waits as Base64 text in strCommentPicture until a send succeeds.
 */
package com.renvarix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of one case: read them, post one with an optional picture, and edit or delete my own
 * (a long press on it). The case is a row of the list that the "casefeed" extra names, and that
 * row's comment count follows. A closed case takes no new comments.
 */
public class Comments extends Activity {

	/**
	 * The only request this screen starts for a result, so onActivityResult does not check the
	 * code.
	 */
	private static final int REQUEST_GALLERY = 1;

	/**
	 * The adapter holds this same list, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private final List<codeLearnChapter> chapters = new ArrayList<codeLearnChapter>();
	private CodeLearnAdapter adapter;
	/**
	 * The row object from one of the feed lists itself, so setComments on it changes what that
	 * feed shows.
	 */
	private FeedItem item;
	private String SecureToken;
	/**
	 * Empty means no picture; a comment may carry text, a picture or both.
	 */
	private String strCommentPicture = "";
	private EditText etComment;
	private ImageView ivCommentPic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments);
		// Read once; an empty string if no token was ever stored.
		SecureToken = getSharedPreferences(Utils.PREFS_USER_NAME, MODE_PRIVATE).getString("token", "").trim();
		item = caseOf(getIntent());
		// The row's button opened the progress dialog before starting this screen.
		Utils.EndProgressBar();

		etComment = (EditText) findViewById(R.id.etComment);
		ivCommentPic = (ImageView) findViewById(R.id.ivCommentPic);
		if ("C".equals(getIntent().getStringExtra("casestatus"))) {
			findViewById(R.id.llCommentBar).setVisibility(View.GONE);
		}

		ListView lvComments = (ListView) findViewById(R.id.lvComments);
		adapter = new CodeLearnAdapter(this, chapters);
		lvComments.setAdapter(adapter);
		lvComments.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final codeLearnChapter chapter = chapters.get(position);
				// Only rows the server marked "true"; returning false leaves the long press
				// unhandled.
				if (!"true".equals(chapter.getisEditable())) {
					return false;
				}
				new AlertDialog.Builder(Comments.this).setItems(new String[] { "Edit", "Delete" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// 0 is "Edit" and 1 "Delete", the order of the items array.
								if (which == 0) {
									EditComment(chapter);
								} else {
									DeleteComment(chapter);
								}
							}
						}).show();
				return true;
			}
		});

		findViewById(R.id.btnCommentPic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
			}
		});
		findViewById(R.id.btnSendComment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendComment();
			}
		});
		LoadComments();
	}

	/**
	 * The case a row opened this screen (or TagFriend) for: casefeed 2 is a search result, found by
	 * group and child position; 3 is NotificationCase's case; otherwise it is the main feed's row at
	 * "position".
	 */
	static FeedItem caseOf(Intent intent) {
		// With no extra the case is taken as the main feed's (1).
		int feed = intent.getIntExtra("casefeed", 1);
		if (feed == 2) {
			// Search results are grouped: the header at groupPosition is the key, then
			// childPosition indexes that header's list; groupPosition 1 with childPosition 0 is
			// the first case under the second header.
			String header = NewsFeedSearchActivity.listDataHeader.get(intent.getIntExtra("groupPosition", 0));
			return NewsFeedSearchActivity.listDataChild.get(header).get(intent.getIntExtra("childPosition", 0));
		}
		return (feed == 3 ? NotificationCase.feedItem : NewsFeedMain.feedItems).get(intent.getIntExtra("position", 0));
	}

	/** Redraws the list that the case's row is in, after its counts changed (NotificationCase redraws on resume). */
	static void refreshFeed(Intent intent) {
		int feed = intent.getIntExtra("casefeed", 1);
		// Feed 3 gets no redraw here.
		if (feed == 2) {
			NewsFeedSearchActivity.listAdapter.notifyDataSetChanged();
		} else if (feed == 1) {
			NewsFeedMain.listAdapter.notifyDataSetChanged();
		}
	}

	private void LoadComments() {
		try {
			// A reply that is not an object with a "Table" array throws before the clear below,
			// leaving the old rows and showing the error toast.
			JSONArray rows = new JSONObject(new WebserviceCall().GetComments(item.getCaseId(), SecureToken))
					.getJSONArray("Table");
			chapters.clear();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				codeLearnChapter chapter = new codeLearnChapter(row.getInt("CaseID"), row.getString("FullProfilePicPath"),
						row.getString("Name"), row.getString("Comment"), row.getString("CreatedOn"),
						row.getString("CommentPicPath"), row.getString("isEditable"), row.getInt("FeedCommentID"));
				chapter.setUserRole(row.getString("UserRole"));
				chapter.setAddress(row.getString("UserAddress"));
				chapter.setExperience(row.getString("UserExperience"));
				chapters.add(chapter);
			}
			adapter.notifyDataSetChanged();
			// The count is the number of rows just read, so 5 rows give "5".
			item.setComments(String.valueOf(chapters.size()));
			refreshFeed(getIntent());
		} catch (Exception e) {
			Utils.showToast(this, getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
		}
	}

	private void SendComment() {
		String text = etComment.getText().toString().trim();
		// Blank text passes when a picture is attached.
		if (text.isEmpty() && strCommentPicture.isEmpty()) {
			Toast.makeText(this, "Please enter comment", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Utils.isDeviceOnline(getApplicationContext())) {
			Toast.makeText(this, getString(R.string.NoInternet), Toast.LENGTH_LONG).show();
			return;
		}
		Location loc = Utils.GetLatitudeLongitude(getApplicationContext());
		// "0.0" for both when no position is known.
		String lat = loc == null ? "0.0" : String.valueOf(loc.getLatitude());
		String lng = loc == null ? "0.0" : String.valueOf(loc.getLongitude());
		// The device position fills both the second and third coordinate pairs; the last pair is
		// the case's own.
		String output = new WebserviceCall().sendComment(item.getCaseId(), strCommentPicture, SecureToken, text, lat,
				lng, lat, lng, item.getLat(), item.getLong());
		// Text and picture are cleared only on success, so a failed send keeps them for another
		// try.
		if (Done(output)) {
			etComment.setText("");
			strCommentPicture = "";
			ivCommentPic.setVisibility(View.GONE);
		}
	}

	private void EditComment(final codeLearnChapter chapter) {
		final EditText etEdit = new EditText(this);
		etEdit.setText(chapter.getComment());
		new AlertDialog.Builder(this).setTitle("Edit comment").setView(etEdit)
				.setPositiveButton("Save", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The trimmed text is sent as typed; an empty edit is not checked here.
						Done(new WebserviceCall().sendEditComment(SecureToken, etEdit.getText().toString().trim(),
								chapter.getFeedCommentID()));
					}
				}).setNegativeButton("Cancel", null).show();
	}

	private void DeleteComment(final codeLearnChapter chapter) {
		new AlertDialog.Builder(this).setTitle("Delete comment")
				.setMessage("Are you sure you want to delete this comment?")
				.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Done(new WebserviceCall().deleteComment(SecureToken, chapter.getFeedCommentID()));
					}
				}).setNegativeButton("NO", null).show();
	}

	/** Reloads the comments after a change the server took; otherwise says it failed. */
	private boolean Done(String output) {
		// A null reply counts as a failure.
		if (output != null && output.contains("success")) {
			LoadComments();
			return true;
		}
		Utils.showToast(this, getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a picture that cannot be read, keeps any earlier picture.
		Bitmap picture = resultCode == RESULT_OK && data != null ? CreateCase.picture(this, data) : null;
		if (picture != null) {
			ivCommentPic.setImageBitmap(picture);
			ivCommentPic.setVisibility(View.VISIBLE);
			// Replaces any earlier picture, which only one send carries.
			strCommentPicture = CreateCase.toBase64(picture);
		}
	}
}
