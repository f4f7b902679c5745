/*
 * Turns lists of recordings, scheduled recordings, live programs, generic grid items and local
 * media into ordered lists of GridPage, each page holding a title and a copy of its items. Each
 * public entry point first narrows its input by a FilterType, either itself or through
 * filterRecording and filterByWatching, then orders and groups it by a SortType. Groups are built
 * in LinkedHashMap instances so that page order follows the order in which each key first appears
 * in the sorted list. setupBasicGridPages, setGridPage and buildGridPages turn those groups or
 * slices into pages, and the local media paths also rewrite each item's global position to match
 * the final order.
 */
package com.sollevia.netgem.eetv.helper;

import android.support.annotation.NonNull;

import com.sollevia.netgem.eetv.application.EETVApplication;
import com.sollevia.netgem.eetv.core.helper.CategoryHelper;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.helper.RecordingHelper;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.GridItem;
import com.sollevia.netgem.eetv.core.model.GridPage;
import com.sollevia.netgem.eetv.core.model.LiveProgram;
import com.sollevia.netgem.eetv.core.model.LocalMedia;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.core.model.ScheduledRecording;
import com.sollevia.netgem.eetv.fragment.RecordingsFragment;
import com.sollevia.netgem.eetv.fragment.RecordingsTabletFragment;
import com.sollevia.netgem.eetv.fragment.ReplayFragment;
import com.sollevia.netgem.eetv.fragment.ReplayTabletFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.DialRequestDialogFragment;
import com.sollevia.netgem.eetv.log.Logger;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.model.FilterType;
import com.sollevia.netgem.eetv.model.SortType;
import com.sollevia.netgem.eetv.util.ConverterUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Static-only helper. Both trending helpers below are static, so every caller in the process uses
 * the same two instances.
 */
public class GridHelper {

    /**
     * Title given to the first page built by the MOST_POPULAR sort of live programs.
     */
    private static final String MOST_POPULAR_CATEGORY = "Top 5";
    private static final String LIVE = "LIVE";
    private static final String REPLAY = "REPLAY";
    private static final String COMING_SOON = "COMING SOON";
    private static final String RECORDINGS = "RECORDINGS";

    private GridHelper() {
    }

    /**
     * Used by the TRENDING_ON_TWITTER filter for recordings; the field below serves the same
     * filter for live programs.
     */
    private static ProgramHelper.TrendingHelper<Recording> mTrendingRecordingManager = new ProgramHelper.TrendingHelper<Recording>();
    private static ProgramHelper.TrendingHelper<LiveProgram> mTrendingLiveProgramManager = new ProgramHelper.TrendingHelper<LiveProgram>();


