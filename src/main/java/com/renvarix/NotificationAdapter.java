/*
 * Binds a list of NotificationList entries to notification rows and uses each entry's type to
 * choose which contact and link controls show. getCount and getItem read filteredData while
 * getView reads NotificationList; the constructor points both at the same list, so they agree.
 * Tapping a row's call button opens the dialer with its number, and tapping its link opens
 * AssignMedal with its case id. Profile pictures load through the Universal Image Loader
 * singleton.
 */
package com.renvarix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {
    private Activity activity;
    DisplayImageOptions options;
    private long caseid;
    private List<NotificationList> filteredData = null;
    private List<NotificationList> NotificationList;
    com.android.volley.toolbox.ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public NotificationAdapter(Activity activity,
                               List<NotificationList> NotificationList) {
        this.activity = activity;
        this.NotificationList = NotificationList;
        this.filteredData = NotificationList;

    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public NotificationList getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are reused when the list passes in a convertView, so every value and visibility
        // below is set again for each position.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.item_notifications, parent, false);
        }

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        TextView chapterName = (TextView) convertView
                .findViewById(R.id.tv_name);
        TextView chapterDesc = (TextView) convertView
                .findViewById(R.id.tv_details);
        TextView chapterDate = (TextView) convertView
                .findViewById(R.id.tv_date);
        final TextView phone = (TextView) convertView
                .findViewById(R.id.tv_phone);
        // caseid
        TextView link = (TextView) convertView
                .findViewById(R.id.tv_link);

        ImageButton call = (ImageButton) convertView
                .findViewById(R.id.tv_call);

        // getting notification data for the row
        NotificationList chapter = NotificationList.get(position);
        int swtcase = chapter.getNotificationType();
        // Type 2 shows the phone number and call button, type 3 shows the link, and type 1 or any
        // other value hides all three. Each branch sets all three views because a reused row may
        // still carry another type's state.
        switch (swtcase) {
            case 1:
                phone.setVisibility(View.GONE);
                call.setVisibility(View.GONE);
                link.setVisibility(View.GONE);
                break;
            case 2:
                phone.setVisibility(View.VISIBLE);
                call.setVisibility(View.VISIBLE);
                link.setVisibility(View.GONE);
                break;
            case 3:
                phone.setVisibility(View.GONE);
                call.setVisibility(View.GONE);
                link.setVisibility(View.VISIBLE);
                break;
            default:
                phone.setVisibility(View.GONE);
                call.setVisibility(View.GONE);
                link.setVisibility(View.GONE);
                break;
        }

        phone.setText(chapter.getnumber());
        final String contact = chapter.getnumber();
        caseid = chapter.getcaseId();

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills the number into the dialer; the user still places the
                // call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + contact));
                v.getContext().startActivity(callIntent);
            }
        });

        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AssignMedal am = new AssignMedal();
                // The case id is read again from the tapped row's position, because the shared
                // caseid field holds whichever row was bound last.
                NotificationList obj = NotificationList.get(position);
                caseid = obj.getcaseId();
                Intent callIntent = new Intent(activity,AssignMedal.class);
                // Sent as a long extra under "CaseId".
                callIntent.putExtra("CaseId", caseid);
                v.getContext().startActivity(callIntent);
            }
        });


        // String to display
        chapterName.setText(chapter.getUserName());
        chapterDesc.setText(chapter.getmessage());
        chapterDate.setText(chapter.getdate());

        // user profile pic
        ImageView profilePic = (ImageView) convertView.findViewById(R.id.iv_icon);

        setRoundedImage(chapter.getprofilepic(), profilePic);

        return convertView;
    }

    /**
     * Loads the picture URL into the view asynchronously, showing the launcher icon for an empty
     * URL or a failed load. Images are cached in memory and on disk and decoded as RGB_565, which
     * uses less memory per pixel than ARGB_8888. The options are rebuilt on every call.
     */
    private void setRoundedImage(String strProfilePic, ImageView profile_image) {

        try {

            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.ic_launcher)
                    .showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

            com.nostra13.universalimageloader.core.ImageLoader imageLoader =
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance();

            imageLoader.displayImage(strProfilePic, profile_image, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
