/*
 * Binds each FriendsRowItem to a list row showing name, location, medal count, role and photo, and
 * picks an action icon per row that drives friend and user-admin web calls. During binding, the
 * chosen icon's drawable id is stored as the view's tag. The click handler reads that tag back to
 * choose the action, so binding and clicking must use the same ids. Confirmed actions call
 * WebserviceCall with FriendsListActivity.token. On a "success" reply they remove the row by
 * position from a static list owned by FriendsListActivity or SearchedFriend, then refresh that
 * list's adapter.
 */
package com.renvarix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class FriendsListViewAdapter extends ArrayAdapter<FriendsRowItem> {

	Context context;
	public static List<FriendsRowItem> mylistData = new ArrayList<FriendsRowItem>();
	/**
	 * When true, binding ignores friend status and shows the remove icon unless
	 * FriendsListActivity.variable_friend_flag is 1. A tap on that icon then disables the user
	 * with no confirmation dialog.
	 */
	public boolean isAdminFlagBool = false;
	FragmentManager fm;
	private List<FriendsRowItem> rowItem = null;
	private ArrayList<FriendsRowItem> arraylist;
	/**
	 * Checked with contains("search"): any caller name containing that text hides the remove icon
	 * on rows already marked as friends.
	 */
	String callerClass = "Main";
	public ImageLoader imageLoader;
	public ImageLoader imageLoader1;

	public FriendsListViewAdapter(Context context, int resourceId,
			List<FriendsRowItem> items, FragmentManager fm, String callerClass) {
		super(context, resourceId, items);
		this.rowItem = items;
		this.context = context;
		this.fm = fm;
		this.arraylist = new ArrayList<FriendsRowItem>();
		imageLoader = new ImageLoader(context.getApplicationContext());
		imageLoader1 = new ImageLoader(context.getApplicationContext());
		this.arraylist.addAll(items);
		this.callerClass = callerClass;

	}

	/* private view holder class */
	private class ViewHolder {
		ImageView imageView;
		TextView tvUserName;
		TextView tvUserLocation;
		TextView tvMedal;
		TextView tvuserRole;
		ImageView tvFriendStatus;
		ImageView imgDeleteUser;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Shadows the rowItem field. Every listener below captures this item and the bound
		// position, so a later tap acts on the row as it was when bound.
		final FriendsRowItem rowItem = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated and its views are looked up once into a ViewHolder kept as the
		// row's tag; recycled rows reuse that holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_friends_list_item,
					null);
			holder = new ViewHolder();

			holder.tvUserName = (TextView) convertView.findViewById(R.id.name);
			holder.tvUserLocation = (TextView) convertView
					.findViewById(R.id.address);
			holder.tvuserRole = (TextView) convertView
					.findViewById(R.id.user_role);

			holder.tvMedal = (TextView) convertView.findViewById(R.id.medal);
			holder.tvFriendStatus = (ImageView) convertView
					.findViewById(R.id.friendstatus);
			holder.imgDeleteUser = (ImageView) convertView
					.findViewById(R.id.imgdeleteuser);

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imgView_User);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvUserName.setText(rowItem.getUserName());
		holder.tvUserLocation.setText(rowItem.getUserLocation());
		holder.tvMedal.setText(rowItem.getUserMedalCount());
		holder.tvuserRole.setText(rowItem.getUserRole());

		final ImageView img = holder.tvFriendStatus;
		// Read on every bind: the logged-in user's id and admin flag decide which icons this row
		// gets.
		SharedPreferences sharedPref = getContext().getSharedPreferences(
				"UserDetails", Context.MODE_PRIVATE);
		// Empty if nothing is stored. The comparisons below parse it as a decimal integer, so it
		// must be numeric before a row bound outside admin mode reaches them.
		final String UserId = sharedPref.getString("UserId", "");
		Boolean isAdmin = sharedPref.getBoolean("isAdmin", false);

		final ImageView imgdeleteuser = holder.imgDeleteUser;
		// Views are recycled, so both icons are reset on every bind before any branch can show
		// them again; a tap may have disabled the status icon for its previous user.
		img.setImageResource(R.drawable.blank_icon);
		img.setTag(R.drawable.blank_icon);
		img.setEnabled(true);
		imgdeleteuser.setVisibility(View.GONE);
		imgdeleteuser.setImageResource(R.drawable.blank_icon);
		imgdeleteuser.setTag(R.drawable.blank_icon);

		if (isAdminFlagBool) {
			if (FriendsListActivity.variable_friend_flag != 1) {
				img.setImageResource(R.drawable.remove_user);
				img.setTag(R.drawable.remove_user);
			}

		} else {

			// Any status other than the exact strings "true" and "false" is read as a base-2
			// number: "0" gives 0 and "1" gives 1. A value such as "10" gives 2, matches neither
			// branch and keeps the reset blank icon.
			if (!rowItem.getUserFriendStatus().equals("true") && !rowItem.getUserFriendStatus().equals("false")) {
				int x = Integer.parseInt(rowItem.getUserFriendStatus(), 2);

				if (x == 0) {
					// getUserId() is unboxed, so the ids are compared by value; the user's own row
					// gets no action icon.
					if (rowItem.getUserId() == Integer.parseInt(UserId)) {
						img.setImageResource(R.drawable.blank_icon);
						img.setTag(R.drawable.blank_icon);
					} else {
						img.setImageResource(R.drawable.add_icon);
						img.setTag(R.drawable.add_icon);
					}
					// This is the only place the disable icon is shown: on a non-friend row seen
					// by a stored admin, except the admin's own row.
					if (isAdmin) {
						if (rowItem.getUserId() != Integer.parseInt(UserId)) {
							imgdeleteuser.setVisibility(View.VISIBLE);
							imgdeleteuser
									.setImageResource(R.drawable.remove_icon);
							imgdeleteuser
									.setTag(R.drawable.remove_icon);
						} else {
							imgdeleteuser.setVisibility(View.GONE);
							imgdeleteuser
									.setImageResource(R.drawable.blank_icon);
							imgdeleteuser
									.setTag(R.drawable.blank_icon);
						}
					} else {
						imgdeleteuser.setVisibility(View.GONE);
						imgdeleteuser.setImageResource(R.drawable.blank_icon);
						imgdeleteuser
								.setTag(R.drawable.blank_icon);
					}
				} else if (x == 1) {
					// Status 1 mirrors the "true" case below: other users get the remove icon,
					// which a search caller then blanks.
					if (rowItem.getUserId() == Integer.parseInt(UserId)) {
						img.setImageResource(R.drawable.blank_icon);
						img.setTag(R.drawable.blank_icon);
					} else {
						img.setImageResource(R.drawable.remove_user);
						img.setTag(R.drawable.remove_user);
					}
					if (callerClass.toString().contains("search")) {
						img.setImageResource(R.drawable.blank_icon);
						img.setTag(R.drawable.blank_icon);
					}
				}

			} else {
				// The word forms map "false" to the add icon and "true" to the remove icon,
				// matching 0 and 1 above. Neither shows the disable icon.
				if (rowItem.getUserFriendStatus().equals("false")) {
					if (rowItem.getUserId() == Integer.parseInt(UserId)) {
						img.setImageResource(R.drawable.blank_icon);
						img.setTag(R.drawable.blank_icon);
					} else {
						img.setImageResource(R.drawable.add_icon);
						img.setTag(R.drawable.add_icon);
					}
				} else if (rowItem.getUserFriendStatus().equals("true")) {
					if (rowItem.getUserId() == Integer.parseInt(UserId)) {
						img.setImageResource(R.drawable.blank_icon);
						img.setTag(R.drawable.blank_icon);
					} else {
						img.setImageResource(R.drawable.remove_user);
						img.setTag(R.drawable.remove_user);
					}
					if (callerClass.toString().contains("search")) {
						img.setImageResource(R.drawable.blank_icon);
						img.setTag(R.drawable.blank_icon);
					}
					imgdeleteuser.setVisibility(View.GONE);
					imgdeleteuser.setImageResource(R.drawable.blank_icon);
					imgdeleteuser.setTag(R.drawable.blank_icon);
				}
			}
		}

		ImageView image = holder.imageView;
		String url = rowItem.getUserImageUrl();
		imageLoader.DisplayImage(url, image);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Every action needs a connection; a tap while offline only shows the NoInternet
				// message.
				if (Utils.isDeviceOnline(getContext())) {
					final int a = rowItem.getUserId();
					// The tag holds the drawable id set during binding (blank, add or remove), and
					// it alone selects the action. A blank icon matches no branch, so tapping it
					// does nothing.
					int x = (Integer) img.getTag();

					final WebserviceCall ws = new WebserviceCall();

					// Admin mode: the remove icon disables the user at once, with no dialog, and
					// drops the row from SearchedFriend.mylist on success.
					if (isAdminFlagBool) {
						if (FriendsListActivity.variable_friend_flag != 1) {
							if (x == R.drawable.remove_user) {
								String str = ws.DisableUser(
										FriendsListActivity.token, Integer.toString(a));
								// The reply counts as success after trimming and lower-casing, so
								// " Success\n" matches. Here any other reply changes nothing and
								// shows no message.
								if (str.trim().toLowerCase().equals("success")) {
									SearchedFriend.mylist.remove(position);
									SearchedFriend.listAdapter.notifyDataSetChanged();
								}
							}
						}
					} else {
						// In friend-list mode, removing or adding affects FriendsListActivity.mylist.
						if (FriendsListActivity.variable_friend_flag == 1) {
							if (x == R.drawable.remove_user)
							{

								// With setCancelable(false) the dialog closes only through its
								// buttons. Only Yes sends the request; No just closes it.
								AlertDialog.Builder builder = new AlertDialog.Builder(
										context);
								builder.setMessage(
										"Do you want to remove this user from your friend list?")
										.setCancelable(false)
										.setPositiveButton(
												"Yes",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														int aUserId = rowItem.getUserId();

														WebserviceCall objWS = new WebserviceCall();
														// The same AddDeleteUserFriend call, with the token
														// and the user id, serves both removing and adding
														// in this mode. The icon only changes the dialog and
														// toast wording.
														String str = objWS.AddDeleteUserFriend(
																FriendsListActivity.token,
																Integer.toString(aUserId));
														if (str.trim().toLowerCase().equals("success")) {
															Toast.makeText(
																	getContext(),
																	"User removed successfully from your friend list",
																	Toast.LENGTH_LONG)
																	.show();
															// The row is removed at its bound position from
															// FriendsListActivity's shared list, and that list's
															// adapter is refreshed so the rows are rebuilt.
															FriendsListActivity.mylist.remove(position);
															FriendsListActivity.listAdapter
																	.notifyDataSetChanged();
														} else {
															Toast.makeText(
																	getContext(),
																	"User not removed from your friend list, try again",
																	Toast.LENGTH_LONG)
																	.show();
														}
													}

												})
										.setNegativeButton("No",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {

													}

												}).show();

							} else {
								if (x == R.drawable.add_icon) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											context);
									builder.setMessage(
											"Do you want to add this user to your friend list?")
											.setCancelable(false)
											.setPositiveButton(
													"Yes",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															int aUserId = rowItem.getUserId();

															WebserviceCall objWS = new WebserviceCall();
															String str = objWS.AddDeleteUserFriend(
																	FriendsListActivity.token
																	,
																	Integer.toString(aUserId));
															if (str.trim().toLowerCase().equals("success")) {
																Toast.makeText(
																		getContext(),
																		"User added successfully to your friend list",
																		Toast.LENGTH_LONG)
																		.show();
																// A successful add also drops the row from
																// FriendsListActivity.mylist, just as the remove
																// path does.
																FriendsListActivity.mylist
																		.remove(position);
																FriendsListActivity.listAdapter
																		.notifyDataSetChanged();
															} else {
																Toast.makeText(
																		getContext(),
																		"User not added to your friend list, try again",
																		Toast.LENGTH_LONG)
																		.show();
															}
														}

													})
											.setNegativeButton(
													"No",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {

														}

													}).show();
								}
							}
						} else {
							// Outside friend-list mode, the remove icon takes no action beyond
							// disabling itself. Adding goes through a dialog and updates
							// SearchedFriend.mylist instead.
							if (x == R.drawable.remove_user) {
								img.setClickable(false);
								img.setEnabled(false);
							} else if (x == R.drawable.add_icon) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										context);
								builder.setMessage(
										"Do you want to add this user to your friend list?")
										.setCancelable(false)
										.setPositiveButton(
												"Yes",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														int aUserId = rowItem.getUserId();

														WebserviceCall objWS = new WebserviceCall();
														String str = objWS.AddDeleteUserFriend(
																FriendsListActivity.token,
																Integer.toString(aUserId));
														if (str.trim().toLowerCase().equals("success")) {
															Toast.makeText(
																	getContext(),
																	"User added successfully to your friend list",
																	Toast.LENGTH_LONG)
																	.show();
															SearchedFriend.mylist
																	.remove(position);
															SearchedFriend.listAdapter
																	.notifyDataSetChanged();
														} else {
															Toast.makeText(
																	getContext(),
																	"User not added to your friend list, try again",
																	Toast.LENGTH_LONG)
																	.show();
														}
													}

												})
										.setNegativeButton("No",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {

													}

												}).show();
							}
						}
					}

				} else {
					Toast.makeText(getContext(),
							getContext().getResources().getString(R.string.NoInternet),
							Toast.LENGTH_LONG).show();
				}
			}

		});

		// Setting a listener makes the row clickable, so taps on the row body end here and do
		// nothing.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}

		});

		final ImageView imgDeleteUser = holder.imgDeleteUser;
		imageLoader.DisplayImage(url, image);
		imgDeleteUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// This icon is visible only for admins on non-friend rows. Confirming calls
				// DisableUser and drops the row from SearchedFriend.mylist at its bound position.
				if (Utils.isDeviceOnline(v.getContext())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setMessage("Do you want to disable this user?")
							.setCancelable(false)
							.setPositiveButton(
									"Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											int aUserId = rowItem.getUserId();

											WebserviceCall objWS = new WebserviceCall();
											String str = objWS.DisableUser(
													FriendsListActivity.token,
													Integer.toString(aUserId));
											if (str.trim().toLowerCase().equals("success")) {
												Toast.makeText(getContext(),
														"User disable successfully",
														Toast.LENGTH_LONG)
														.show();
												SearchedFriend.mylist
														.remove(position);
												SearchedFriend.listAdapter
														.notifyDataSetChanged();
											} else {
												Toast.makeText(
														getContext(),
														"User not disable, try again",
														Toast.LENGTH_LONG)
														.show();
											}
										}

									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

										}

									}).show();
				} else {
					Toast.makeText(getContext(),
							getContext().getResources().getString(R.string.NoInternet),
							Toast.LENGTH_LONG).show();
				}

			}

		});

		return convertView;
	}

}