    /**
     * Builds pages for scheduled recordings. Items are copied into a local list only for the
     * SCHEDULED filter, so any other filter type yields an empty list and no pages. A SortType
     * with no case here also returns an empty page list.
     */
    public static List<GridPage> createFilteredAndSortedScheduledRecordings(DialRequestDialogFragment.OnDialPressedListener dialPressedListener, List<ScheduledRecording> scheduledRecordings, FilterType selectedFilterType, SortType selectedSortType, int maxItemsPerPage) {
        List<GridPage> gridPages = new ArrayList<>();
        List<GridItem> filteredRecordings = new ArrayList<>();
        Map<String, List<GridItem>> sortedRecordings = new LinkedHashMap<>();
        switch (selectedFilterType) {
            case SCHEDULED: {
                filteredRecordings.addAll(scheduledRecordings);
            }
            break;

        }
        // Every case sorts the filtered list first and then fills sortedRecordings, so the
        // LinkedHashMap key order, and therefore the page order, follows the sort.
        switch (selectedSortType) {
            case DATE: {
                // Ascending start time, so the earliest day group becomes the first page.
                // setupBasicGridPages later re-sorts each day's items by name, so within a page
                // the order is by name, not by time.
                Collections.sort(filteredRecordings, new Comparator<GridItem>() {
                    @Override
                    public int compare(GridItem gridItem, GridItem otherGridItem) {
                        return Long.compare(gridItem.getWrappedProgram().getStartTime().getTime(), otherGridItem.getWrappedProgram().getStartTime().getTime());
                    }
                });
                for (GridItem recording : filteredRecordings) {
                    // Items whose start times give the same date title share one page.
                    String title = ConverterUtils.getTitleFromDate(EETVApplication.getContext(), recording.getWrappedProgram().getStartTime());
                    if (!sortedRecordings.containsKey(title)) {
                        sortedRecordings.put(title, new ArrayList<GridItem>());
                    }
                    sortedRecordings.get(title).add(recording);
                }
                setupBasicGridPages(sortedRecordings, gridPages);
            }
            break;

            case CHANNEL: {
                Collections.sort(filteredRecordings, new Comparator<GridItem>() {
                    @Override
                    public int compare(GridItem recording, GridItem otherRecording) {
                        Channel channel1 = ChannelsManager.INSTANCE.getChannelByZap(recording.getWrappedProgram().getChannelZap());
                        Channel channel2 = ChannelsManager.INSTANCE.getChannelByZap(otherRecording.getWrappedProgram().getChannelZap());
                        // Items whose channel is not found by zap are placed after known channels.
                        return compareChannels(channel1, channel2);
                    }
                });
                // Groups by the item's channel name in the channel order set by the comparator
                // above; each group is re-sorted by name in setupBasicGridPages.
                for (GridItem recording : filteredRecordings) {
                    if (!sortedRecordings.containsKey(recording.getChannelName())) {
                        sortedRecordings.put(recording.getChannelName(), new ArrayList<GridItem>());
                    }
                    sortedRecordings.get(recording.getChannelName()).add(recording);
                }
                setupBasicGridPages(sortedRecordings, gridPages);
            }
            break;

            // Splits the name-sorted list into fixed-size chunks rather than grouping by letter,
            // titling each chunk by the first letters of its first and last items.
            case ALPHABETIC: {
                Collections.sort(filteredRecordings, new Comparator<GridItem>() {
                    @Override
                    public int compare(GridItem recording, GridItem otherRecording) {
                        return recording.getWrappedProgram().getName().compareTo(otherRecording.getWrappedProgram().getName());
                    }
                });
                // Chunk counter used as the map key ("0", "1", ...). tmpRecordingList is the same
                // object stored under the current key, so the size check below sees the items just
                // added.
                int tmpKey = 0;
                List<GridItem> tmpRecordingList = new ArrayList<>(maxItemsPerPage);

                for (GridItem recording : filteredRecordings) {
                    if (!sortedRecordings.containsKey(String.valueOf(tmpKey))) {
                        sortedRecordings.put(String.valueOf(tmpKey), tmpRecordingList);
                    }
                    sortedRecordings.get(String.valueOf(tmpKey)).add(recording);
                    // Once a chunk reaches maxItemsPerPage, later items go into a fresh list under
                    // the next key. Example with max 3 and 7 items: keys "0" and "1" hold 3 items
                    // each, and "2" holds 1. A chunk never becomes empty, so get(0) below always
                    // has an item.
                    if (tmpRecordingList.size() == maxItemsPerPage) {
                        tmpKey++;
                        tmpRecordingList = new ArrayList<>(maxItemsPerPage);
                    }
                }
                for (String key : sortedRecordings.keySet()) {
                    List<GridItem> recordingsFromMap = sortInnerListsAlphabetically(sortedRecordings.get(key));
                    GridPage gridPage = new GridPage();
                    // Example: a chunk running from "apple" to "Cider" gets the title "A - C". An
                    // empty program name would make charAt(0) throw.
                    String title = String.format(Locale.getDefault(), "%s - %s", String.valueOf(recordingsFromMap.get(0).getWrappedProgram().getName().charAt(0)).toUpperCase(), String.valueOf(recordingsFromMap.get(recordingsFromMap.size() - 1).getWrappedProgram().getName().charAt(0)).toUpperCase());
                    gridPage.setTitle(title);
                    gridPage.setItems(new ArrayList<>(recordingsFromMap));
                    gridPages.add(gridPage);
                }
            }
            break;

            // Orders by the raw category id, then groups by mapped category name. Ids that map to
            // the same name merge into one page, placed where that name first occurs.
            case CATEGORY: {
                Collections.sort(filteredRecordings, new Comparator<GridItem>() {
                    @Override
                    public int compare(GridItem recording, GridItem otherRecording) {
                        return recording.getWrappedProgram().getCategoryId().compareTo(otherRecording.getWrappedProgram().getCategoryId());
                    }
                });
                for (GridItem recording : filteredRecordings) {
                    String categoryName = CategoryHelper.mapCategory(recording.getWrappedProgram().getCategoryId());
                    if (!sortedRecordings.containsKey(categoryName)) {
                        sortedRecordings.put(categoryName, new ArrayList<GridItem>());
                    }
                    sortedRecordings.get(categoryName).add(recording);
                }
                setupBasicGridPages(sortedRecordings, gridPages);
            }
            break;

        }
        return gridPages;
    }

    /**
     * Splits recordings into the two lists returned by the ProgramHelper calls, fills a GridItem
     * list from the one the filter needs, and then pages it through sort.
     */
    public static List<GridPage> createFilteredAndSortedRecordings(DialRequestDialogFragment.OnDialPressedListener dialPressedListener, List<Recording> recordings, FilterType selectedFilterType, SortType selectedSortType, int maxItemsPerPage) {
        List<GridPage> gridPages = new ArrayList<>();
        List<GridItem> filteredRecordings = new ArrayList<>();
        List<Recording> hiddenAll = ProgramHelper.showHiddenRecordings(recordings);
        List<Recording> showAll = ProgramHelper.hideHiddenRecordings(recordings);
        filterRecording(dialPressedListener, selectedFilterType, filteredRecordings, hiddenAll, showAll);
        sort(selectedSortType, maxItemsPerPage, gridPages, filteredRecordings);
        return gridPages;
    }

