/*
 * Lets the user ask another attendee, picked by the "user" intent extra, for a meeting in one of
 * that attendee's free slots. A popup dialog lists the slots fetched from the server in a
 * three-column grid, grouped under date headers. Tapping a slot stores it in auxSlot, and the
 * select button writes its day and start time onto the date field. Sending first fetches the
 * event's reservation length, then asks the user to confirm with that length, and only then posts
 * the slot request with the comment. Volley callbacks and one AsyncTask share the slot lists and
 * the popup's views through fields, so the popup must be built before a slot response arrives.
 */
package com.norralix.eventsbox.meetingSlots;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.SlotsDAOImplem;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Slot;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMeetingSlotsActivity extends AppCompatActivity {

	private EditText                    comment;
	private TextView                    date_button;
	private TextView                    user;
	private TextView 					counter;
	private Button              		request_button;
	private SpinKitView         		spinKitView;

	private final String                final_date = "";
	private final String 				final_time = "";
	/**
	 * True when time_reservation holds minutes and false when it holds whole hours;
	 * parseJSONgetValidTime sets both fields and areYouSure reads them.
	 */
	private boolean						minutesTime = false;

	private Attendee                    attendee;
	private int                         id;

	private final ArrayList<String>     slots_date = new ArrayList<>();
	private final ArrayList<String>     slots_date_formatted = new ArrayList<>();
	private final ArrayList<String>     slots_hour = new ArrayList<>();
	private final ArrayList<String>     slots_hour_formatted = new ArrayList<>();

	private DAOFactory                  daoFactory;

	private AttendeeDAOImplem           attendeeDAOImplem;
	private EventDatabase               eventDatabase;

	/**
	 * Raw slots parsed off the UI thread. Its own monitor guards it, because doInBackground fills
	 * it while onPostExecute copies it.
	 */
	private ArrayList<Slot>             slotsArrayList;
	/**
	 * Adapter data for the popup grid: date header rows and selectable slots, keeping only those
	 * that start after the server date. The list outlives each popup, so a reopened popup shows
	 * the previous list until a new response replaces it.
	 */
	private ArrayList<Slot>             hourArrayList;

	private SlotsDAOImplem              slotsDAOImplem;

	private Attendee            		attendee_my;

    /**
     * This view, no_slots, progressBar, recyclerView and adapter are reassigned each time
     * selectDatePopup builds a dialog, and the network callbacks update whichever dialog was built
     * last.
     */
    private TextView                    max_time;

	private TextView                    no_slots;
	private ProgressBar                 progressBar;


	/**
	 * Slot currently chosen in the popup. An id of 0 counts as no slot chosen, and both
	 * sendMeeting and the select button test for that.
	 */
	private Slot                        auxSlot = new Slot();
	private RecyclerView                recyclerView;
	private MeetingChooseDateAdapter    adapter;

	private AlertDialog alertDialog;

	/**
	 * Reservation length shown in the confirmation dialog, in minutes or whole hours depending on
	 * minutesTime.
	 */
	private int     time_reservation = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_meeting_slots);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable((PreferencesNorralix.getColor(this))));
		}
		setTitle(getString(R.string.meeting_request));

		// Id of the attendee being invited, 0 if the extra is missing; it is sent as "user" both
		// when fetching slots and when requesting the meeting.
		id = getIntent().getIntExtra("user", 0);

		slotsArrayList = new ArrayList<>();
		hourArrayList =  new ArrayList<>();

		user = (TextView)findViewById(R.id.meeting_user);

		comment = (EditText)findViewById(R.id.meeting_comment);

		date_button = (TextView)findViewById(R.id.meeting_date_choose);
		
		counter = (TextView)findViewById(R.id.meeting_comment_counter_slots);
		
		date_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built before the request is queued, so the response handlers find
				// its views and adapter already assigned.
				selectDatePopup();
				getSlots();
			}
		});

		spinKitView = (SpinKitView)findViewById(R.id.meeting_spin);

		request_button = (Button)findViewById(R.id.meeting_request);

		// Assumes the button background is a GradientDrawable; any other drawable makes this cast
		// throw ClassCastException.
		GradientDrawable drawable = (GradientDrawable)request_button.getBackground();
		drawable.setColor(PreferencesNorralix.getColor(getApplicationContext()));
		request_button.setBackground(drawable);

		eventDatabase = EventDatabase.getInstance(this);

		daoFactory = new DAOFactory();
		attendeeDAOImplem = daoFactory.createAttendeeDAO();
		slotsDAOImplem = daoFactory.createSlotsDAOImplem();

		attendee = attendeeDAOImplem.selectAttendee(eventDatabase,id,getApplicationContext());
		// The current user's id is kept as text in preferences; a non-numeric value makes parseInt
		// throw NumberFormatException.
		attendee_my = attendeeDAOImplem.selectAttendee(eventDatabase,Integer.parseInt(PreferencesNorralix.getId(this)),getApplicationContext());


		user.setText(attendee.getName(SendMeetingSlotsActivity.this)+" "+attendee.getLastName(SendMeetingSlotsActivity.this));

		comment.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the current length against 250, for example "12 / 250"; the watcher only
				// reports the count.
				counter.setText(comment.getText().length()+" / 250");
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Opens the slot picker at once on launch and starts loading the slots into it.
		selectDatePopup();
		getSlots();
	}

	/**
	 * Turns a "yyyy-MM-dd" date into the weekday name and day of month in the device locale, with
	 * the first letter uppercased, so a Monday the 5th reads "Monday 5". Text in any other format
	 * throws ParseException.
	 */
	private String parseFecha(String fecha) throws ParseException
	{
		SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd");
		Date fechaDate = formatoDelTexto.parse(fecha);
		SimpleDateFormat formatoFecha = new SimpleDateFormat("EEEE d");

		String string = formatoFecha.format(fechaDate);
		return  string.substring(0,1).toUpperCase()+string.substring(1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Without a chosen slot this only shows a toast. With one it starts the reservation-time
	 * lookup, which leads to the confirmation dialog and then to the request.
	 */
	public void sendMeeting(View view)
	{
        if (auxSlot.getId() != 0)
        {
        		getReservationTime();
        }
        else
        {
            Toast.makeText(this, getString(R.string.select_date), Toast.LENGTH_SHORT).show();
        }
	}

	/**
	 * Reads error, error_name and time_reservation, all required; a missing key throws
	 * JSONException, which the caller logs. Only error 0 goes on to the confirmation dialog.
	 * Values above 60 become whole hours by integer division, so 120 gives 2 hours, while 60 or
	 * less stays in minutes, so 45 gives 45 minutes.
	 */
	private void parseJSONgetValidTime(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		int error = json.getInt("error");
		String message = json.getString("error_name");
		int results = json.getInt("time_reservation");

		if(error == 0){

			int minutesTemp = results;
			if (minutesTemp>60)
			{
				int horas = minutesTemp/60;
				int minutos = minutesTemp%60;
				time_reservation = horas;
				minutesTime = false;
			}
			else
			{
				minutesTime = true;
				time_reservation = minutesTemp;
			}

			areYouSure();

		}
	}

	/**
	 * Posts meeting_get_settings for the current event and passes a successful response to
	 * parseJSONgetValidTime. A network error shows nothing and leaves the send button as it was.
	 */
	public void getReservationTime (){

		StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.events.example/api/index.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try{

							parseJSONgetValidTime(response);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}



		)
			// Parametros
		{
			@Override
			protected Map<String, String> getParams() {
				Map<String,String> parameters  = new HashMap<>();
				parameters.put("action","meeting_get_settings");
				parameters.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
				parameters.put("token", PreferencesNorralix.getToken(getApplicationContext()));

				return parameters;
			}
		};
		VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);


	}

	public void areYouSure()
	{
        String horas = "";
        // Chooses the unit: minutes when the value is in minutes, otherwise the singular hour
        // string for exactly 1 and the plural for any other value.
        if (minutesTime)
    			horas = " "+ getString(R.string.minutes);
    		else {
	    		if (time_reservation == 1)
	    			horas = getString(R.string.hour);
	    		else
                	horas = getString(R.string.hours);
        }

        // The amount and unit replace the "$time" placeholder in the meeting_text string.
        String EFECTIVE = time_reservation + " "+ horas;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false)
                .setTitle(getResources().getString(R.string.meeting_request))
                .setMessage(getString(R.string.meeting_text).replace("$time",EFECTIVE))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The send button stays hidden and the spinner visible until
                        // requestMeeting's callbacks restore them or the activity finishes, so a
                        // second send cannot start while a request is pending.
                        spinKitView.setVisibility(View.VISIBLE);
                        request_button.setVisibility(View.GONE);
                        requestMeeting();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.show();
    }

	/**
	 * Posts meeting_slots_get_slots_available for the invited user. The success handler runs the
	 * parse on a background task, and the error handler writes the no-slots message into the last
	 * built popup.
	 */
	private void getSlots() {

		StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.events.example/api/index.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						// The stored slots and the hour list are emptied here, and the parsed slot
						// list is emptied by the background task, before the new response is
						// parsed. Without this, reopening the popup would add the same slots
						// again.
						slotsDAOImplem.delete(eventDatabase, getApplicationContext());

						hourArrayList.clear();


						new addSlots().execute(response);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						progressBar.setVisibility(View.GONE);

						no_slots.setVisibility(View.VISIBLE);
						no_slots.setText(getResources().getString(R.string.no_slots));
                        max_time.setVisibility(View.GONE);

					}
				}



		)
			// Parametros
		{@Override
			protected Map<String, String> getParams() {
				Map<String,String> parameters  = new HashMap<>();
				parameters.put("action","meeting_slots_get_slots_available");
				parameters.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
				parameters.put("token", PreferencesNorralix.getToken(getApplicationContext()));
				parameters.put("user", String.valueOf(id));
				return parameters;
			}
		};
		VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);


	}

	/**
	 * Parses the slot response on a worker thread. Back on the UI thread it rebuilds hourArrayList
	 * from the parsed slots and refreshes the popup.
	 */
	private class addSlots extends AsyncTask<String,String,String> {

		@Override
		protected String doInBackground(String... strings) {

			// slotsArrayList is cleared and refilled under its lock, so onPostExecute, which takes
			// the same lock, does not copy a half-filled list.
			synchronized (slotsArrayList) {
				slotsArrayList.clear();
				try {
					parseJSONgetSlots(strings[0]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			ArrayList<Slot> parsedSlots;
			synchronized (slotsArrayList) {
				// Iterating over a copy lets the loop below run without holding the lock.
				parsedSlots = new ArrayList<>(slotsArrayList);
			}
			for (final Slot slot : parsedSlots){

				// Tenemos que añadir todos los slots que tenemos disponibles
				// Se comprueba la fecha y en la seleccion no se deben mostrar todos los slots
				String s_date = slot.getDateLocal(getApplicationContext())+" "+slot.getTimeStartLocal(getApplicationContext());
				String e_date = slot.getDateLocal(getApplicationContext())+" "+slot.getTimeEndLocal(getApplicationContext());

                // Rewritten for every slot, so the label ends up showing the duration of the last
                // parsed slot, for example 30 for a 10:00:00 to 10:30:00 slot.
                max_time.setText(getString(R.string.meeting_max_time).replace("$min",String.valueOf(calculateMinutes(s_date, e_date))));

                // Header by date
				Boolean containHeader = false;
				Boolean containTime = false;
				// Scans the list built so far, aiming at one header per date and one cell per date
				// and start time. Two slots on one date starting at 10:00:00 and 10:30:00 give a
				// header and two cells; a third slot on that date starting at 10:00:00 again is
				// skipped.
				for (Slot slot_hour : hourArrayList){
					if (slot_hour.getDateLocal(getApplicationContext()).equals(slot.getDateLocal(getApplicationContext()))){
						containHeader = true;
					}

					// This is to control one meeting by slot
					if (slot_hour.getDateLocal(getApplicationContext()).equals(slot.getDateLocal(getApplicationContext())) &&
							slot_hour.getTimeStartLocal(getApplicationContext()).equals(slot.getTimeStartLocal(getApplicationContext())))
					{
						containTime = true;
					}
				}
				if (!containHeader){
					// Header rows are plain Slot objects that hold the date and the header flag.
					Slot header = new Slot();
					header.setDate(slot.getDateLocal(getApplicationContext()));
					header.setHeader(1);

					String startingDateString = slot.getDateLocal(getApplicationContext())+" "+slot.getTimeStartLocal(getApplicationContext());
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date startingDate = null;
					try {
						startingDate = formatter.parse(startingDateString);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// Headers and slots are added only when the start is after the server date
					// kept in preferences. Past slots are left out, and a date gets a header only
					// once one of its slots is still to come.
					if (PreferencesApp.getServerDateDate(getApplicationContext()).before(startingDate)){
						hourArrayList.add(header);
					}
				}

				// Add the slot itself if it starts after the server date
				if (!containTime){

					String startingDateString = slot.getDateLocal(getApplicationContext())+" "+slot.getTimeStartLocal(getApplicationContext());
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date startingDate = null;
					try {
						startingDate = formatter.parse(startingDateString);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					if (PreferencesApp.getServerDateDate(getApplicationContext()).before(startingDate)){
						hourArrayList.add(slot);
					}

				}
			}

			if(progressBar!=null){
				progressBar.setVisibility(View.GONE);
			}

			// The empty or filled state is chosen after filtering, so a response whose slots have
			// all started shows the no-slots message.
			if (hourArrayList.size() <= 0)
			{
				recyclerView.setVisibility(View.GONE);
				no_slots.setVisibility(View.VISIBLE);
                no_slots.setText(getResources().getString(R.string.no_slots));
                max_time.setVisibility(View.GONE);
			}
			else
			{
				recyclerView.setVisibility(View.VISIBLE);
				no_slots.setVisibility(View.GONE);
				max_time.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Reads exactly total entries from results. If the array is shorter, getJSONObject throws,
	 * doInBackground logs it, and the slots parsed so far are kept. A nonzero error adds nothing.
	 */
	private void parseJSONgetSlots(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		int error = json.getInt("error");
		String message = json.getString("error_name");
		int total = json.getInt("total");

		if(error == 0){
			JSONArray jsonArray = json.getJSONArray("results");
			for (int i = 0; i< total; i++)
			{
				JSONObject object;
				object = jsonArray.getJSONObject(i);


				Slot slot = new Slot();

				int id = object.getInt("id");
				String date = object.getString("date");
				String time_start = object.getString("time_start");
				String time_end = object.getString("time_end");
				String location = object.getString("location");

				slot.setId(id);
				slot.setDate(date);
				slot.setTime_end(time_end);
				slot.setTime_start(time_start);
				slot.setLocation(location);

				slotsArrayList.add(slot);
			}
		}
	}

	/**
	 * Builds a new non-cancelable picker dialog on every call and points the shared view fields
	 * and adapter at it. While the list is empty, no_slots shows the loading text until a slot
	 * response is processed.
	 */
	private void selectDatePopup()
	{

		AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(SendMeetingSlotsActivity.this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogLayout = inflater.inflate(R.layout.dialog_meeting_choose_date_slots, null);
		alertDialog2.setView(dialogLayout);
		alertDialog2.setCancelable(false);
		alertDialog = alertDialog2.create();


		recyclerView = (RecyclerView)dialogLayout.findViewById(R.id.dialog_meeting_recycler_slots);


        max_time = (TextView)dialogLayout.findViewById(R.id.dialog_meeting_time);

		TextView button_select = (TextView)dialogLayout.findViewById(R.id.dialog_meeting_select_button);
		TextView button_cancel = (TextView)dialogLayout.findViewById(R.id.dialog_meeting_cancel_button);


		no_slots = (TextView)dialogLayout.findViewById(R.id.no_slots);
		progressBar = (ProgressBar) dialogLayout.findViewById(R.id.progress_bar_meetings);

		if (hourArrayList.size() <= 0)
		{
			recyclerView.setVisibility(View.GONE);
			no_slots.setVisibility(View.VISIBLE);
            no_slots.setText(getString(R.string.load_slots));
            max_time.setVisibility(View.GONE);
		}
		else
		{
			recyclerView.setVisibility(View.VISIBLE);
			no_slots.setVisibility(View.GONE);
            max_time.setVisibility(View.VISIBLE);
		}



		// Captured so that cancel can undo any slot tapped while this dialog was open.
		final Slot previousSlot = auxSlot;
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				auxSlot = previousSlot;
				alertDialog.dismiss();

			}
		});

		button_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (auxSlot.getId() != 0)
				{
					// Keeps the hours and minutes of the start time, so 09:30:00 becomes 09:30.
					String[] primer_split = auxSlot.getTimeStartLocal(getApplicationContext()).split(":");

					String hora_minimo = primer_split[0]+":"+primer_split[1];
						try {
                        date_button.setText(parseFecha(auxSlot.getDateLocal(getApplicationContext()))+", "+hora_minimo);
						} catch (ParseException e) {
							e.printStackTrace();
						}
				}
				// Select closes the dialog even when no slot is chosen, and the date field then
				// stays unchanged.
				alertDialog.dismiss();

			}
		});


		adapter = new MeetingChooseDateAdapter(getApplicationContext(), hourArrayList, new MeetingChooseDateAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(Slot slot) {
				auxSlot = slot;
				// Sets the selected flag on items with the chosen id and clears it on the rest, so
				// earlier choices lose their highlight after the redraw.
				for (Slot s : hourArrayList)
				{
					if (s.getId() == auxSlot.getId()){
						s.setSelected(1);
					}
					else{
						s.setSelected(0);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		GridLayoutManager gridManager = new GridLayoutManager(getApplicationContext(), 3);

		// Header rows take the full width of the grid
		gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// View type 1 fills all 3 spans of its row; every other type takes 1 span, giving
				// three slots per row.
				int type = adapter.getItemViewType(position);
				return (type == 1 ? 3 : 1);
			}
		});

		recyclerView.setLayoutManager(gridManager);
		recyclerView.setAdapter(adapter);

		alertDialog.show();


	}
	/**
	 * Returns the gap in minutes between two "yyyy-MM-dd HH:mm:ss" strings. For example,
	 * 10:00:00 to 10:30:00 is 1,800,000 ms, which gives 30. If either string fails to parse, the
	 * error is logged and 0 is returned.
	 */
	public long calculateMinutes(String s_date, String e_date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long minutes = 0;
		long hours = 0;

		try {
			Date startDate = simpleDateFormat.parse(s_date);
			Date endDate = simpleDateFormat.parse(e_date);

			long difference = endDate.getTime() - startDate.getTime();
			minutes = difference/(1000*60);
			hours   = (difference/(1000 * 60 * 60)) % 24;


			if (minutes>1440)
				minutes = hours;

			System.out.print(minutes + " minutes, ");


		} catch (Exception e) {
			e.printStackTrace();
		}
		return minutes;
	}


	// Post request
	private void requestMeeting(){

		// Posts meeting_slots_request with the invited user and auxSlot's id as read when Volley
		// builds the body. A network error shows the no-internet toast and restores the send
		// button.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.events.example/api/index.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						try{
							parseJSONrequestMeeting(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
						spinKitView.setVisibility(View.GONE);
						request_button.setVisibility(View.VISIBLE);
					}
				}
		)
		{       @Override
		protected Map<String, String> getParams() {
			Map<String,String> parameters  = new HashMap<>();
			parameters.put("action","meeting_slots_request");
			parameters.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
			parameters.put("token", PreferencesNorralix.getToken(getApplicationContext()));
			parameters.put("user",String.valueOf(id));
			parameters.put("slot",String.valueOf(auxSlot.getId()));
			// A blank or whitespace-only comment is replaced by the meeting_empty_comment string;
			// otherwise the trimmed text is sent.
			if (comment.getText().toString().trim().equals("")) {
				parameters.put("comment", getResources().getString(R.string.meeting_empty_comment));
			}else
				parameters.put("comment",comment.getText().toString().trim());

			return parameters;
		}
		};


		VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
	}

	/**
	 * Error codes 0, 2, 3 and 4 each show a non-cancelable dialog whose Ok closes the activity: 0
	 * with the success title, the others with their own message. Any other code only restores the
	 * send button so the user can try again.
	 */
	private void parseJSONrequestMeeting(String response) throws JSONException{
		JSONObject json = new JSONObject(response);
		int error = json.getInt("error");
		String message = json.getString("error_name");
		if(error == 0){

            AlertDialog.Builder b = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.meeting_send_ok))
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            b.show();
		}else if (error == 2){
            AlertDialog.Builder b = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.meeting_request_error_2))
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            b.show();
        }else if (error == 3){
            AlertDialog.Builder b = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.meeting_request_error_3))
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            b.show();
        }else if (error == 4){
            AlertDialog.Builder b = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.meeting_request_error_4))
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            b.show();
        }else{
			spinKitView.setVisibility(View.GONE);
			request_button.setVisibility(View.VISIBLE);
		}
	}
}
