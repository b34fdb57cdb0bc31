/*
 * Binds a question item to the question-list row layout: its content, its price prefixed by a
 * currency sign, and its ask time, with the close label always hidden. The answer label shows only
 * for states "1" and "6". A click on the whole row hands the item and the row's current adapter
 * position to the AnswerListener given at construction.
 */
package com.renvitec.doctor.comm.manager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorritor.multi.adapter.ItemViewBinder;
import com.lorritor.multi.adapter.holder.BaseViewHolder;
import com.renvitec.doctor.R;
import com.renvitec.doctor.models.entity.AnswerListResponse;

/**
 * A paid question under the workbench, in the row layout of the question list; questions still
 * open to this doctor (states 1 and 6) show the answer prompt.
 */
public class AnswerBinder extends ItemViewBinder<AnswerListResponse.AnswerItem, BaseViewHolder> {

    private final AnswerListener listener;

    public AnswerBinder(AnswerListener listener) {
        this.listener = listener;
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new BaseViewHolder(inflater.inflate(R.layout.activity_answer_list_item, parent, false));
    }

    @Override
    protected void onBindViewHolder(final BaseViewHolder holder, final AnswerListResponse.AnswerItem item) {
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.text_question)).setText(item.content);
        ((TextView) view.findViewById(R.id.text_money)).setText(String.format("\uffe5%s", item.price));
        ((TextView) view.findViewById(R.id.text_time)).setText(item.askTime);
        view.findViewById(R.id.text_close).setVisibility(View.GONE);
        // Rows are recycled, so visibility is set both ways on every bind; otherwise a row reused
        // for another state could keep the previous question's label.
        view.findViewById(R.id.text_answer).setVisibility("1".equals(item.state) || "6".equals(item.state) ? View.VISIBLE : View.GONE);
        // If the RecyclerAdapter has an OnItemClickListener, it sets its own listener on this
        // itemView after this bind and so replaces this one.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because the bind-time position goes stale
                // after inserts or removals; it may be NO_POSITION (-1) for a row being removed.
                listener.onAnswerClick(item, holder.getAdapterPosition());
            }
        });
    }

    public interface AnswerListener {
        void onAnswerClick(AnswerListResponse.AnswerItem item, int position);
    }
}
