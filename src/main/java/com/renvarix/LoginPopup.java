/*
 * Runs a login popup with three sign-in routes: email and password checked by a web service,
 * Facebook through the SDK session, and a Google account through the Play services account picker.
 * The password route checks both fields on the UI thread, then asynLogin calls the service in the
 * background and, on success, saves the token and opens MainActivity. Facebook session changes
 * arrive through statusCallback, which queries the Graph "me" user and passes it to
 * buildUserInfoDisplay to log in or open ProfileCreation. The Google route runs getUsername, then
 * pickUserAccount, then onActivityResult, then getTask. Fields such as authentication,
 * LoginDisplayMessage, pdFB and mEmail carry state between these asynchronous steps.
 */
package com.renvarix;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class LoginPopup extends Activity{
	 /**
	  * Written by asynLogin.doInBackground and read in its onPostExecute; null until the first
	  * password attempt finishes.
	  */
	 Boolean authentication;
	/**
	 * Shown when a password login fails; checkLoginAsyn replaces it with the server message on any
	 * non-success status, and that text stays for later attempts.
	 */
	String LoginDisplayMessage = "Invalid userid or password, Please try again!";
	public ProgressBar bar = null;
	WebserviceCall WC = new WebserviceCall();
	private String webServiceCallStatus ="";
	private EditText etUsername=null;
	private EditText etPassword=null;
	private TextView txtError; 
	/**
	 * Progress dialog shared by the Facebook and Google routes; each route creates a fresh one,
	 * and the branches of buildUserInfoDisplay dismiss it.
	 */
	ProgressDialog pdFB;
	private Button btnClose;
	private Button btnChange;
	/**
	 * This popup's show/hide state; each new popup starts masked.
	 */
	int change=0;
    /**
     * Stays null if onCreate throws before it is built, which is why the lifecycle overrides test
     * it before forwarding.
     */
    private UiLifecycleHelper uiHelper;
    private static final String TAG = "Login";
    private LoginButton loginBtn;
    /**
     * Read permissions used by the login button, by openForRead and by the subset check in
     * onSessionStateChange.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("public_profile", "email");
    static final int FACEBOOK_AUTH_RESULT_CODE = 2000;
    private TextView mOut;
	/**
	 * These request codes let onActivityResult tell the account picker result apart from the two
	 * Google recovery results.
	 */
	static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
	static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
	static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
	public static final String EXTRA_ACCOUNTNAME = "extra_accountname";
	/**
	 * Scope string handed to the token task created by getTask.
	 */
	private static final String SCOPE =
			"oauth2:https://www.googleapis.com/auth/userinfo.profile";
		/**
		 * Google account name; null until the account picker returns, after which getUsername
		 * skips the picker and goes straight to the token task.
		 */
		private String mEmail;
		public static String TYPE_KEY = "type_key";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This replaces the default handler for every thread in the process. From here on, an
		// uncaught exception on any thread is logged and handed on to the platform's handler.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		   { 
		        @Override
		        public void uncaughtException(Thread paramThread, Throwable paramThrowable)
		        { 
		        	// The log tag carries frame 2 of the current thread's stack trace;
		        	// String.valueOf makes a null message log as "null" instead of throwing.
		        	Log.e("Error" + Thread.currentThread().getStackTrace()[2],String.valueOf(paramThrowable.getLocalizedMessage()));
		        	AppController.platformHandler.uncaughtException(paramThread, paramThrowable);
		        }
		   }
		);
		
		// Must run before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_login_popup);
		// A failure in any lookup or in the Facebook setup leaves the later fields unset and shows
		// a generic toast instead of crashing the activity.
		try 
		{
			bar = (ProgressBar) findViewById(R.id.progressBar1);
			etUsername=(EditText)findViewById(R.id.etUserName);
			etPassword=(EditText)findViewById(R.id.etPassword);
			txtError= (TextView)findViewById(R.id.txt_wrong_password);
			mOut = (TextView)findViewById(R.id.txtOut);
			btnClose=(Button)findViewById(R.id.button_close);
			btnChange = (Button)findViewById(R.id.btn_change);
			btnChange.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Toggle between plain and hidden password text
					if(change==0)
					{
						// TYPE_CLASS_TEXT without the password variation shows the characters; the
						// else branch adds TYPE_TEXT_VARIATION_PASSWORD back to hide them again.
						etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
						change=1;
					}
					else
					{
						etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						change=0;
					}
				}   
			});
			// Typing in the user name hides the error text and restores the normal background;
			// both steps sit inside the JELLY_BEAN check because View.setBackground needs API 16,
			// so on older devices the error text stays visible.
			etUsername.addTextChangedListener(new TextWatcher() {           
		        public void onTextChanged(CharSequence s, int start, int before,
		                int count) {
		        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){       	
		        		txtError.setVisibility(View.GONE);
		        		etUsername.setBackground((getResources().getDrawable(R.drawable.bg_parent_rounded_corner)));
		        	}
		        }
		        public void beforeTextChanged(CharSequence s, int start, int count,
		                int after) {
		          
		        }
		       
		        public void afterTextChanged(Editable s) {
		        	
		        }
		    });
			// Same reset for the password field, also limited to API 16 and above.
			etPassword.addTextChangedListener(new TextWatcher() {           
		        public void onTextChanged(CharSequence s, int start, int before,
		                int count) {
		        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
		        		txtError.setVisibility(View.GONE);
		        	
		        		etPassword.setBackground((getResources().getDrawable(R.drawable.bg_parent_rounded_corner)));
		        	}
		        }
		        public void beforeTextChanged(CharSequence s, int start, int count,
		                int after) {
		        }
		        public void afterTextChanged(Editable s) {
		        	
		        }
		    });
			
			
			
			btnClose.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}   
			});
			
			// Closes and clears any stored Facebook token before the helper is built, so each
			// popup starts signed out of Facebook.
			fbClearToken(getApplicationContext());
			// The helper routes session state changes to statusCallback; this activity forwards
			// its create, resume, pause, save, result and destroy events to it.
			uiHelper = new UiLifecycleHelper(this, statusCallback);
			uiHelper.onCreate(savedInstanceState);
			loginBtn = (LoginButton) findViewById(R.id.btnLoginWithFB);
			// Strips the SDK button's icon, text and background and replaces them with this
			// screen's own.
			loginBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	   		loginBtn.setText("Facebook");
	   		loginBtn.setReadPermissions(PERMISSIONS);
	   		loginBtn.setBackgroundResource(R.drawable.btn_bg_loginfb);
	   	
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.str_errmsg), Toast.LENGTH_LONG).show();
		}
	 }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
	    // Back closes the popup and returns true to consume the event; any other key gets the
	    // default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	finish();
	        result = true;
	    }
	    else {
	        result = super.onKeyDown(keyCode, event);
	    }
	    return result;
	}

	/**
	 * Same action as OpenForgetPwdPopup: both open ForgotPwd.
	 */
	public void forgetPassword(View v) {
		Intent callForgetPwdIntent = new Intent(this, ForgotPwd.class);
		startActivity(callForgetPwdIntent);
	}    
	//------Login Button Click-----
    public void login(View view) {
    	try
    	{
	  		String Username=etUsername.getText().toString().trim();
			String Password=etPassword.getText().toString().trim();	    		    	
	    	// The user name is checked first, so when both fields are empty only the email message
	    	// appears.
	    	if(Username.trim().equals("")) {
	    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){       	
	    		  etUsername.setBackground((getResources().getDrawable(R.drawable.bg_parent_rounded_corner_error)));
	    		}
				txtError.setVisibility(View.VISIBLE);
				txtError.setText("Please enter email id");
	    		
			} else if(Password.trim().equals("")) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){      	
				  etPassword.setBackground((getResources().getDrawable(R.drawable.bg_parent_rounded_corner_error)));
				}
				txtError.setVisibility(View.VISIBLE);
				txtError.setText("Please enter Password");
				
			} else {	    		
				Utils.hideSoftKeyboard(this);	    		
	    	    // The offline check comes before the task so no progress dialog appears without a
	    	    // network.
	    	    if (Utils.isDeviceOnline(getApplicationContext())){
                    // Runs the service call off the UI thread; the outcome is handled in
                    // asynLogin.onPostExecute.
                    new asynLogin().execute();
	    	    } else {
	    			Toast mytoast=Toast.makeText(this, getResources().getString(R.string.NoInternet), Toast.LENGTH_LONG);		    			
		    		mytoast.show();
	    		}
			}	   
        }catch(Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.str_errmsg), Toast.LENGTH_LONG).show();
		}
	 }
	//-----------checkLogin WS------------------
	private void checkLogin() {
		try {
				String strUsername=etUsername.getText().toString();       
				String strPwd=etPassword.getText().toString();      		
				String str_Securetoken="";
				String Status="error";
				String LoginMessage="error";
				WebserviceCall WC=new WebserviceCall();
				String resultString=WC.CheckLogin(strUsername , strPwd, str_Securetoken).toString();
				// processJSONdata returns the status at index 0 and the message at index 1.
				String[] strProcessOutput=Utils.processJSONdata(resultString,this);
				Status=strProcessOutput[0];
				LoginMessage=strProcessOutput[1];			
				if (Status.trim().toLowerCase(Locale.ENGLISH).contains("success"))
				{
					SharedPreferences sharedPref = getSharedPreferences("UserDetails", Activity.MODE_PRIVATE);
					String token = sharedPref.getString("token", "");
					
					String FILENAME = "RenvaRix_Token";
					FileOutputStream fos;
					// MODE_PRIVATE truncates the file, so each success replaces any token written
					// before.
					fos = openFileOutput(FILENAME, Context.MODE_PRIVATE);
					fos.write(token.getBytes());
					fos.close();	
					
					// The Utils statics are set first so they are in place when GCM registration
					// starts.
					Utils.context = getApplicationContext();
		    		Utils.access_token = token;
		          	
		    		Utils objUtil  = new Utils();
		          	
		    		objUtil.registerGCMInBackground();
					
					Intent activity = new Intent(this, MainActivity.class);   
					// NEW_TASK with CLEAR_TASK empties the back stack, so Back from MainActivity
					// does not return to this popup.
					activity.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
					startActivity(activity);	
				}
				else if(Status.trim().toLowerCase(Locale.ENGLISH).contains("deactivated"))
				{
					Toast mytoast=Toast.makeText(getApplicationContext(),LoginMessage, Toast.LENGTH_SHORT);		    			
		    		mytoast.show();
		    		mytoast.setGravity(Gravity.CENTER, 0, 0);
				}
				else if(Status.trim().toLowerCase(Locale.ENGLISH).contains("invalid"))
				{
					Toast mytoast=Toast.makeText(getApplicationContext(), LoginMessage, Toast.LENGTH_SHORT);		    			
		    		mytoast.show();
		    		mytoast.setGravity(Gravity.CENTER, 0, 0);
				}				
				else if(Status.trim().toLowerCase(Locale.ENGLISH).contains("error"))
				{
					Toast mytoast=Toast.makeText(getApplicationContext(), LoginMessage, Toast.LENGTH_SHORT);		    			
		    		mytoast.show();
		    		mytoast.setGravity(Gravity.CENTER, 0, 0);
				}
    	    	
    	    	
			}catch(Exception e) {
				
				Toast mytoast=Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_errmsg), Toast.LENGTH_SHORT);		    			
	    		mytoast.show();
	    		mytoast.setGravity(Gravity.TOP|Gravity.LEFT, 0, 0);
			}
	}
    //-------------checkLoginAsync WS CALL----------------
	private Boolean checkLoginAsyn() {
		Boolean loggedIn = false;		
		try {
			String strUsername=etUsername.getText().toString();       
			String strPwd=etPassword.getText().toString();  
			String str_Securetoken="";
			String Status="error";
			String LoginMessage="error";
			WebserviceCall WC=new WebserviceCall();
			String resultString=WC.CheckLogin(strUsername ,strPwd, str_Securetoken).toString();
			
			String[] strProcessOutput=Utils.processJSONdata(resultString,this);
			Status=strProcessOutput[0];
			LoginMessage=strProcessOutput[1];	

			if (Status.trim().toLowerCase(Locale.ENGLISH).contains("success"))
			{
				loggedIn= true;				
			}
			else
			{
				loggedIn=false;
				// Stored for the toast in onPostExecute, since this method runs off the UI thread.
				LoginDisplayMessage = LoginMessage ;
			}
		}catch(Exception e) {				
			loggedIn=false;
		}
		return(loggedIn);	
	}

	//-----------------Forget Password click-----------------------------------------
		public void OpenForgetPwdPopup(View v)
		{
			Intent callForgetPwdIntent = new Intent(this, ForgotPwd.class);
			startActivity(callForgetPwdIntent);
			
		}
		/**
		 * A session that is neither opened nor closed is opened for read with request code 1055
		 * and PERMISSIONS. Otherwise a new session is built and openActiveSession shows the login
		 * UI. Either way the outcome arrives at statusCallback.
		 */
		public void LoginWithFBClick(View v)
		{	
			try
			{
					if (Utils.isDeviceOnline(getApplicationContext()))
					{
						Session session = Session.getActiveSession();
						if (!session.isOpened() && !session.isClosed())
						{
							
							if(!checkPermissions())
							{
							}
							session.openForRead( new Session.OpenRequest(this).setRequestCode(1055).setPermissions(PERMISSIONS).setCallback(statusCallback));
						} 
						else
						{
							new Session(this);
							Session.openActiveSession(this, true,statusCallback);
						}	
					}
			        else
				    {
				    	Toast.makeText(this ,getResources().getString(R.string.NoInternet) , Toast.LENGTH_LONG).show();	        					
				    } 
			}   
			catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(this, getResources().getString(R.string.str_errmsg), Toast.LENGTH_LONG).show();
			}
		}

	     // clear token information
	     public static void fbClearToken(Context context) {
	     Session session = Session.getActiveSession();
	     if (session != null) {
	      if (!session.isClosed()) {
	       session.closeAndClearTokenInformation();
	       Session.setActiveSession(null);
	      }
	     } else {
	      Session session1 = new Session(context);
	      Session.setActiveSession(session1);
	      session1.closeAndClearTokenInformation();
	     }
	    }
	    ///////////////////////////////////////////////////////////////////////////////////////////
	    private Session.StatusCallback statusCallback = new Session.StatusCallback()
	    {
	        @Override
	        public void call(Session session,SessionState state, Exception exception)
	        {
	               onSessionStateChange(session,state,exception);
	        }
	    };
	    /**
	     * When the session is open, shows progress, disables the layout, and either asks for
	     * missing permissions or starts an asynchronous Graph "me" request for id, name and email.
	     * Returning after the permission request skips the re-enable at the end, so the layout
	     * stays disabled until the next state change comes back through here.
	     */
	    private void onSessionStateChange(Session session,SessionState state, Exception exception)
	    {
	    	try
	    	{
	    		
		    	if(state.isOpened())
		    	{
		    		Log.i(TAG, "Logged in...");	 
					pdFB = new ProgressDialog(this);
					pdFB.setMessage("Retrieving data ...");
					pdFB.show();
					LinearLayout MainlayoutPopup = (LinearLayout) findViewById(R.id.LayoutLoginPopup);
					MainlayoutPopup.setEnabled(false);	   
					List<String> permissions = session.getPermissions(); 
		         	// Example: granted [public_profile] against PERMISSIONS [public_profile,
		         	// email] lacks email, so new read permissions are requested.
		         	if (!isSubsetOf(PERMISSIONS, permissions))
		         	{
		         		Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this,PERMISSIONS);
		         		session.requestNewReadPermissions(newPermissionsRequest);
		         		return;
		         	}
		         	Bundle parameters = new Bundle();
		            parameters.putString("fields", "id,name,email");
		            Request request = Request.newMeRequest(session, new Request.GraphUserCallback() 
		            {						
						@Override	
						public void onCompleted(GraphUser user,Response response)
						{
							FacebookRequestError error = response.getError();
							// A response carrying an error is ignored here; only an error-free one
							// is examined.
							if(error==null)
							{
								if(user != null )
								{
									buildUserInfoDisplay(user,response, bar);
								}
								else
								{
									Utils.showAlert(LoginPopup.this, "Message","Failed to login!" );
								}
							}
						}
					});
					request.setParameters(parameters);
					request.executeAsync();	    		    
		    	}
				else if (state.isClosed())
				{
		    		Log.i(TAG, "Logged out...");
				}
		    	// Runs as soon as executeAsync returns, before the Graph request finishes, and
		    	// also for closed or other states.
		    	LinearLayout MainlayoutPopup = (LinearLayout) findViewById(R.id.LayoutLoginPopup);
		    	MainlayoutPopup.setEnabled(true);
	    	}
		    catch(Exception e)
		    {
		    	e.printStackTrace();
		    	Toast.makeText(this, getResources().getString(R.string.str_errmsg), Toast.LENGTH_LONG).show();	    	    	
		    }	
	    }
	    /**
	     * True when each element of subset is found in superset; an empty subset gives true, and
	     * duplicates do not matter.
	     */
	    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset)
	    {
			for (String string : subset) 
			{
			    if (!superset.contains(string))
			    {
			    	return false;
			    }
			}
	        return true;
	    }	    
	    /**
	     * True only if an active session holds publish_actions; with no active session it returns
	     * false.
	     */
	    public boolean checkPermissions() 
	    {
	        Session s1 = Session.getActiveSession();

	        if (s1 != null) 
	        {
	        	return s1.getPermissions().contains("publish_actions");
	        } 
	    	return false;
	    }
	    /**
	     * Asks for publish permissions using the PERMISSIONS list; does nothing without an active
	     * session.
	     */
	    public void requestPermissions() 
	    {
	    	Session s = Session.getActiveSession();
	    	if (s != null)
	    	{
	    		s.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, PERMISSIONS));
	    	}
	    }	    
	    @Override
	    public void onResume() 
	    {
	        super.onResume();
	        if (uiHelper!=null)
	        {
	        uiHelper.onResume();
	        }
	    }
	    @Override
	    public void onPause() 
	    {
	        super.onPause();
		    if (uiHelper!=null)
		    {
		    	uiHelper.onPause();
		    }
		    // Reports an app deactivation to Facebook analytics on every pause of this popup.
		    AppEventsLogger.deactivateApp(this);
	    }
	    @Override
	    public void onDestroy() 
	    {
	        super.onDestroy();
	        if (uiHelper!=null)
	        {
	        	uiHelper.onDestroy();
	        }
	    }
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode,Intent data)
	    {
	        super.onActivityResult(requestCode, resultCode, data);
	        // Passes every result to the Facebook helper first, which completes a Facebook login
	        // and triggers statusCallback; the branches below handle the Google codes.
	        uiHelper.onActivityResult(requestCode, resultCode, data);
	        if (requestCode == FACEBOOK_AUTH_RESULT_CODE) 
	    	{            
				
	        } 
	    	else if (requestCode == REQUEST_CODE_PICK_ACCOUNT) 
	    	{
				// Receiving a result from the AccountPicker
				if (resultCode == RESULT_OK) 
				{
					// With the account name set, getUsername now takes the token path instead of
					// reopening the picker.
					mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
					// With the account name acquired, go get the auth token
					getUsername();
				} 
				else if (resultCode == RESULT_CANCELED) 
				{
					// The account picker dialog closed without selecting an account.
					// Notify users that they must pick an account to proceed.
					Toast.makeText(this, "You must pick an account", Toast.LENGTH_SHORT).show();
				}
			} 
	        else if ((requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR || requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR) && resultCode == RESULT_OK) 
	    	{
				// Receiving a result that follows a GoogleAuthException
				handleAuthorizeResult(resultCode, data);
			} 
		    else if (resultCode == RESULT_OK && Session.getActiveSession() != null && Session.getActiveSession().isOpened()) 
		    {
	                
		    }
	    } 
	    @Override
	    public void onSaveInstanceState(Bundle savedState) 
	    {
	        super.onSaveInstanceState(savedState);
	    	if (uiHelper!=null)
	    	{
	    		uiHelper.onSaveInstanceState(savedState);
	    	}
	    }	    
	    /**
	     * Takes the id and email from the raw Graph JSON and the name parts and gender from
	     * GraphUser, then asks the backend about this Facebook id. Status substrings choose the
	     * result: success logs in to MainActivity; invalid downloads the profile picture and opens
	     * ProfileCreation with the user's details; deactivated or error shows the message and
	     * opens Login.
	     */
	    private void buildUserInfoDisplay(GraphUser user,Response response,ProgressBar bar) 
	    {
	    	try
	    	{
	    		JSONObject graphResponse=null;
	    		graphResponse = response.getGraphObject().getInnerJSONObject();
	    		String strUserId = graphResponse.optString("id");
    			// Missing name parts and gender become the literal text "NULL" and are passed on
    			// to ProfileCreation as is.
    			String strName = (user.getName()==null)?"NULL":user.getName().toString();
	    		String strFName = (user.getFirstName()==null)?"NULL":user.getFirstName().toString();
	    		String strMName = (user.getMiddleName()==null)?"NULL":user.getMiddleName().toString();
	    		String strLName = (user.getLastName()==null)?"NULL":user.getLastName().toString();
	    		String strGender = (user.getProperty("gender")==null)?"NULL":user.getProperty("gender").toString();
	    		String strEmail = graphResponse.optString("email");
				if((strEmail!=null) && (strEmail.length()>=0))
			    {
	    			// The "FB" argument marks this as a Facebook login; index 0 of the result is
	    			// the status and index 1 the message.
	    			String[] strProcessOutput=Utils.IsValid_CheckLoginWSocialMedia(strUserId,strEmail,"FB",this);
	    			String Status=strProcessOutput[0];
	    			String LoginMessage=strProcessOutput[1];	
					
					if (Status.trim().toLowerCase(Locale.ENGLISH).contains("success"))
					{
						if (pdFB!=null && pdFB.isShowing()) 
			            {
			              pdFB.dismiss();
			            }
			    		Utils.context = getApplicationContext();
			    		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("UserDetails", Activity.MODE_PRIVATE);
			          	// The token is read after the backend call succeeds and is placed in Utils
			          	// before GCM registration starts.
			          	String accesstoken=sharedPref.getString("token", "");
			          	Utils.access_token=accesstoken;		    			
		    			Utils objUtil  = new Utils();
			          	objUtil.registerGCMInBackground();
						final Intent activity = new Intent(this, MainActivity.class);  
						activity.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
						startActivity(activity);
						finish();
					}
					else if(Status.trim().toLowerCase(Locale.ENGLISH).contains("invalid"))
					{					
			        	// Stays null if the picture download fails, and the BitmapImage extra then
			        	// carries null.
			        	byte[] byteArray = null;
			        	try 
						{
							
							// Requests the large profile picture for this user id from the public
							// Graph endpoint.
							URL image_value = new URL("https://graph.facebook.com/" + strUserId + "/picture?type=large");
							InputStream in = image_value .openConnection().getInputStream();
							Bitmap ProfPict = BitmapFactory.decodeStream(in);
							in.close();
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							// PNG is lossless, so the quality value of 100 is ignored by compress.
							ProfPict.compress(Bitmap.CompressFormat.PNG, 100, stream);
							byteArray = stream.toByteArray();	
						} 
						catch (MalformedURLException e1) 
						{
							e1.printStackTrace();
						} 
						catch (IOException e1) 
						{
							e1.printStackTrace();
						}	        	
						if(Session.getActiveSession()!=null || Session.getActiveSession().isOpened() ) 
			        	{
							if (pdFB!=null && pdFB.isShowing()) 
				            {
				              pdFB.dismiss();
				            }
							final Intent activity = new Intent(this, ProfileCreation.class);  							
							activity.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
							// ProfileCreation receives the Facebook user id followed by the marker
							// "fbuser".
							ArrayList<String> RegistrationInput = new ArrayList<String>();
							RegistrationInput.add(strUserId.toString());
							RegistrationInput.add("fbuser");
							activity.putStringArrayListExtra("RegistrationKey", RegistrationInput);
							activity.putExtra("LoginFlag","FB");
							activity.putExtra("BitmapImage", byteArray);
							activity.putExtra("Name", strName);
							activity.putExtra("FName", strFName);
							activity.putExtra("MName", strMName);
							activity.putExtra("LName", strLName);
							activity.putExtra("Gender", strGender);
							activity.putExtra("Email", strEmail);
							// Hides the activity's progress bar, which buildUserInfoDisplay
							// receives as bar.
							bar.setVisibility(View.INVISIBLE);						
							startActivity(activity);	
							finish();	        		
			        	}
					}
		 			else if (Status.trim().toLowerCase(Locale.ENGLISH).contains("deactivated"))
					{
						if (pdFB!=null && pdFB.isShowing()) 
			            {
			              pdFB.dismiss();
			            }
						Utils.showToast(getApplicationContext(),LoginMessage,Toast.LENGTH_LONG);
						final Intent activity = new Intent(this, Login.class);
						activity.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
						startActivity(activity);
					}
		            else if(Status.trim().toLowerCase(Locale.ENGLISH).contains("error"))
		            {
		            	if (pdFB!=null && pdFB.isShowing()) 
		            	{
		            		pdFB.dismiss();
		            	}
		            	Utils.showToast(getApplicationContext(),LoginMessage,Toast.LENGTH_LONG);
		            	final Intent activity = new Intent(this, Login.class);
		            	activity.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
						startActivity(activity);
		            }
				}
				else
			    {
					if (pdFB!=null && pdFB.isShowing()) 
		            {
		              pdFB.dismiss();
		            }
					String strMessage ="An email address is required for your account, we could not find " +
					                   "an email associated with this Facebook account. Please associate a " +
					                   "email with this account.";
					Utils.showAlert(LoginPopup.this, "Facebook Login", strMessage);
			    }
			}
	        catch(Exception e)
		    {
	        	if (pdFB!=null && pdFB.isShowing()) 
	        	{
	        		pdFB.dismiss();
	        	}
	        	Toast.makeText(this, getResources().getString(R.string.str_errmsg), Toast.LENGTH_LONG).show();	    	    	
		    } 	    	
	    }
	    ///////////////////////////////////////////////////////////////////////////////////////////
	    public void loginWithGmail(View view) 
		{
			// Starts the Google route; the first call opens the account picker because mEmail is
			// still null.
			getUsername();
		}
		/**
		 * A null data intent shows a retry message; RESULT_OK reruns the token task with the same
		 * account and scope; RESULT_CANCELED reports that the user refused. onActivityResult only
		 * calls this with RESULT_OK.
		 */
		private void handleAuthorizeResult(int resultCode, Intent data) 
		{
			try
			{
				if (data == null) 
				{
					show("Unknown error, click the button again");
					return;
				}
				if (resultCode == RESULT_OK) 
				{
					Log.i(TAG, "Retrying");            
					getTask(LoginPopup.this, mEmail, SCOPE).execute();
					return;
				}
				if (resultCode == RESULT_CANCELED) 
				{
					show("User rejected authorization.");
					return;
				}
				show("Unknown error, click the button again");
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(this, getResources().getString(R.string.str_errmsg), Toast.LENGTH_LONG).show();	    	    	
			} 
		}
		/**
		 * With no account chosen it opens the picker, whose result sets mEmail and calls back
		 * here; otherwise it checks the network, shows pdFB and starts the token task.
		 */
		private void getUsername() 
		{
			try
			{
				if (mEmail == null) 
				{
					pickUserAccount();
				}
				else
				{			    
					if(Utils.isDeviceOnline(getApplicationContext()))
					{
						pdFB = new ProgressDialog(this);
					    pdFB.setMessage("Retrieving data ...");
					    pdFB.show();
					    getTask(LoginPopup.this, mEmail, SCOPE).execute();
					}
					else
					{	
						Toast.makeText(this,getResources().getString(R.string.NoInternet),Toast.LENGTH_SHORT).show();
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(this, getResources().getString(R.string.str_errmsg), Toast.LENGTH_LONG).show();	    	    	
			} 	    	
		}

		private void pickUserAccount() 
		{
			try
			{
				// Limits the picker to Google accounts; passing false does not force the prompt.
				String[] accountTypes = new String[]{"com.google"};
				Intent intent = AccountPicker.newChooseAccountIntent(null, null,accountTypes, false, null, null, null, null);
				startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(this, getResources().getString(R.string.str_errmsg), Toast.LENGTH_LONG).show();	    	    	
			} 	    	
		}

		/**
		 * Posts to the UI thread, so it may be called from a background thread.
		 */
		public void show(final String message) 
		{
			runOnUiThread(new Runnable() 
		    {
				public void run() 
				{
					mOut.setText(message);
				}
			});
		}
		/**
		 * Also posts to the UI thread. A Play services availability error shows the services error
		 * dialog; a recoverable auth error launches its intent. Both use the play-services request
		 * code, which onActivityResult sends to handleAuthorizeResult on RESULT_OK; other
		 * exception types are ignored.
		 */
		public void handleException(final Exception e) 
		{
			runOnUiThread(new Runnable() 
		    {
				public void run() 
				{
					if (e instanceof GooglePlayServicesAvailabilityException) 
					{
						// The Google Play services APK is old, disabled, or not present.
						// Show a dialog created by Google Play services that allows
						// the user to update the APK
						int statusCode = ((GooglePlayServicesAvailabilityException) e).getConnectionStatusCode();
						Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode,LoginPopup.this,REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
						dialog.show();
			        } 
			        else if (e instanceof UserRecoverableAuthException) 
			        {
			        	// Unable to authenticate, such as when the user has not yet granted the app access to the account, but the user can fix this.
			            // Forward the user to an activity in Google Play services.
			            Intent intent = ((UserRecoverableAuthException) e).getIntent();
			                startActivityForResult(intent,REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
			        }
			    }
			});		    
		}		
		/**
		 * Always builds the foreground variant of the name task.
		 */
		private AbstractGetNameTaskPop getTask(LoginPopup activity, String email, String scope) 
		{
			return new GetNameInForegroundPop(activity, email, scope);
		}
		public enum Type 
	    {
			FOREGROUND,
			BACKGROUND,
			BACKGROUND_WITH_SYNC
	    }
		 //-----------checkLogin WS FOR ASYN------------------
		private class asynLogin extends AsyncTask<Void, Void, Void> 
		{
			/**
			 * Created with the outer activity, shown in onPreExecute and dismissed in
			 * onPostExecute.
			 */
			private final ProgressDialog dialog = new ProgressDialog(LoginPopup.this);
			@Override
			protected void onPreExecute() 
			{
				dialog.setMessage("Logging in...");
				dialog.show();
			}
			@Override
			protected Void doInBackground(Void... args) 
			{
				// The result goes through the outer field because this task's result type is Void.
				authentication = checkLoginAsyn();
				return null;
			}
			@Override
			protected void onPostExecute(final Void unused) 
			{
				try
				{
					if (dialog.isShowing()) 
					{
						dialog.dismiss();
					}
					// checkLoginAsyn always returns a Boolean, so authentication is non-null by
					// the time this runs.
					if (authentication.equals(true)) 
				 	{				
						SharedPreferences sharedPref = getSharedPreferences("UserDetails", Activity.MODE_PRIVATE);
						String token = sharedPref.getString("token", "");
						
						String FILENAME = "RenvaRix_Token";
						FileOutputStream fos;
						// A failed token file write is only logged; the login still continues to
						// MainActivity.
						try {
							fos = openFileOutput(FILENAME, Context.MODE_PRIVATE);
							fos.write(token.getBytes());
							fos.close();
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}		
						Utils.context = getApplicationContext();
			    		Utils.access_token = token;
			          	
			    		Utils objUtil  = new Utils();
			          	
			    		objUtil.registerGCMInBackground();
						final Intent activity = new Intent(LoginPopup.this, MainActivity.class);  
						activity.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
						startActivity(activity);	
				 	}				 	
					else
					{
						// Shows either the default message or the server text stored by
						// checkLoginAsyn.
						Toast mytoast=Toast.makeText(getApplicationContext(), LoginDisplayMessage, Toast.LENGTH_SHORT);		    			
			    		mytoast.show();
			    		mytoast.setGravity(Gravity.CENTER, 0, 0);
					}
			 	}
				catch(Exception e)
				{
					e.printStackTrace();
					Toast.makeText(LoginPopup.this, getResources().getString(R.string.str_errmsg), Toast.LENGTH_LONG).show();
				}
			}
		}
}
