/*
 * Shows question-and-answer items for the current screen in one of three modes, set by the type
 * argument: live items only (0), the user's own items (1), or both in one list with header rows
 * (2). Items reach the local database from POST requests, from polling timers and from socket
 * messages. Each of these paths writes rows through the QA DAO and then calls updateData, which
 * rebuilds the in-memory lists from the database and refreshes both adapters. A new question is
 * first stored as an unsent row, then posted, and marked sent when the server accepts it. Once the
 * adapters exist they hold liveArray, myArray and arrNotSend by reference, so these lists are
 * changed in place rather than replaced.
 */
package com.norralix.eventsbox.qas;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.nkzawa.socketio.client.Socket;
import com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.api.URLS;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.QANative;
import com.norralix.eventsbox.model.QANotSend;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.norralix.eventsbox.sqlite.SocketInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * Only type 2 registers the socket listener and the polling timers; types 0 and 1 refresh on view
 * creation, after a new question and from request callbacks.
 */
public class NativeQAItemFragment extends Fragment {

	/**
	 * Every request in this fragment posts to this one endpoint and picks the operation with its
	 * "action" parameter.
	 */
	private static final String API_URL = "https://api.example/api/index.php";

	private RecyclerView recyclerView;
	private NativeQAAdapter adapter;
	private TextView screenText;
	/**
	 * Holds every row from the last database read; onCreate points it at the argument list and
	 * updateData refills it from the DAO.
	 */
	private ArrayList<QANative> qasArray = new ArrayList<>();
	/**
	 * Final so the adapter built on it in type 0 keeps seeing its contents; after updateData in
	 * type 2 it holds the "Live" header followed by the live items.
	 */
	private final ArrayList<QANative> liveArray = new ArrayList<>();
	/**
	 * In type 2, after updateData this is the whole display list (live block, headers and own
	 * items) because the type 2 adapter is built on it.
	 */
	private final ArrayList<QANative> myArray = new ArrayList<>();

	//Database variables
	private DAOFactory daoFactory;
	private EventDatabase eventDatabase;
	private QANativeDAOImplem qaNativeDAOImplem;
	private AttendeeDAOImplem attendeeDAOImplem;
	private QANativeNotSendDAOImplem mQANativeNotSendDAOImplem;

	private RecyclerView recyclerNotSend;
	private QANotSendAdapter adapterNotSend;
	/**
	 * Local questions from the not-send DAO, shown in recyclerNotSend, which is hidden whenever
	 * this list is empty.
	 */
	private ArrayList<QANotSend> arrNotSend = new ArrayList<>();

	private EmptyPage emptyPage;
	private Button askBtn;

	private AlertDialog alertDialog;
	/**
	 * Set when Send is tapped; addQuestion's getParams reads them again when Volley builds the
	 * request body, so they must still hold the question being sent at that point.
	 */
	private String nameStr, questionStr;

	/**
	 * 0 = live, 1 = own, 2 = combined; this default is replaced in onCreate by the value from the
	 * arguments.
	 */
	private int type = 2;
	/**
	 * Lets the Send handler ignore a tap while it is still handling an earlier one; reset by the
	 * handler and by both addQuestion callbacks.
	 */
	private boolean sending_qa = false;

	/**
	 * 1 when the anonymous box is ticked, 0 otherwise; stored on the unsent row and sent as the
	 * "anonymous" parameter.
	 */
	private int stateCheckBox = 0;

	private LinearLayoutManager linearLayoutManager;
	private int scrollPos;

	/**
	 * Sent as the "action" parameter of likeQAs; the adapter's like callback picks one based on
	 * the item's my_like.
	 */
	private final String action_like = "qa_set_like";
	private final String action_unlike = "qa_unset_like";

	/**
	 * A Handler built without arguments posts to the looper of the thread that creates the
	 * fragment; this one drives the live poll and the next one the own-items poll.
	 */
	private final Handler handlerNotis = new Handler();
	private final Handler handlerNotis2 = new Handler();

