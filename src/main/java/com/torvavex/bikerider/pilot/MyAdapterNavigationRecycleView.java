/*
 * Binds the drawer's list of icon-and-title items to rows and turns a tap into an action. The tap
 * is chosen by the row's title text: booking history, the phone dialer or the store page. The list
 * and the font are fixed at construction, and every row shares the one typeface.
 */
package com.torvavex.bikerider.pilot;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * The navigation drawer's rows: an icon and a title each; a tapped row opens what its title says.
 */
public class MyAdapterNavigationRecycleView extends RecyclerView.Adapter<MyAdapterNavigationRecycleView.MyViewHolder> {

    /**
     * Used both for inflating rows and for starting the activity a tapped row chooses.
     */
    private final Context context;
    private final List<MyInformation> data;
    private final LayoutInflater inflater;
    private final Typeface typeface;

    public MyAdapterNavigationRecycleView(Context context, List<MyInformation> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
        // Loaded once from assets and reused by every bound row.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + MyConfig.FONT);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.navigation_row, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MyInformation current = data.get(position);
        holder.imageView.setImageResource(current.iconId);
        holder.textView.setText(current.title);
        holder.textView.setTypeface(typeface);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private void open(String title) {
        Intent intent;
        // Matched on the exact title text, so a row whose title differs by spelling or case falls
        // to default and does nothing.
        switch (title) {
            case "Booking History":
                intent = new Intent(context, BookingHistoryListActivity.class);
                break;
            case "Contact":
                // The toll-free number the registration dialog gives.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:1800 555 0100"));
                break;
            case "Feedback":
                // Opens this app's own store page, using the package name at runtime.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                break;
            default:
                return;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app found to open this", Toast.LENGTH_SHORT).show();
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        TextView textView;

        MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageViewNavigationRow);
            textView = itemView.findViewById(R.id.textViewNavigationRow);
            // The holder is its own listener, so a recycled row always reports the position it is
            // bound to at tap time.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            open(data.get(getAdapterPosition()).title);
        }
    }
}