    /**
     * Appends to filteredRecordings according to the filter. Each branch reads either hiddenAll or
     * showAll, except SCHEDULED, which ignores both.
     */
    private static void filterRecording(DialRequestDialogFragment.OnDialPressedListener dialPressedListener, FilterType selectedFilterType, List<GridItem> filteredRecordings, List<Recording> hiddenAll, List<Recording> showAll) {
        switch (selectedFilterType) {
            case SCHEDULED:
                // Reads scheduled recordings from RecordingHelper rather than from the recordings
                // passed to createFilteredAndSortedRecordings.
                filteredRecordings.addAll(RecordingHelper.getScheduledRecordings());
                break;
            // These three filter types share one branch and list every entry of showAll, passed
            // through convertIntoUniqueRecordings.
            case ALL_REPLAYS:
            case ALL_RECORDINGS:
            case ALL:
                filteredRecordings.addAll(RecordingHelper.convertIntoUniqueRecordings(showAll));
                break;
            case LAST_CHANCE:
                filteredRecordings.addAll(RecordingHelper.convertIntoUniqueRecordings(RecordingHelper.filterbyLastChance(showAll)));
                break;
            case LAST_NIGHT:
                filteredRecordings.addAll(RecordingHelper.convertIntoUniqueRecordings(RecordingHelper.filterbyLastNight(showAll)));
                break;
            // On a tablet only the two tablet fragment types are checked, otherwise only the two
            // phone ones. If the listener is one of them and its PIN check fails, a PIN dialog is
            // shown and nothing is added, so the result has no pages. A good PIN, or a listener of
            // any other type, adds hiddenAll without dedup.
            case HIDDEN:
                if (AppManager.getInstance().isTablet()) {
                    if (dialPressedListener instanceof RecordingsTabletFragment && !((RecordingsTabletFragment) dialPressedListener).isPinGood()) {
                        ((RecordingsTabletFragment) dialPressedListener).showPinRequestDialog();
                    } else if (dialPressedListener instanceof ReplayTabletFragment && !((ReplayTabletFragment) dialPressedListener).isPinGood()) {
                        ((ReplayTabletFragment) dialPressedListener).showPinRequestDialog();
                    } else {
                        filteredRecordings.addAll(hiddenAll);
                    }
                } else {
                    if (dialPressedListener instanceof RecordingsFragment && !((RecordingsFragment) dialPressedListener).isPinGood()) {
                        ((RecordingsFragment) dialPressedListener).showPinRequestDialog();
                    } else if (dialPressedListener instanceof ReplayFragment && !((ReplayFragment) dialPressedListener).isPinGood()) {
                        ((ReplayFragment) dialPressedListener).showPinRequestDialog();
                    } else {
                        filteredRecordings.addAll(hiddenAll);
                    }
                }
                break;
            // The shared static helper picks trending items out of showAll.
            case TRENDING_ON_TWITTER:
                filteredRecordings.addAll(mTrendingRecordingManager.getTrendingLivePrograms(showAll, false));
                break;
            // Any other filter type, including the watch-state ones, falls through to
            // filterByWatching. Types it also does not handle leave the list empty.
            default:
                filterByWatching(selectedFilterType, filteredRecordings, showAll);
        }

    }

    /**
     * Adds only recordings matching the watch state, deduplicated by convertIntoUniqueRecordings.
     * Also used by createSortedProgramsGridPage.
     */
    private static void filterByWatching(FilterType selectedFilterType, List<GridItem> filteredRecordings, List<Recording> showAll) {
        switch (selectedFilterType) {
            case UNWATCHED:
                filteredRecordings.addAll(RecordingHelper.convertIntoUniqueRecordings(RecordingHelper.filterUnwatchedRecordings(showAll)));
                break;
            case PART_WATCHED:
                filteredRecordings.addAll(RecordingHelper.convertIntoUniqueRecordings(RecordingHelper.filterPartWatchedRecordings(showAll)));
                break;
            case WATCHED:
                filteredRecordings.addAll(RecordingHelper.convertIntoUniqueRecordings(RecordingHelper.filterWatchedRecordings(showAll)));
                break;
            default:
                break;
        }
    }

