/*
 * Binds each case record in a list to a row of the feed_item1 layout and wires the row's controls
 * to actions on that case. getView fills the row from the FeedItem at its position, turns the
 * one-letter status into display text, and picks which panels, colours and buttons show. It
 * decides this from the status, the ambulance flag and response code, and the amount. Most clicks
 * start another activity with the case's data as extras. Close, reopen and delete confirm in a
 * dialog, then call GetServiceResponse, which reads the shared fields strCaseId and finalStatus
 * that the handler sets first.
 */
package com.renvarix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class FeedListAdapter extends BaseAdapter {
    /**
     * Status code sent by GetServiceResponse: "Delete", "C" or "R". One field serves every row, so
     * it holds whatever the last close, reopen or delete click set.
     */
    private String finalStatus = "";
    /**
     * Case id text sent by GetServiceResponse, parsed from the row's case id label at click time;
     * shared by all rows like finalStatus.
     */
    private String strCaseId = "";
    private Activity activity;
    /**
     * Volley loader used only by feedImageView.setImageUrl; profile pictures go through the
     * Universal Image Loader singleton instead.
     */
    com.android.volley.toolbox.ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private List<FeedItem> feedItems;
    /**
     * Read once in the constructor; CheckisAdmin hides the delete icon on every row when it is
     * false.
     */
    Boolean isAdmin = false;
    TextView contribute;
    /**
     * Trimmed token from preferences, sent with each status update; empty when no "token" key is
     * stored.
     */
    String SecureToken;
    private LayoutInflater inflater;
    /**
     * Rebuilt on every setRoundedImage call and used for that call only.
     */
    DisplayImageOptions options;
    FragmentManager fm;

    /**
     * The list is kept by reference, so changes to it show after notifyDataSetChanged. The
     * preferences are read only here, so a later change to the token or admin flag needs a new
     * adapter.
     */
    public FeedListAdapter(Activity activity, List<FeedItem> feedItems, FragmentManager fm) {
        this.activity = activity;
        this.feedItems = feedItems;
        this.fm = fm;

        SharedPreferences tokenPref = activity.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        SecureToken = tokenPref.getString("token", "");
        SecureToken = SecureToken.trim();

        isAdmin = tokenPref.getBoolean("isAdmin",false);
    }

    @Override
    public int getCount() {
        return feedItems.size();
    }

    @Override
    public Object getItem(int location) {
        return feedItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when an item is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The inflater and Volley loader are fetched on first need and then reused for every row.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rows are recycled: a given convertView keeps its old listeners and visibility settings
        // until this method overwrites them, which is why every listener below is set again with
        // the current position.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.feed_item1, parent, false);
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        View linearLayout = convertView.findViewById(R.id.tbllayout);
        Drawable linearlayoutbackground = linearLayout.getBackground();

        // Runs on every bind because the delete icon belongs to the recycled row view.
        CheckisAdmin(convertView);

        TextView name = (TextView) convertView.findViewById(R.id.txtname);
        final TextView CaseId = (TextView) convertView.findViewById(R.id.txtCaseID);
        final TextView CaseStatus = (TextView) convertView.findViewById(R.id.txtCaseStatus);
        // Stored in a field, so after each call it refers to the most recently bound row's view;
        // the listener below relies on its captured position, not on this field.
        contribute = (TextView) convertView.findViewById(R.id.contribute);
        TextView timestamp = (TextView) convertView.findViewById(R.id.txttimestamp);
        TextView statusMsg = (TextView) convertView.findViewById(R.id.txtDesc1);
        TextView txtlocation = (TextView) convertView.findViewById(R.id.txtlocation);
        TextView txtUserRole = (TextView) convertView.findViewById(R.id.txt_user_role);
        ImageView profilePic = (ImageView) convertView.findViewById(R.id.imgprofilePic);

        FeedImageView feedImageView = (FeedImageView) convertView.findViewById(R.id.imgFeed);
        Button btncomments = (Button) convertView.findViewById(R.id.btncomments);

        LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.linear1);
        LinearLayout layout1 = (LinearLayout) convertView.findViewById(R.id.linera2);

        contribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Reads feedItems at click time, so the captured position must still index the
                // same case. The amount string must parse as a double; this handler has no catch
                // around the parse.
                FeedItem item = feedItems.get(position);
                double paidAmount = Double.parseDouble(item.getAmount());
                // For example, an amount of "750.5" gives 2000.0 - 750.5 = 1249.5, which the cast
                // below stores as 1249.
                double remainingAmount = 2000.0 - paidAmount;

                SharedPreferences.Editor editor = v.getContext().getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit();
                editor.putInt("Case Id", item.getCaseId());
                editor.putInt("Remaining Amount", (int) remainingAmount);
                // commit() writes synchronously, so both keys are saved in "UserDetails" before
                // ContributeActivity is started.
                editor.commit();

                Intent intContribute = new Intent(v.getContext(), ContributeActivity.class);
                v.getContext().startActivity(intContribute);
            }
        });


        // Shows the progress bar before starting CommentsNew; any exception while building the
        // intent shows the generic error toast instead.
        btncomments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isDeviceOnline(v.getContext())) {
                    try {
                        Utils.ShowProgressBar(v.getContext());
                        FeedItem item = feedItems.get(position);
                        int caseid = item.getCaseId();
                        Bundle data = new Bundle();
                        // The position, a casefeed flag of 1 and the case status are passed, not the case id.
                        data.putInt("position", position);
                        data.putInt("casefeed", 1);
                        String casestatus = item.getCaseStatus();
                        data.putString("casestatus", casestatus);
                        Intent theintent = new Intent(v.getContext(), CommentsNew.class);
                        theintent.putExtras(data);
                        v.getContext().startActivity(theintent);
                    } catch (Exception e) {
                        Utils.showToast(v.getContext(), activity.getString(R.string.str_errmsg),
                                Toast.LENGTH_SHORT);
                    }
                } else {
                    Toast.makeText(v.getContext(), activity.getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Outer container of the row, coloured below according to the ambulance flag.
        final LinearLayout linearmaincaseLayout = (LinearLayout) convertView.findViewById(R.id.linearmaincaseLayout);
        ImageView imgdeletecase = (ImageView) convertView.findViewById(R.id.imgdeletecase);
        final TextView llambulance = (TextView) convertView.findViewById(R.id.llambulance1);
        // Set visible on every bind; no later branch in this method hides it, as the status and
        // ambulance branches only set it visible again.
        llambulance.setVisibility(View.VISIBLE);

        imgdeletecase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isDeviceOnline(v.getContext())) {
                    // The label is written as "Case Id : " plus the id. So "Case Id : 17" splits
                    // on ":" into "Case Id " and " 17", and trimming the second part gives "17". A
                    // label without a colon throws ArrayIndexOutOfBoundsException here.
                    String tempCaseId = CaseId.getText().toString();
                    String[] separated = tempCaseId.split(":");
                    strCaseId = separated[1].toString().trim();
                    final String cstatus = CaseStatus.getText().toString();
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());

                    alertDialog.setTitle("Case Delete");
                    alertDialog.setMessage("Are you sure you want to  Delete Case?");
                    alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            try {

                                // Set only after YES, together with strCaseId set at click time,
                                // because GetServiceResponse reads both fields.
                                finalStatus = "Delete";
                                String output = GetServiceResponse();
                                // Success is judged by the response text containing "success"
                                // anywhere; any other text is shown in the error toast.
                                if (output.contains("success")) {

                                    // The removal and refresh go through NewsFeedMain's static
                                    // list and adapter, not through this adapter's own fields.
                                    NewsFeedMain.feedItems.remove(position);
                                    NewsFeedMain.listAdapter.notifyDataSetChanged();

                                    Toast.makeText(v.getContext(), "Case Deleted successfully !!!", Toast.LENGTH_SHORT).show();

                                } else {
                                    Toast.makeText(v.getContext(), "Error Deliting case - " + output, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Utils.showToast(v.getContext(), activity.getString(R.string.str_errmsg),
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    });

                    alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    alertDialog.show();
                } else {
                    Toast.makeText(v.getContext(), activity.getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Opens TagFriend with the same position and casefeed extras as the comments button, but
        // without a case status.
        Button btntags = (Button) convertView.findViewById(R.id.btntags);
        btntags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (Utils.isDeviceOnline(v.getContext())) {
                        FeedItem item = feedItems.get(position);
                        Utils.ShowProgressBar(v.getContext());
                        int caseid = item.getCaseId();
                        Bundle data = new Bundle();
                        data.putInt("position", position);
                        data.putInt("casefeed", 1);
                        Intent theintent = new Intent(v.getContext(), TagFriend.class);
                        theintent.putExtras(data);
                        v.getContext().startActivity(theintent);
                    } else {
                        Toast.makeText(v.getContext(), activity.getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Utils.showToast(v.getContext(), activity.getString(R.string.str_errmsg),
                            Toast.LENGTH_SHORT);
                }
            }
        });

        Button btnkm = (Button) convertView.findViewById(R.id.btnkm);
        btnkm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    if (Utils.isDeviceOnline(v.getContext())) {
                        Location loc;
                        // The device location serves only as a gate. When Utils returns null the
                        // user is asked to enable GPS; otherwise the case's own coordinates go to
                        // DirectionMap.
                        loc = Utils.GetLatitudeLongitude(activity);
                        if (loc == null) {
                            Toast.makeText(activity, "Please Enable the GPS", Toast.LENGTH_SHORT).show();
                        } else {
                            FeedItem item = feedItems.get(position);
                            int caseid = item.getCaseId();
                            Utils.ShowProgressBar(v.getContext());
                            Intent intent1 = new Intent(v.getContext(), DirectionMap.class);
                            intent1.putExtra("latitude", item.getLat());
                            intent1.putExtra("longitude", item.getLong());
                            v.getContext().startActivity(intent1);
                        }
                    } else {
                        Toast.makeText(v.getContext(), activity.getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Utils.showToast(v.getContext(), activity.getString(R.string.str_errmsg),
                            Toast.LENGTH_SHORT);
                }
            }
        });

        // Final so the confirmation callback can relabel this button after a status change.
        final Button btnclosecase = (Button) convertView.findViewById(R.id.btnclosecase);
        final LinearLayout linera3 = (LinearLayout) convertView.findViewById(R.id.linera3);

        btnclosecase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isDeviceOnline(v.getContext())) {


                    String tempCaseId = CaseId.getText().toString();
                    String[] separated = tempCaseId.split(":");
                    strCaseId = separated[1].toString().trim();
                    final String cstatus = CaseStatus.getText().toString();
                    String attachemsg = "";
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());

                    // Maps the displayed status to the requested action: "Open Case" gives close
                    // ("C"), "Closed Case" gives reopen ("R"). Any other text, including "ReOpen
                    // Case" and "Reopen Case", also gives close. finalStatus is set here, before
                    // the dialog, and read when YES is pressed.
                    if (cstatus.equals("Open Case")) {
                        attachemsg = "Close Case";
                        finalStatus = "C";
                    } else if (cstatus.equals("Closed Case")) {
                        attachemsg = "Reopen Case";
                        finalStatus = "R";
                    } else {
                        attachemsg = "Close Case";
                        finalStatus = "C";
                    }

                    alertDialog.setTitle("Case Confirmation");
                    alertDialog.setMessage("Are you sure you want to " + attachemsg + "?");
                    alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                String msg = "";
                                // On a match, the row's labels are changed directly and the status
                                // in NewsFeedMain's list is set to the same one-letter code,
                                // without reloading the list.
                                String output = GetServiceResponse();
                                if (output.contains("success")) {
                                    if (finalStatus.equals("C")) {
                                        CaseStatus.setText("Closed Case");
                                        btnclosecase.setText("Reopen Case");
                                        NewsFeedMain.feedItems.get(position).setCaseStatus("C");
                                        msg = "Closed";
                                        // A closed case hides linera3, matching what getView does
                                        // for status "C".
                                        linera3.setVisibility(View.GONE);
                                    } else if (finalStatus.equals("R")) {
                                        // The label becomes "Reopen Case", which the mapping above
                                        // treats as another status, so the next press of this
                                        // button asks to close.
                                        CaseStatus.setText("Reopen Case");
                                        btnclosecase.setText("Close Case");
                                        NewsFeedMain.feedItems.get(position).setCaseStatus("R");
                                        msg = "ReOpened";

                                        llambulance.setVisibility(View.VISIBLE);

                                    }
                                    Toast.makeText(v.getContext(), "Case " + msg + " successfully !!!", Toast.LENGTH_SHORT).show();
                                } else if (output.contains("unknown")) {
                                    Toast.makeText(v.getContext(), "You are not authorized to close this case.", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(v.getContext(), "Some error occurred, Please try again.", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Utils.showToast(v.getContext(), activity.getString(R.string.str_errmsg),
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    });

                    alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    alertDialog.show();
                } else {
                    Toast.makeText(v.getContext(), activity.getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Checks the GPS provider directly rather than the location from Utils. With GPS off it
        // offers the settings screen; otherwise it opens AmbulanceLocationMap with the case's
        // coordinates, id, amount and full location.
        llambulance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    if (Utils.isDeviceOnline(v.getContext())) {

                        try {
                            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == false) {
                                showGPSDisabledAlertToUser();
                            } else {
                                Utils.ShowProgressBar(v.getContext());
                                FeedItem item = feedItems.get(position);
                                int cid = item.getCaseId();
                                String caseLocation = item.getFullLocation();
                                // The coordinates and amount are sent as doubles, so strings that
                                // don't parse throw into the inner catch.
                                double CaseLatitude = Double.parseDouble(item.getLat());
                                double CaseLongitude = Double.parseDouble(item.getLong());
                                double Amount = Double.parseDouble(item.getAmount());
                                Intent launchactivity = new Intent(v.getContext(), AmbulanceLocationMap.class);
                                launchactivity.putExtra("CaseLatitude", CaseLatitude);
                                launchactivity.putExtra("CaseLongitude", CaseLongitude);
                                launchactivity.putExtra("CaseId", cid);
                                launchactivity.putExtra("Amount", Amount);
                                launchactivity.putExtra("CaseLocation", caseLocation);
                                v.getContext().startActivity(launchactivity);
                            }
                        } catch (Exception e) {
                            Toast.makeText(v.getContext(), "Error:- Ambulance Click", Toast.LENGTH_SHORT).show();
                            // the progress bar is only dismissed when launching the map failed
                            try {
                                Utils.EndProgressBar();
                            } catch (Exception ex) {
                            }
                        }

                    } else {
                        Toast.makeText(v.getContext(), activity.getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Utils.showToast(v.getContext(), activity.getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
                }
            }
        });

        // Shows a full-screen dialog with the case picture, location, landmark and description.
        // The picture is fetched by DownloadImageTask, so the text appears at once and the image
        // only when the download completes.
        feedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FeedItem item = feedItems.get(position);
                    String ImageURl = item.getCasePicture();

                    final Dialog nagDialog = new Dialog(v.getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    nagDialog.setContentView(R.layout.preview_image);
                    Button btnClose = (Button) nagDialog.findViewById(R.id.btnIvClose);
                    ImageView ivPreview = (ImageView) nagDialog.findViewById(R.id.iv_preview_image);
                    TextView txtcaselocation = (TextView) nagDialog.findViewById(R.id.txtcaselocation);
                    TextView txtxcaselandmark = (TextView) nagDialog.findViewById(R.id.txtcaselandmark);
                    TextView txtcasedesc = (TextView) nagDialog.findViewById(R.id.txtcasedesc);

                    txtcaselocation.setText(item.getFullLocation());
                    txtxcaselandmark.setText("Landmark : " + item.getLandmark());
                    txtcasedesc.setText(item.getDescription());

                    // A null picture URL or a failed download leaves the preview empty, since the
                    // task then hands a null bitmap to the view.
                    new DownloadImageTask((ImageView) nagDialog.findViewById(R.id.iv_preview_image))
                            .execute(ImageURl);

                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            nagDialog.dismiss();
                        }
                    });
                    nagDialog.show();
                } catch (Exception e) {
                    Utils.showToast(v.getContext(), activity.getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
                }
            }
        });

        // The row's display data is read here, after all listeners are set; the listeners read
        // feedItems again at click time.
        FeedItem item = feedItems.get(position);
        TableLayout tbllayout = (TableLayout) convertView.findViewById(R.id.tbllayout);

        RelativeLayout relatveimage = (RelativeLayout) convertView.findViewById(R.id.relatveimage);
        // If getIsAmbulaceCase returns null, the if below throws NullPointerException when
        // unboxing.
        Boolean isAmbulanceCase = item.getIsAmbulaceCase();
        int AmbulanceResponseCode = item.getResponseCode();

        name.setText(item.getUserName());
        txtUserRole.setText(item.getUserRole());
        txtlocation.setText(item.getLocation());
        btntags.setText(item.getTags() + " Tags");
        btnkm.setText(item.getKm() + " Km");
        btncomments.setText(item.getComments() + " Comments");

        int cid = item.getCaseId();
        String CaseSts = item.getCaseStatus();
        CaseId.setText("Case Id : " + String.valueOf(cid));

        // Status codes become display text: "O" gives "Open Case", "R" gives "ReOpen Case", "C"
        // gives "Closed Case", and any other code is shown unchanged. Only "O" and "R" then apply
        // the ambulance response code.
        if (CaseSts.equals("O") || CaseSts.equals("R")) {

            if (CaseSts.equals("R")) {
                CaseSts = "ReOpen Case";
            } else {
                CaseSts = "Open Case";
            }

            llambulance.setVisibility(View.VISIBLE);
            linera3.setVisibility(View.GONE);

            // Starting from linera3 hidden, code 1 shows it, and every other code, including 2, 3
            // and 4, leaves it hidden.
            if (AmbulanceResponseCode == 1) {
                linera3.setVisibility(View.VISIBLE);
            } else if (AmbulanceResponseCode == 2) {
                llambulance.setVisibility(View.VISIBLE);
                linera3.setVisibility(View.GONE);
            } else if (AmbulanceResponseCode == 3) {
                llambulance.setVisibility(View.VISIBLE);
                linera3.setVisibility(View.GONE);
            } else if (AmbulanceResponseCode == 4) {
                linera3.setVisibility(View.GONE);
            }

        } else {
            // For a code that is neither "O", "R" nor "C", linera3 keeps whatever visibility the
            // recycled view last had.
            if (CaseSts.equals("C")) {
                CaseSts = "Closed Case";
                linera3.setVisibility(View.GONE);

            }
        }

        // WHITE: #ffffff
        // RED: #ffe9eb
        if (isAmbulanceCase) {
            // Ambulance cases hide the table, case image and image container. The picture block
            // further down runs afterwards and shows feedImageView again when the picture URL is
            // not null.
            linearmaincaseLayout.setBackgroundColor(Color.parseColor("#ffe9eb"));
            tbllayout.setVisibility(View.GONE);
            feedImageView.setVisibility(View.GONE);

            relatveimage.setVisibility(View.GONE);
        } else {
            linearmaincaseLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            tbllayout.setVisibility(View.VISIBLE);
            llambulance.setVisibility(View.VISIBLE);
            feedImageView.setVisibility(View.VISIBLE);
            relatveimage.setVisibility(View.VISIBLE);
        }

        Boolean AmbCase;
        AmbCase = false;

        // The button text follows the same mapping as the close click handler, so "ReOpen Case"
        // shows "Close Case".
        CaseStatus.setText(CaseSts);
        String BtnCaseStatus = "";
        if (CaseSts.equals("Open Case")) {
            BtnCaseStatus = "Close Case";
        } else if (CaseSts.equals("Closed Case")) {
            BtnCaseStatus = "Reopen Case";
        } else {
            BtnCaseStatus = "Close Case";
        }

        btnclosecase.setText(BtnCaseStatus);

        timestamp.setText(item.getTimestamp());

        // Math.round returns a long, so the string has no decimal part: "1999.6" becomes "2000"
        // and hides the button, while "1500.25" becomes "1500" and shows it.
        String amount = String.valueOf(Math.round(Double.parseDouble(item.getAmount())));

        // Together the two tests hide the contribute button for any rounded amount of 2000 or
        // more, and show it for anything below.
        if (amount.equals("2000") || Double.parseDouble(amount) > 2000) {
            contribute.setVisibility(View.GONE);
        } else {
            contribute.setVisibility(View.VISIBLE);
        }

        // Chcek for empty status message
        if (!TextUtils.isEmpty(item.getDescription())) {
            statusMsg.setText(item.getDescription());
            statusMsg.setVisibility(View.VISIBLE);
        } else {
            // status is empty, remove from view
            statusMsg.setVisibility(View.GONE);
        }


        // Loaded with the Universal Image Loader, falling back to the usericon drawable for an
        // empty URI or a failed load.
        setRoundedImage(item.getprofilepic(), profilePic);
        // Opens a profile dialog with the poster's name, role, address, experience and picture;
        // any exception is swallowed, so a failure shows nothing.
        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FeedItem item = feedItems.get(position);
                    String ImageURl = item.getprofilepic();
                    final Dialog nagDialog = new Dialog(v.getContext(), R.style.LoginDialogNoTitleBar);
                    nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    nagDialog.setContentView(R.layout.user_profile);

                    ImageView ivUserProfilePic = (ImageView) nagDialog.findViewById(R.id.iv_icon_comment);
                    TextView txtcasecommentlocation = (TextView) nagDialog.findViewById(R.id.txt_location);
                    TextView txtExperience = (TextView) nagDialog.findViewById(R.id.txt_experience);
                    TextView txtCommentUserName = (TextView) nagDialog.findViewById(R.id.txt_comment_user_name);
                    TextView txtCommentUserRole = (TextView) nagDialog.findViewById(R.id.txt_comment_role);

                    txtCommentUserName.setText(item.getUserName());
                    txtCommentUserRole.setText(item.getUserRole());
                    txtcasecommentlocation.setText(item.getUserAddress());
                    txtExperience.setText(item.getUserExperience());

                    setRoundedImage(ImageURl,ivUserProfilePic);

                    nagDialog.show();
                } catch (Exception e) {

                }
            }
        });

        // Same profile dialog as the picture click, opened from the name label.
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FeedItem item = feedItems.get(position);
                    String ImageURl = item.getprofilepic();
                    final Dialog nagDialog = new Dialog(v.getContext(), R.style.LoginDialogNoTitleBar);
                    nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    nagDialog.setContentView(R.layout.user_profile);

                    TextView txtcasecommentlocation = (TextView) nagDialog.findViewById(R.id.txt_location);
                    ImageView ivUserProfilePic = (ImageView) nagDialog.findViewById(R.id.iv_icon_comment);
                    TextView txtExperience = (TextView) nagDialog.findViewById(R.id.txt_experience);
                    TextView txtCommentUserName = (TextView) nagDialog.findViewById(R.id.txt_comment_user_name);
                    TextView txtCommentUserRole = (TextView) nagDialog.findViewById(R.id.txt_comment_role);

                    txtCommentUserName.setText(item.getUserName());
                    txtCommentUserRole.setText(item.getUserRole());
                    txtcasecommentlocation.setText(item.getUserAddress());
                    txtExperience.setText(item.getUserExperience());

                    setRoundedImage(ImageURl, ivUserProfilePic);

                    nagDialog.show();
                } catch (Exception e) {

                }
            }
        });

        // Feed image
        if (item.getCasePicture() != null) {
            // Runs after the ambulance branch, so a non-null URL makes the image visible for every
            // case. The response observer's callbacks do nothing.
            feedImageView.setImageUrl(item.getCasePicture(), imageLoader);
            feedImageView.setVisibility(View.VISIBLE);
            feedImageView
                    .setResponseObserver(new FeedImageView.ResponseObserver() {
                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onSuccess() {

                        }
                    });


        } else {
            feedImageView.setVisibility(View.GONE);
        }
        // Opens AmbulanceCurrentPosition with the case's id and coordinates; unlike the ambulance
        // map, this handler does not check the GPS provider.
        TextView btnAmbOnWay = (TextView) convertView.findViewById(R.id.txtambulacetext);
        btnAmbOnWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    if (Utils.isDeviceOnline(v.getContext())) {

                        Utils.ShowProgressBar(v.getContext());
                        FeedItem item = feedItems.get(position);
                        int cid = item.getCaseId();
                        // Non-numeric coordinates throw into the catch below, which shows the
                        // generic error toast and ends the progress bar.
                        double CaseLatitude = Double.parseDouble(item.getLat());
                        double CaseLongitude = Double.parseDouble(item.getLong());
                        Intent launchactivity = new Intent(v.getContext(), AmbulanceCurrentPosition.class);
                        launchactivity.putExtra("CaseLatitude", CaseLatitude);
                        launchactivity.putExtra("CaseLongitude", CaseLongitude);
                        launchactivity.putExtra("CaseId", cid);
                        v.getContext().startActivity(launchactivity);

                    } else {
                        Toast.makeText(v.getContext(), activity.getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception e) {
                    Utils.showToast(v.getContext(), activity.getString(R.string.str_errmsg),
                            Toast.LENGTH_SHORT);
                    try {
                        Utils.EndProgressBar();
                    } catch (Exception ex) {
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Only ever hides the icon. Since isAdmin is fixed for the adapter, an admin's rows keep the
     * layout's default visibility.
     */
    private void CheckisAdmin(View convertView) {
        ImageView imgdeletecase = (ImageView) convertView.findViewById(R.id.imgdeletecase);
        if(isAdmin==false) {
            imgdeletecase.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog can't be dismissed by back or an outside touch. Its positive button opens the
     * system location settings through the activity, and Cancel closes it.
     */
    public void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                activity);
        alertDialogBuilder
                .setMessage(
                        "GPS is disabled in your device. Would you like to enable it?")
                .setCancelable(false)
                .setPositiveButton("Enable GPS",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                activity.startActivity(callGPSSettingIntent);
                            }
                        }
                );
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Displays the URL as given, with the options built below. Exceptions from building the
     * options or starting the load are printed, and the view is left as it was.
     */
    private void setRoundedImage(String strProfilePic, ImageView profile_image) {
        try {

            // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, without alpha. Images
            // are cached in memory and on disk, and EXIF orientation is applied.
            options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.usericon).showImageOnFail(R.drawable.usericon).cacheInMemory(true).
                    cacheOnDisk(true).considerExifParams(true).
                    bitmapConfig(Bitmap.Config.RGB_565).build();

            ImageLoader.getInstance().displayImage(strProfilePic, profile_image, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the current SecureToken, strCaseId and finalStatus in one call and returns the text
     * unchanged. It blocks until WebserviceCall returns, and callers test the text for "success"
     * or "unknown".
     */
    public String GetServiceResponse() {

        WebserviceCall WC = new WebserviceCall();
        String response = WC.UpdateCaseStatus(SecureToken, strCaseId, finalStatus);
        return response;
    }

    /**
     * Inner task that downloads one image off the main thread and sets it on the given view when
     * done.
     */
    class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Only the first URL is used. Failures in opening, reading or decoding are logged and give
         * a null bitmap.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                // getMessage() can be null, which Log.e rejects, so it is logged as "null".
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return mIcon11;
        }

        /**
         * Runs on the main thread, so the view can be updated here; a null result clears the
         * view's image.
         */
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            bmImage.setImageBitmap(result);
        }
    }

}
