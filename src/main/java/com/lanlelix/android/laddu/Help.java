/*
 * Builds the help list from two string arrays, pairs each question with the answer at the same
 * index, and shows the pairs in a vertical RecyclerView.
 */
package com.lanlelix.android.laddu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnezo.laddupilot.R;
import com.lanlelix.android.laddu.adapter.Help_Adapter;
import com.lanlelix.android.laddu.model.Help_Details;

import java.util.ArrayList;
import java.util.List;

/**
 * Questions and answers from the help_questions and help_answers string arrays.
 */
public class Help extends Fragment {

    RecyclerView recyclerView;
    private List<Help_Details> feeditem = new ArrayList<>();
    private Help_Adapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        String[] questions = getResources().getStringArray(R.array.help_questions);
        String[] answers = getResources().getStringArray(R.array.help_answers);
        // feeditem is a field that outlives the view, so it is cleared to avoid duplicate entries
        // when the view is recreated.
        feeditem.clear();
        // The loop follows questions.length. answers needs at least as many entries, or answers[i]
        // throws ArrayIndexOutOfBoundsException; extra answers are ignored.
        for (int i = 0; i < questions.length; i++) {
            Help_Details details = new Help_Details();
            details.setQuestion(questions[i]);
            details.setAnswer(answers[i]);
            feeditem.add(details);
        }

        mAdapter = new Help_Adapter(feeditem);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        return view;
    }
}