    /**
     * Groups filteredItems by the sort type and appends pages to gridPages. The list is sorted in
     * place, so a caller's list passed in is reordered.
     */
    private static void sort(SortType selectedSortType, int maxItemsPerPage, List<GridPage> gridPages, List<GridItem> filteredItems) {
        Map<String, List<GridItem>> sortedItemsByType = new LinkedHashMap<>();
        // Null entries are removed in place so the comparators and getters below never see null. A
        // null list is replaced by an empty one, giving no pages.
        if (filteredItems != null) {
            Iterator<GridItem> iter = filteredItems.iterator();
            while (iter.hasNext()) {
                GridItem item = iter.next();
                if (item == null) {
                    iter.remove();
                }
            }
        } else {
            filteredItems = new ArrayList<>();
        }

        switch (selectedSortType) {
            case DATE:
                // Orders by distance from now, not by calendar order, so groups such as today and
                // yesterday come before days further away in either direction.
                sortFromClosestToOneFarAway(filteredItems);
                for (GridItem gridItem : filteredItems) {
                    String title = ConverterUtils.getTitleFromDate(EETVApplication.getContext(), gridItem.getStartTime());
                    if (!sortedItemsByType.containsKey(title)) {
                        sortedItemsByType.put(title, new ArrayList<GridItem>());
                    }
                    sortedItemsByType.get(title).add(gridItem);
                }
                setupBasicGridPages(sortedItemsByType, gridPages);
                break;
            case CHANNEL:
                // Same ordering as the CHANNEL sort for scheduled recordings: unknown channels
                // (null from getChannelByZap) sort after known ones via compareChannels.
                Collections.sort(filteredItems, new Comparator<GridItem>() {
                    @Override
                    public int compare(GridItem gridItem, GridItem otherGridItem) {
                        Channel channel1 = ChannelsManager.INSTANCE.getChannelByZap(gridItem.getWrappedProgram().getChannelZap());
                        Channel channel2 = ChannelsManager.INSTANCE.getChannelByZap(otherGridItem.getWrappedProgram().getChannelZap());
                        return compareChannels(channel1, channel2);
                    }
                });
                for (GridItem gridItem : filteredItems) {
                    if (!sortedItemsByType.containsKey(gridItem.getChannelName())) {
                        sortedItemsByType.put(gridItem.getChannelName(), new ArrayList<GridItem>());
                    }
                    sortedItemsByType.get(gridItem.getChannelName()).add(gridItem);
                }
                setupBasicGridPages(sortedItemsByType, gridPages);
                break;
            case ALPHABETIC:
                // This sort uses GridItem.getName, while the grouping that follows uses the
                // wrapped program's name and setGridPage re-sorts each page by that name.
                Collections.sort(filteredItems, new Comparator<GridItem>() {
                    @Override
                    public int compare(GridItem gridItem, GridItem otherGridItem) {
                        return gridItem.getName().compareTo(otherGridItem.getName());
                    }
                });

                getGridItemsByFirstLetter(filteredItems, gridPages, sortedItemsByType, maxItemsPerPage);

                break;
            case CATEGORY:
                // Compares the order values CategoryHelper gives for each category id, ascending.
                // Equal values keep their relative order, since Collections.sort is stable.
                Collections.sort(filteredItems, new Comparator<GridItem>() {
                    @Override
                    public int compare(GridItem gridItem, GridItem otherGridItem) {
                        return (CategoryHelper.getCategoryOrder(gridItem.getWrappedProgram().getCategoryId()) < CategoryHelper.getCategoryOrder(otherGridItem.getWrappedProgram().getCategoryId()) ? -1 :
                                (CategoryHelper.getCategoryOrder(gridItem.getWrappedProgram().getCategoryId()) > CategoryHelper.getCategoryOrder(otherGridItem.getWrappedProgram().getCategoryId()) ? 1 : 0));
                    }
                });

                for (GridItem gridItem : filteredItems) {
                    // Pages are keyed by the mapped category name. Ids with the same name land in
                    // one page, placed where that name first appears.
                    String categoryName = CategoryHelper.mapCategory(gridItem.getWrappedProgram().getCategoryId());
                    if (!sortedItemsByType.containsKey(categoryName)) {
                        sortedItemsByType.put(categoryName, new ArrayList<GridItem>());
                    }
                    sortedItemsByType.get(categoryName).add(gridItem);
                }
                setupBasicGridPages(sortedItemsByType, gridPages);
                break;
        }
    }

    /**
     * Groups the sorted items by the uppercased first letter of the program name, then packs whole
     * letter groups into pages of about maxItemsPerPage. A letter group is never split.
     */
    private static void getGridItemsByFirstLetter(List<GridItem> filteredItems, List<GridPage> gridPages, Map<String, List<GridItem>> sortedItemsByType, int maxItemsPerPage) {
        for (GridItem gridItem : filteredItems) {
            String firstCharacter = String.valueOf(gridItem.getWrappedProgram().getName().charAt(0)).toUpperCase();
            if (sortedItemsByType.containsKey(firstCharacter)) {
                sortedItemsByType.get(firstCharacter).add(gridItem);
            } else {
                sortedItemsByType.put(firstCharacter, new ArrayList<GridItem>());
                sortedItemsByType.get(firstCharacter).add(gridItem);
            }
        }
        // Example with max 6 and groups A:2, B:3, C:4, D:7. A starts the batch (2). B fits (5). C
        // would give 9, so page "A - B" is flushed and C starts a new batch (4). D would give 11,
        // so page "C" is flushed and D starts (7). The leftover D becomes the last page after the
        // loop.
        List<GridItem> batchGridItems = new ArrayList<>();
        for (Map.Entry<String, List<GridItem>> entry : sortedItemsByType.entrySet()) {
            if (!batchGridItems.isEmpty()) {
                // Reaching exactly the maximum adds the group and flushes. Exceeding it flushes
                // the current batch first and then starts the next one with this group.
                if (batchGridItems.size() + entry.getValue().size() == maxItemsPerPage) {
                    batchGridItems.addAll(entry.getValue());
                    setGridPage(batchGridItems, gridPages);
                    batchGridItems.clear();
                } else if (batchGridItems.size() + entry.getValue().size() < maxItemsPerPage) {
                    batchGridItems.addAll(entry.getValue());
                } else if (batchGridItems.size() + entry.getValue().size() > maxItemsPerPage) {
                    setGridPage(batchGridItems, gridPages);
                    batchGridItems.addAll(entry.getValue());
                }

            } else {
                batchGridItems.addAll(entry.getValue());
                // With an empty batch the group is always taken. A single group of at least
                // maxItemsPerPage becomes its own page at once, so oversized letters are never
                // split or merged.
                if (batchGridItems.size() >= maxItemsPerPage) {
                    setGridPage(batchGridItems, gridPages);
                }
            }

        }
        // Flushes whatever partial batch remains after the last letter.
        if (!batchGridItems.isEmpty()) {
            setGridPage(batchGridItems, gridPages);
        }
    }

