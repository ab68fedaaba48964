/*
 * Shows one survey's questions and posts the user's answers. onCreate reads the survey id from the
 * launching intent, sets up the list and starts a form POST. The response string goes to a
 * background task that parses it into parsedSurveyArrayList and the survey field, and that task's
 * UI-thread step then moves the rows into the adapter's list. When the adapter calls onButtonClick
 * with a list of questions, each answer becomes a JSON object, an empty required answer stops the
 * submission, and the array is posted. The reply shows either a completion dialog that closes the
 * screen or a retry message.
 */
package com.norralix.eventsbox.surveys;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.ESurvey;
import com.norralix.eventsbox.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailSurveyNativeActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private SpinKitView spinKitView;
    /**
     * Backs the adapter and is changed only in onPostExecute, on the UI thread.
     */
    private ArrayList<SurveyQuestion> surveyArrayList;
    /**
     * Filled by parseJSONgetQuestionSurveys on the background thread and emptied into
     * surveyArrayList by onPostExecute, so the adapter's list is never written off the UI thread.
     */
    private final ArrayList<SurveyQuestion> parsedSurveyArrayList = new ArrayList<>();
    private SurveyQuestionAdapter surveyQuestionAdapter;
    /**
     * Sent as the survey parameter in both requests; read from the esurvey intent extra, and 0 if
     * that extra is absent.
     */
    private int survey_id = 0;
    /**
     * Reused while parsing: cleared at the start of each type 2 question and refilled with one
     * id/text map per option.
     */
    private final ArrayList<Map<String, String>> optionMaps = new ArrayList<>();
    /**
     * Set only when the question response has error 0; its name becomes the action bar title.
     */
    private ESurvey survey;

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_survey_native);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        final Intent intent = getIntent();
        survey_id = intent.getIntExtra("esurvey", 0);
        surveyArrayList = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_detail_survey);
        spinKitView = (SpinKitView) findViewById(R.id.spin_kit_detail_survey);
        // The adapter wraps surveyArrayList itself, so rows appear only once onPostExecute adds
        // the background parse's rows to that list and notifies.
        surveyQuestionAdapter = new SurveyQuestionAdapter(getApplicationContext(), surveyArrayList, new SurveyQuestionAdapter.OnItemClickListener() {
            @Override
            public void onButtonClick(ArrayList<SurveyQuestion> surveyQuestionArrayList) {
                JSONArray jsonArray = new JSONArray();
                try {
                    for (SurveyQuestion fSurvey : surveyQuestionArrayList) {
                        if (fSurvey.getRequired() == 1) {
                            // A required row must have a non-empty value; its type decides which
                            // alert message appears.
                            if (fSurvey.getValue().equals("")) {
                                alertCompleteAllFields(fSurvey.getType());
                                return;
                            } else {
                                JSONObject jsonObject = new JSONObject();
                                if (fSurvey.getType() == 0) {
                                    jsonObject.put("answer_text", fSurvey.getValue());
                                } else if (fSurvey.getType() == 1) {
                                    if (fSurvey.getValue().equals("")) {
                                        jsonObject.put("answer_rate", 0);
                                    } else {
                                        // Type 1 and 2 rows must hold their answer as a decimal
                                        // integer string for Integer.valueOf.
                                        jsonObject.put("answer_rate", Integer.valueOf(fSurvey.getValue()));
                                    }
                                } else if (fSurvey.getType() == 2) {
                                    if (fSurvey.getValue().equals("")) {
                                        jsonObject.put("answer_option", 0);
                                    } else {
                                        jsonObject.put("answer_option", Integer.valueOf(fSurvey.getValue()));
                                    }

                                }
                                jsonObject.put("question", fSurvey.getId());
                                jsonObject.put("answer_image", "");
                                jsonArray.put(jsonObject);
                            }
                        } else {
                            JSONObject jsonObject = new JSONObject();
                            if (fSurvey.getType() == 0) {
                                jsonObject.put("answer_text", fSurvey.getValue());
                            } else if (fSurvey.getType() == 1) {
                                if (fSurvey.getValue().equals("")) {
                                    jsonObject.put("answer_rate", 0);
                                } else {
                                    jsonObject.put("answer_rate", Integer.valueOf(fSurvey.getValue()));
                                }
                            } else if (fSurvey.getType() == 2) {
                                if (fSurvey.getValue().equals("")) {
                                    jsonObject.put("answer_option", 0);
                                } else {
                                    jsonObject.put("answer_option", Integer.valueOf(fSurvey.getValue()));
                                }
                            }


                            jsonObject.put("question", fSurvey.getId());
                            jsonObject.put("answer_image", "");
                            jsonArray.put(jsonObject);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached only when no required row was empty.
                sendSurveys(jsonArray);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(surveyQuestionAdapter);
        // Volley delivers the response on the main thread after onCreate returns, so showing the
        // spinner after queuing the request still comes before the response.
        getQuestionSurveys();
        spinKitView.setVisibility(View.VISIBLE);
    }

    /**
     * Parses the response off the UI thread. doInBackground returns null, and the results travel
     * through the activity's fields instead.
     */
    private class parseQuestionSurveys extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // A JSONException here is only logged; onPostExecute still runs and shows any rows
                // added before the failure.
                parseJSONgetQuestionSurveys(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // survey stays null when the server reports an error or the response can't be parsed
            if (getSupportActionBar() != null && survey != null) {
                getSupportActionBar().setTitle(survey.getName());
            }
            spinKitView.setVisibility(View.GONE);
            // Appending and then clearing leaves the staging list empty for any later parse.
            surveyArrayList.addAll(parsedSurveyArrayList);
            parsedSurveyArrayList.clear();
            surveyQuestionAdapter.notifyDataSetChanged();
        }
    }

    private void getQuestionSurveys() {
        // Form POST whose action parameter selects the question fetch; event and token come from
        // the stored preferences.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Each response gets a new task, because an AsyncTask instance can be
                        // executed only once.
                        new parseQuestionSurveys().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the spinner is hidden and the list stays empty; no retry is
                        // made.
                        Toast.makeText(getApplicationContext(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        spinKitView.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "survey_get_questions");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("survey", String.valueOf(survey_id));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * The error, error_name and total keys must all exist, or getInt/getString throws before
     * anything is parsed. Only error 0 builds the survey and its rows; any other value leaves both
     * unchanged.
     */
    private void parseJSONgetQuestionSurveys(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");
        if (error == 0) {
            JSONObject jsonObjects = jsonObject.getJSONObject("result");
            survey = new ESurvey();
            int id = jsonObjects.getInt("id");
            String name = jsonObjects.getString("name");
            String desc = jsonObjects.getString("description");
            survey.setName(name);
            survey.setDesc(desc);
            // Each question needs id, question, type, stars and required. A missing key throws and
            // ends the loop, and earlier rows are kept.
            JSONArray jsonArray = jsonObjects.getJSONArray("questions");
            for (int i = 0; i < jsonArray.length(); i++) {
                SurveyQuestion surveyQuestion = new SurveyQuestion();
                JSONObject jsonObjectq = jsonArray.getJSONObject(i);
                int id_q = jsonObjectq.getInt("id");
                String question = jsonObjectq.getString("question");
                int type = jsonObjectq.getInt("type");
                int stars = jsonObjectq.getInt("stars");
                int required = jsonObjectq.getInt("required");
                // Only type 2 rows read options; other types get no option map here.
                if (type == 2) {
                    optionMaps.clear();
                    JSONArray jsonArray1 = jsonObjectq.getJSONArray("options");
                    if (jsonArray1 != null) {
                        for (int ii = 0; ii < jsonArray1.length(); ii++) {
                            JSONObject jsonObjectoption = jsonArray1.getJSONObject(ii);
                            int id_option = jsonObjectoption.getInt("id");
                            String value = jsonObjectoption.getString("text");
                            final Map<String, String> surveyMap = new HashMap<>();
                            surveyMap.put("id", String.valueOf(id_option));
                            surveyMap.put("text", value);
                            optionMaps.add(surveyMap);
                        }
                        surveyQuestion.setOptionMap(optionMaps);
                    } else {
                        surveyQuestion.setOptionMap(null);
                    }

                }


                surveyQuestion.setId(id_q);
                surveyQuestion.setQuestion(question);
                surveyQuestion.setType(type);
                surveyQuestion.setStars(stars);
                surveyQuestion.setRequired(required);
                // Every answer starts empty, so a required question counts as unanswered until the
                // adapter sets a value.
                surveyQuestion.setValue("");

                parsedSurveyArrayList.add(surveyQuestion);

            }
            // After all questions, a row of type 20 with an empty value and no id set is appended,
            // so a successful parse always ends with this row.
            SurveyQuestion surveyQuestion = new SurveyQuestion();
            surveyQuestion.setType(20);
            surveyQuestion.setValue("");

            parsedSurveyArrayList.add(surveyQuestion);

        }

    }

    private void sendSurveys(final JSONArray jsonArray) {
        // Posts the answers array as its JSON text in the answers parameter, together with the
        // same event, token and survey values as the fetch.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Skips the reply dialog when the screen is already closing.
                        if (isFinishing()) return;
                        try {
                            parseJSONgetSendSurveys(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure only shows a toast; the screen stays open so the
                        // answers can be sent again.
                        Toast.makeText(getApplicationContext(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "survey_answer");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("survey", String.valueOf(survey_id));
                params.put("answers", String.valueOf(jsonArray));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetSendSurveys(String resultjs) throws JSONException {
        // As with the question response, error and error_name must exist, or parsing throws and no
        // dialog is shown.
        JSONObject jsonObject = new JSONObject(resultjs);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        // Error 0 shows a non-cancelable dialog whose OK closes the screen; any other value shows
        // a retry message and keeps the screen open.
        if (error == 0) {
            new AlertDialog.Builder(DetailSurveyNativeActivity.this)
                    .setCancelable(false)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getString(R.string.survey_done_desc))
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .show();
        } else {
            new AlertDialog.Builder(DetailSurveyNativeActivity.this)
                    .setCancelable(false)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage("No se ha podido enviar correctamente, por favor vu\u00e9lvalo a intentar")
                    .setNegativeButton("OK", null)
                    .show();
        }
    }

    private class parseSendSurveys extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Type 4 gets the photo message, and every other type gets the generic complete-fields
     * message.
     */
    public void alertCompleteAllFields(int type) {
        String messg = type == 4 ? getResources().getString(R.string.required_photo) : getResources().getString(R.string.complete_fields);
        new AlertDialog.Builder(DetailSurveyNativeActivity.this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(messg)
                .setNegativeButton("OK", null)
                .show();
    }
}
