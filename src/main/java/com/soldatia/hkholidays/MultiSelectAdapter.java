/*
 * Shows dated notes in a RecyclerView, colouring each row by whether its date is before today and
 * whether it is a holiday. The row at itemPos, the last entry dated before today, is inflated from
 * a separate today layout. Rows found in selected_noteList get a selected background, and an
 * accessibility high-contrast setting draws holiday dates in a red circle. Both lists belong to
 * the caller, so after changing noteList the caller must call updateItemPos before notifying the
 * adapter.
 */
package com.soldatia.hkholidays;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MultiSelectAdapter extends RecyclerView.Adapter{
    public Context mContext;
    public ArrayList<ListModel> noteList = new ArrayList<>();
    /**
     * Membership is tested with contains, and ListModel does not override equals, so a row counts
     * as selected only when this list holds that same object.
     */
    public ArrayList<ListModel> selected_noteList = new ArrayList<>();
    /**
     * -1 means no row uses the today layout, since no position equals it.
     */
    public int itemPos = -1;
    public Calendar cal = Calendar.getInstance();
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Today as an integer such as 20241225; fixed-width yyyyMMdd digits compare numerically in
     * date order. It is computed once, so an adapter kept past midnight still uses the day it was
     * created.
     */
    public int todayDate = Integer.parseInt(dateFormat.format(cal.getTime()));
    private static final int ITEM_VIEW_TYPE = 0;
    private static final int AD_VIEW_TYPE = 1;
    private static final int TODAY_VIEW_TYPE = 2;
    private Boolean highContrastText = false;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView monthday;
        public TextView year;
        public TextView note;
        public TextView weekday;
        public LinearLayout ll_listitem;

        public MyViewHolder(View view) {
            super(view);

            // Each new holder rereads the setting into the adapter-wide flag, so a change affects
            // binding only after another holder is created.
            highContrastText = Accessibility.highContrastText(mContext);

            monthday = view.findViewById(R.id.notesMonthDay);
            year = view.findViewById(R.id.notesYear);
            weekday = view.findViewById(R.id.notesWeekDay);
            note = view.findViewById(R.id.notes_note);
            ll_listitem = view.findViewById(R.id.ll_listitem);
        }
    }

    /**
     * Keeps the caller's lists themselves, not copies.
     */
    public MultiSelectAdapter(Context mContext, ArrayList<ListModel> noteList, ArrayList<ListModel> selected_noteList) {
        this.mContext = mContext;
        this.noteList = noteList;
        this.selected_noteList = selected_noteList;

        // Position of the last entry dated before today
        for(int i = 0; i < noteList.size(); i++) {
            // For dates 20240101, 20240601 and 20250101 with today 20240701, indexes 0 and 1
            // qualify and itemPos ends at 1; in any order it is the highest qualifying index.
            if(Integer.parseInt(noteList.get(i).getFullDate()) < todayDate){
                itemPos = i;
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts use MyViewHolder, so today_item must contain views with the same ids, since
        // binding sets text on all of them.
        switch (viewType) {
            case TODAY_VIEW_TYPE:
                View todayView = LayoutInflater.from(parent.getContext()).inflate(R.layout.today_item, parent, false);
                return new MultiSelectAdapter.MyViewHolder(todayView);
            default:
                View listView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notes_item, parent, false);
                return new MultiSelectAdapter.MyViewHolder(listView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (itemPos == position) {
            return TODAY_VIEW_TYPE;
        }
        return ITEM_VIEW_TYPE;
    }

    /**
     * Recomputes itemPos by the constructor's rule; an empty list or one with no past dates resets
     * it to -1.
     */
    public void updateItemPos() {
        itemPos = -1;

        for(int i = 0; i < noteList.size(); i++) {
            if(Integer.parseInt(noteList.get(i).getFullDate()) < todayDate){
                itemPos = i;
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            default:
                break;
        }

        final MyViewHolder myholder = (MyViewHolder) holder;

        final ListModel listModel = noteList.get(holder.getAdapterPosition());
        final String mdaydetail = listModel.getMonthDate();
        final String yeardetail = listModel.getYear();
        final String weekdaydetail = listModel.getWeekday();
        final String notedetail = listModel.getNote();
        // The full date must be digits in yyyyMMdd form, or this throws NumberFormatException.
        final int fulldate = Integer.parseInt(listModel.getFullDate());
        final Boolean isPast = fulldate < todayDate;
        // Unboxed in the branches below, so a null flag throws.
        final Boolean isHoliday = listModel.isHoliday();

        myholder.monthday.setText(mdaydetail);
        myholder.year.setText(yeardetail);
        myholder.note.setText(notedetail);
        myholder.weekday.setText(weekdaydetail);

        myholder.note.setTextColor(ContextCompat.getColor(mContext, R.color.note_item_note_text));

        // Every unselected row gets the past background whatever its date; only the text colours
        // below depend on isPast.
        if(selected_noteList.contains(noteList.get(position))){
            // setBackground exists from API 16, so older devices get a plain colour instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                myholder.ll_listitem.setBackground(ContextCompat.getDrawable(mContext, R.drawable.notes_list_selected_bg));
            } else {
                myholder.ll_listitem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.note_item_selected_bg));
            }
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                myholder.ll_listitem.setBackground(ContextCompat.getDrawable(mContext, R.drawable.notes_list_past_bg));
            } else {
                myholder.ll_listitem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.note_item_past_bg));
            }
        }

        int note_item_date_text = ContextCompat.getColor(mContext, R.color.note_item_date_text);
        int note_item_weekdate_text = ContextCompat.getColor(mContext, R.color.note_item_weekdate_text);
        int note_item_reddate_text = ContextCompat.getColor(mContext, R.color.note_item_reddate_text);
        int note_item_redweekdate_text = ContextCompat.getColor(mContext, R.color.note_item_redweekdate_text);
        int note_item_pastdate_text = ContextCompat.getColor(mContext, R.color.note_item_pastdate_text);
        int note_item_pastweekdate_text = ContextCompat.getColor(mContext, R.color.note_item_pastweekdate_text);
        int note_item_pastreddate_text = ContextCompat.getColor(mContext, R.color.note_item_pastreddate_text);
        int note_item_pastredweekdate_text = ContextCompat.getColor(mContext, R.color.note_item_pastredweekdate_text);

        // Four colour sets, past or upcoming crossed with holiday or not; the note text also takes
        // the past colour for past dates.
        if (isPast) {
            myholder.note.setTextColor(ContextCompat.getColor(mContext, R.color.note_item_pastnote_text));

            if (isHoliday) {
                myholder.monthday.setTextColor(note_item_pastreddate_text);
                myholder.year.setTextColor(note_item_pastreddate_text);
                myholder.weekday.setTextColor(note_item_pastredweekdate_text);
            } else {
                myholder.monthday.setTextColor(note_item_pastdate_text);
                myholder.year.setTextColor(note_item_pastdate_text);
                myholder.weekday.setTextColor(note_item_pastweekdate_text);
            }
        } else {

            myholder.note.setTextColor(ContextCompat.getColor(mContext, R.color.note_item_note_text));

            if (isHoliday) {
                myholder.monthday.setTextColor(note_item_reddate_text);
                myholder.year.setTextColor(note_item_reddate_text);
                myholder.weekday.setTextColor(note_item_redweekdate_text);
            } else {
                myholder.monthday.setTextColor(note_item_date_text);
                myholder.year.setTextColor(note_item_date_text);
                myholder.weekday.setTextColor(note_item_weekdate_text);
            }
        }

        // Holders are recycled, so the non-holiday branch has to undo the size, padding, gravity
        // and circle set for holidays, or a reused view would keep them. When the flag is off
        // neither branch runs.
        if (highContrastText) {
            if (isHoliday) {
                int dips = 34;
                Resources r = mContext.getResources();
                // Converts 34 dp to pixels for the square; at a density of 2.0 that is 68 pixels.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, r.getDisplayMetrics());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px, px);
                myholder.monthday.setPadding(2, 2, 2, 2);
                myholder.monthday.setLayoutParams(params);
                myholder.monthday.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                // setTextSize takes scaled pixels, so 21 follows the user's font scale.
                myholder.monthday.setTextSize(21);
                myholder.monthday.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
                myholder.monthday.setBackground(ContextCompat.getDrawable(mContext, R.drawable.circle_red));
                myholder.weekday.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));

            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                myholder.monthday.setPadding(0, 0, 0, 0);
                myholder.monthday.setLayoutParams(params);
                myholder.monthday.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                myholder.monthday.setTextSize(21);
                myholder.monthday.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                myholder.monthday.setBackground(null);
                myholder.weekday.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));

            }
        }
    }

    @Override
    public int getItemCount() {
        // The today row is one of these entries, not an extra item.
        return noteList.size();
    }
}