    /**
     * Builds one page from a non-empty batch. The title uses the first letters of its first and
     * last items, read before the batch is re-sorted.
     */
    private static void setGridPage(List<GridItem> batchItems, List<GridPage> gridPages) {
        String left = String.valueOf(batchItems.get(0).getWrappedProgram().getName().charAt(0)).toUpperCase();
        String right = String.valueOf(batchItems.get(batchItems.size() - 1).getWrappedProgram().getName().charAt(0)).toUpperCase();
        GridPage gridPage = new GridPage();
        // A page holding one letter gets just that letter, for example "C"; otherwise a range such
        // as "A - B".
        gridPage.setTitle(left.equalsIgnoreCase(right) ? left : left + " - " + right);
        gridPage.setItems(new ArrayList<>(sortInnerListsAlphabetically(batchItems)));
        gridPages.add(gridPage);

        // The page already holds its own copy, so clearing the caller's batch is how
        // getGridItemsByFirstLetter reuses it for the next page.
        batchItems.clear();
    }

    /**
     * Sorts by absolute distance between start time and the current time, nearest first. Example
     * at 12:00: items at 11:00 and 14:00 are 1 h and 2 h away, so 11:00 comes first. Equal
     * distances keep their order.
     */
    static void sortFromClosestToOneFarAway(List<GridItem> filteredItems) {
        Collections.sort(filteredItems, new Comparator<GridItem>() {
            @Override
            public int compare(GridItem gridItem, GridItem otherGridItem) {
                Date otherItemStartTime = otherGridItem.getStartTime();
                // Now is read again on every comparison, so distances are measured against a clock
                // that can move while the sort runs.
                Date today = new Date();
                Date itemStartTime = gridItem.getStartTime();
                long itemDiffWithToday = Math.abs(itemStartTime.getTime() - today.getTime());
                long otherItemDiffWithToday = Math.abs(otherItemStartTime.getTime() - today.getTime());

                return (itemDiffWithToday > otherItemDiffWithToday ? 1 : (itemDiffWithToday < otherItemDiffWithToday ? -1 : 0));
            }
        });
    }

    /**
     * Sorts in place by the wrapped program's name (case-sensitive String.compareTo) and returns
     * the same list object.
     */
    private static List<GridItem> sortInnerListsAlphabetically(List<GridItem> recordings) {
        Collections.sort(recordings, new Comparator<GridItem>() {
            @Override
            public int compare(GridItem gridItem, GridItem otherGridItem) {
                return gridItem.getWrappedProgram().getName().compareTo(otherGridItem.getWrappedProgram().getName());
            }
        });
        return recordings;
    }

    /**
     * Orders known channels by their own order and places unknown (null) channels after them.
     */
    public static int compareChannels(Channel channel1, Channel channel2) {
        // Returns 1 when only channel1 is null, -1 when only channel2 is null, and 0 when both are
        // null, before channel1.compareTo can be reached.
        if (channel1 == null || channel2 == null) {
            return channel1 == null ? (channel2 == null ? 0 : 1) : -1;
        }
        return channel1.compareTo(channel2);
    }

    /************************************************************LOCAL MEDIA*****************************************************************/

