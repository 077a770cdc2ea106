/*
 * Fetches a list of NGOs from a web service in the background and shows it in a list that can be
 * searched. Each NGO's distance is measured from the device location, or from fixed coordinates
 * when no location is available. onCreateView sets the coordinates and starts GetNgoServicesData,
 * whose onPostExecute passes the raw response to BindLayout. BindLayout parses the JSON rows into
 * string maps in mylist, binds them through SimpleAdapter and MyBinder, and attaches two
 * listeners. A row click copies the chosen entry into the NGOItemPref preferences before opening
 * NGODetailNew, and the search box rebuilds the adapter from matching rows.
 */
package com.renvarix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListNgoActivity extends Fragment {

	LocationManager lm;
	String provider;	
	Location l;
	/**
	 * Origin for the distance calculation; onCreateView sets both values before the task starts,
	 * and BindLayout reads them.
	 */
	double currLatitude = 0.0,currLongitude=0.0;

	/**
	 * One map of string fields per NGO row. BindLayout clears and refills it on each successful
	 * parse, the search watcher filters it, and getItem reads it.
	 */
	ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();	
	private ProgressDialog progressdia;
	ArrayList<HashMap<String, String>> productList;
	SimpleAdapter adapter;
	EditText inputSearch;
	int textLength = 0;
	View v;
	String distanceText;
	SharedPreferences pref;
	/**
	 * Starts at 1 and is overwritten from the first JSON row; a value of zero or below triggers
	 * push registration in BindLayout.
	 */
	private int IsGCMIDRegister = 1;
	SharedPreferences tokenPref;
	private SearchView mSearchView;
	/**
	 * Reused by the search watcher, which clears it on every text change, so it only holds the
	 * matches for the current query.
	 */
	ArrayList<HashMap<String, String>> searchResults;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the process-wide handler for every thread; it logs, then hands the exception on
		// to the platform's crash handling.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {	        	
			public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
				Log.e( "Error" + Thread.currentThread().getStackTrace()[2], String.valueOf(paramThrowable.getLocalizedMessage()));
				AppController.platformHandler.uncaughtException(paramThread, paramThrowable);
			}
		});
		// Retaining the instance keeps fields such as mylist across configuration changes; the
		// options-menu flag makes onCreateOptionsMenu run for this fragment.
		setRetainInstance(true);
		setHasOptionsMenu(true);		
	}

	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		v= inflater.inflate(R.layout.activity_list_ngo, container, false);

		// A null result is handled by the fallback branch; in both branches the coordinates are
		// set before the task is started.
		final Location loc = Utils.GetLatitudeLongitude(v.getContext());		
		if(loc == null){
			// Fall back to a fixed default location
			currLatitude = 12.9608005;
			currLongitude = 77.6435852;
			// The task starts only after the coordinates are set, because BindLayout reads them
			// when it computes distances.
			new GetNgoServicesData().execute();

		}
		else
		{
			currLatitude = loc.getLatitude();
			currLongitude = loc.getLongitude();
			new GetNgoServicesData().execute();
		}

		setHasOptionsMenu(true);
		return v;
	}

	/* 
	 *  Java method to calculate the distance between two locations 
	 *  in kilometres using the Haversine method. 
	 */ 
	public static float GetDistance (float lat1,float long1, float lat2, float long2) { 		
		// Inputs are in degrees. Example: from (12.96, 77.64) to (12.97, 77.64), latDistance is
		// 0.01° ≈ 0.0001745 rad, a ≈ 7.6e-9, and the result is about 2·6371·0.0000873 ≈ 1.11 km.
		// The float parameters limit precision to a few metres.
		double latDistance = Math.toRadians(lat2 - lat1); 
		double lonDistance = Math.toRadians(long2 - long1); 
		double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2) 
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) 
				* Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2); 
		// 6371 is the mean Earth radius in kilometres, so the result is a great-circle distance in
		// km.
		return  (float) (6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a))); 
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reads a static view from MainActivity, so that field must already be set when this
		// fragment resumes.
		MainActivity.ui_Count.setVisibility(View.GONE);
	}
	
	private class GetNgoServicesData extends AsyncTask<Void, Void, String> {		
        @Override
        protected void onPreExecute() {	        	
        	// A new dialog is created only when none is showing, so a second run does not stack
        	// dialogs. It cannot be cancelled, so the user waits until BindLayout dismisses it.
        	if (progressdia == null || !progressdia.isShowing()) {
        		progressdia = new ProgressDialog(getActivity());
        		progressdia.setTitle("Loading Ngo Services");
        		progressdia.setMessage("Please Wait");
        		progressdia.setCancelable(false);
        		progressdia.show();
        	}
        }

        @Override
        protected String doInBackground(Void... params) {
        	// Runs on a worker thread. A missing token defaults to an empty string, and the
        	// blocking GetNgoList call returns the raw response text.
        	tokenPref = getActivity().getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        	String token = tokenPref.getString("token", "");
        	WebserviceCall ws = new WebserviceCall();
    		String response = ws.GetNgoList(token);
    		return response;
        }

        @Override
        protected void onPostExecute(String output) {
        	// onPostExecute runs on the UI thread, so BindLayout can update views directly.
        	BindLayout(output);
        }
	}

	private void BindLayout(final String response)
	{
		// Kept in a field because the row-click listener writes the selection into these
		// preferences later.
		pref = getActivity().getSharedPreferences("NGOItemPref", Context.MODE_PRIVATE);
		try{
			// The response is classified by case-insensitive substring. "invalid" is checked
			// before "error", so a response containing both leads to the login screen. A null
			// response throws here and reaches the outer catch.
			if(response.toLowerCase().contains("invalid"))
			{
				progressdia.dismiss();
				Toast.makeText(v.getContext(), "Invalid user " ,Toast.LENGTH_SHORT).show();
				Intent launchactivity = new Intent(getActivity(),Login.class);
				// CLEAR_TASK together with NEW_TASK empties the back stack, so Login becomes the
				// only activity.
				launchactivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
						Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(launchactivity);	
			}
			else if(response.toLowerCase().contains("error"))
			{
				progressdia.dismiss();
				Toast.makeText(v.getContext(), "Error occured ",Toast.LENGTH_SHORT).show();			
			}
			else
			{
				progressdia.dismiss();
				// Expects a JSON object holding an array named "Table"; any parse failure jumps to
				// the outer catch.
				JSONArray jsoncatArray = new JSONObject(response).getJSONArray("Table");
				// Clearing before refilling keeps repeated loads from duplicating rows.
				mylist.clear();	
				if(jsoncatArray.length() > 0)
				{
					try
					{
						// The registration flag is read only from the first row. Exceptions are
						// swallowed so that a missing field does not stop the list from being
						// built.
						JSONObject objGCM = jsoncatArray.getJSONObject(0);
	        			IsGCMIDRegister = objGCM.getInt("IsGCMIDRegister");
						if(IsGCMIDRegister <= 0)
						{
							Utils.context = v.getContext();
							Utils objUtil = new Utils();
							objUtil.registerGCMInBackground();		
						}						
					}
					catch (Exception ex) {
					}
					for(int i = 0; i < jsoncatArray.length();i++)
					{
						JSONObject e = jsoncatArray.getJSONObject(i);								
						float dis = ListNgoActivity.GetDistance((float)currLatitude, (float)currLongitude,(float)e.getDouble("Latitude"), (float)e.getDouble("Longitude")); 
						// Formats with one decimal in the default locale; for example, 1.112
						// becomes "1.1 KM".
						distanceText = String.format("%.1f", dis)+" KM";
						HashMap<String, String> map = new HashMap<String, String>();

						map.put("ID",e.getString("ID"));
						map.put("Name",e.getString("Name"));
						map.put("Address",e.getString("Address"));
						map.put("State",e.getString("State"));
						// A JSON null read with getString comes back as the text "null". Both that
						// and an empty string are replaced by "0" so that MyBinder's parseFloat
						// succeeds.
						if(!e.getString("Rating").equals("null") && !e.getString("Rating").equals("") )
						{
							map.put("Rating",e.getString("Rating"));
							// The same value is stored under a second key because the adapter
							// binds "RatingBar" to the star widget.
							map.put("RatingBar",e.getString("Rating"));
						}
						else
						{
							map.put("Rating","0");
							map.put("RatingBar","0");
						}
						map.put("Mobile",e.getString("Mobile"));
						map.put("Distance",distanceText);						
						
						// Handles JSON null or empty the same way as Rating, defaulting to "0".
						if(!e.getString("UserRating").equals("null") && !e.getString("UserRating").equals("") )
						{
							map.put("UserRating",e.getString("UserRating"));							
						}
						else
						{
							map.put("UserRating","0");
						}						
						map.put("NGOImageUrl",e.getString("Picture"));
						// Coordinates are kept as their raw strings for the detail screen,
						// separate from the computed distance.
						map.put("lat",e.getString("Latitude"));
						map.put("long",e.getString("Longitude"));

						// Service flags are copied as strings without interpretation and passed on
						// unchanged when a row is clicked.
						map.put("HasAnimalTransportService",e.getString("HasAnimalTransportService"));					
						map.put("HasVetDoctor",e.getString("HasVetDoctor"));					
						map.put("HasShelter",e.getString("HasShelter"));					
						map.put("HasElectrical_Crematorium",e.getString("HasElectrical_Crematorium"));					
						map.put("HasCatcher",e.getString("HasCatcher"));					
						map.put("HasSterilizationFacility",e.getString("HasSterilizationFacility"));					
						map.put("HasOTFacilities",e.getString("HasOTFacilities"));					
						map.put("HasBoarding",e.getString("HasBoarding"));					
						map.put("HasXRay",e.getString("HasXRay"));					
						map.put("HasUltraSound",e.getString("HasUltraSound"));					
						map.put("HasBloodBank",e.getString("HasBloodBank"));					
						map.put("HasPathology",e.getString("HasPathology"));											
						map.put("HasVaccination",e.getString("HasVaccination"));
						
						map.put("phonetwo",e.getString("phonetwo"));					
						map.put("phonethree",e.getString("phonethree"));						

						mylist.add(map);						
						
					}			
				}
				// Declared final so the click and text listeners can reuse the same ListView.
				final ListView listView1 = (ListView)v.findViewById(R.id.listView1);			
				// Keys map to view ids by position: Name→name, Address→address, State→state,
				// RatingBar→ratingBar1, Distance→distance.
				adapter = new SimpleAdapter(
						getActivity(), 									
						mylist,
						R.layout.item_ngo1,
						new String[]{"Name","Address","State","RatingBar","Distance"},
						new int[] {R.id.name,R.id.address,R.id.state,R.id.ratingBar1,R.id.distance}
						);

				adapter.setViewBinder(new MyBinder());
				listView1.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
				listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) 
					{	
						Utils.ShowProgressBar(v.getContext());
						
						view.setSelected(true);
						// Reads from the adapter currently in the field. After a search that
						// adapter wraps searchResults, so the position refers to the filtered
						// list, not mylist.
						HashMap<String, Object> obj = (HashMap<String, Object>) adapter.getItem(position);
						// getting values from selected ListItem
						String ID=(String) obj.get("ID");

						SharedPreferences.Editor edit = pref.edit();
						// Clearing first removes every key from a previous selection, so no stale
						// fields remain.
						edit.clear();
						edit.putString("ID", ID);
						// Stores the clicked position as text; after filtering, this is the index
						// in the filtered list.
						edit.putString("NGO_color_blue", Integer.toString(position) );
						Log.i("Shared preference", "haha"+Integer.toString(position));
						edit.putString("Name", (String) obj.get("Name"));
						edit.putString("Address", (String) obj.get("Address"));
						edit.putString("State", (String) obj.get("State"));
						edit.putString("Rating", (String) obj.get("Rating"));
						edit.putString("RatingBar", (String) obj.get("Rating"));
						edit.putString("Mobile", (String) obj.get("Mobile"));
						edit.putString("Distance", (String) obj.get("Distance"));	
						edit.putString("UserRating", (String) obj.get("UserRating"));	
						
						edit.putString("ngoImageUrl", (String) obj.get("NGOImageUrl"));	
						edit.putString("HasAnimalTransportService", (String) obj.get("HasAnimalTransportService"));						
						edit.putString("HasVetDoctor", (String) obj.get("HasVetDoctor"));						
						edit.putString("HasShelter", (String) obj.get("HasShelter"));						
						edit.putString("HasElectrical_Crematorium", (String) obj.get("HasElectrical_Crematorium"));						
						edit.putString("HasCatcher", (String) obj.get("HasCatcher"));						
						edit.putString("HasSterilizationFacility", (String) obj.get("HasSterilizationFacility"));						
						edit.putString("HasOTFacilities", (String) obj.get("HasOTFacilities"));						
						edit.putString("HasBoarding", (String) obj.get("HasBoarding"));						
						edit.putString("HasXRay", (String) obj.get("HasXRay"));						
						edit.putString("HasUltraSound", (String) obj.get("HasUltraSound"));						
						edit.putString("HasBloodBank", (String) obj.get("HasBloodBank"));						
						edit.putString("HasPathology", (String) obj.get("HasPathology"));						
						edit.putString("HasVaccination", (String) obj.get("HasVaccination"));		
						
						edit.putString("phoneNumber2", (String) obj.get("phonetwo"));												
						edit.putString("phoneNumber3", (String) obj.get("phonethree"));
						edit.commit();

						edit.putString("lat", (String) obj.get("lat"));	
						edit.putString("long", (String) obj.get("long"));	
						// lat and long are added through the same editor after the first commit,
						// so a second synchronous commit is needed to save them.
						edit.commit();
						
						// The intent carries no extras; the selection is passed on only through
						// the NGOItemPref preferences written above.
						Intent theintent = new Intent(v.getContext(), NGODetailNew.class);
						v.getContext().startActivity(theintent);   
					}
				});

				searchResults = new ArrayList<HashMap<String, String>>();
				inputSearch = (EditText) v.findViewById(R.id.editTextSearch);			 			
				inputSearch.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
						// When user changed the Text
						textLength = inputSearch.getText().length();
						String searchString =  inputSearch.getText().toString();
						searchResults.clear();
						for (int i = 0; i < mylist.size(); i++) {
							String attr = mylist.get(i).get("Name").toString().trim();
							String attr1 = mylist.get(i).get("State").toString().trim();
							String attr2 = mylist.get(i).get("Address").toString().trim();
							Log.i("attr",""+attr);
							// A row is tested only if the query is no longer than at least one of
							// the three trimmed fields. It then matches on a case-insensitive
							// contains over all three fields. For example, "mai" matches an
							// address "Main Road". An empty query passes both tests, so every row
							// is shown again.
							if (      textLength <=attr.length()
									|| textLength <=attr1.length()
									|| textLength <=attr2.length()
									)
							{         
								if (
										attr.trim().toLowerCase().contains(searchString.toLowerCase())
										|| attr1.trim().toLowerCase().contains(searchString.toLowerCase())
										|| attr2.trim().toLowerCase().contains(searchString.toLowerCase())
										) {
									// Adds the same map object, not a copy, so both lists share
									// row data.
									searchResults.add( mylist.get(i) );       
								}
							}
						}   			 
						// A new adapter is built on every text change and replaces the field,
						// which is why row clicks then index into the filtered results.
						adapter = new SimpleAdapter( getActivity(), 
								searchResults, 
								R.layout.item_ngo1, 
								new String[] {"Name","Address","State","RatingBar","Distance" }, 
								new int[] {R.id.name,R.id.address,R.id.state,R.id.ratingBar1,R.id.distance });      
						adapter.setViewBinder(new MyBinder());
						listView1.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}

					@Override
					public void afterTextChanged(Editable arg0) {
					}
				});	 
			}			
		}
		catch(Exception ex)
		{
			Utils.showToast(v.getContext(), getString(R.string.str_errmsg), Toast.LENGTH_SHORT);
			ex.printStackTrace();
		}
	}

	/**
	 * Always reads from the full list, ignoring any active search filter.
	 */
	public Object getItem(int position) {
		return this.mylist.get(position);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{	super.onCreateOptionsMenu(menu, inflater);
	// Clearing first removes items added elsewhere before this fragment inflates its own menu. The
	// lines below then hide and disable the search, done, edit, create-feed and notification
	// items.
	menu.clear();
	getActivity().getActionBar().setTitle(R.string.title_activity_list_ngo );
	inflater.inflate(R.menu.registrationnext, menu); 
	menu.findItem(R.id.action_search).setEnabled(false);
	menu.findItem(R.id.action_search).setVisible(false);
	menu.findItem(R.id.actbtn_done).setVisible(false);
	menu.findItem(R.id.actbtn_done).setEnabled(false);
	menu.findItem(R.id.actbtn_edit).setVisible(false);
	menu.findItem(R.id.actbtn_edit).setEnabled(false);
	
	menu.findItem(R.id.imgcreatefeed).setEnabled(false);
	menu.findItem(R.id.imgcreatefeed).setVisible(false);
	menu.findItem(R.id.imgnotification).setEnabled(false);
	menu.findItem(R.id.imgnotification).setVisible(false);
	}


	public class MyBinder implements SimpleAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {
			boolean bind = false; 
			// Only the rating bar is handled here. Returning false for other views lets
			// SimpleAdapter apply its default text binding.
			if (view.getId() == R.id.ratingBar1) {
				// The rating bar receives its value as a string
				String strRating = (String) data;
				// The value is always a numeric string because BindLayout substitutes "0" for null
				// or empty ratings; for example, "3.5" gives three and a half stars.
				float numberOfStars = Float.parseFloat(strRating);
				RatingBar ratingBar = (RatingBar) view;
				ratingBar.setRating(numberOfStars);
				// Assumes the rating bar's progress drawable is a layer list with at least three
				// layers.
				LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
				stars.getDrawable(2).setColorFilter(Color.rgb(247, 177, 1), PorterDuff.Mode.SRC_ATOP); // for filled stars
				bind = true;
			}
			return bind;
		}

	}
}
