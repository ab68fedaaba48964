/*
 * Shows the signed-in attendee's badge: a photo or a one-letter placeholder, full name, company, a
 * QR code and the name of a ticket type. Data arrives through a chain of three POST requests on
 * the shared Volley queue. Parsing the QR reply starts the event-tickets request, that reply
 * starts the my-tickets request, and parsing that one calls loadMyTicket. The QR string is kept in
 * preferences, so when the QR request fails the stored value is drawn instead. QR bitmaps are
 * built off the main thread by generateQR and then set on the qr view.
 */
package com.norralix.eventsbox.myBadge;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.eventTickets.EventMyTicket;
import com.norralix.eventsbox.eventTickets.EventTicket;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapMyBadgeFragment extends Fragment {
	
	private ImageView photo, qr;
	private TextView name, company, noImage, ticket;
	private FrameLayout frameLayout;

	private DAOFactory daoFactory;
	private AttendeeDAOImplem attendeeDAOImplem;
	private EventDatabase eventDatabase;
	private Attendee attendee;
	/**
	 * Filled by parseJSONgetAllEventTickets and read by loadMyTicket; the request chain fills this
	 * list before the owned tickets are parsed.
	 */
	private ArrayList<EventTicket> eventTicketArrayList;
	private ArrayList<EventMyTicket> eventMyTicketArrayList;
	
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		// Without this flag onPrepareOptionsMenu is not called for this fragment, and the host's
		// menu items would stay visible.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_map_my_badge, container, false);
		// Both lists are created again on each view creation, so nothing from an earlier view
		// survives.
		eventTicketArrayList = new ArrayList<>();
		eventMyTicketArrayList = new ArrayList<>();
		
		photo = rootView.findViewById(R.id.my_badge_photo);
		qr = rootView.findViewById(R.id.my_badge_qr);
		name = rootView.findViewById(R.id.my_badge_name);
		company = rootView.findViewById(R.id.my_badge_company);
		noImage = rootView.findViewById(R.id.noImage);
		ticket = rootView.findViewById(R.id.my_badge_ticket);
		// Stays empty unless loadMyTicket finds a ticket type whose id matches.
		ticket.setText("");
		
		frameLayout = rootView.findViewById(R.id.frame_layout_my_badge);
		frameLayout.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));
		
		eventDatabase = EventDatabase.getInstance(getActivity());
		daoFactory = new DAOFactory();
		attendeeDAOImplem = daoFactory.createAttendeeDAO();
		// The attendee id is stored as a string in preferences and parsed to an int before the
		// database lookup.
		attendee = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(getActivity())), getActivity());
		
		// An id of 0 means no attendee was found; the views keep their inflated defaults and no
		// request is sent.
		if(attendee.getId() != 0){
			
			if(!attendee.getImg(getActivity()).equals("")){
				Picasso.get().load(attendee.getImg(getActivity())).into(photo);
			} else {
				photo.setVisibility(View.GONE);
				noImage.setVisibility(View.VISIBLE);
				if(!attendee.getName(getContext()).equals("")){
					// The placeholder shows the first letter of the first name, e.g. "Anna" gives
					// "A"; an empty name gives "-".
					String firstCharacterString = String.valueOf(attendee.getName(getContext()).charAt(0));
					noImage.setText(firstCharacterString);
				} else { noImage.setText("-"); }
				noImage.setAlpha(.7f);
				
				// The cast needs the layout to give noImage a GradientDrawable background; it gets
				// a 1px white stroke and the event color as fill.
				GradientDrawable gradientDrawable = (GradientDrawable) noImage.getBackground();
				gradientDrawable.setStroke(1, Color.WHITE);
				gradientDrawable.setColor(PreferencesNorralix.getColor(getContext()));
				noImage.setBackground(gradientDrawable);
			}
			name.setText(attendee.getName(getActivity()) + " " + attendee.getLastName(getActivity()));
			company.setText(attendee.getCompany(getActivity()));
			
			// Starts the request chain; the ticket requests only follow once this reply has been
			// parsed.
			getQrPublic();
		}
		
		return rootView;
	}
	
	private void getQrPublic() {
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.badge-service.example/api/index.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						// The reply can arrive after the fragment is detached, when getActivity()
						// is null, so the reply is dropped in that case.
						if(isAdded() && getActivity() != null){
							try {
								parseJSONgetQrPublic(json);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(isAdded() && getActivity() != null){
							// Offline fallback: an empty stored QR means none was ever received,
							// so only a toast is shown.
							if(PreferencesNorralix.getQR(getActivity()).equals("")){
								Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
							} else {
								new generateQR().execute(PreferencesNorralix.getQR(getActivity()));
							}
						}
					}
				}){
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();

				// The action value selects the server operation; the event id and token are read
				// from preferences each time the request body is built.
				params.put("action","attendee_get_qr_public");
				params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity()) ));
				params.put("token", PreferencesNorralix.getToken(getActivity()));
				params.put("os", "android");
				params.put("lang", Locale.getDefault().getLanguage());

				return params;
			}
		};

		VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
	}
	
	private void parseJSONgetQrPublic(String json) throws JSONException {

		JSONObject jsonObject = new JSONObject(json);

		// getInt and getString throw JSONException when a key is missing; the listener catches it,
		// and getAllEventTickets is then never reached.
		int error = jsonObject.getInt("error");

		String error_name = jsonObject.getString("error_name");

		String result = jsonObject.getString("result");


		if(error==0) {
			// The result field is itself a JSON-encoded string, so it is parsed a second time.
			JSONObject resultObject = new JSONObject(result);
			
			String qr = resultObject.getString("qr");

			// An empty qr is also saved and replaces any older value, so a later failed request
			// then shows the toast instead of a code.
			PreferencesNorralix.setQR(getActivity(), qr);
					
			if(!qr.equals("")){
				new generateQR().execute(qr);
			}
	 	} else { //error
	 		Toast.makeText(getActivity(), error_name+"", Toast.LENGTH_SHORT).show();
	 	}
		
		// Runs whether the server reported an error or not, as long as parsing did not throw.
		getAllEventTickets();
	}
	
	private void getAllEventTickets() {
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.badge-service.example/api/index.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						if(isAdded() && getActivity() != null){
							try {
								parseJSONgetAllEventTickets(json);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Called even when parsing threw, so loadMyTicket may run against an
							// empty or older ticket list and then find no name.
							getMyEventTickets();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}){
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();

				params.put("action","ticketing_get_event");
				params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
				params.put("token", PreferencesNorralix.getToken(getActivity()));
				params.put("os", "android");
				params.put("lang", Locale.getDefault().getLanguage());
				
				return params;
			}
		};

		VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
	}
	
	private void parseJSONgetAllEventTickets(String json) throws JSONException {

		JSONObject jsonObject = new JSONObject(json);

		int error = jsonObject.getInt("error");

		// The value is unused, but the call still throws when the key is absent, which ends
		// parsing early.
		jsonObject.getString("error_name");

		if(error==0) {
			// Cleared only on success, so a reply with an error keeps the previous contents.
			eventTicketArrayList.clear();
			JSONArray resultArray = jsonObject.getJSONArray("results");

			for (int i = 0; i < resultArray.length(); i++) {

				JSONObject object = resultArray.getJSONObject(i);

				EventTicket eventTicket = new EventTicket(object);

				eventTicketArrayList.add(eventTicket);
			}

		}
	}
	
	private void getMyEventTickets() {
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.badge-service.example/api/index.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						if(isAdded() && getActivity() != null){
							try {
								parseJSONgetMyEventTickets(json);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}){
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();

				params.put("action","ticketing_get_my_tickets");
				params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
				params.put("token", PreferencesNorralix.getToken(getActivity()));
				params.put("os", "android");
				params.put("lang", Locale.getDefault().getLanguage());
				
				return params;
			}
		};

		VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
	}
	
	private void parseJSONgetMyEventTickets(String json) throws JSONException {

		JSONObject jsonObject = new JSONObject(json);

		int error = jsonObject.getInt("error");

		jsonObject.getString("error_name");

		if(error==0) {
			eventMyTicketArrayList.clear();
			JSONArray resultArray = jsonObject.getJSONArray("results");

			for (int i = 0; i < resultArray.length(); i++) {

				JSONObject object = resultArray.getJSONObject(i);

				EventMyTicket eventMyTicket = new EventMyTicket(object);

				eventMyTicketArrayList.add(eventMyTicket);
			}

			// Only a successful reply updates the ticket label.
			loadMyTicket();
		}
	}
	
	/**
	 * Takes the ticket type id of the last owned ticket and shows the name of the first event
	 * ticket with that id. With owned types [3, 5] and event tickets with ids 1 and 5, id is 5 and
	 * ticket 5's name is shown. With no owned tickets id stays 0, so only an event ticket with id
	 * 0 could match.
	 */
	void loadMyTicket(){
		
		int id = 0;
		String name = "";
		
		// the last of my tickets decides the ticket type shown
		for (EventMyTicket eventMyTicket : eventMyTicketArrayList){
			id = eventMyTicket.getTicket_type_id();
		}
		
		for(EventTicket eventTicket : eventTicketArrayList){
			if(eventTicket.getId() == id){
				name = eventTicket.getName();
				ticket.setText(name);
				break;
			}
		}
	}
	
	
	/**
	 * Encodes the first argument as a 512x512 QR code in the background, then sets the bitmap on
	 * the qr view on the main thread.
	 */
	private class generateQR extends AsyncTask<String, String, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... strings) {

			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix bitMatrix = null;
			try {
				bitMatrix = writer.encode(strings[0], BarcodeFormat.QR_CODE, 512, 512);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			int width = bitMatrix != null ? bitMatrix.getWidth() : 0;
			int height = bitMatrix != null ? bitMatrix.getHeight() : 0;

			// RGB_565 has no alpha channel, which is enough for a bitmap that holds only black and
			// white pixels.
			Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					// A set bit in the matrix becomes a black pixel and a clear bit a white one.
					bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}

			return bmp;

		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// qr is the fragment's field, so the bitmap goes to whichever view that field holds
			// when the task finishes.
			qr.setImageBitmap(bitmap);
		}
	}
}
