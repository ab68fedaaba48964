/*
 * Holds the Q&A view for one agenda session. newInstance places the session in the arguments
 * bundle, and onCreate reads it back.
 */
package com.norralix.eventsbox.agendaStream;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agenda.Agenda;

public class AgendaQAFragment extends Fragment {

  private Agenda agendaSelected;

  /**
   * The framework re-creates fragments through this empty constructor and restores the arguments
   * bundle along with them.
   */
  public AgendaQAFragment() {}

  public static AgendaQAFragment newInstance(Agenda agenda) {
    AgendaQAFragment fragment = new AgendaQAFragment();
    Bundle args = new Bundle();
    args.putSerializable("agenda", agenda);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getArguments() is null when the fragment was built with the constructor rather than
    // newInstance.
    agendaSelected = (Agenda) getArguments().getSerializable("agenda");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_agenda_q_a, container, false);
  }
}
