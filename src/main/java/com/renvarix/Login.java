/*
 * Runs the app's sign-in screen. When the device is online, onCreate reads a saved token from the
 * private file RenvaRix_Token and checks it with the web service: success opens MainActivity, and
 * the other matched statuses delete the file and show the login page. The login page offers three
 * routes. Password login goes through checkLogin. Facebook goes from statusCallback to
 * onSessionStateChange, then a Graph "me" request, then buildUserInfoDisplay. Google goes from the
 * account picker to onActivityResult, then getUsername, then the GetNameInForeground task. These
 * flows share the pdFB progress dialog, mEmail and uiHelper, and they read server replies by
 * substring matches on the status text.
 */
package com.renvarix;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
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


public class Login extends FragmentActivity {

	private Button loginBtn;
	/**
	 * Package-private, so classes in the same package can reach it. The Facebook flow and the
	 * Google flow both replace it with a new dialog when they start.
	 */
	ProgressDialog pdFB;

	private TextView mOut;

	private static final String TAG = "Login";

	public enum Type {

FOREGROUND, BACKGROUND, BACKGROUND_WITH_SYNC

	}

	/**
	 * Request codes that onActivityResult switches on. The two recovery codes share one branch
	 * there.
	 */
	static final int FACEBOOK_AUTH_RESULT_CODE = 2000;

	static final int REQUEST_CODE_PICK_ACCOUNT = 1000;

	static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;

	static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;

	public static final String EXTRA_ACCOUNTNAME = "extra_accountname";