    public static List<GridPage> createFilteredAndSortedLocalMedia(List<LocalMedia> localMedias, SortType selectedSortType, int maxItemsPerPage) {
        // Builds pages of local media. Each sort method reorders localMedias in place, so the
        // caller's list is changed and returned positions match it.
        List<GridPage> gridPages = new ArrayList<>();
        Map<String, List<LocalMedia>> sortedLocalMedias = new LinkedHashMap<>();
        switch (selectedSortType) {
            // Newest first. Pages are keyed by the formatted date and keep the newest-first order
            // inside each page, since this case does no inner sort.
            case DATE: {
                localMedias = sortLocalMediaByDate(localMedias);

                for (int i = 0; i < localMedias.size(); i++) {
                    LocalMedia gridItem = localMedias.get(i);
                    if (!sortedLocalMedias.containsKey(gridItem.getDateFormated())) {
                        sortedLocalMedias.put(gridItem.getDateFormated(), new ArrayList<LocalMedia>());
                    }
                    sortedLocalMedias.get(gridItem.getDateFormated()).add(gridItem);
                }

                for (String key : sortedLocalMedias.keySet()) {
                    List<LocalMedia> gridItemsFromMap = sortedLocalMedias.get(key);
                    GridPage gridPage = new GridPage();
                    gridPage.setTitle(key);
                    gridPage.setItems(new ArrayList<>(gridItemsFromMap));
                    gridPages.add(gridPage);
                }
            }
            break;

            // Groups by the first letter of the title after a case-insensitive title sort. Each
            // group is then re-sorted by display name before becoming a page.
            case ALPHABETIC: {
                localMedias = sortLocalMediaAlphabetically(localMedias);
                Map<String, List<LocalMedia>> sortedLocalMedias2 = new LinkedHashMap<>();

                for (int i = 0; i < localMedias.size(); i++) {
                    LocalMedia gridItem = localMedias.get(i);
                    String groupName = getAlphabeticalGroupNameForItem(gridItem);
                    if (!sortedLocalMedias2.containsKey(groupName)) {
                        sortedLocalMedias2.put(groupName, new ArrayList<LocalMedia>());
                    }
                    sortedLocalMedias2.get(groupName).add(gridItem);
                }

                for (String key : sortedLocalMedias2.keySet()) {
                    // This sort also rewrites global positions, but only relative to the group;
                    // the call after the switch overwrites them with positions in the whole list.
                    List<LocalMedia> gridItemsFromMap = sortInnerLocalListsAlphabetically(sortedLocalMedias2.get(key));
                    GridPage gridPage = new GridPage();
                    gridPage.setTitle(key);
                    gridPage.setItems(new ArrayList<>(gridItemsFromMap));
                    gridPages.add(gridPage);
                }
            }
            break;

            // Sorting by album first makes items with the same album contiguous, so pages appear
            // in ascending album order with no inner sort.
            case ALBUM: {
                localMedias = sortLocalMediaByAlbum(localMedias);
                Map<String, List<LocalMedia>> sortedLocalMedias2 = new LinkedHashMap<>();

                for (int i = 0; i < localMedias.size(); i++) {
                    LocalMedia gridItem = localMedias.get(i);
                    if (!sortedLocalMedias2.containsKey(gridItem.getAlbumName())) {
                        sortedLocalMedias2.put(gridItem.getAlbumName(), new ArrayList<LocalMedia>());
                    }
                    sortedLocalMedias2.get(gridItem.getAlbumName()).add(gridItem);
                }

                for (String key : sortedLocalMedias2.keySet()) {
                    List<LocalMedia> gridItemsFromMap = sortedLocalMedias2.get(key);
                    GridPage gridPage = new GridPage();
                    gridPage.setTitle(key);
                    gridPage.setItems(new ArrayList<>(gridItemsFromMap));
                    gridPages.add(gridPage);
                }
            }
            break;
        }
        // Sets each item's global position to its index in the full sorted list. This runs after
        // the per-group inner sorts so that the full-list positions win.
        updateLocalMediaIndexes(localMedias);
        return gridPages;
    }

    /**
     * Returns the uppercased first character of the title. An empty or null title throws inside
     * the try, is logged, and falls into group "0".
     */
    @NonNull
    private static String getAlphabeticalGroupNameForItem(LocalMedia gridItem) {
        String groupName;
        try {
            groupName = gridItem.getTitle().substring(0, 1).toUpperCase();
        } catch (Exception ex) {
            groupName = "0";
            Logger.error(ex.getMessage());
        }

        return groupName;
    }

    /**
     * Orders local media without paging; sort types other than the three handled return the list
     * unchanged.
     */
    public static List<LocalMedia> createFilteredAndSortedLocalMedia(List<LocalMedia> localMedias, SortType selectedSortType) {
        switch (selectedSortType) {
            case DATE:
                localMedias = sortLocalMediaByDate(localMedias);
                break;
            case ALPHABETIC:
                localMedias = sortLocalMediaAlphabetically(localMedias);
                break;
            case ALBUM:
                localMedias = sortLocalMediaByAlbum(localMedias);
                break;
        }
        return localMedias;
    }

    /**
     * Sorts in place, newest dateTaken first, and returns the same list after setting global
     * positions.
     */
    public static List<LocalMedia> sortLocalMediaByDate(List<LocalMedia> localMedias) {
        Collections.sort(localMedias, new Comparator<LocalMedia>() {
            @Override
            public int compare(LocalMedia localMedia1, LocalMedia localMedia2) {
                // Equal dates fall back to ascending file path, so items taken at the same instant
                // still get a fixed order.
                return localMedia1.getDateTaken().getTime() > localMedia2.getDateTaken().getTime() ? -1 :
                        (localMedia1.getDateTaken().getTime() < localMedia2.getDateTaken().getTime() ? 1 : localMedia1.getFilePath().compareTo(localMedia2.getFilePath()));
            }
        });
        updateLocalMediaIndexes(localMedias);
        return localMedias;
    }

