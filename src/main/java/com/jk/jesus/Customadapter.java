/*
 * Shows each VideoModel of the given list as a row_video row with its name, and highlights the
 * rows whose iscurrentclick flag is set. The list is kept by reference, so flag or item changes
 * appear only when the owner has rows rebound. A tapped row reports its current adapter position
 * through the callback.
 */
package com.jk.jesus;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the videos by name, marks the current one and hands a tapped row's position to the
 * callback.
 */
public class Customadapter extends RecyclerView.Adapter<Customadapter.ViewHolder> {

    public interface CatAdapterbigCallback {
        void onItemClicked(int position);
    }

    Context context;
    ArrayList<VideoModel> video_array;
    CatAdapterbigCallback callback;
    String cat;

    public Customadapter(Context context, ArrayList<VideoModel> video_array, CatAdapterbigCallback callback, String cat) {
        this.context = context;
        this.video_array = video_array;
        this.callback = callback;
        this.cat = cat;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_video, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        VideoModel model = video_array.get(position);

        holder.tv_name.setText(model.getName());
        // Both branches set the colour because holders are reused: a row that was current would
        // otherwise keep the highlight when bound to another entry.
        holder.tv_name.setBackgroundColor(model.isIscurrentclick() ? context.getResources().getColor(R.color.current_row) : Color.TRANSPARENT);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time rather than taken from position, so the index stays right after
                // items move; it can be RecyclerView.NO_POSITION (-1) while the row awaits layout
                // or removal.
                callback.onItemClicked(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return video_array.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }
}