	/**
	 * Passed with mEmail to GetNameInForeground on the first Google attempt and on each retry from
	 * handleAuthorizeResult.
	 */
	private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
	/**
	 * Read permissions requested when a Facebook session opens, and checked against the granted
	 * set once it is open. requestPermissions also passes this same list as publish permissions.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList(
			"public_profile", "email");
	/**
	 * Stays null until the account picker returns RESULT_OK. getUsername uses null to decide
	 * whether to show the picker, so later Google logins in this activity instance skip the
	 * picker.
	 */
	private String mEmail; // Received from newChooseAccountIntent()
	public static String TYPE_KEY = "type_key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Installed as the process-wide default handler. It logs a frame of the current thread's
		// stack as the tag, then hands the crash to AppController.platformHandler.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(
					final Thread paramThread, Throwable paramThrowable) {
				Log.e("Error"
						+ Thread.currentThread().getStackTrace()[2],
						String.valueOf(paramThrowable.getLocalizedMessage()));
				AppController.platformHandler.uncaughtException(paramThread, paramThrowable);

			}
		});

		// On SDK levels above Gingerbread, permitAll lets the blocking file and web service calls
		// below run on the main thread without StrictMode stopping them.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}

		// When offline, the token check is skipped entirely: the login page is shown, then a
		// toast.
		boolean blnInternet = Utils.isDeviceOnline(getApplicationContext());

		if (blnInternet == true) {

			try {
				// checkLogin writes this file after a successful password login. On first launch
				// it is missing, and the FileNotFoundException below leads straight to the login
				// page.
				FileInputStream fosRead = openFileInput("RenvaRix_Token");
				String readToken = Utils.convertStreamToString(fosRead);
				fosRead.close();

				String Status = "error";
				String LoginMessage = "error";
				WebserviceCall WC = new WebserviceCall();

				// Sends an empty username and password with the stored token, so the server
				// validates the token alone.
				String resultString = WC.CheckLogin("", "", readToken.trim());

				// The result array holds the status at index 0 and the message at index 1.
				String[] strProcessOutput = Utils.processJSONdata(
						resultString, this);
				Status = strProcessOutput[0];
				LoginMessage = strProcessOutput[1];

				// The substring checks run in order success, deactivated, invalid, error, so a
				// status containing two of these words is handled by the earlier branch.
				if (Status.trim().toLowerCase(Locale.ENGLISH)
						.contains("success")) {

					// CLEAR_TASK together with NEW_TASK clears the existing task, Login included,
					// so Back from MainActivity does not return here.
					Intent launchactivity = new Intent(Login.this,
							MainActivity.class);
					launchactivity
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
									| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(launchactivity);

				} else if (Status.trim().toLowerCase(Locale.ENGLISH)
						.contains("deactivated")) {
					Toast.makeText(getApplicationContext(), LoginMessage,
							Toast.LENGTH_SHORT).show();
					String FILENAME = "RenvaRix_Token";

					// With the token file deleted, the next launch takes the FileNotFoundException
					// path and shows the login page without a server call.
					deleteFile(FILENAME);
					// initialize login page
					initializeLogin(savedInstanceState);
				} else if (Status.trim().toLowerCase(Locale.ENGLISH)
						.contains("invalid")) {
					Toast.makeText(getApplicationContext(), LoginMessage,
							Toast.LENGTH_SHORT).show();
					String FILENAME = "RenvaRix_Token";

					deleteFile(FILENAME);
					// initialize login page
					initializeLogin(savedInstanceState);
				} else if (Status.trim().toLowerCase(Locale.ENGLISH)
						.contains("error")) {
					Toast.makeText(getApplicationContext(), LoginMessage,
							Toast.LENGTH_SHORT).show();
					String FILENAME = "RenvaRix_Token";

					deleteFile(FILENAME);
					// initialize login page
					initializeLogin(savedInstanceState);
				}

			} catch (FileNotFoundException e) {
				// no stored token yet
				initializeLogin(savedInstanceState);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(Login.this,
						getResources().getString(R.string.str_errmsg),
						Toast.LENGTH_LONG).show();
				initializeLogin(savedInstanceState);
			} catch(Exception e) {
				e.printStackTrace();
				Toast.makeText(Login.this, 
						getResources().getString(R.string.str_errmsg),
						Toast.LENGTH_LONG).show();
				initializeLogin(savedInstanceState);
			}

		} else {
			initializeLogin(savedInstanceState);
			Toast.makeText(Login.this, 
					getResources().getString(R.string.NoInternet),
					Toast.LENGTH_LONG).show();
		
		}
	}

	// Initialize the login by loading the login page.
	private void initializeLogin(Bundle savedInstanceState) {

		try {
			// Clears any cached Facebook token each time the login page is built, so the Facebook
			// button starts a fresh sign-in.
			fbClearToken(getApplicationContext());

			// uiHelper is created only here. When the stored token sends the user straight to
			// MainActivity it stays null, which is why the lifecycle overrides check it first.
			uiHelper = new UiLifecycleHelper(this, statusCallback);
			uiHelper.onCreate(savedInstanceState);
			// The layout must be set before the findViewById calls below. loginBtn, etUsername,
			// etPassword and mOut all depend on it.
			setContentView(R.layout.activity_login);

			// Fb button
			loginBtn = (Button) findViewById(R.id.btnLoginWithFB);
			// Removes every compound drawable from the Facebook button and applies the app's own
			// background instead.
			loginBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			loginBtn.setBackgroundResource(R.drawable.btn_bg_loginfb);
			
			
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			    StrictMode.setThreadPolicy(policy);
			}
		
			etUsername = (EditText) findViewById(R.id.etUserName);
			etPassword = (EditText) findViewById(R.id.etPassword);
			mOut = (TextView) findViewById(R.id.txtOut);
			
		} catch(Exception e) {
			e.printStackTrace();
			Toast.makeText(Login.this, 
					getResources().getString(R.string.str_errmsg),
					Toast.LENGTH_LONG).show();
		}
	}
	
	public void LoginWithFBClick(View v) {
		try {
		
		// check internet
		boolean blnInternet = Utils.isDeviceOnline(getApplicationContext());

		if (blnInternet == true) {

			// A second dialog is created in onSessionStateChange when the session opens. pdFB then
			// points at the newer one, which the Graph response path dismisses.
			pdFB = new ProgressDialog(this);
			pdFB.setMessage("Retrieving data ...");
			pdFB.show();

			// start Facebook Login
			Session session = Session.getActiveSession();
			// A session that is neither opened nor closed is opened for reading with PERMISSIONS
			// and request code 1055. onActivityResult forwards that result to uiHelper. Any other
			// state goes through openActiveSession with the login UI allowed.
			if (!session.isOpened() && !session.isClosed()) {
				if (!checkPermissions()) {

				}
				session.openForRead(new Session.OpenRequest(this)
						.setRequestCode(1055).setPermissions(PERMISSIONS)
						.setCallback(statusCallback));
			} else {
				session = new Session(Login.this);
				Session.openActiveSession(Login.this, true, statusCallback);
			}
		} else {
			Toast.makeText(Login.this, 
					getResources().getString(R.string.NoInternet),
					Toast.LENGTH_LONG).show();
		}
		} catch(Exception e) {
			e.printStackTrace();
			Toast.makeText(Login.this, 
					getResources().getString(R.string.str_errmsg),
					Toast.LENGTH_LONG).show();
		}
		
	}

	// To clear the facebook token and reauthenticate
	public static void fbClearToken(Context context) {
		// If an active session exists and is not closed, it is closed, its token cleared and the
		// active session unset. If there is no active session, a new one is made active and then
		// closed and cleared, leaving a closed active session behind.
		Session session = Session.getActiveSession();
		if (session != null) {
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
				Session.setActiveSession(null);
			}
		} else {

			session = new Session(context);
			Session.setActiveSession(session);

			session.closeAndClearTokenInformation();

		}
	}

	private UiLifecycleHelper uiHelper;

	/**
	 * Forwards every Facebook session state change to onSessionStateChange. It is registered both
	 * with uiHelper and with each open request.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		try {
				// If the session opens without every item in PERMISSIONS, new read permissions are
				// requested and the method returns early. The callback then fires again with the
				// new state. For example, a grant of only [public_profile] lacks "email", so a
				// request is made.
				if (state.isOpened()) {
					Log.i(TAG, "Logged in...");

				pdFB = new ProgressDialog(this);
				pdFB.setMessage("Retrieving data ...");
				pdFB.show();

				// The layout is disabled while the request is built. The line after the branch
				// re-enables it as soon as executeAsync has queued the request, before the
				// response arrives.
				LinearLayout lay_act = (LinearLayout) findViewById(R.id.LayoutLogin);

				lay_act.setEnabled(false);

				List<String> permissions = session.getPermissions();
				if (!isSubsetOf(PERMISSIONS, permissions)) {
					Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
							this, PERMISSIONS);
					session.requestNewReadPermissions(newPermissionsRequest);
					return;
				}

				Bundle parameters = new Bundle();
				// get facebook id,name email address
				parameters.putString("fields", "id,name,email");

				Request request = Request.newMeRequest(session,
						new Request.GraphUserCallback() {

							// callback after Graph API response with user
							// object
							@Override
							public void onCompleted(GraphUser user,
									Response response) {
								FacebookRequestError error = response
										.getError();
								if (error != null) {

								} else if (user != null) {
									// Runs when the async request completes. Only a response with
									// no error and a non-null user reaches buildUserInfoDisplay.
									buildUserInfoDisplay(user, response);
								} else {

									Utils.showAlert(Login.this, "Message",
											"Failed to login!");

								}
							}
						});

				request.setParameters(parameters);
				request.executeAsync();

			} else if (state.isClosed()) {

			}

			LinearLayout lay_act = (LinearLayout) findViewById(R.id.LayoutLogin);

			lay_act.setEnabled(true);
			
		} catch(Exception e) {
			e.printStackTrace();
			Toast.makeText(Login.this, 
					getResources().getString(R.string.str_errmsg),
					Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * Returns true for an empty subset, and on the first missing item returns false. Only
	 * membership is tested, so duplicates in either collection make no difference.
	 */
	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True only when an active session exists and has been granted "publish_actions". With no
	 * session it returns false.
	 */
	public boolean checkPermissions() {
		Session s = Session.getActiveSession();
		if (s != null) {
			return s.getPermissions().contains("publish_actions");
		} else
			return false;
	}

	/**
	 * Does nothing when there is no active session.
	 */
	public void requestPermissions() {
		Session s = Session.getActiveSession();
		if (s != null)
			s.requestNewPublishPermissions(new Session.NewPermissionsRequest(
					this, PERMISSIONS));
	}

	@Override
	public void onResume() {
		super.onResume();

		if (uiHelper != null) {
			uiHelper.onResume();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (uiHelper != null) {
			uiHelper.onPause();
		}
		// Called on every pause, whether or not uiHelper exists.
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		if (uiHelper != null) {
			uiHelper.onDestroy();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to uiHelper first, so Facebook login results with code 1055 are
		// handled there. The switch then deals only with the Google request codes.
		uiHelper.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case FACEBOOK_AUTH_RESULT_CODE:

			break;
		case REQUEST_CODE_PICK_ACCOUNT:
			if (resultCode == RESULT_OK) {
				// The picked account name becomes mEmail, so this getUsername call skips the
				// picker and starts the token task.
				mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				// get the user's google details
				getUsername();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "You must pick an account",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case REQUEST_CODE_RECOVER_FROM_AUTH_ERROR:
		case REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR:
			// Only RESULT_OK from either recovery screen goes on to handleAuthorizeResult. Other
			// result codes simply break.
			if (resultCode == RESULT_OK) {
				handleAuthorizeResult(resultCode, data);
				return;
			}
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		if (uiHelper != null) {
			uiHelper.onSaveInstanceState(savedState);
		}
	}

	// Build the user info from the graph response
	private void buildUserInfoDisplay(GraphUser user, Response response) {

		try {
			// optString returns "" for a missing key, so a Facebook account without an email
			// yields an empty strEmail and ends in the alert below.
			JSONObject graphResponse = response.getGraphObject()
					.getInnerJSONObject();
			String strUserId = graphResponse.optString("id");
			String strName;

			if (user.getName() == null) {
				// Missing name parts and gender are replaced by the literal text "NULL", which is
				// what ProfileCreation receives in its extras.
				strName = "NULL";
			} else {
				strName = user.getName().toString();
			}
			String strFName;

			if (user.getFirstName() == null) {
				strFName = "NULL";
			} else {
				strFName = user.getFirstName().toString();
			}

			String strMName;

			if (user.getMiddleName() == null) {
				strMName = "NULL";
			} else {
				strMName = user.getMiddleName().toString();
			}

			String strLName;

			if (user.getLastName() == null) {
				strLName = "NULL";
			} else {
				strLName = user.getLastName().toString();
			}

			String strGender;

			if (user.getProperty("gender") == null) {
				strGender = "NULL";
			} else {
				strGender = user.getProperty("gender").toString();
			}
			String strEmail = graphResponse.optString("email");

			if (!(strEmail == null || strEmail.length() == 0)) {

				// check if the user is already registered
				String[] strProcessOutput = Utils.IsValid_CheckLoginWSocialMedia(
						strUserId, strEmail, "FB", this);

				String Status = strProcessOutput[0];
				String LoginMessage = strProcessOutput[1];

				if (Status.trim().toLowerCase(Locale.ENGLISH)
						.contains("success")) {

					if(null != pdFB && pdFB.isShowing()) {
						pdFB.dismiss();
					}
					
					// The static Utils fields are assigned from the UserDetails preferences before
					// registerGCMInBackground is started. The token defaults to "" when absent.
					Utils.context = getApplicationContext();

					SharedPreferences sharedPref = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
					String token = sharedPref.getString("token", "");

					Utils.access_token = token;
					// send the gcm details
					Utils objUtil = new Utils();
					objUtil.registerGCMInBackground();

					Intent launchactivity = new Intent(Login.this,
							MainActivity.class);
					launchactivity
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
									| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(launchactivity);
					finish();

				} else if (Status.trim().toLowerCase(Locale.ENGLISH)
						.contains("invalid")) {

					// The large profile picture is fetched synchronously. If the URL or stream
					// fails, byteArray stays null and the BitmapImage extra carries null.
					byte[] byteArray = null;

					// retrieving the user profile pic from fb
					try {
						URL image_value = new URL(
								"https://graph.facebook.com/" + strUserId
										+ "/picture?type=large");
						InputStream in = image_value.openConnection()
								.getInputStream();
						Bitmap ProfPict = BitmapFactory.decodeStream(in);
						in.close();

						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// PNG is lossless, so the quality value of 100 has no effect on the
						// output.
						ProfPict.compress(Bitmap.CompressFormat.PNG, 100,
								stream);
						byteArray = stream.toByteArray();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (Session.getActiveSession() != null
							|| Session.getActiveSession().isOpened()) {
						
						if(null != pdFB && pdFB.isShowing()) {
							pdFB.dismiss();
						}
						// Go to profile creation page

						Intent launchactivity = new Intent(Login.this,
								ProfileCreation.class);
						launchactivity
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
										| Intent.FLAG_ACTIVITY_NEW_TASK);
						// The list holds two entries, the Facebook user id and the literal
						// "fbuser", under the key RegistrationKey.
						ArrayList<String> RegistrationInput = new ArrayList<String>();
						RegistrationInput.add(strUserId);
						RegistrationInput.add("fbuser");
						launchactivity.putStringArrayListExtra(
								"RegistrationKey", RegistrationInput);
						launchactivity.putExtra("LoginFlag", "FB");
						launchactivity.putExtra("BitmapImage", byteArray);
						launchactivity.putExtra("Name", strName);
						launchactivity.putExtra("FName", strFName);
						launchactivity.putExtra("MName", strMName);
						launchactivity.putExtra("LName", strLName);
						launchactivity.putExtra("Gender", strGender);
						launchactivity.putExtra("Email", strEmail);
						startActivity(launchactivity);

					}

				} else if (Status.trim().toLowerCase(Locale.ENGLISH)
						.contains("deactivated")
						|| Status.trim().toLowerCase(Locale.ENGLISH)
								.contains("error")) {
					
					if(null != pdFB && pdFB.isShowing()) {
						pdFB.dismiss();
					}
					Utils.showToast(getApplicationContext(), LoginMessage,
							Toast.LENGTH_LONG);
					// Go back to the login page

					Intent launchactivity = new Intent(Login.this,
							Login.class);
					launchactivity
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
									| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(launchactivity);
				}

			} else {
				
				if(null != pdFB && pdFB.isShowing()) {
					pdFB.dismiss();
				}
				String strMessage = "An email address is required for your account, we could not find an email associated with this Facebook account. Please associate a email with this account.";
				Utils.showAlert(Login.this, "Facebook Login", strMessage);
			}
		} catch(Exception e) {
			
			if(null != pdFB && pdFB.isShowing()) {
				pdFB.dismiss();
			}
			Toast.makeText(Login.this, 
					getResources().getString(R.string.str_errmsg),
					Toast.LENGTH_LONG).show();
		}
		
	}

	// get username for google
	public void loginWithGmail(View view) {

		getUsername();

	}

	private void handleAuthorizeResult(int resultCode, Intent data) {
		// With null data a retry prompt is shown, whatever the result code.
		if (data == null) {
			show("Unknown error, click the button again");
			return;
		}
		if (resultCode == RESULT_OK) {
			Log.i(TAG, "Retrying");
			// Retries with the same mEmail and SCOPE through a new task from getTask.
			getTask(this, mEmail, SCOPE).execute();
			return;
		}
		if (resultCode == RESULT_CANCELED) {
			show("User rejected authorization.");
			return;
		}
		show("Unknown error, click the button again");

	}

	private void getUsername() {

		try {
			// Works in two stages. The first call, with no mEmail, only opens the picker.
			// onActivityResult then sets mEmail and calls this again to show the dialog and start
			// the task.
			if (mEmail == null) {
				pickUserAccount();
			} else {

				if (Utils.isDeviceOnline(getApplicationContext())) {


					pdFB = new ProgressDialog(this);
					pdFB.setMessage("Retrieving data ...");
					pdFB.show();

					getTask(this, mEmail, SCOPE).execute();
				} else {
					Toast.makeText(this, 
							getResources().getString(R.string.NoInternet),
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			Toast.makeText(Login.this, 
					getResources().getString(R.string.str_errmsg),
					Toast.LENGTH_LONG).show();
		}

	}

	private void pickUserAccount() {
		try {
		// Limits the picker to Google accounts. The false argument means the chooser is not forced
		// when only one account could be picked.
		String[] accountTypes = new String[] { "com.google" };
		Intent intent = AccountPicker.newChooseAccountIntent(null, null,
				accountTypes, false, null, null, null, null);
		startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
		} catch(Exception e) {
			e.printStackTrace();
			Toast.makeText(this, 
					getResources().getString(R.string.str_errmsg),
					Toast.LENGTH_LONG).show();
		}
		
	}

	public void show(final String message) {
		// Posts to the UI thread so background task code can call it. mOut exists only once
		// initializeLogin has set the layout.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mOut.setText(message);
			}
		});
	}

	public void handleException(final Exception e) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only two exception types get a recovery UI; any other exception passed here
				// shows nothing. Both recovery paths use the PLAY_SERVICES_ERROR code, and both
				// land in the same onActivityResult branch.
				if (e instanceof GooglePlayServicesAvailabilityException) {
					// The Google Play services APK is old, disabled, or not
					// present.
					// Attempt to recover by prompting the user to download it.
					int statusCode = ((GooglePlayServicesAvailabilityException) e)
							.getConnectionStatusCode();
					Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
							statusCode, Login.this,
							REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
					dialog.show();
				} else if (e instanceof UserRecoverableAuthException) {
					// Unable to authenticate, such as when the user has not
					// yet granted
					// the app access to the account, but the user can fix
					// this.
					// Forward the user to an activity in Google Play services.
					Intent intent = ((UserRecoverableAuthException) e)
							.getIntent();
					startActivityForResult(intent,
							REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
				}
			}
		});

	}

	private AbstractGetNameTask getTask(Login activity, String email,
			String scope) {
		// Returns a new foreground task on every call, used for the first attempt and for each
		// retry.
		return new GetNameInForeground(activity, email, scope);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // Back finishes the activity and consumes the key, so it is not passed to the superclass.
	    if(keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	finish();
	    	
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}


/** EditText Control Defination.*/
	private EditText etUsername = null;	
	private EditText etPassword = null;
 

	/**
	 * * Method to validate the User name and pwd
	 */

	public void login(View v)
	{
		// Both fields are trimmed before the empty check, so "   " counts as empty. The username
		// is checked first, and only one error is flagged at a time.
		String Username = etUsername.getText().toString().trim();
		String Password = etPassword.getText().toString().trim();
		if (Username.trim().equals("")) {
			etUsername.setError("Please enter Your Id");
			etUsername.requestFocus();
		}else if(Password.trim().equals("")){
			etPassword.setError("Please enter password");
			etPassword.requestFocus();
		} else {
			checkLogin();
		}
	}
	
	WebserviceCall WC = new WebserviceCall();
    private void checkLogin() {

		try {

			/** Extracting the value from EText boxes. **/
			String strUsername = etUsername.getText().toString();
			String strPwd = etPassword.getText().toString();
			String str_Securetoken = "";
			String Status = "error";
			String LoginMessage = "error";
			WebserviceCall WC = new WebserviceCall();

			// Sends the raw, untrimmed field values with an empty secure token, so the server
			// checks the credentials instead of a stored token.
			String resultString = (WC.CheckLogin(strUsername, strPwd,
					str_Securetoken)).toString();


			String[] strProcessOutput = Utils.processJSONdata(resultString,
					this);
			Status = strProcessOutput[0];
			LoginMessage = strProcessOutput[1];

			if (Status.trim().toLowerCase(Locale.ENGLISH).contains("success")) {

				// On success the token is read from the UserDetails preferences, defaulting to "".
				// It is then written to RenvaRix_Token, which onCreate reads on the next launch.
				SharedPreferences sharedPref = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
				String token = sharedPref.getString("token", "");
				String FILENAME = "RenvaRix_Token";
				FileOutputStream fos = openFileOutput(FILENAME, Context.MODE_PRIVATE);
				fos.write(token.getBytes());
				fos.close();

				Utils.context = getApplicationContext();
				Utils.access_token = token;
				// send the gcm details
				Utils objUtil = new Utils();
				objUtil.registerGCMInBackground();

				Intent launchactivity = new Intent(Login.this,
						MainActivity.class);
				launchactivity.setFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(launchactivity);
			} else if (Status.trim().toLowerCase(Locale.ENGLISH)
					.contains("deactivated")) {

				// Non-success statuses only show the server's message, and the user stays on the
				// login page.
				Toast.makeText(getApplicationContext(), LoginMessage,
						Toast.LENGTH_SHORT).show();

			} else if (Status.trim().toLowerCase(Locale.ENGLISH)
					.contains("invalid")) {

				Toast.makeText(getApplicationContext(), LoginMessage,
						Toast.LENGTH_SHORT).show();

			} else if (Status.trim().toLowerCase(Locale.ENGLISH)
					.contains("error")) {

				Toast.makeText(getApplicationContext(), LoginMessage,
						Toast.LENGTH_SHORT).show();

			}
		} catch(Exception e) {
			e.printStackTrace();
			Toast.makeText(Login.this, 
					getResources().getString(R.string.str_errmsg),
					Toast.LENGTH_LONG).show();
		}
	
	}
    
    // local Registration
	public void createAccount(View v)
	{
		// Opens registration without clearing the task, so Back returns to this screen.
		Intent launchactivity = new Intent(Login.this,
				Registration.class);
		
		startActivity(launchactivity);		
	}
	
	public void onClickLoginPopup(View Button) {
		
	
	}
    
	public void OpenLoginPopup() {
		
		Intent loginPopupIntent = new Intent(Login.this,
				LoginPopup.class);
		// Opens LoginPopup on top of this activity, which stays in the back stack.
		startActivity(loginPopupIntent);
	}
    
	public void LoginClick(View v) {

		OpenLoginPopup();
	
	}
}
