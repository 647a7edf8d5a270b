/*
 * Lists help questions from Help_Details as expandable rows of the help_adapter layout. Each row
 * binds its question and answer text and starts collapsed with the answer hidden. The add and less
 * icons switch the row between expanded and collapsed. Their listeners capture the holder and
 * change only that row's views.
 */
package com.lanlelix.android.laddu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnezo.laddupilot.R;
import com.lanlelix.android.laddu.model.Help_Details;

import java.util.List;

public class Help_Adapter extends RecyclerView.Adapter<Help_Adapter.ViewHolder> {
    private List<Help_Details> help_details;
    Context context;

    /**
     * In every state the code sets, exactly one of add and less is visible: add expands the row
     * and less collapses it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView question, answer;
        public ImageView add, less;

        public ViewHolder(View v) {
            super(v);
            question = (TextView) v.findViewById(R.id.question);
            answer = (TextView) v.findViewById(R.id.answer);
            add = (ImageView) v.findViewById(R.id.add);
            less = (ImageView) v.findViewById(R.id.less);

        }
    }


    public Help_Adapter(List<Help_Details> help_details) {
        this.help_details = help_details;
    }

    @Override
    public Help_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.help_adapter, parent, false);

        context = parent.getContext();
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final Help_Adapter.ViewHolder holder, int position) {
        final Help_Details details = help_details.get(position);
        holder.question.setText(details.getQuestion());
        holder.answer.setText(details.getAnswer());
        // A recycled holder may still show another question's answer, so each row starts collapsed
        holder.answer.setVisibility(View.GONE);
        holder.less.setVisibility(View.GONE);
        holder.add.setVisibility(View.VISIBLE);

        // The expanded state lives only in the views. Because binding resets every row to
        // collapsed, a row scrolled away and bound again shows collapsed.
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.question.setVisibility(View.VISIBLE);
                holder.answer.setVisibility(View.VISIBLE);
                holder.less.setVisibility(View.VISIBLE);
                holder.add.setVisibility(View.GONE);
            }
        });

        // Returns the row to the state binding leaves it in, with the answer and less hidden and
        // add visible.
        holder.less.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.add.setVisibility(View.GONE);
                holder.less.setVisibility(View.GONE);
                holder.answer.setVisibility(View.GONE);
                holder.add.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public int getItemCount() {
        // One row per help entry, counted from the list at call time.
        return help_details.size();
    }
}
