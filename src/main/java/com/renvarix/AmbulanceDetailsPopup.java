/*
 * Shows the operator, driver name and driver mobile number passed in the launching intent, and
 * dials that number when it is tapped. bindAmbulanceData fills the text views and a one-row list.
 * Tapping the row goes to OpenPhoneCallIntent, which asks for confirmation first when the intent's
 * IsFreeAmbulance extra is "N".
 */
package com.renvarix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class AmbulanceDetailsPopup extends Activity{
	ListView mylistview;
	ArrayList<String> array_mobileNo;
	ArrayAdapter<String> listAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the default handler for every thread in the process each time this screen is
		// created. Uncaught exceptions are logged and handed on to the platform's handler.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
	    	  
	        @Override
	        public void uncaughtException(Thread thread, Throwable throwable) {
	            // The log tag is "Error" followed by a frame from the current thread's stack. The
	            // message is the throwable's localized message, or the text "null" when it has
	            // none.
	            Log.e("Error" + Thread.currentThread().getStackTrace()[2], String.valueOf(throwable.getLocalizedMessage()));
	            AppController.platformHandler.uncaughtException(thread, throwable);
	            
	        }
	    });
		setContentView(R.layout.ambulance_details_popup);
		mylistview = (ListView)findViewById(R.id.lstV_mobile);
		bindAmbulanceData();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	private void bindAmbulanceData() {
		Intent AmbulanceMapIntent=getIntent();
		
		TextView tv_OperatedBy = (TextView) findViewById(R.id.tv_OperatedBy);  
		TextView tv_MobileNo = (TextView) findViewById(R.id.tv_MobileNo);  
		TextView tv_DriverName = (TextView) findViewById(R.id.tv_DriverName);
		TextView tv_DriverName_Header = (TextView) findViewById(R.id.tv_DriverName_Header);
				
		
		String  OperatedBy=AmbulanceMapIntent.getStringExtra("OperatedBy");
		String  MobileNo=AmbulanceMapIntent.getStringExtra("DriverMobileNo");
		String  DriverName=AmbulanceMapIntent.getStringExtra("DriverName");		
		
		// The driver name and its header are hidden when the extra is null or empty; otherwise
		// they keep the layout's visibility.
		if(DriverName==null){
			tv_DriverName.setVisibility(View.GONE);
			tv_DriverName_Header.setVisibility(View.GONE);
		}else{
			if(DriverName.isEmpty()){
				tv_DriverName.setVisibility(View.GONE);
				tv_DriverName_Header.setVisibility(View.GONE);
			}
		}
        
		tv_OperatedBy.setText(OperatedBy);
		tv_DriverName.setText(DriverName);
		
		array_mobileNo = new ArrayList<String>();
		// String.valueOf turns a missing number into the text "null", so the list always has
		// exactly one row.
		array_mobileNo.add(String.valueOf(MobileNo));

		listAdapter = new ArrayAdapter<String>(this,R.layout.ambulance_listitem,R.id.lstAmbulance,array_mobileNo);
		
		mylistview.setAdapter(listAdapter);
		
		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				
				// position indexes array_mobileNo, whose only entry is at 0.
				String PhoneNum =array_mobileNo.get(position);
				
				OpenPhoneCallIntent(PhoneNum);
				
			}
		});
		
		
	}
	
	
	/**
	 * Takes a View so the layout can bind it as a click handler; it just closes the popup.
	 */
	public void AmbulancePopupCancel(View view){
		finish();
	}
   

	//function to call on phone call button
	private void OpenPhoneCallIntent(final String PhoneNum){
		   
		   // Only the exact value "N" triggers the paid-ambulance prompt; a missing extra or any
		   // other value dials straight away, and "No" closes the dialog without dialling.
		   if("N".equals(getIntent().getStringExtra("IsFreeAmbulance"))){
			   new AlertDialog.Builder(this)
		         .setMessage("Would you like to call for a paid Ambulance @ Rs. 2000?")
		         .setCancelable(false)
		         .setPositiveButton("Yes",
		                            new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
	            	    Intent callIntent = new Intent(Intent.ACTION_DIAL);
	            	    
	            	    // ACTION_DIAL opens the dialer with the number filled in but does not
	            	    // place the call. The number is trimmed and URI-encoded, so " 98 76 "
	            	    // becomes "tel:98%2076".
	            	    callIntent.setData(Uri.parse("tel:"+Uri.encode(PhoneNum.trim())));
	            		
	            		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	            		startActivity(callIntent);
		            }
		         })
		         .setNegativeButton("No", null)
		         .show();
		   }
		   else{
		   
			   Intent callIntent = new Intent(Intent.ACTION_DIAL);
        	    
        	    callIntent.setData(Uri.parse("tel:"+Uri.encode(PhoneNum.trim())));
        		
        		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        		startActivity(callIntent);			   
		   }
		}
	
	
}