    /**
     * Case-insensitive title order, done by lowercasing both titles with the default locale before
     * comparing.
     */
    public static List<LocalMedia> sortLocalMediaAlphabetically(List<LocalMedia> localMedias) {
        Collections.sort(localMedias, new Comparator<LocalMedia>() {
            @Override
            public int compare(LocalMedia localMedia1, LocalMedia localMedia2) {
                return localMedia1.getTitle().toLowerCase().compareTo(localMedia2.getTitle().toLowerCase());
            }
        });
        updateLocalMediaIndexes(localMedias);
        return localMedias;
    }

    /**
     * Ascending album name with case-sensitive String.compareTo; items in the same album keep
     * their prior relative order.
     */
    public static List<LocalMedia> sortLocalMediaByAlbum(List<LocalMedia> localMedias) {
        Collections.sort(localMedias, new Comparator<LocalMedia>() {
            @Override
            public int compare(LocalMedia localMedia1, LocalMedia localMedia2) {
                return localMedia1.getAlbumName().compareTo(localMedia2.getAlbumName());
            }
        });
        updateLocalMediaIndexes(localMedias);
        return localMedias;
    }

    /**
     * Sorts one group by display name and sets positions relative to that group only.
     */
    private static List<LocalMedia> sortInnerLocalListsAlphabetically(List<LocalMedia> localMedias) {
        Collections.sort(localMedias, new Comparator<LocalMedia>() {
            @Override
            public int compare(LocalMedia gridItem, LocalMedia otherGridItem) {
                return gridItem.getDisplayName().compareTo(otherGridItem.getDisplayName());
            }
        });
        updateLocalMediaIndexes(localMedias);
        return localMedias;
    }


    /**
     * Writes each item's index back into it as its global position. indexOf matches by equals, so
     * an item equal to an earlier one gets the earlier item's index.
     */
    private static void updateLocalMediaIndexes(List<LocalMedia> localMedias) {
        for (LocalMedia localMedia : localMedias) {
            localMedia.setGlobalPosition(localMedias.indexOf(localMedia));
        }
    }

    /**
     * Emits one page per map key in the map's insertion order. Each group is sorted by program
     * name in place inside the map, and the page receives a copy.
     */
    private static void setupBasicGridPages(Map<String, List<GridItem>> sortedItemsByType, List<GridPage> gridPages) {
        for (String key : sortedItemsByType.keySet()) {
            List<GridItem> recordingsFromMap = sortInnerListsAlphabetically(sortedItemsByType.get(key));
            GridPage gridPage = new GridPage();
            gridPage.setTitle(key);
            gridPage.setItems(new ArrayList<GridItem>(recordingsFromMap));
            gridPages.add(gridPage);
        }
    }

    /**
     * Pages generic grid items. When recordings are supplied and the filter is not ALL, the input
     * list is cleared and refilled with recordings matching the watch-state filter.
     */
    public static List<GridPage> createSortedProgramsGridPage(List<GridItem> livePrograms, FilterType selectedFilterType, SortType selectedSortType, int maxItemsPerPage, List<Recording> recordingPrograms) {
        List<GridPage> gridPages = new ArrayList<>();
        // A non-null livePrograms is used directly, not copied, so the clear below and the null
        // removal and sort inside sort() change the caller's list.
        List<GridItem> filteredItems = livePrograms != null ? livePrograms : new ArrayList<GridItem>(0);
        // Types that filterByWatching does not handle leave the list empty after the clear, so no
        // pages are produced.
        if (recordingPrograms != null && recordingPrograms.size() != 0 && selectedFilterType != FilterType.ALL) {
            filteredItems.clear();
            filterByWatching(selectedFilterType, filteredItems, recordingPrograms);
        }
        sort(selectedSortType, maxItemsPerPage, gridPages, filteredItems);
        return gridPages;
    }

