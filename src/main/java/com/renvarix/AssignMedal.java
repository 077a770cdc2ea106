/*
 * Lists the users who can receive a medal for one case and submits the ones newly picked. onCreate
 * reads CaseId and the stored token, fetches users synchronously through GetUsersToAssignMedal
 * into the static lstAssignMedalList, then binds AssignMedalAdapter to that same list and filters
 * it as the search text changes. The Done action calls AssignMedal_Submit, which sends every user
 * whose isNewMedal flag is set and returns to MainActivity on success. filltextbox is static and
 * draws on the shared list and on the context saved in onCreate, so it depends on onCreate having
 * stored that context.
 */
package com.renvarix;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignMedal extends Activity {
	
	public com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	String SecureToken;
	private ListView mListView;
    /**
     * Static and shared with the adapter, which receives this same instance; the code here clears
     * and refills it in place rather than replacing it.
     */
    public  static List<AssignMedalUserList> lstAssignMedalList = new ArrayList<AssignMedalUserList>();
    public static AssignMedalAdapter AssignMedalAdapter;
    /**
     * Set to this activity in onCreate; filltextbox casts it to Activity to find its views.
     */
    static Context context;
    AutoCompleteTextView NewUserSearch;
    /**
     * Case id from the launching intent, or 0 when the extra is absent.
     */
    long mCaseID;
  
    
    /**
     * Expects a JSON object whose "Table" array holds one object per user. Bad JSON or a missing
     * "Table" is only logged and leaves the list untouched, since clear runs after getJSONArray. A
     * missing key inside a row stops the loop, and the rows added before it are kept.
     */
    private void GetUsersToAssignMedal()
    {
    	WebserviceCall WC=new WebserviceCall();    	
		String Output = WC.GetUsersToAssignMedal(mCaseID,SecureToken);
	    
	   try{
	   
    	JSONObject UserObj = new JSONObject(Output);
        JSONArray UsersArray = UserObj.getJSONArray("Table");
          
        
        lstAssignMedalList.clear();
        
  		 for (int i = 0; i < UsersArray.length(); i++) 
         {         	 
             JSONObject UserObj1  = (JSONObject) UsersArray.get(i);
             AssignMedalUserList lstAssign=new AssignMedalUserList();
             
             lstAssign.setuserId(UserObj1.getInt("UserId"));
             lstAssign.setUserName(UserObj1.getString("Name"));
             lstAssign.setprofilepic(UserObj1.getString("ProfilePic"));
             lstAssign.setlocation(UserObj1.getString("Location"));
             
           // Only the exact string "Y" marks an existing medal; isNewMedal is not set here, so it
           // starts false for every row.
           if (UserObj1.getString("isMedalAssign").equals("Y"))
               lstAssign.setisMedalAssigned(true);
           else
               lstAssign.setisMedalAssigned(false);
             
             lstAssignMedalList.add(lstAssign);
         }
  		
        }
	    catch (JSONException e) {
		      e.printStackTrace();
		    }
    	
    
    }
    
    /**
     * Rebuilds the nameslist strip from scratch: it removes the old views, then adds one styled
     * tag reading "<name> x " for each user already holding a medal, so two such users give two
     * tags.
     */
    public static void filltextbox() {
       	
    	int i;
    	
    	LinearLayout sv = (LinearLayout)((Activity) context).findViewById(R.id.nameslist);
    		
    	sv.removeAllViews();
    	
    	for (i=0;i<lstAssignMedalList.size();i++)
    	{
                          
             if (lstAssignMedalList.get(i).getisMedalAssigned())
             {
            	 TextView detail = new TextView(context);		
                 LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                 llp.setMargins(3, 6, 3, 0);              
            	 detail.setText(lstAssignMedalList.get(i).getUserName().toString()+" x ");
                 detail.setGravity(Gravity.BOTTOM);		
                 detail.setBackgroundColor(Color.parseColor("#D6D6D4"));
                 detail.setTextColor(Color.parseColor("#0099CC"));
                 detail.setPadding(2, 0, 2, 0);
                 detail.setLayoutParams(llp);
                 sv.addView(detail); 
             }
             
    	}
      
    }
        
	
    /**
     * Builds a '#'-terminated id list from the users flagged isNewMedal; e.g. ids 5 and 12 give
     * "5#12#" and RecordCnt 2. With none flagged it shows an alert and makes no call.
     */
    private void AssignMedal_Submit()
    {     
    	  WebserviceCall WC=new WebserviceCall();  
    	  String UserIDs="";
    	  int RecordCnt=0;
    	  
          for (int i=0; i<lstAssignMedalList.size();i++) {  
        	  
        	  if(lstAssignMedalList.get(i).getisNewMedal())
        	  {  RecordCnt++;
        	     UserIDs=UserIDs+Integer.toString(lstAssignMedalList.get(i).getuserId())+"#";  
        	  }
          }
          
        if(RecordCnt<=0)
        {   Utils.showAlert(this, "ResQ Rangers", "Please select user to assign medal.");
        }
        else
        {   String Output = WC.AssignMedal(SecureToken,mCaseID,UserIDs);
  		
         // Success is detected case-insensitively, and Locale.ENGLISH keeps toLowerCase
         // independent of the device locale. On success MainActivity starts with NEW_TASK and
         // CLEAR_TASK, which clears the existing task, this screen included.
         if (Output.toLowerCase(Locale.ENGLISH).contains("success"))	
         {	Toast.makeText(this,"Medal assigned successfully.", Toast.LENGTH_LONG).show();
         	Intent launchactivity = new Intent(this,MainActivity.class);
	        launchactivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        startActivity(launchactivity);   
	        
         }
  	   else
  	        {  Utils.showAlert(this, "ResQ Rangers", "Error in assigning medal. Please try again");
  	        }  	
        }
        
    	
    }
	   
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread paramThread, Throwable paramThrowable) {

                Log.e("Error" + Thread.currentThread().getStackTrace()[2], String.valueOf(paramThrowable.getLocalizedMessage()));
                AppController.platformHandler.uncaughtException(paramThread, paramThrowable);
            }
        });
        setContentView(R.layout.assignmedal);
        setTitle("Assign Medal");
        
        // On newer releases permitAll allows blocking work such as network access on the main
        // thread, where this screen calls WebserviceCall synchronously from onCreate and from the
        // Done handler.
        if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
        {
          StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
          StrictMode.setThreadPolicy(policy);
        }

        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#0192d1"));	

         ActionBar actbar = getActionBar();	
		 actbar.setBackgroundDrawable(colorDrawable);				 
		 Bundle bundle = getIntent().getExtras();
	        if(bundle!=null)
	        {
	        	mCaseID = getIntent().getLongExtra("CaseId", 0);
	        }
		  // Because the list is static, it is cleared before the fetch so rows left from an
		  // earlier instance do not show while this one loads.
		  lstAssignMedalList.clear();
		  
	      context=this;
          SharedPreferences sharedpreferences = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);	          
		  SecureToken=sharedpreferences.getString("token","");
		  // The stored token, or "" when none was saved, is trimmed of surrounding whitespace.
		  SecureToken = SecureToken.trim();
		  this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
	 	          WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);		

          // Runs synchronously on the main thread and fills the list before the adapter is created
          // over it.
          GetUsersToAssignMedal();
          
          
          mListView = (ListView) findViewById(R.id.listView);
          AssignMedalAdapter = new AssignMedalAdapter(this,lstAssignMedalList);
          mListView.setAdapter(AssignMedalAdapter);       
          // When there are no users, the android.R.id.empty view shows in place of the list.
          mListView.setEmptyView(findViewById(android.R.id.empty));
          
          mListView.setTextFilterEnabled(true);	 

  	      NewUserSearch=(AutoCompleteTextView) findViewById(R.id.AssignMedalSearch);               	
      	
  	      // Each change re-filters the adapter with the full current text; how rows are matched is
  	      // decided by AssignMedalAdapter's filter.
  	      NewUserSearch.addTextChangedListener(new TextWatcher() {

  				@Override
  				public void onTextChanged(CharSequence cs, int arg1, int arg2,
  						int arg3) {
  					// When user changed the Text
  					AssignMedalAdapter.getFilter().filter(cs.toString());        	
  				}

  				@Override
  				public void beforeTextChanged(CharSequence arg0, int arg1,
  						int arg2, int arg3) {

  				}

  				@Override
  				public void afterTextChanged(Editable arg0) {
  				}
  		}); 		

		// The shared ImageLoader singleton is configured with default settings at the end of
		// onCreate.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

    }
	
    @Override
    public void onResume() 
    {
        super.onResume();
        
        
   
    }
	
	
    /**
     * Reuses the registrationnext menu but leaves only the Done action visible and enabled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        
        getMenuInflater().inflate(R.menu.registrationnext, menu);
        menu.findItem(R.id.action_search).setEnabled(false);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.actbtn_done).setVisible(true);
        menu.findItem(R.id.actbtn_done).setEnabled(true);
        menu.findItem(R.id.actbtn_edit).setVisible(false);
        menu.findItem(R.id.actbtn_edit).setEnabled(false);     
        menu.findItem(R.id.imgcreatefeed).setEnabled(false);
    	menu.findItem(R.id.imgcreatefeed).setVisible(false);
    	menu.findItem(R.id.imgnotification).setEnabled(false);
    	menu.findItem(R.id.imgnotification).setVisible(false);
    	
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {        
        switch (item.getItemId()) 
        {
               case R.id.actbtn_done:
                      {
                        AssignMedal_Submit();
                        return true;
                      }
               default:
                      {                         
                         return super.onOptionsItemSelected(item);
                      }
        }
    }	
    
    
    
    /**
     * Fetches one image on a background thread from the URL passed as the first parameter, then
     * sets it on the view on the UI thread. On any error the result is null, which clears the
     * view's image.
     */
    class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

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
           
            bmImage.setImageBitmap(result);

        }
    }
}
