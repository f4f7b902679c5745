/*
 * Builds one flat list of day headers and programme rows for a single channel's guide and feeds it
 * to a RecyclerView that pins the headers. Recordings and replays go first, then scheduled
 * programmes. The last header date is carried from one source to the next, so a day shared by both
 * gets only one header. addItems and setItems merge programmes into the held set and rebuild the
 * list. setRecordingsAndReplays only stores its set, so it takes effect on the next
 * buildItemsListAndRefresh. The position of the live row, found by a scan, drives a partial
 * progress redraw through a payload.
 */
package com.sollevia.netgem.eetv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;
import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.adapter.viewholder.HeaderViewHolder;
import com.sollevia.netgem.eetv.adapter.viewholder.ListItemViewHolder;
import com.sollevia.netgem.eetv.adapter.viewholder.ProgramViewHolder;
import com.sollevia.netgem.eetv.core.helper.DateHelper;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.model.Program;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class CurrentChannelEpgAdapter extends LiveLayerAdapter implements StickyHeaderHandler {
    /**
     * Payload passed to notifyItemRangeChanged and matched in the three-argument onBindItem, so
     * only the progress bar and live highlight are redrawn rather than the whole row.
     */
    private static final int PAYLOAD_REFRESH_PROGRESS = 0;

    /**
     * Positions index this list directly, with headers and programme rows interleaved in build
     * order; each rebuild replaces it with a new list rather than clearing it.
     */
    private List<ListItem> mListItems = new ArrayList<>();
    /**
     * Passed unchanged to every header and programme holder created.
     */
    private int mItemSize;
    /**
     * Holds only the most recently created programme holder; getItemHeight acts on that one.
     */
    private ProgramViewHolder programViewHolder;

    private LinkedHashSet<Program> mPrograms;
    /**
     * Never pruned by time, because its build pass gets a null minDate.
     */
    private LinkedHashSet<Program> mRecordingsAndReplays;

    public CurrentChannelEpgAdapter(Context context, int itemSize) {
        super(context);
        mItemSize = itemSize;
    }

    /**
     * Delegates to addItems, so when programmes are already held the new ones are merged rather
     * than replacing them; only clearItems drops them.
     */
    public void setItems(LinkedHashSet<Program> items) {
        addItems(items);
    }

    /**
     * The first call adopts the given set object itself, and later calls add into it.
     * LinkedHashSet keeps insertion order and drops programmes equal to one already held.
     */
    public void addItems(LinkedHashSet<Program> items) {
        if (mPrograms != null) {
            mPrograms.addAll(items);
        } else {
            mPrograms = items;
        }
        buildItemsListAndRefresh();
    }

    public void setRecordingsAndReplays(LinkedHashSet<Program> recordingsAndReplays) {
        mRecordingsAndReplays = recordingsAndReplays;
    }

    /**
     * Leaves mRecordingsAndReplays as it is, so a later build still shows them.
     */
    public void clearItems() {
        mPrograms = null;
        mListItems = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first programme row ProgramHelper reports as live, skipping
     * headers; returns -1 when none is live or the list is empty.
     */
    public int getLiveProgramPosition() {
        if (mListItems != null) {
            for (int i = 0; i < mListItems.size(); i++) {
                ListItem item = mListItems.get(i);
                if (item instanceof ProgramListItem) {
                    Program program = ((ProgramListItem) item).getProgram();
                    if (ProgramHelper.isLive(program)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    public void buildItemsListAndRefresh() {
        buildItemsList();
        notifyDataSetChanged();
    }

    /**
     * Example: recordings on Monday 20:00 and Tuesday 09:00 give header Mon, recording, header
     * Tue, recording. Tuesday 09:00 is handed on, so a programme at Tuesday 10:00 gets no new
     * header, while one on Wednesday starts one.
     */
    private void buildItemsList() {
        mListItems = new ArrayList<>();

        Date lastCreatedHeaderDate = null;
        if (mRecordingsAndReplays != null && !mRecordingsAndReplays.isEmpty()) {
            lastCreatedHeaderDate = buildItemsList(mRecordingsAndReplays, null, null);
        }
        // Server time is the cutoff, so programmes that have already finished drop out of the
        // schedule part.
        buildItemsList(mPrograms, lastCreatedHeaderDate, DateHelper.getServerTime());
    }

    /**
     * Returns the date of the last header created, or the incoming date if none was added or
     * programs is null, so a second call continues the same day grouping.
     */
    private Date buildItemsList(Iterable<Program> programs, Date lastCreatedHeaderDate, Date minDate) {
        if (programs != null) {
            Calendar lastDateCal = Calendar.getInstance();
            Calendar currentItemDateCal = Calendar.getInstance();

            Iterator<Program> it = programs.iterator();
            while (it.hasNext()) {
                Program program = it.next();
                Date currentItemDate = program.getStartTime();

                // A programme ending strictly before minDate is removed through the iterator from
                // the backing set, so it leaves mPrograms for good and creates no header. A
                // programme ending exactly at minDate is kept.
                if (minDate != null && program.getEndTime().before(minDate)) {
                    it.remove();
                    continue;
                }

                boolean createNewHeader = false;
                if (lastCreatedHeaderDate == null) {
                    createNewHeader = true;
                } else {
                    // Days are compared by year and day of year in the default time zone of
                    // Calendar.getInstance. Both fields are needed because day of year repeats,
                    // e.g. 1 Jan 2020 versus 1 Jan 2021.
                    lastDateCal.setTime(lastCreatedHeaderDate);
                    currentItemDateCal.setTime(currentItemDate);

                    if (lastDateCal.get(Calendar.YEAR) != currentItemDateCal.get(Calendar.YEAR) ||
                            lastDateCal.get(Calendar.DAY_OF_YEAR) != currentItemDateCal.get(Calendar.DAY_OF_YEAR)) {
                        createNewHeader = true;
                    }
                }

                if (createNewHeader) {
                    lastCreatedHeaderDate = currentItemDate;
                    // The header's date is the start time of the first programme of that day.
                    mListItems.add(new HeaderListItem(currentItemDate));
                }

                ProgramListItem programListItem = new ProgramListItem(program);
                // contains relies on ProgramListItem.equals, which compares Programs, so a
                // programme present in both sources appears once, at its first position; the check
                // is a linear scan per row.
                if (!mListItems.contains(programListItem)) {
                    mListItems.add(programListItem);
                }
            }
        }
        return lastCreatedHeaderDate;
    }

    /**
     * Redraws rows from up to two before the live row through the live row itself. Live at 5 gives
     * start 3 and count 3; live at 1 clamps start to 0, giving count 2. Nothing happens when no
     * row is live.
     */
    public void refreshLiveItemProgress() {
        int position = getLiveProgramPosition();
        int positionStart = 0;
        if (position > -1) {
            positionStart = position - 2;
            while (positionStart < 0) {
                positionStart++;
            }
            notifyItemRangeChanged(positionStart, position - positionStart + 1, PAYLOAD_REFRESH_PROGRESS);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mListItems.get(position).getItemViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == ListItem.VIEW_TYPE_HEADER) {
            holder = new HeaderViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_current_channel_epg_sticky_header, parent, false),
                    mItemSize);
        } else {
            programViewHolder = new ProgramViewHolder(mContext,
                    this,
                    LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.item_current_channel_epg, parent, false),
                    mItemSize);
            holder = programViewHolder;
        }
        return holder;
    }

    @Override
    public void onBindItem(RecyclerView.ViewHolder holder, final int position) {
        // Only ListItemViewHolder subclasses are filled, with either a header or a programme item
        // from the same position.
        if (holder instanceof ListItemViewHolder) {
            ListItemViewHolder viewHolder = (ListItemViewHolder) holder;
            ListItem listItem = mListItems.get(position);
            viewHolder.fillView(listItem);
        }
    }

    @Override
    public void onBindItem(RecyclerView.ViewHolder holder, int position, int payload) {
        // Partial bind path: other payloads and header holders are ignored here.
        if (payload == PAYLOAD_REFRESH_PROGRESS && holder instanceof ProgramViewHolder) {
            ((ProgramViewHolder) holder).updateProgressBar(((ProgramListItem) mListItems.get(position)).getProgram());
            ((ProgramViewHolder) holder).highlightLiveProgram(((ProgramListItem) mListItems.get(position)).getProgram());
        }
    }

    @Override
    public int getItemCount() {
        return mListItems != null ? mListItems.size() : 0;
    }

    @Override
    public void updateItemData(Program selectedProgram) {
        // A null selection maps to -1, so nothing is redrawn; otherwise the row is found by
        // programme id.
        int position = selectedProgram != null ? getPositionForProgram(selectedProgram.getId()) : -1;
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public List<Program> getItems() {
        // Programme rows only, in display order, with headers dropped.
        List<Program> programs = new ArrayList<>();
        for (ListItem item : mListItems) {
            if (item instanceof ProgramListItem) {
                programs.add(((ProgramListItem) item).getProgram());
            }
        }
        return programs;
    }

    @Override
    public PopupDirection getPopupDirection() {
        return PopupDirection.LEFT;
    }

    @Override
    public Program getProgramForPosition(int position) {
        // Returns null for header rows and for positions out of range.
        if (mListItems != null && position >= 0 && position < mListItems.size() && mListItems.get(position) instanceof ProgramListItem) {
            return ((ProgramListItem) mListItems.get(position)).getProgram();
        }
        return null;
    }

    @Override
    public int getPositionForProgram(String programId) {
        if (mListItems != null) {
            for (int i = 0; i < mListItems.size(); i++) {
                if (mListItems.get(i) instanceof ProgramListItem) {
                    ProgramListItem programListItem = (ProgramListItem) mListItems.get(i);
                    if (programListItem.getProgram().getId().equals(programId)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public List<?> getAdapterData() {
        // Returns the field itself, but each rebuild assigns a new list, so a caller holding this
        // reference keeps the old contents.
        return mListItems;
    }

    @Override
    public int getItemHeight() {
        // Returns -1 until at least one programme holder has been created.
        return programViewHolder == null ? -1 : programViewHolder.getItemHeight();
    }

    /**
     * Row types read by onCreateViewHolder: header rows get the sticky header layout, and all
     * others get the programme layout.
     */
    public static abstract class ListItem {
        static final int VIEW_TYPE_HEADER = 0;
        static final int VIEW_TYPE_ITEM = 1;

        public abstract int getItemViewType();
    }

    public static class ProgramListItem extends ListItem {
        private Program mProgram;

        ProgramListItem(Program program) {
            mProgram = program;
        }

        public Program getProgram() {
            return mProgram;
        }

        @Override
        public int getItemViewType() {
            return VIEW_TYPE_ITEM;
        }

        /**
         * Equality and hashCode delegate to Program, so two rows for the same programme are equal;
         * buildItemsList uses this to skip duplicates.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ProgramListItem programListItem = (ProgramListItem) o;

            return mProgram.equals(programListItem.mProgram);

        }

        @Override
        public int hashCode() {
            return mProgram.hashCode();
        }
    }

    /**
     * Implementing StickyHeader lets the sticky header library pin this row while its day scrolls;
     * the date is the start time of that day's first programme.
     */
    public static class HeaderListItem extends ListItem implements StickyHeader {
        private Date mDate;

        HeaderListItem(Date date) {
            mDate = date;
        }

        public Date getDate() {
            return mDate;
        }

        @Override
        public int getItemViewType() {
            return VIEW_TYPE_HEADER;
        }
    }
}
