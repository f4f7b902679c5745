/*
 * Turns search result items into titled grid pages for display, using a chosen filter and sort.
 * The constructor only stores its inputs. execute does all the work when it is called and returns
 * an already built list through Single.just, so filtering, sorting and any PIN dialog run on the
 * calling thread rather than on subscription. execute splits the items into hidden and visible
 * ones, narrows them by the filter type, then groups them into pages by the sort type.
 * sortInnerListsAlphabetically orders each page by name, and setupProgrammeTypeGridPages builds
 * the programme-type pages in a fixed order.
 */
package com.sollevia.netgem.eetv.usecases;

import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.helper.SearchHelper;
import com.sollevia.netgem.eetv.core.model.GridItem;
import com.sollevia.netgem.eetv.core.model.GridPage;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.core.usecases.SingleUseCase;
import com.sollevia.netgem.eetv.fragment.SearchFragment;
import com.sollevia.netgem.eetv.fragment.SearchTabletFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.DialRequestDialogFragment;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.model.FilterType;
import com.sollevia.netgem.eetv.model.SortType;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SetupSearchGridUseCase implements SingleUseCase<List<GridPage>> {

    /**
     * These four strings serve both as keys in the programme-type map and as the titles of the
     * pages built from it.
     */
    private static final String LIVE = "LIVE";
    private static final String COMING_SOON = "COMING SOON";
    private static final String REPLAY = "REPLAY";
    private static final String RECORDINGS = "RECORDINGS";

    /**
     * On tablets this must be a SearchTabletFragment, and otherwise a SearchFragment, because the
     * HIDDEN filter casts it to one of those to check or request the PIN; other filters never use
     * it.
     */
    private DialRequestDialogFragment.OnDialPressedListener mOnDialPressedListener;
    private List<GridItem> mGridItems;
    private FilterType mFilterType;
    private SortType mSortType;
    /**
     * Page size, read only by the alphabetic sort; the other sorts make one page per group
     * regardless of how many items it holds.
     */
    private int mMaxItems;

    /**
     * Stores the references without copying, so changes the caller makes to the item list before
     * execute runs are seen by execute.
     */
    public SetupSearchGridUseCase(DialRequestDialogFragment.OnDialPressedListener onDialPressedListener, List<GridItem> programWrappers, FilterType selectedFilterType, SortType selectedSortType, int maxItemsPerPage) {
        mOnDialPressedListener = onDialPressedListener;
        mGridItems = programWrappers;
        mFilterType = selectedFilterType;
        mSortType = selectedSortType;
        mMaxItems = maxItemsPerPage;

    }

    @Override
    public Single<List<GridPage>> execute() {
        // Set only when the HIDDEN filter passes the PIN check; the programme-type sort reads it
        // to decide whether hidden items may be paged.
        boolean isPinGood = false;
        List<GridPage> gridPages = new ArrayList<>();
        List<GridItem> filteredSearchPrograms = new ArrayList<>();
        // A LinkedHashMap keeps groups in the order their first item is met in the sorted list,
        // and that order becomes the page order.
        Map<String, List<GridItem>> sortedSearchPrograms = new LinkedHashMap<>();

        // Both lists come from the full input, so hidden items stay reachable for the HIDDEN
        // filter and the programme-type sort while every other path works on the visible ones.
        List<GridItem> hiddenPrograms = ProgramHelper.showHiddenPrograms(mGridItems);
        List<GridItem> visiblePrograms = ProgramHelper.hideHiddenPrograms(mGridItems);

        // Search matching is refreshed from the visible items only, before any filter narrows
        // them.
        SearchHelper.getInstance().updateProgramsMatchingWithTextSearched(visiblePrograms);

        switch (mFilterType) {
            case ALL:
                filteredSearchPrograms.addAll(ProgramHelper.convertIntoProgramContentTile(visiblePrograms));
                break;
            case LIVE_TV:
                filteredSearchPrograms.addAll(ProgramHelper.convertIntoProgramContentTile(ProgramHelper.filterLivePrograms(visiblePrograms)));
                break;
            case RECORDINGS:
                filteredSearchPrograms.addAll(ProgramHelper.convertIntoProgramContentTile(ProgramHelper.filterRecordings(visiblePrograms)));
                break;
            case REPLAY:
                filteredSearchPrograms.addAll(ProgramHelper.convertIntoProgramContentTile(ProgramHelper.filterReplay(visiblePrograms)));
                break;
            case COMING_SOON:
                filteredSearchPrograms.addAll(ProgramHelper.convertIntoProgramContentTile(ProgramHelper.filterFuturePrograms(visiblePrograms)));
                break;
            case HIDDEN:
                // Without a valid PIN the dialog is requested and the filtered list stays empty.
                // The alphabetic, channel and category sorts then make no pages, the
                // programme-type sort is skipped, and the result is an empty list.
                if (AppManager.getInstance().isTablet()) {
                    if (!((SearchTabletFragment) mOnDialPressedListener).isPinGood()) {
                        ((SearchTabletFragment) mOnDialPressedListener).showPinRequestDialog();
                    } else {
                        isPinGood = true;
                        filteredSearchPrograms.addAll(ProgramHelper.convertIntoProgramContentTile(hiddenPrograms));
                    }
                } else {
                    if (!((SearchFragment) mOnDialPressedListener).isPinGood()) {
                        ((SearchFragment) mOnDialPressedListener).showPinRequestDialog();
                    } else {
                        isPinGood = true;
                        filteredSearchPrograms.addAll(ProgramHelper.convertIntoProgramContentTile(hiddenPrograms));
                    }
                }
                break;
            case TRENDING_ON_TWITTER:
                // Unlike the other filters, the trending result is added as returned, without
                // going through convertIntoProgramContentTile.
                filteredSearchPrograms.addAll(new ProgramHelper.TrendingHelper().getTrendingLivePrograms(visiblePrograms,true));
                break;
            default:
                break;
        }
        switch (mSortType) {
            case ALPHABETIC:
                // Names are compared with String.compareTo, so the order is case-sensitive by
                // UTF-16 code unit: "Zed" sorts before "apple".
                Collections.sort(filteredSearchPrograms, new Comparator<GridItem>() {
                    @Override
                    public int compare(GridItem gridItem, GridItem otherGridItem) {
                        return gridItem.getWrappedProgram().getName().compareTo(otherGridItem.getWrappedProgram().getName());
                    }
                });
                // Split the sorted items into pages of at most mMaxItems
                int tmpKey = 0;
                List<GridItem> tmpGridItemList = new ArrayList<>(mMaxItems);
                // Each item goes into the current list, which is registered under the current key
                // on first use. Once that list holds mMaxItems items, the key advances and a fresh
                // list starts. With mMaxItems 3, seven items fill keys 0, 1 and 2 with 3, 3 and 1
                // items. Six items give two pages and no empty third one, because a new list is
                // only registered when the next item arrives. With mMaxItems 0 the size never
                // matches after an add, so every item lands on one page.
                for (GridItem gridItem : filteredSearchPrograms) {
                    if (!sortedSearchPrograms.containsKey(String.valueOf(tmpKey))) {
                        sortedSearchPrograms.put(String.valueOf(tmpKey), tmpGridItemList);
                    }
                    sortedSearchPrograms.get(String.valueOf(tmpKey)).add(gridItem);
                    if (tmpGridItemList.size() == mMaxItems) {
                        tmpKey++;
                        tmpGridItemList = new ArrayList<>(mMaxItems);
                    }

                }
                for (String key : sortedSearchPrograms.keySet()) {
                    // Each page is already in name order here; the call re-sorts it in place and
                    // returns the same list.
                    List<GridItem> gridItemsFromMap = sortInnerListsAlphabetically(sortedSearchPrograms.get(key));

                    GridPage gridPage = new GridPage();

                    // The title joins the upper-cased first letters of the first and last names on
                    // the page. For example, "Apple" through "drama" gives "A - D". Every page
                    // holds at least one item, but each name needs at least one character for
                    // charAt(0).
                    String title = String.format(Locale.getDefault(), "%s - %s", String.valueOf(gridItemsFromMap.get(0).getWrappedProgram().getName().charAt(0)).toUpperCase(), String.valueOf((gridItemsFromMap.get(gridItemsFromMap.size() - 1).getWrappedProgram().getName().charAt(0))).toUpperCase());
                    gridPage.setTitle(title);
                    // For the ALL and HIDDEN filters, items that have any recording or replay are
                    // tagged RECORDING_OR_REPLAY. The tag is set on the item objects themselves,
                    // so it stays after this method returns. mixWrappers holds the same items in
                    // the same order.
                    if (mFilterType == FilterType.ALL || mFilterType == FilterType.HIDDEN) {
                        List<GridItem> mixWrappers = new ArrayList<>();
                        for (int i = 0; i < gridItemsFromMap.size(); i++) {
                            GridItem programWrapper = gridItemsFromMap.get(i);
                            mixWrappers.add(programWrapper);

                            if (!ProgramHelper.getRecordingsFromProgram(programWrapper.getWrappedProgram()).isEmpty() || !ProgramHelper.getReplaysFromProgram(programWrapper.getWrappedProgram()).isEmpty()) {
                                programWrapper.setDescriptorType(GridItem.DescriptorType.RECORDING_OR_REPLAY);
                            }

                        }
                        gridPage.setItems(mixWrappers);
                    } else {
                        gridPage.setItems(gridItemsFromMap);
                    }
                    gridPages.add(gridPage);
                }
                break;
            case PROGRAMME_TYPE:
                // The condition reduces to "not HIDDEN, or HIDDEN with a valid PIN". This branch
                // ignores filteredSearchPrograms and reads the unfiltered hidden or visible list,
                // so filters such as LIVE_TV or REPLAY do not narrow the programme-type pages.
                if ((mFilterType == FilterType.HIDDEN && isPinGood) || (mFilterType != FilterType.HIDDEN)) {
                    Map<String, Set<GridItem>> sortedSearchSetPrograms = new LinkedHashMap<>();
                    // Holds one future item per key; putting a new item under an existing key
                    // replaces the earlier one.
                    Map<String, GridItem> comingSoonWrappers = new HashMap<>();

                    List<GridItem> tmpFilteredSearchProgramsSet;
                    if (mFilterType == FilterType.HIDDEN) {
                        tmpFilteredSearchProgramsSet = hiddenPrograms;
                    } else {
                        tmpFilteredSearchProgramsSet = visiblePrograms;
                    }

                    for (GridItem gridItem : tmpFilteredSearchProgramsSet) {
                        // When the program has no direct recording, the first recording found is
                        // used instead; the replay lookup below falls back the same way.
                        Recording recording = ProgramHelper.getRecordingFromProgram(gridItem.getWrappedProgram());
                        if(recording == null)
                            recording = ProgramHelper.getFirstRecordingFound(gridItem.getWrappedProgram());
                        Recording replay = ProgramHelper.getReplayFromProgram(gridItem.getWrappedProgram());
                        if (replay == null)
                            replay = ProgramHelper.getFirstReplayFound(gridItem.getWrappedProgram());

                        // Only non-catch-up recordings count as recordings; catch-up ones are
                        // picked up by the replay checks. The recording objects themselves go into
                        // the sets, not the program wrapper. Because the groups are sets, the same
                        // replay object added here and again by the next block appears once.
                        if (recording != null && ! recording.isCatchup()) {
                            if (!sortedSearchSetPrograms.containsKey(RECORDINGS)) {
                                sortedSearchSetPrograms.put(RECORDINGS, new HashSet<GridItem>());
                            }
                            sortedSearchSetPrograms.get(RECORDINGS).add(recording);
                            if (replay != null && replay.isCatchup()) {
                                if (!sortedSearchSetPrograms.containsKey(REPLAY)) {
                                    sortedSearchSetPrograms.put(REPLAY, new HashSet<GridItem>());
                                }
                                sortedSearchSetPrograms.get(REPLAY).add(replay);
                            }
                        }
                        if (replay != null && replay.isCatchup()) {
                            if(! sortedSearchSetPrograms.containsKey(REPLAY)) {
                                sortedSearchSetPrograms.put(REPLAY, new HashSet<GridItem>());
                            }
                            sortedSearchSetPrograms.get(REPLAY).add(replay);
                        }
                        // The live and future checks do not depend on the recording checks, so one
                        // program can appear on several pages, for example LIVE and RECORDINGS.
                        if (ProgramHelper.isLive(gridItem.getWrappedProgram())) {
                            if (!sortedSearchSetPrograms.containsKey(LIVE)) {
                                sortedSearchSetPrograms.put(LIVE, new HashSet<GridItem>());
                            }
                            sortedSearchSetPrograms.get(LIVE).add(gridItem);
                        }
                        if (ProgramHelper.isFuture(gridItem.getWrappedProgram())) {

                            // Keep one upcoming item per series (or name) and channel
                            String key = (!TextUtils.isEmpty(gridItem.getWrappedProgram().getSerieId()) ? gridItem.getWrappedProgram().getSerieId() : gridItem.getWrappedProgram().getName()) + gridItem.getWrappedProgram().getChannelId();
                            // A later match replaces the earlier one, so the item kept is the last
                            // one in list order. For example, series id "S1" on channel "C7" gives
                            // the key "S1C7"; without a series id, the name takes its place.
                            comingSoonWrappers.put(key, gridItem);

                            // The COMING SOON set is rebuilt from the map after every future item,
                            // so it always reflects the latest replacements.
                            Set<GridItem> comingSoonTransformed = new HashSet<>(comingSoonWrappers.values());

                            sortedSearchSetPrograms.put(COMING_SOON, comingSoonTransformed);
                        }
                    }
                    setupProgrammeTypeGridPages(sortedSearchSetPrograms, gridPages);
                }
                break;
            case CHANNEL:
                // Zap numbers sort ascending. Ties keep their relative order, because
                // Collections.sort is stable.
                Collections.sort(filteredSearchPrograms, new Comparator<GridItem>() {
                    @Override
                    public int compare(GridItem gridItem, GridItem otherGridItem) {
                        if (gridItem.getChannelZap() > otherGridItem.getChannelZap()) {
                            return 1;
                        } else if (gridItem.getChannelZap() < otherGridItem.getChannelZap()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                // Grouping uses the channel name, not the zap number. Two zap numbers that share a
                // name merge into one page, placed where the lower number first appears.
                for (GridItem gridItem : filteredSearchPrograms) {
                    if (!sortedSearchPrograms.containsKey(gridItem.getWrappedProgram().getChannelName())) {
                        sortedSearchPrograms.put(gridItem.getWrappedProgram().getChannelName(), new ArrayList<GridItem>());
                    }
                    sortedSearchPrograms.get(gridItem.getWrappedProgram().getChannelName()).add(gridItem);
                }

                for (String key : sortedSearchPrograms.keySet()) {
                    // Re-sorting by name replaces the zap order inside each channel page.
                    List<GridItem> gridItemsFromMap = sortInnerListsAlphabetically(sortedSearchPrograms.get(key));

                    GridPage gridPage = new GridPage();
                    gridPage.setTitle(key);
                    if (mFilterType == FilterType.ALL || mFilterType == FilterType.HIDDEN) {
                        List<GridItem> mixWrappers = new ArrayList<>();
                        for (int i = 0; i < gridItemsFromMap.size(); i++) {
                            GridItem programWrapper = gridItemsFromMap.get(i);
                            mixWrappers.add(programWrapper);
                            if (!ProgramHelper.getRecordingsFromProgram(programWrapper.getWrappedProgram()).isEmpty() || !ProgramHelper.getReplaysFromProgram(programWrapper.getWrappedProgram()).isEmpty()) {
                                programWrapper.setDescriptorType(GridItem.DescriptorType.RECORDING_OR_REPLAY);
                            }
                        }
                        gridPage.setItems(mixWrappers);
                    } else {
                        gridPage.setItems(gridItemsFromMap);
                    }
                    gridPages.add(gridPage);
                }
                break;
            case CATEGORY:
                Collections.sort(filteredSearchPrograms, new Comparator<GridItem>() {
                    @Override
                    public int compare(GridItem gridItem, GridItem otherGridItem) {
                        // Category ids compare as strings, so "10" sorts before "9". Every item
                        // needs a non-null category id, or this comparison throws
                        // NullPointerException.
                        return gridItem.getWrappedProgram().getCategoryId().compareTo(otherGridItem.getWrappedProgram().getCategoryId());
                    }
                });
                for (GridItem gridItem : filteredSearchPrograms) {
                    String categoryId = gridItem.getWrappedProgram().getCategoryId();
                    if (!sortedSearchPrograms.containsKey(categoryId)) {
                        sortedSearchPrograms.put(categoryId, new ArrayList<GridItem>());
                    }
                    sortedSearchPrograms.get(categoryId).add(gridItem);
                }

                for (String key : sortedSearchPrograms.keySet()) {
                    List<GridItem> gridItemsFromMap = sortInnerListsAlphabetically(sortedSearchPrograms.get(key));

                    GridPage gridPage = new GridPage();
                    // The raw category id becomes the page title.
                    gridPage.setTitle(key);
                    if (mFilterType == FilterType.ALL || mFilterType == FilterType.HIDDEN) {
                        List<GridItem> mixWrappers = new ArrayList<>();
                        for (int i = 0; i < gridItemsFromMap.size(); i++) {
                            GridItem programWrapper = gridItemsFromMap.get(i);
                            mixWrappers.add(programWrapper);
                            if (!ProgramHelper.getRecordingsFromProgram(programWrapper.getWrappedProgram()).isEmpty() || !ProgramHelper.getReplaysFromProgram(programWrapper.getWrappedProgram()).isEmpty()) {
                                programWrapper.setDescriptorType(GridItem.DescriptorType.RECORDING_OR_REPLAY);
                            }
                        }
                        gridPage.setItems(mixWrappers);
                    } else {
                        gridPage.setItems(gridItemsFromMap);
                    }
                    gridPages.add(gridPage);
                }
                break;
        }
        // Single.just wraps the finished list, so nothing is deferred to subscription. A sort type
        // not handled above leaves the list empty.
        return Single.just(gridPages);
    }

    /**
     * Sorts the given list in place by program name, using case-sensitive String order, and
     * returns that same list. When callers pass a list held in a map, the map's entry is reordered
     * too.
     */
    private List<GridItem> sortInnerListsAlphabetically(List<GridItem> recordings) {
        Collections.sort(recordings, new Comparator<GridItem>() {
            @Override
            public int compare(GridItem gridItem, GridItem otherGridItem) {
                return gridItem.getWrappedProgram().getName().compareTo(otherGridItem.getWrappedProgram().getName());
            }
        });
        return recordings;
    }

    /**
     * Adds up to four pages in the fixed order LIVE, RECORDINGS, REPLAY, COMING SOON and skips any
     * group that is missing, so the map's insertion order does not matter. Each set is copied into
     * a new list before sorting, because a HashSet has no order of its own.
     */
    private void setupProgrammeTypeGridPages(Map<String, Set<GridItem>> sortedRecordings, List<GridPage> gridPages) {
        if (sortedRecordings.containsKey(LIVE)) {
            GridPage gridPage = new GridPage();
            gridPage.setTitle(LIVE);
            List<GridItem> recordingsFromMap = sortInnerListsAlphabetically(new ArrayList<>(sortedRecordings.get(LIVE)));
            gridPage.setItems(recordingsFromMap);
            gridPages.add(gridPage);
        }
        if (sortedRecordings.containsKey(RECORDINGS)) {
            GridPage gridPage = new GridPage();
            gridPage.setTitle(RECORDINGS);
            List<GridItem> recordingsFromMap = sortInnerListsAlphabetically(new ArrayList<>(sortedRecordings.get(RECORDINGS)));
            gridPage.setItems(recordingsFromMap);
            gridPages.add(gridPage);
        }
        if (sortedRecordings.containsKey(REPLAY)) {
            GridPage gridPage = new GridPage();
            gridPage.setTitle(REPLAY);
            List<GridItem> recordingsFromMap = sortInnerListsAlphabetically(new ArrayList<>(sortedRecordings.get(REPLAY)));
            gridPage.setItems(recordingsFromMap);
            gridPages.add(gridPage);
        }
        if (sortedRecordings.containsKey(COMING_SOON)) {
            GridPage gridPage = new GridPage();
            gridPage.setTitle(COMING_SOON);
            List<GridItem> recordingsFromMap = sortInnerListsAlphabetically(new ArrayList<>(sortedRecordings.get(COMING_SOON)));
            gridPage.setItems(recordingsFromMap);
            gridPages.add(gridPage);
        }

    }

}