	@Override
	public void onResume() {
		super.onResume();
		// Polling is scheduled only in type 2 and only while the node preference flag is off; with
		// the flag on, the code relies on the socket listener from initSocket.
		if (type == 2) {
			if (PreferencesNorralix.getNodeQA(getActivity())) {

				return;
			}
			// Each runnable reposts itself after it runs, so live items are fetched 15 s after
			// resume and then every 15 s; passing 0 stops that fetch from chaining into the
			// own-items fetch.
			handlerNotis.postDelayed(new Runnable(){
				public void run(){
					getQASessionsLive(0);

					handlerNotis.postDelayed(this, 15000);
				}
			}, 15000);

			// Own items are fetched 55 s after resume and then every 55 s, on their own timer.
			handlerNotis2.postDelayed(new Runnable(){
				public void run(){
					getQASessionsMy();

					handlerNotis2.postDelayed(this, 55000);
				}
			}, 55000);

		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (type == 2) {

			// Removing every pending message with a null token ends both self-reposting loops;
			// without this, each resume would start an extra loop.
			handlerNotis.removeCallbacksAndMessages(null);
			handlerNotis2.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The listener's callback touches the adapter and views, so it is removed when the view
		// goes away as well as when the fragment is destroyed.
		disconnectSocket();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		disconnectSocket();
	}

	/**
	 * The event name is rebuilt from the current event id and screen id, so it matches the name
	 * registered by initSocket only if neither has changed since then.
	 */
	public void disconnectSocket() {
		if (type != 2) {
			return;
		}
		Socket socket = SocketInstance.getInstance();
		if (socket != null) {
			socket.off("qas_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + PreferencesNorralix.getSalaId(getContext()));
		}
	}

	public void initSocket() {
		if (type != 2) {
			return;
		}
		Socket socket = SocketInstance.getInstance();
		if (socket != null) {
			// Socket callbacks run off the main thread, so handling is moved onto it with
			// runOnUiThread before the DAO writes and adapter updates.
			socket.on("qas_received_" + PreferencesNorralix.getIdEvent(getActivity())+ "_" + PreferencesNorralix.getSalaId(getContext()), args -> getActivity().runOnUiThread(() -> {
				// The fragment may have been detached between the message arriving and this
				// runnable running.
				if (!isAdded() || getActivity() == null) {
					return;
				}
				String response = String.valueOf(args[0]);

				try {
					JSONObject jsonobject = new JSONObject(response);
					String action = jsonobject.getString("action");

					// Maps the action string to a case number; any other action gives -1 and the
					// message is ignored.
					int switchAction = action.equals("change_state") ? 0
							: action.equals("add_like") ? 1
							: action.equals("remove_like") ? 2
							: action.equals("edit_question") ? 3
							: action.equals("play") ? 4
							: -1;
					switch (switchAction) {
						case 0: {
							// The item arrives as a JSON string in "qa" and is parsed a second
							// time; the "value" field is the new state and overrides any state
							// inside the item.
							String qa = jsonobject.getString("qa");
							int state = jsonobject.getInt("value");

							JSONObject jsonobjectSingle = new JSONObject(qa);

							QANative newQA = new QANative();
							int id = jsonobjectSingle.getInt("id");
							String question = jsonobjectSingle.getString("question");
							int user = jsonobjectSingle.getInt("user");
							int play = jsonobjectSingle.getInt("play");
							int anonymous = jsonobjectSingle.getInt("anonymous");
							newQA.setId(id);
							newQA.setQuestion(question);
							newQA.setUser(user);
							newQA.setPlay(play);
							// The screen is taken from the current preference, not from the
							// message.
							newQA.setScreen(PreferencesNorralix.getSalaId(getContext()));
							newQA.setAnonymous(anonymous);
							if (jsonobjectSingle.has("state")) {
								newQA.setState(jsonobjectSingle.getInt("state"));
							}
							if (jsonobjectSingle.has("name")) {
								newQA.setName(jsonobjectSingle.getString("name"));
							}
							// When both keys are present, "user_name" overwrites "name".
							if (jsonobjectSingle.has("user_name")) {
								newQA.setName(jsonobjectSingle.getString("user_name"));
							}
							if (jsonobjectSingle.has("my_like")) {
								newQA.setMy_like(jsonobjectSingle.getInt("my_like"));
							}
							if (jsonobjectSingle.has("likes")) {
								newQA.setLikes(jsonobjectSingle.getInt("likes"));
							}
							newQA.setState(state);

							// The row is written and the lists rebuilt at once; for a live item
							// with a non-zero id, getQA then fetches the full item and stores it
							// again with state 1.
							qaNativeDAOImplem.insert(newQA, eventDatabase, getActivity());
							updateData();

							if (newQA.getId() == 0) {
								break;
							}

							if (state == 1) {
								//if is live
								getQA(newQA.getId(), state);
							}

							break;
						}
						case 1: {
							// Like messages carry only the item id; changeLikes adds +1 here and
							// -1 in the next case to the count of the matching item in liveArray.
							int qa_id = jsonobject.getInt("qa_id");
							changeLikes(qa_id, 1);
							break;
						}
						case 2: {
							int qa_id = jsonobject.getInt("qa_id");
							changeLikes(qa_id, -1);
							break;
						}
						case 3: {
							int qa_id = jsonobject.getInt("qa_id");
							String question = jsonobject.getString("value");
							// In type 2, myArray also contains the live items after updateData, so
							// the same object can be found and saved in both loops.
							for (QANative qa : liveArray) {
								if (qa.getId() == qa_id) {
									qa.setQuestion(question);
									qaNativeDAOImplem.insert(qa, eventDatabase, getActivity());
								}
							}
							for (QANative qa : myArray) {
								if (qa.getId() == qa_id) {
									qa.setQuestion(question);
									qaNativeDAOImplem.insert(qa, eventDatabase, getActivity());
								}
							}
							adapter.notifyDataSetChanged();
							break;
						}
						case 4: {
							int qa_id = jsonobject.getInt("qa_id");
							int value = jsonobject.getInt("value");
							// Keeps at most one playing item among the in-memory ones: the target
							// gets the value, and every other item with play 1 is reset to 0 and
							// saved. Example: A has play 1 and B has play 0; a message for B with
							// value 1 leaves B=1 and A=0, and with value 0 it leaves both at 0.
							for (QANative qa : liveArray) {
								if (qa.getId() == qa_id) {
									qa.setPlay(value);
									qaNativeDAOImplem.insert(qa, eventDatabase, getActivity());
								} else {
									if (qa.getPlay() == 1) {
										qa.setPlay(0);
										qaNativeDAOImplem.insert(qa, eventDatabase, getActivity());
									}
								}
							}
							for (QANative qa : myArray) {
								if (qa.getId() == qa_id) {
									qa.setPlay(value);
									qaNativeDAOImplem.insert(qa, eventDatabase, getActivity());
								} else {
									if (qa.getPlay() == 1) {
										qa.setPlay(0);
										qaNativeDAOImplem.insert(qa, eventDatabase, getActivity());
									}
								}
							}
							adapter.notifyDataSetChanged();
							break;
						}
						case -1:

							break;
					}

				} catch (JSONException e) {
					// A missing key or malformed message stops handling at that point; any DAO
					// writes made before the failing key remain.
					e.printStackTrace();
				}
			}));
		}
	}

	/**
	 * The list and mode go into the arguments, which Android keeps when it recreates the fragment;
	 * onCreate reads them back.
	 */
	public static NativeQAItemFragment newInstance(ArrayList<QANative> qas, int type) {
		NativeQAItemFragment fragment = new NativeQAItemFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList("qas", qas);
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		qasArray.clear();
		liveArray.clear();
		myArray.clear();
		qasArray = getArguments().getParcelableArrayList("qas");
		type = getArguments().getInt("type");

		// This first split uses the argument list without screen filtering (updateData adds that
		// later). In type 2, own items are kept only when not live, so no item appears in both
		// lists.
		if (type == 0) {
			for (QANative qa: qasArray) {
				if (qa.getState() == 1) {
					liveArray.add(qa);
				}
			}
		}
		if (type == 1) {
			for (QANative qa: qasArray) {
				if (qa.getUser() == Integer.valueOf(PreferencesNorralix.getId(getContext()))) {
					myArray.add(qa);
				}
			}
		}
		if (type == 2) {
			for (QANative qa: qasArray) {
				if (qa.getState() == 1) {
					liveArray.add(qa);
				}
			}
			for (QANative qa: qasArray) {
				if (qa.getUser() == Integer.valueOf(PreferencesNorralix.getId(getContext()))) {
					if (qa.getState() != 1) {
						myArray.add(qa);
					}
				}
			}
		}


	}

	/**
	 * Rebuilds the lists from a full DAO select and must run on the main thread because it updates
	 * views. It returns early while the DAO is still null, which is the case until onCreateView.
	 * When a screen id is set (non-zero), only items with that screen are kept; 0 keeps every
	 * item.
	 */
	public void updateData() {
		qasArray.clear();
		if (qaNativeDAOImplem == null) { return; }
		qasArray.addAll(qaNativeDAOImplem.select(eventDatabase, getActivity()));

		if (type == 0) {
			liveArray.clear();
			for (QANative qa: qasArray) {
				if (qa.getState() == 1) {
					if (PreferencesNorralix.getSalaId(getContext()) != 0) {
						if (qa.getScreen() == PreferencesNorralix.getSalaId(getContext())) {
							liveArray.add(qa);
						}
					} else {

						liveArray.add(qa);
					}
				}
			}
			checkEmpty(liveArray);
		}
		if (type == 1) {
			myArray.clear();
			arrNotSend.clear();
			// The unsent rows are reloaded into the same list object the unsent adapter holds, and
			// their recycler is shown only when there is at least one row.
			arrNotSend.addAll(mQANativeNotSendDAOImplem.selectQasNotSend(eventDatabase, getActivity()));
			if (arrNotSend.size() == 0) {
				recyclerNotSend.setVisibility(View.GONE);
			} else {
				recyclerNotSend.setVisibility(View.VISIBLE);
			}
			for (QANative qa: qasArray) {
				if (qa.getUser() == Integer.valueOf(PreferencesNorralix.getId(getContext()))) {
					if (PreferencesNorralix.getSalaId(getContext()) != 0) {
						if (qa.getScreen() == PreferencesNorralix.getSalaId(getContext())) {
							myArray.add(qa);
						}
					} else {
						myArray.add(qa);

					}
				}
			}
			checkEmpty(myArray);

		}
		if (type == 2) {
			//Add live
			ArrayList<QANative> displayArray = new ArrayList<>();
			liveArray.clear();
			for (QANative qa: qasArray) {
				if (qa.getState() == 1) {
					if (PreferencesNorralix.getSalaId(getContext()) != 0) {
						if (qa.getScreen() == PreferencesNorralix.getSalaId(getContext())) {
							liveArray.add(qa);
						}
					} else {
						liveArray.add(qa);
					}
				}
			}

			// The "Live" header is a made-up item with state 20 and id -1, placed at index 0 only
			// when there are live items; liveCount counts it.
			if (!liveArray.isEmpty()) {
				QANative liveObj = new QANative();
				liveObj.setState(20);
				liveObj.setName("Live");
				liveObj.setId(-1);
				liveArray.add(0, liveObj);
			}
			int liveCount = liveArray.size();
			for (QANative live: liveArray) {
				displayArray.add(live);
			}

			//Add my
			myArray.clear();
			arrNotSend.clear();
			arrNotSend.addAll(mQANativeNotSendDAOImplem.selectQasNotSend(eventDatabase, getActivity()));
			if (arrNotSend.size() == 0) {
				recyclerNotSend.setVisibility(View.GONE);
			} else {
				recyclerNotSend.setVisibility(View.VISIBLE);
			}
			for (QANative qa: qasArray) {
				if (qa.getUser() == Integer.valueOf(PreferencesNorralix.getId(getContext()))) {
					if (PreferencesNorralix.getSalaId(getContext()) != 0) {
						if (qa.getScreen() == PreferencesNorralix.getSalaId(getContext())) {
							if (qa.getState() != 1) {
								myArray.add(qa);
							}
						}
					} else {
						if (qa.getState() != 1) {
							myArray.add(qa);
						}

					}
				}
			}

			for (QANative qa: myArray) {
				displayArray.add(qa);
			}

			// The "My" header goes at index liveCount only when own items follow the live block.
			// Example: live a, b and own c give liveCount 3 and the list [Live, a, b, c], whose
			// size 4 is greater than 3, so the result is [Live, a, b, My, c]. With no live items
			// and own c the result is [My, c]; with neither, the list stays empty with no headers.
			if (displayArray.size() > liveCount) {
				QANative myObj = new QANative();
				myObj.setState(20);
				myObj.setName("My");
				myObj.setId(-2);
				displayArray.add(liveCount, myObj);
			}

			myArray.clear();

			// The list is copied back into myArray in place because the type 2 adapter holds
			// myArray; checkEmpty then counts the header rows as well.
			myArray.addAll(displayArray);
			checkEmpty(myArray);
		}


		// The screen label is refreshed on each rebuild in case the screen preference changed; a
		// screen id of 0 shows "-".
		if (PreferencesNorralix.getSalaId(getContext()) != 0) {
			screenText.setText(PreferencesNorralix.getSalaName(getContext()));
		} else {
			screenText.setText("-");
		}

		// Needs both adapters, which are created in onCreateView.
		adapterNotSend.notifyDataSetChanged();
		adapter.notifyDataSetChanged();

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_native_qaitem,
				container, false);

		emptyPage = rootView.findViewById(R.id.no_qas);
		askBtn = rootView.findViewById(R.id.chatBtnQA);
		screenText = rootView.findViewById(R.id.screenName);
		askBtn.setBackgroundColor(PreferencesNorralix.getColor(getContext()));
		askBtn.setAlpha(0.8f);

		if (PreferencesNorralix.getSalaId(getContext()) != 0) {
			screenText.setText(PreferencesNorralix.getSalaName(getContext()));
		} else {
			screenText.setText("-");
		}

		//Database
		daoFactory = new DAOFactory();
		// The DAOs are created here rather than in onCreate, which is why updateData's null check
		// on the DAO also means the view does not exist yet.
		eventDatabase = EventDatabase.getInstance(getActivity());
		qaNativeDAOImplem = daoFactory.createQANativeDAOImplem();
		mQANativeNotSendDAOImplem = daoFactory.createQANativeNotSendDAOImplem();
		attendeeDAOImplem = daoFactory.createAttendeeDAO();

		recyclerView = rootView.findViewById(R.id.listQA);
		recyclerNotSend = rootView.findViewById(R.id.listNotSend);

		//Disable nested scrolling
		recyclerNotSend.setNestedScrollingEnabled(false);
		recyclerView.setNestedScrollingEnabled(false);

		linearLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerNotSend.setLayoutManager(new LinearLayoutManager(getContext()));
		scrollPos = linearLayoutManager.findFirstVisibleItemPosition();

		recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
		recyclerNotSend.addItemDecoration(new SimpleDividerItemDecoration(getContext()));

		// setAllEventsArray must run before checkEmpty, which notifies the adapter it creates.
		// Type 0 builds its adapter on liveArray, and types 1 and 2 build it on myArray.
		if (type == 0) {
			setAllEventsArray(liveArray);
			checkEmpty(liveArray);
			recyclerNotSend.setVisibility(View.GONE);
		} else if (type == 1) {
			setAllEventsArray(myArray);
			checkEmpty(myArray);
			arrNotSend.clear();
			arrNotSend = mQANativeNotSendDAOImplem.selectQasNotSend(eventDatabase, getActivity());
			if (arrNotSend.size() == 0) {
				recyclerNotSend.setVisibility(View.GONE);
			} else {
				recyclerNotSend.setVisibility(View.VISIBLE);
			}

		} else if (type == 2) {
			setAllEventsArray(myArray);
			checkEmpty(myArray);
			arrNotSend.clear();
			// Reassigning arrNotSend is fine at this point because the unsent adapter is created
			// on it further down.
			arrNotSend = mQANativeNotSendDAOImplem.selectQasNotSend(eventDatabase, getActivity());
			if (arrNotSend.size() == 0) {
				recyclerNotSend.setVisibility(View.GONE);
			} else {
				recyclerNotSend.setVisibility(View.VISIBLE);
			}
		}

		askBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cleared each time the dialog opens so that a value left from an earlier dialog
				// cannot block Send.
				sending_qa = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				// Get the layout inflater
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.activity_add_question_qanative, null);

				builder.setView(layout);

				builder.setCancelable(false);

				alertDialog = builder.create();

				//LOCAL VAR
				CheckBox checkBox = layout.findViewById(R.id.checkbox_question);
				TextView title_check = layout.findViewById(R.id.checkbox_question_title);
				final EditText question_field = layout.findViewById(R.id.add_question);
				final EditText name_field = layout.findViewById(R.id.name_question);
				TextView title_name = layout.findViewById(R.id.title_name_question);
				TextView title_desc = layout.findViewById(R.id.title_desc_question);
				TextView counterTxt = layout.findViewById(R.id.qa_comment_counter);
				// For the one event id held in URLS, the anonymous checkbox and its title are
				// hidden; for every other event the description text is hidden.
				if (PreferencesNorralix.getIdEvent(getActivity()) == URLS.BMW_EVENT) {
					checkBox.setVisibility(View.GONE);
					title_check.setVisibility(View.GONE);
				} else {
					title_desc.setVisibility(View.GONE);
				}
				checkBox.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()),
						PorterDuff.Mode.SRC_ATOP);
				// Pre-fills the name as first name, a space and last name, from the attendee row
				// matching the stored user id.
				Attendee attendet = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.valueOf(PreferencesNorralix.getId(getContext())), getActivity());

				name_field.setText(attendet.getName(getContext()) + " " +attendet.getLastName(getContext()));

				question_field.addTextChangedListener(new TextWatcher() {

					public void afterTextChanged(Editable s) {
					}

					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
						// Shows the current length against 250; this only displays the count.
						counterTxt.setText(question_field.getText().length() +  " / 250");
					}

				});

				ImageButton imageButton = layout.findViewById(R.id.close_question);
				imageButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});

				Button add_question = layout.findViewById(R.id.send_question);

				add_question.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (sending_qa) {
							return;
						}
						sending_qa = true;

						nameStr = name_field.getText().toString().trim();
						questionStr = question_field.getText().toString().trim();

						// Validation runs on the trimmed text before the anonymous label replaces
						// the name, so a name is required even when the box is ticked.
						if (checkFields()) {



							if (checkBox.isChecked()) {
								stateCheckBox = 1;
								nameStr = getContext().getResources().getString(R.string.anonymous);
							} else {
								stateCheckBox = 0;
							}

							QANotSend qaNative = new QANotSend();
							//Save in offline database
							int numero = -1 - new Random().nextInt(Integer.MAX_VALUE);

							qaNative.setId(numero);
							qaNative.setName(nameStr);
							qaNative.setQuestion(questionStr);
							qaNative.setAnonymous(stateCheckBox);
							qaNative.setSend(0);
							qaNative.setScreen(PreferencesNorralix.getSalaId(getContext()));
							// The row is saved with send 0 and shown through updateData before the
							// request goes out, so it keeps send 0 if the request fails.
							mQANativeNotSendDAOImplem.insert(qaNative, eventDatabase, getActivity());
							alertDialog.dismiss();
							sending_qa = false;
							updateData();

							addQuestion(qaNative);
						} else {
							sending_qa = false;
						}
					}
				});

				add_question.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()),
						PorterDuff.Mode.SRC_ATOP);

				alertDialog.show();

			}
		});


		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		adapterNotSend = new QANotSendAdapter(arrNotSend, getContext());
		recyclerNotSend.setAdapter(adapterNotSend);
		adapterNotSend.notifyDataSetChanged();



		getQASessionsLive(1);
		//Init sockets
		initSocket();
		
		return rootView;
	}

	/**
	 * Shows a toast and returns false when either trimmed field is empty.
	 */
	private boolean checkFields() {
		if(nameStr.equals("") || questionStr.equals("")) {

			Toast.makeText(getContext(), getString(R.string.missing_fields), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Posts "qa_add". getParams reads the shared fields questionStr, nameStr and stateCheckBox
	 * rather than the row itself, and sends the row's screen as both "screen" and "session".
	 */
	private void addQuestion(final QANotSend qaNativeAdd) {
		StringRequest postRequest = new StringRequest(Request.Method.POST, API_URL,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response) {
						if (!isAdded() || getActivity() == null) {
							return;
						}
						try {
							// On success the local row is marked as sent. With the node flag set,
							// the returned item is also stored and the raw reply is emitted over
							// the socket with the screen and event ids; without it, own items are
							// fetched again.
							parseJSONAddQuestion(response, qaNativeAdd);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						sending_qa = false;
						if (PreferencesNorralix.getNodeQA(getActivity())) {
							//Parsing single item
							try {
								parseJSONgetAddSingleQA(response);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Socket socket = SocketInstance.getInstance();
							socket.emit("qas", "add", response, PreferencesNorralix.getSalaId(getActivity()), PreferencesNorralix.getIdEvent(getActivity()), 0);
						} else {

							getQASessionsMy();
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a failed request the row stays at send 0 and the dialog is closed.
						sending_qa = false;
						alertDialog.dismiss();
					}
				}
		) {

			@Override
			protected Map<String, String> getParams()
			{
				Map<String, String>  params = new HashMap<String, String>();
				params.put("action", "qa_add");
				params.put("token", PreferencesNorralix.getToken(getContext()));
				params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
				params.put("question", questionStr);
				params.put("name", nameStr);
				params.put("anonymous", String.valueOf(stateCheckBox));
				params.put("screen",  String.valueOf(qaNativeAdd.getScreen()));
				params.put("session",  String.valueOf(qaNativeAdd.getScreen()));
				params.put("os", "android");
				return params;
			}

		};

		VolleySingleton.getInstance(getContext()).addToRequestQueue(postRequest);
	}

	/**
	 * Needs both "error" and "error_name" in the reply, otherwise it throws a JSONException, the
	 * caller prints it and the row stays unsent.
	 */
	private void parseJSONAddQuestion(String response, QANotSend qaNative) throws JSONException {
		JSONObject jsonobject = new JSONObject(response);
		int error = jsonobject.getInt("error");
		String error_txt = jsonobject.getString("error_name");

		if (error == 0){
			qaNative.setSend(1);
			mQANativeNotSendDAOImplem.insert(qaNative, eventDatabase, getActivity());
		}
	}

	public void setAllEventsArray(ArrayList<QANative> arr) {
		// Creates a new adapter over the given list and stores it in the field, so
		// recyclerView.setAdapter must follow. Item clicks do nothing; the like callback sends a
		// like when my_like is 0 and an unlike otherwise.
		adapter = new NativeQAAdapter(type, arr, getContext(), new NativeQAAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(QANative item) {

			}

			@Override
			public void likeMessage(QANative qa) {
				if (qa.getMy_like() == 0) {
					likeQAs(action_like, qa);
				} else {
					likeQAs(action_unlike, qa);
				}
			}
		});
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows the empty page for an empty list; in types 1 and 2 the page is hidden whenever there
	 * are unsent questions, even if the list is empty.
	 */
	public void checkEmpty(ArrayList<QANative> array) {
		if (array.size() == 0) {
			emptyPage.setVisibility(View.VISIBLE);
		} else {
			emptyPage.setVisibility(View.GONE);
		}

		if (type == 0) {
			emptyPage.setTextView1(getString(R.string.empty_title_question_live));
			emptyPage.setTextView2(getString(R.string.empty_text_question_live));
		}

		if (type == 1) {
			emptyPage.setTextView1(getString(R.string.empty_title_question_my));
			emptyPage.setTextView2(getString(R.string.empty_text_question_my));
			if (arrNotSend.size() > 0) {
				emptyPage.setVisibility(View.GONE);
			}
		}

		if (type == 2) {
			emptyPage.setTextView1(getString(R.string.empty_title_question_my));
			emptyPage.setTextView2(getString(R.string.empty_text_question_my));
			if (arrNotSend.size() > 0) {
				emptyPage.setVisibility(View.GONE);
			}
		}

		adapter.notifyDataSetChanged();

	}

	private void likeQAs(final String action, final QANative qa) {
		StringRequest postRequest = new StringRequest(Request.Method.POST, API_URL,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response) {
						if (!isAdded() || getActivity() == null) {
							return;
						}

						// The emit must come before parseJSONlikeQAs, because that call changes
						// my_like and the emit reads my_like to choose add_like or remove_like.
						// The emit happens whatever the reply's error value.
						if (PreferencesNorralix.getNodeQA(getActivity())) {
							Socket socket = SocketInstance.getInstance();
							if (qa.getMy_like() == 0) {
								socket.emit("qas", "add_like" ,qa.getId(), PreferencesNorralix.getSalaId(getActivity()), PreferencesNorralix.getIdEvent(getActivity()), 0);

							} else {
								socket.emit("qas", "remove_like" ,qa.getId(), PreferencesNorralix.getSalaId(getActivity()), PreferencesNorralix.getIdEvent(getActivity()), 0);
							}
						}
						try {
							parseJSONlikeQAs(response, action, qa);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener()
				{
					// Failed like requests are ignored and the item's like state is left as it
					// was.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}
		) {

			@Override
			protected Map<String, String> getParams()
			{
				Map<String, String>  params = new HashMap<String, String>();
				params.put("action", action);
				params.put("qa", String.valueOf(qa.getId()));
				params.put("token", PreferencesNorralix.getToken(getActivity()));
				params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
				params.put("session",  String.valueOf(qa.getScreen()));
				params.put("os", "android");
				return params;
			}

		};

		VolleySingleton.getInstance(getContext()).addToRequestQueue(postRequest);
	}

	private void parseJSONlikeQAs(String response, String action, QANative qa) throws JSONException {
		JSONObject jsonobject = new JSONObject(response);
		int error = jsonobject.getInt("error");
		String error_txt = jsonobject.getString("error_name");

		// On success the like is toggled: an unliked item gets my_like 1 and +1, a liked item gets
		// my_like 0 and -1.
		if (error == 0){
			if (qa.getMy_like() == 0) {
				clickLikeMsg(qa.getId(), 1, 1);
			} else {
				clickLikeMsg(qa.getId(), 0, -1 );
			}
		}
	}

	/**
	 * Updates only items in liveArray. Example: likes 4, node flag off, sum 1 gives 5. With the
	 * flag on only my_like is stored here, and the count changes when the socket delivers add_like
	 * or remove_like to changeLikes.
	 */
	public void clickLikeMsg(int idmsg, int state, int sum){
		for (QANative qa: liveArray) {
			if (qa.getId() == idmsg) {

				qaNativeDAOImplem.likeMessage(eventDatabase, idmsg, state, getActivity());
				qa.setMy_like(state);
				if (!PreferencesNorralix.getNodeQA(getActivity())) {
					qa.setLikes(qa.getLikes() + sum);
				}

				qaNativeDAOImplem.totalMessagesLiked(eventDatabase, qa, getActivity());
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Adds sum to the count and saves the total; for example, 5 and a remove_like message give 4.
	 */
	public void changeLikes(int qa_id, int sum){
		for (QANative qa: liveArray) {
			if (qa.getId() == qa_id) {
				qa.setLikes(qa.getLikes() + sum);
				qaNativeDAOImplem.totalMessagesLiked(eventDatabase, qa, getActivity());
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * i == 1 chains an own-items fetch after the live parse, as the first load in onCreateView
	 * does; polling passes 0. On a failed request the lists are rebuilt from the database.
	 */
	private void getQASessionsLive(int i) {
		StringRequest postRequest = new StringRequest(Request.Method.POST, API_URL,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response) {
						if (!isAdded() || getActivity() == null) {
							return;
						}
						// Parsing runs in an AsyncTask so the DAO writes happen off the main
						// thread; onPostExecute then refreshes the lists.
						new parseQASessionsLive(i).execute(response);

					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error) {
						if (!isAdded() || getActivity() == null) {  return; }

						updateData();
					}
				}
		) {

			@Override
			protected Map<String, String> getParams()
			{
				Map<String, String>  params = new HashMap<String, String>();
				params.put("action", "qa_get_session_live");
				params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
				params.put("token", PreferencesNorralix.getToken(getActivity()));
				params.put("lang", Locale.getDefault().getLanguage());
				params.put("session", String.valueOf(PreferencesNorralix.getSalaId(getContext())));
				params.put("os", "android");
				return params;
			}

		};

		VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
	}

	/**
	 * Every returned item is stored with state 1, whatever its JSON state, and with the current
	 * screen id. After that the live rows for that screen are deleted and the parsed items
	 * inserted.
	 */
	private void parseJSONgetQASessionsLive(String response) throws JSONException {
		JSONObject jsonobject = new JSONObject(response);
		int error = jsonobject.getInt("error");
		String error_txt = jsonobject.getString("error_name");

		ArrayList<QANative> parsed = new ArrayList<>();
		if (error == 0){
			JSONArray jsonArray = jsonobject.getJSONArray("results");

			for (int i = 0; i < jsonArray.length(); i++){
				JSONObject jsonobjectSingle = jsonArray.getJSONObject(i);

				QANative qa = new QANative();
				int id = jsonobjectSingle.getInt("id");
				String question = jsonobjectSingle.getString("question");
				int user = jsonobjectSingle.getInt("user");
				int play = jsonobjectSingle.getInt("play");
				int anonymous = jsonobjectSingle.getInt("anonymous");
				qa.setId(id);
				qa.setQuestion(question);
				qa.setUser(user);
				qa.setPlay(play);
				qa.setScreen(PreferencesNorralix.getSalaId(getContext()));
				qa.setAnonymous(anonymous);
				if (jsonobjectSingle.has("state")) {
					qa.setState(jsonobjectSingle.getInt("state"));
				}
				qa.setState(1);
				if (jsonobjectSingle.has("name")) {
					qa.setName(jsonobjectSingle.getString("name"));
				}
				if (jsonobjectSingle.has("user_name")) {
					qa.setName(jsonobjectSingle.getString("user_name"));
				}
				if (jsonobjectSingle.has("my_like")) {
					qa.setMy_like(jsonobjectSingle.getInt("my_like"));
				}
				if (jsonobjectSingle.has("likes")) {
					qa.setLikes(jsonobjectSingle.getInt("likes"));
				}

				parsed.add(qa);

			}


		}
		qaNativeDAOImplem.deleteLive(eventDatabase, PreferencesNorralix.getSalaId(getActivity()), getActivity());
		for (QANative qa : parsed) {
			qaNativeDAOImplem.insert(qa, eventDatabase, getActivity());
		}
	}

	private void getQASessionsMy() {
		StringRequest postRequest = new StringRequest(Request.Method.POST, API_URL,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response) {
						if (!isAdded() || getActivity() == null) {
							return;
						}
						new parseQASessionsMy().execute(response);
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error) {
						if (!isAdded() || getActivity() == null) {  return; }
						updateData();
					}
				}
		) {

			@Override
			protected Map<String, String> getParams()
			{
				Map<String, String>  params = new HashMap<String, String>();
				params.put("action", "qa_get_session_my");
				params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
				params.put("token", PreferencesNorralix.getToken(getActivity()));
				params.put("lang", Locale.getDefault().getLanguage());
				params.put("session", String.valueOf(PreferencesNorralix.getSalaId(getContext())));
				params.put("os", "android");
				return params;
			}

		};

		VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
	}

	/**
	 * Unlike the live parse, items keep the state from the JSON; rows for the current screen are
	 * deleted and replaced with the parsed items.
	 */
	private void parseJSONgetQASessionsMy(String response) throws JSONException {
		JSONObject jsonobject = new JSONObject(response);
		int error = jsonobject.getInt("error");
		String error_txt = jsonobject.getString("error_name");

		ArrayList<QANative> parsed = new ArrayList<>();
		if (error == 0){
			JSONArray jsonArray = jsonobject.getJSONArray("results");

			for (int i = 0; i < jsonArray.length(); i++){
				JSONObject jsonobjectSingle = jsonArray.getJSONObject(i);

				QANative qa = new QANative();
				int id = jsonobjectSingle.getInt("id");
				String question = jsonobjectSingle.getString("question");
				int user = jsonobjectSingle.getInt("user");
				int play = jsonobjectSingle.getInt("play");
				int anonymous = jsonobjectSingle.getInt("anonymous");
				qa.setId(id);
				qa.setQuestion(question);
				qa.setUser(user);
				qa.setPlay(play);
				qa.setScreen(PreferencesNorralix.getSalaId(getContext()));
				qa.setAnonymous(anonymous);
				if (jsonobjectSingle.has("state")) {
					qa.setState(jsonobjectSingle.getInt("state"));
				}
				if (jsonobjectSingle.has("name")) {
					qa.setName(jsonobjectSingle.getString("name"));
				}
				if (jsonobjectSingle.has("user_name")) {
					qa.setName(jsonobjectSingle.getString("user_name"));
				}
				if (jsonobjectSingle.has("my_like")) {
					qa.setMy_like(jsonobjectSingle.getInt("my_like"));
				}
				if (jsonobjectSingle.has("likes")) {
					qa.setLikes(jsonobjectSingle.getInt("likes"));
				}

				parsed.add(qa);

			}


		}
		qaNativeDAOImplem.deleteMy(eventDatabase, PreferencesNorralix.getSalaId(getActivity()), getActivity());
		for (QANative qa : parsed) {
			qaNativeDAOImplem.insert(qa, eventDatabase, getActivity());
		}
	}

	/**
	 * Fetches one item by id with "qa_get"; the reply is stored with the given status forced onto
	 * it.
	 */
	private void getQA(int qa_id, int status) {
		StringRequest postRequest = new StringRequest(Request.Method.POST, API_URL,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response) {
						if (!isAdded() || getActivity() == null) {
							return;
						}
						new parseQA(status).execute(response);

					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error) {
						if (!isAdded() || getActivity() == null) {  return; }

						updateData();
					}
				}
		) {

			@Override
			protected Map<String, String> getParams()
			{
				Map<String, String>  params = new HashMap<String, String>();
				params.put("action", "qa_get");
				params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
				params.put("token", PreferencesNorralix.getToken(getActivity()));
				params.put("lang", Locale.getDefault().getLanguage());
				params.put("qa", String.valueOf(qa_id));
				params.put("os", "android");
				return params;
			}

		};

		VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
	}

	private void parseJSONgetQA(String response, int status) throws JSONException {
		JSONObject jsonobject = new JSONObject(response);
		int error = jsonobject.getInt("error");
		String error_txt = jsonobject.getString("error_name");

		if (error == 0){
			JSONObject jsonobjectSingle = jsonobject.getJSONObject("result");

			QANative qa = new QANative();
			int id = jsonobjectSingle.getInt("id");
			String question = jsonobjectSingle.getString("question");
			int user = jsonobjectSingle.getInt("user");
			int play = jsonobjectSingle.getInt("play");
			int anonymous = jsonobjectSingle.getInt("anonymous");
			qa.setId(id);
			qa.setQuestion(question);
			qa.setUser(user);
			qa.setPlay(play);
			qa.setScreen(PreferencesNorralix.getSalaId(getContext()));
			qa.setAnonymous(anonymous);
			if (jsonobjectSingle.has("state")) {
				qa.setState(jsonobjectSingle.getInt("state"));
			}
			// The caller's status overrides the JSON state.
			qa.setState(status);
			if (jsonobjectSingle.has("name")) {
				qa.setName(jsonobjectSingle.getString("name"));
			}
			if (jsonobjectSingle.has("user_name")) {
				qa.setName(jsonobjectSingle.getString("user_name"));
			}
			if (jsonobjectSingle.has("my_like")) {
				qa.setMy_like(jsonobjectSingle.getInt("my_like"));
			}
			if (jsonobjectSingle.has("likes")) {
				qa.setLikes(jsonobjectSingle.getInt("likes"));
			}

			qaNativeDAOImplem.insert(qa, eventDatabase, getActivity());



		}
	}

	/**
	 * Reads the "result" item from a qa_add reply and keeps its JSON state. It runs on the main
	 * thread from onResponse and rebuilds the lists itself.
	 */
	private void parseJSONgetAddSingleQA(String response) throws JSONException {
		JSONObject jsonobject = new JSONObject(response);
		int error = jsonobject.getInt("error");
		String error_txt = jsonobject.getString("error_name");

		if (error == 0){
			JSONObject jsonobjectSingle = jsonobject.getJSONObject("result");

			QANative qa = new QANative();
			int id = jsonobjectSingle.getInt("id");
			String question = jsonobjectSingle.getString("question");
			int user = jsonobjectSingle.getInt("user");
			int play = jsonobjectSingle.getInt("play");
			int anonymous = jsonobjectSingle.getInt("anonymous");
			qa.setId(id);
			qa.setQuestion(question);
			qa.setUser(user);
			qa.setPlay(play);
			qa.setScreen(PreferencesNorralix.getSalaId(getContext()));
			qa.setAnonymous(anonymous);
			if (jsonobjectSingle.has("state")) {
				qa.setState(jsonobjectSingle.getInt("state"));
			}
			if (jsonobjectSingle.has("name")) {
				qa.setName(jsonobjectSingle.getString("name"));
			}
			if (jsonobjectSingle.has("user_name")) {
				qa.setName(jsonobjectSingle.getString("user_name"));
			}
			if (jsonobjectSingle.has("my_like")) {
				qa.setMy_like(jsonobjectSingle.getInt("my_like"));
			}
			if (jsonobjectSingle.has("likes")) {
				qa.setLikes(jsonobjectSingle.getInt("likes"));
			}

			qaNativeDAOImplem.insert(qa, eventDatabase, getActivity());
			updateData();
		}
	}

	/**
	 * load_my == 1 means the own-items fetch follows once the live rows are stored; otherwise the
	 * lists are rebuilt directly.
	 */
	private class parseQASessionsLive extends AsyncTask<String , String, String> {
		int load_my;
		public parseQASessionsLive(int i) {
			this.load_my = i;
		}

		@Override
		protected String doInBackground(String... strings) {
			try {
				// Live rows for the screen are replaced once the reply has parsed, so items no
				// longer live drop out. A non-zero error leaves them deleted; a reply that fails to
				// parse keeps them.
				parseJSONgetQASessionsLive(strings[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// The fragment may have been detached while the background parse ran, so nothing is
			// touched then.
			if (!isAdded() || getActivity() == null) {  return; }

			if (load_my == 1) {
				getQASessionsMy();
			} else {
				updateData();
			}

		}
	}

	private class parseQASessionsMy extends AsyncTask<String , String, String> {

		@Override
		protected String doInBackground(String... strings) {
			try {
				// Own rows for the screen are replaced in the same way, with the same effect
				// on a failed reply.

				parseJSONgetQASessionsMy(strings[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (!isAdded() || getActivity() == null) {  return; }
			updateData();

		}
	}

	/**
	 * Carries the status that parseJSONgetQA forces onto the fetched item.
	 */
	private class parseQA extends AsyncTask<String , String, String> {
		int status;

		public parseQA(int status) {
			this.status = status;
		}

		@Override
		protected String doInBackground(String... strings) {
			try {
				parseJSONgetQA(strings[0], status);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (!isAdded() || getActivity() == null) {  return; }
			updateData();

		}
	}

}
