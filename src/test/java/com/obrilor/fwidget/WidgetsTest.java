/*
 * Exercises three list and block widgets under Robolectric with small fixed data: a sectioned list
 * adapter, a section block that shows only whole rows, and a carousel that scrolls by itself. Each
 * test builds its widget by hand and fills it with Content items from content. It taps views with
 * performClick or performItemClick and reads back the callbacks recorded in local lists. Timers
 * run by idling the main looper for fixed durations, and the assertions assume the carousel turns
 * one page every five seconds.
 */
package com.obrilor.fwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilor.fwidget.adapter.FSBaseAdapter.OnItemLoadingView;
import com.obrilor.fwidget.adapter.FSHeadListViewBaseAdapter;
import com.obrilor.fwidget.adapter.FSRefreshAdapterCallBack.Current;
import com.obrilor.fwidget.widget.FSCycleView;
import com.obrilor.fwidget.widget.FSSectionView;
import com.obrilor.video.entity.FSBaseEntity.Content;
import com.obrilor.video.ui.FSFocusTemplate;
import com.obrilor.video.ui.FSMediaTemplate;
import com.zhadui.jl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every item uses the mplay template; the assertions read back only the name.
     */
    private static Content content(String name) {
        Content c = new Content();
        c.setName(name);
        c.setTemplate("mplay");
        return c;
    }

    /** Sections a: 2 rows, b: none, c: 1 row. */
    private static class Sections extends FSHeadListViewBaseAdapter {
        /**
         * The empty middle section still gets a header row in the list.
         */
        private final String[][] sections = { { "a0", "a1" }, {}, { "c0" } };
        private final Context context;

        Sections(Context context) {
            this.context = context;
        }

        @Override
        public Object getItem(int section, int position) {
            return sections[section][position];
        }

        @Override
        public long getItemId(int section, int position) {
            return position;
        }

        @Override
        public int getSectionCount() {
            return sections.length;
        }

        @Override
        public int getCountForSection(int section) {
            return sections[section].length;
        }

        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            TextView view = new TextView(context);
            view.setText(sections[section][position]);
            return view;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            // Headers are bare views, and only item rows carry text.
            return new View(context);
        }
    }

    /** Rows of a sectioned list map to a section and a position in it; a header row maps to -1. */
    @Test
    public void sectionedListMapsRowsToSections() {
        final List<String> clicks = new ArrayList<String>();
        ListView listView = new ListView(context);
        listView.setAdapter(new Sections(context));
        // as the history and favourite screens take a tapped row
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FSHeadListViewBaseAdapter adapter = (FSHeadListViewBaseAdapter) parent.getAdapter();
                clicks.add(adapter.getSectionForPosition(position) + "/" + adapter.getPositionInSectionForPosition(position));
            }
        });
        FSHeadListViewBaseAdapter adapter = (FSHeadListViewBaseAdapter) listView.getAdapter();
        // The count includes headers: 3 headers plus 2 + 0 + 1 items gives 6 rows.
        assertEquals(6, adapter.getCount());
        for (int row = 0; row < adapter.getCount(); row++) {
            // Each row is clicked in turn; the null view still reaches the listener along with the
            // row's position.
            listView.performItemClick(null, row, row);
        }
        // Row 0 is a's header (-1), rows 1 and 2 are a0 and a1, row 3 is b's header, row 4 is c's
        // header and row 5 is c0.
        assertEquals(Arrays.asList("0/-1", "0/0", "0/1", "1/-1", "2/-1", "2/0"), clicks);
        assertEquals("c0", adapter.getItem(5));
        // A header row has no item, so getItem returns null.
        assertEquals(null, adapter.getItem(3));
        // Row 2 is a1, position 1 in section 0, and its view comes from getItemView.
        assertEquals("a1", ((TextView) adapter.getView(2, null, listView)).getText().toString());
        // Headers and items report different view types, so the list does not reuse a header view
        // for an item row, or the reverse.
        assertTrue(adapter.getItemViewType(0) != adapter.getItemViewType(1));
    }

    /** A block with complete rows leaves out a last row that is not full, but keeps a lone row. */
    @Test
    public void sectionViewShowsCompleteRows() {
        final List<Content> clicked = new ArrayList<Content>();
        final List<FSSectionView.HeadItem> heads = new ArrayList<FSSectionView.HeadItem>();
        List<Content> contents = new ArrayList<Content>();
        for (int i = 0; i < 7; i++) {
            contents.add(content("c" + i));
        }
        FSSectionView<Content> section = new FSSectionView<Content>(context);
        section.setTitleText("block");
        section.setNumColumns(3);
        section.setCompleteRow(true);
        section.init(contents, new OnItemLoadingView<Content>() {
            @Override
            public View getView(View convertView, Content c) {
                return FSMediaTemplate.getInstance(context).getView(convertView, c, "poster");
            }
        });
        section.setOnItemClickListener(new FSSectionView.OnBlockItemClickListener<Content>() {
            @Override
            public void onItemClick(Content c) {
                clicked.add(c);
            }
        });
        section.setOnClickListener(new FSSectionView.OnHeadClickListener() {
            @Override
            public void onClick(FSSectionView.HeadItem item) {
                heads.add(item);
            }
        });
        LinearLayout grid = (LinearLayout) section.findViewById(R.id.section_grid);
        assertEquals(7, section.getCount());
        // With 3 columns and only whole rows shown, the 7 items fill 2 rows of 3. The seventh
        // item, which would start a third row, stays out of the grid, although getCount still
        // counts it.
        assertEquals(2, grid.getChildCount());
        assertEquals(3, ((ViewGroup) grid.getChildAt(1)).getChildCount());

        // an item put in first moves the others on; still two full rows
        section.add(content("ad"), 0);
        assertEquals(8, section.getCount());
        assertEquals(2, grid.getChildCount());
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        ((ViewGroup) grid.getChildAt(1)).getChildAt(2).performClick();
        assertEquals("ad", clicked.get(0).getName());
        assertEquals("c4", clicked.get(1).getName());
        // The more link and the title each report their own HeadItem, recorded in tap order.
        section.findViewById(R.id.section_more).performClick();
        section.findViewById(R.id.section_title).performClick();
        assertEquals(Arrays.asList(FSSectionView.HeadItem.MORE, FSSectionView.HeadItem.TITLE), heads);

        // fewer items than columns: the one row is shown
        section.init(new ArrayList<Content>(contents.subList(0, 2)), new OnItemLoadingView<Content>() {
            @Override
            public View getView(View convertView, Content c) {
                return FSMediaTemplate.getInstance(context).getView(convertView, c, "poster");
            }
        });
        assertEquals(1, grid.getChildCount());
        assertEquals(3, ((ViewGroup) grid.getChildAt(0)).getChildCount());
        assertEquals(View.VISIBLE, ((ViewGroup) grid.getChildAt(0)).getChildAt(1).getVisibility());
    }

    /** The carousel turns a page per interval, goes round after the last, and reports taps. */
    @Test
    public void cycleViewPagesRoundAndReportsItems() {
        final List<String> selected = new ArrayList<String>();
        final List<String> clicked = new ArrayList<String>();
        @SuppressWarnings("unchecked")
        FSCycleView<Content> cycle = (FSCycleView<Content>) LayoutInflater.from(context)
                .inflate(R.layout.view_cycleview, null).findViewById(R.id.cycleview);
        cycle.setOnCycleItemSelectedListener(new FSCycleView.OnCycleItemSelectedListener<Content>() {
            @Override
            public void onItemSelected(Content c, int position) {
                selected.add(c.getName() + "@" + position);
            }
        });
        cycle.setOnItemClickListener(new FSCycleView.OnCycleItemClickListener<Content>() {
            @Override
            public void onItemClick(Content c, int position) {
                clicked.add(c.getName() + "@" + position);
            }
        });
        OnItemLoadingView<Content> loader = new OnItemLoadingView<Content>() {
            @Override
            public View getView(View convertView, Content c) {
                return FSFocusTemplate.getInstance(context).getView(convertView, c, FSFocusTemplate.Template.FOCUSE);
            }
        };
        // true turns on wrapping from the last item back to the first.
        cycle.init(Arrays.asList(content("a"), content("b"), content("c")), loader, null, true);
        // pages are made once the view is in a window, as a list header is
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(cycle);
        // The width is fixed at 480 px and the height left open, so the measured height comes from
        // the focus template's focus height.
        cycle.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(FSFocusTemplate.getInstance(context).getFocusHeight(), cycle.getMeasuredHeight());
        cycle.layout(0, 0, 480, cycle.getMeasuredHeight());
        // A tap on the page in view reports the first item at position 0.
        currentPage(cycle).performClick();
        assertEquals(Arrays.asList("a@0"), clicked);

        cycle.startAutoScroll();
        // a@0 is already reported before the first interval, so four 5-second intervals add b, c,
        // a (wrapping round) and b.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        assertEquals(Arrays.asList("a@0", "b@1", "c@2", "a@0", "b@1"), selected);

        // items put in later go to their place (or the end); the shown item stays
        ArrayList<Current<Content>> ads = new ArrayList<Current<Content>>();
        // Position 0 puts ad0 first, and 99 is past the end, so ad99 is appended. The 3 items grow
        // to 5, and b, which was shown at 1, moves to 2 behind ad0 and is reported again there.
        for (int position : new int[] { 0, 99 }) {
            Current<Content> current = new Current<Content>();
            current.position = position;
            current.t = content("ad" + position);
            ads.add(current);
        }
        cycle.addCurrentAll(ads);
        assertEquals(5, cycle.getCount());
        assertEquals("b@2", selected.get(selected.size() - 1));
        // Once the carousel is stopped, ten seconds, two intervals, add no new selection.
        cycle.stopAutoScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("b@2", selected.get(selected.size() - 1));

        // without going round, auto-scroll comes back from the last item to the first
        selected.clear();
        // Re-initialised with two items and wrapping turned off.
        cycle.init(Arrays.asList(content("x"), content("y")), loader, null, false);
        cycle.startAutoScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // x is reported on init and y after one interval; the next interval returns to x instead
        // of staying on the last item.
        assertEquals(Arrays.asList("x@0", "y@1", "x@0"), selected);
        cycle.onDestory();
    }

    private static View currentPage(FSCycleView<?> cycle) {
        // The ViewPager is taken to be the carousel's first child.
        ViewPager pager = (ViewPager) cycle.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page in view is the one whose left edge equals the pager's horizontal scroll,
            // since each page sits at its own offset.
            if (page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        throw new AssertionError("no page in view");
    }
}