    /**
     * Pages live programs. Filter types other than the four handled leave filteredPrograms empty,
     * and sort types other than the three handled return no pages.
     */
    public static List<GridPage> createFilteredAndSortedLivePrograms(List<LiveProgram> livePrograms, FilterType selectedFilterType, SortType selectedSortType, int maxItemsPerPage) {
        List<GridPage> gridPages = new ArrayList<>();
        List<LiveProgram> filteredPrograms = new ArrayList<>();

        switch (selectedFilterType) {
            case ALL: {
                filteredPrograms.addAll(livePrograms);
            }
            break;

            case TRENDING_ON_TWITTER: {
                filteredPrograms.addAll(mTrendingLiveProgramManager.getTrendingLivePrograms(livePrograms, false));
            }
            break;

            case RESTART: {
                filteredPrograms.addAll(ProgramHelper.getCatchupLivePrograms(livePrograms));
            }
            break;

            case HD: {
                filteredPrograms.addAll(ProgramHelper.getHDLivePrograms(livePrograms));
            }
            break;
        }
        switch (selectedSortType) {

            case CATEGORY: {
                // A HashMap has no useful key order, so the category names are sorted explicitly
                // below by their CategoryHelper order value.
                Map<String, List<LiveProgram>> categories = new HashMap<>();
                for (LiveProgram liveProgram : filteredPrograms) {
                    String categoryName = CategoryHelper.mapCategory(liveProgram.getWrappedProgram().getCategoryId());
                    if (!categories.containsKey(categoryName)) {
                        categories.put(categoryName, new ArrayList<LiveProgram>());
                    }
                    categories.get(categoryName).add(liveProgram);
                }
                Set<String> keysSet = new HashSet<>(categories.keySet());
                List<String> keysList = new ArrayList<>(keysSet);

                Collections.sort(keysList, new Comparator<String>() {
                    @Override
                    public int compare(String category, String othercategory) {
                        return (CategoryHelper.getCategoryOrder(category) < CategoryHelper.getCategoryOrder(othercategory) ? -1 :
                                (CategoryHelper.getCategoryOrder(category) > CategoryHelper.getCategoryOrder(othercategory) ? 1 : 0));
                    }
                });

                // Each category page keeps the programs in filter order; unlike
                // setupBasicGridPages, there is no inner sort by name.
                for (String category : keysList) {
                    List<LiveProgram> programs = categories.get(category);
                    GridPage gridPage = new GridPage();
                    gridPage.setTitle(category);
                    gridPage.setItems(new ArrayList<GridItem>(programs));
                    gridPages.add(gridPage);
                }
            }
            break;

            case CHANNEL_NUMBER: {
                // Ascending zap number. The result is then cut into numbered pages by
                // buildGridPages.
                Collections.sort(filteredPrograms, new Comparator<LiveProgram>() {
                    @Override
                    public int compare(LiveProgram program, LiveProgram otherProgram) {
                        return program.getChannelZap() - otherProgram.getChannelZap();
                    }
                });
                buildGridPages(maxItemsPerPage, gridPages, new ArrayList<GridItem>(filteredPrograms));
            }
            break;

            case MOST_POPULAR: {
                // Descending rank, since the arguments are swapped in Double.compare.
                Collections.sort(filteredPrograms, new Comparator<LiveProgram>() {
                    @Override
                    public int compare(LiveProgram program, LiveProgram otherProgram) {
                        return Double.compare(otherProgram.getWrappedProgram().getRank(), program.getWrappedProgram().getRank());
                    }
                });
                GridPage top5 = new GridPage();
                top5.setTitle(MOST_POPULAR_CATEGORY);
                // The "Top 5" page is always added, holding up to five items and none when the
                // list is empty.
                top5.setItems(new ArrayList<GridItem>(filteredPrograms.subList(0, Math.min(5, filteredPrograms.size()))));
                gridPages.add(top5);
                if (filteredPrograms.size() > 5) {
                    List<LiveProgram> otherItems = new ArrayList<>(filteredPrograms.subList(5, filteredPrograms.size()));
                    // The rest are split into pages numbered from 2. Example: 12 programs with max
                    // 4 leave 7 items, giving ceil(7/4) = 2 pages: "Page 2" with 4 items and "Page
                    // 3" with 3.
                    int othersPagesCount = (int) Math.ceil((double) otherItems.size() / maxItemsPerPage);
                    for (int i = 0; i < othersPagesCount; i++) {
                        GridPage gridPage = new GridPage();
                        gridPage.setTitle(String.format(Locale.getDefault(), "Page %d", i + 2));

                        int startIndex = i * maxItemsPerPage;
                        int endIndex = Math.min(startIndex + maxItemsPerPage, otherItems.size());

                        gridPage.setItems(new ArrayList<GridItem>(otherItems.subList(startIndex, endIndex)));

                        gridPages.add(gridPage);
                    }
                }
            }
            break;
        }
        return gridPages;
    }

    /**
     * Cuts the list into consecutive slices of maxItemsPerPage, titled "Page 1", "Page 2", and so
     * on. It assumes a positive maxItemsPerPage.
     */
    private static void buildGridPages(int maxItemsPerPage, List<GridPage> gridPages, List<GridItem> filteredPrograms) {
        // Example: 10 items with max 4 give ceil(2.5) = 3 pages of 4, 4 and 2 items; the last
        // slice is clamped by Math.min.
        int pagesCount = (int) Math.ceil((double) filteredPrograms.size() / maxItemsPerPage);
        for (int i = 0; i < pagesCount; i++) {
            GridPage gridPage = new GridPage();
            gridPage.setTitle(String.format(Locale.getDefault(), "Page %d", i + 1));

            int startIndex = i * maxItemsPerPage;
            int endIndex = Math.min(startIndex + maxItemsPerPage, filteredPrograms.size());

            gridPage.setItems(new ArrayList<GridItem>(filteredPrograms.subList(startIndex, endIndex)));

            gridPages.add(gridPage);
        }
    }
}
