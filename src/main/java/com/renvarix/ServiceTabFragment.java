/*
 * Lists eight service categories, each row an icon with a title from R.array.service_titles, and
 * opens the chosen one in the activity's content_frame. A tap first checks connectivity; offline
 * shows a toast and nothing is replaced. Online, row 0 opens ListNgoActivity, and rows 1 to 7
 * store their position as text in the static countServiceValue before opening a new
 * ServicesFragment. Each switch is added to the back stack and sets the shared title in
 * MainActivity.
 */
package com.renvarix;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class ServiceTabFragment extends Fragment{

  private ListView serviceList;
  private String[] serviceTitles;
  private int [] images;
  private serviceListAdapter adapter;
  private View v;
  /**
   * This is public and static, so the last chosen code stays for the life of the process. It
   * starts empty; rows 1 to 7 set "1" to "7", and row 0 leaves the previous value.
   */
  public static String countServiceValue="";
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // This replaces the default handler for every thread in the process, and uncaught exceptions
      // are logged, then handed on to the platform's handler.
      Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
      @Override
      public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
          Log.e("Error" + Thread.currentThread().getStackTrace()[2], String.valueOf(paramThrowable.getLocalizedMessage()));
          AppController.platformHandler.uncaughtException(paramThread, paramThrowable);
        }
      });
      // The instance survives configuration changes, so onCreate does not run again then.
      // onCreateView does run again and rebuilds the list.
      setRetainInstance(true);
      setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
      Context context= super.getActivity();
        v=inflater.inflate(R.layout.service_tab_fragment, container, false);
        // The leading spaces in each title are kept as written and act as padding in the shared
        // title view.
        MainActivity.title_Name.setText("   Services");
      serviceTitles=getResources().getStringArray(R.array.service_titles);
      // getView indexes this array by row position. It must hold at least as many icons as
      // service_titles has entries, in the same order, or a ninth title would throw
      // ArrayIndexOutOfBoundsException.
      images=new int[]{R.drawable.ngo,R.drawable.veterinary_doctor,R.drawable.dog_walker,R.drawable.dog_trainer,R.drawable.grooming,R.drawable.dog_boarding,R.drawable.dog_catcher,
              R.drawable.pet_shop};
      serviceList=(ListView)v.findViewById(R.id.service_listview);
      adapter=new serviceListAdapter(getActivity(), serviceTitles,images);
      serviceList.setAdapter(adapter);
      serviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
              FragmentManager fm = getFragmentManager();
              // A new transaction is begun on every tap but is committed only on the online
              // branch.
              FragmentTransaction ft=fm.beginTransaction();
              switch (position)
              {
                  case 0:
                      // Row 0 opens the NGO list and, unlike rows 1 to 7, does not touch
                      // countServiceValue.
                      if (Utils.isDeviceOnline(getActivity())) {
                          MainActivity.title_Name.setText("   Ngo");
                         ListNgoActivity listNgoActivityObject=new ListNgoActivity();
                          // replace removes whatever fragment is in content_frame, and
                          // addToBackStack lets Back bring this list back.
                          ft.replace(R.id.content_frame, listNgoActivityObject);
                          ft.addToBackStack(null);
                          // commit is asynchronous, so the switch happens on a later pass of the
                          // main thread.
                          ft.commit();
                      }
                      else
                      {
                          Toast.makeText(ServiceTabFragment.this.getActivity(), getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
                      }
                      break;

                  case 1:
                      // Here the title is set before the connectivity check, so it changes even
                      // when the offline toast is shown.
                      MainActivity.title_Name.setText("   Veterinary Doctor");
                      if (Utils.isDeviceOnline(getActivity())) {
                          // The stored code equals the row position. ServicesFragment is created
                          // with no arguments, so this static is the only value set for it here.
                          countServiceValue = "1";
                          ServicesFragment servicesFragmentObject = new ServicesFragment();
                          ft.replace(R.id.content_frame, servicesFragmentObject);
                          ft.addToBackStack(null);
                          ft.commit();
                      }
                      else
                      {
                          Toast.makeText(ServiceTabFragment.this.getActivity(), getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
                      }
                      break;
                  // Rows 2 to 7 repeat row 1, each storing its own position; e.g. a tap on row 4
                  // stores "4" and sets the Grooming title.
                  case 2:
                      if (Utils.isDeviceOnline(getActivity())) {
                          MainActivity.title_Name.setText("   Dog Walker");
                          countServiceValue = "2";
                          ServicesFragment servicesFragmentObject = new ServicesFragment();
                          ft.replace(R.id.content_frame, servicesFragmentObject);
                          ft.addToBackStack(null);
                          ft.commit();
                      }
                      else
                      {
                          Toast.makeText(ServiceTabFragment.this.getActivity(), getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
                      }
                      break;
                  case 3:
                      if (Utils.isDeviceOnline(getActivity())) {
                          countServiceValue = "3";
                          MainActivity.title_Name.setText("   Dog Trainer");
                          ServicesFragment servicesFragmentObject = new ServicesFragment();
                          ft.replace(R.id.content_frame, servicesFragmentObject);
                          ft.addToBackStack(null);
                          ft.commit();
                      }
                      else
                      {
                          Toast.makeText(ServiceTabFragment.this.getActivity(),getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
                      }
                      break;
                  case 4:
                      if (Utils.isDeviceOnline(getActivity())) {
                          MainActivity.title_Name.setText("   Grooming");
                          countServiceValue = "4";
                          ServicesFragment servicesFragmentObject = new ServicesFragment();
                          ft.replace(R.id.content_frame, servicesFragmentObject);
                          ft.addToBackStack(null);
                          ft.commit();
                      }
                      else
                      {
                          Toast.makeText(ServiceTabFragment.this.getActivity(), getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
                      }
                      break;
                  case 5:
                      if (Utils.isDeviceOnline(getActivity())) {
                          MainActivity.title_Name.setText("   Dog Boarding");
                          countServiceValue = "5";
                          ServicesFragment servicesFragmentObject = new ServicesFragment();
                          ft.replace(R.id.content_frame, servicesFragmentObject);
                          ft.addToBackStack(null);
                          ft.commit();
                      }
                      else
                      {
                          Toast.makeText(ServiceTabFragment.this.getActivity(), getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
                      }
                      break;
                  case 6:
                      if (Utils.isDeviceOnline(getActivity())) {
                          MainActivity.title_Name.setText("   Dog Catcher");
                          countServiceValue = "6";
                          ServicesFragment servicesFragmentObject = new ServicesFragment();
                          ft.replace(R.id.content_frame, servicesFragmentObject);
                          ft.addToBackStack(null);
                          ft.commit();
                      }
                      else
                      {
                          Toast.makeText(ServiceTabFragment.this.getActivity(), getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
                      }
                      break;
                  case 7:
                      if (Utils.isDeviceOnline(getActivity())) {
                          MainActivity.title_Name.setText("   Pet Shop");
                          countServiceValue = "7";
                          ServicesFragment servicesFragmentObject = new ServicesFragment();
                          ft.replace(R.id.content_frame, servicesFragmentObject);
                          ft.addToBackStack(null);
                          ft.commit();
                      }
                      else
                      {
                          Toast.makeText(ServiceTabFragment.this.getActivity(), getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
                      }
                      break;
              }
          }
      });
      return v;
  }
    /**
     * Rows are drawn from two parallel arrays. ArrayAdapter is given the titles, so the row count
     * is the number of titles.
     */
    private class serviceListAdapter extends ArrayAdapter<String> {
        private String[] titles;
        private int [] images;
        private Activity activity;
        private serviceListAdapter(Activity a, String[] title,int [] imgArray) {
            super(a, R.layout.item_service, title);
            this.titles=title;
            this.images=imgArray;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call and convertView is not reused, so no old row
            // state needs resetting.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_service, parent, false);
            ImageView icon=(ImageView)convertView.findViewById(R.id.img_icon_service);
            // position runs from 0 to one less than the title count and picks the same index in
            // both arrays.
            icon.setImageResource(images[position]);
            TextView txt_title=(TextView)convertView.findViewById(R.id.txt_title_service);
            txt_title.setText(titles[position]);
            return convertView;
        }
    }
}
