package com.evvitix.ixonosott.temp1.common;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosottlibrary.data.ProgramData;

import java.util.ArrayList;
import java.util.List;

/**
 * Prepares EPG programs for the EPG rows, whose items EpgAdapter sizes by getViewWidthInPx().
 */
public class EpgUtil {

    public static final String TAG = EpgUtil.class.getSimpleName();

    /**
     * Returns the programs that fall inside [from, to], in the given (start time) order, with GAP
     * items filling the time no program covers, so the row spans the whole window from its left
     * edge. Each item gets its cut-off times (its part inside the window; a program overlapping
     * the one before starts where that one ends), its width on the epg_item_hour_width scale and
     * its view type: DEFAULT_SHORT when it is narrower than one time line slot
     * (Constants.EPG_TIME_LINE_GAP_IN_MINUTES), otherwise DEFAULT. ProgramData.getViewType() turns
     * these into CURRENT / CURRENT_SHORT while the program is on. Start and end times stay as the
     * server sent them; a gap's are its own bounds.
     */
    public static List<ProgramData> preparePrograms(List<ProgramData> programs, long from, long to) {
        List<ProgramData> result = new ArrayList<>();
        float hourWidth = MainApplication.getContext().getResources().getDimensionPixelSize(R.dimen.epg_item_hour_width);
        int shortWidth = Math.round(Constants.EPG_TIME_LINE_GAP_IN_MINUTES / 60.0f * hourWidth);

        // End of the time covered so far
        long covered = from;
        for (ProgramData program : programs) {
            long start = Math.max(program.getStartTime(), covered);
            long end = Math.min(program.getEndTime(), to);
            // Outside the window, or covered by the programs before
            if (end <= start) {
                continue;
            }
            if (start > covered) {
                result.add(createGap(covered, start, from, hourWidth));
            }
            program.setStartCutOffTime(start);
            program.setEndCutOffTime(end);
            program.setViewWidthInPx(getWidth(start, end, from, hourWidth));
            program.setViewType(program.getViewWidthInPx() < shortWidth ? ProgramData.DEFAULT_SHORT : ProgramData.DEFAULT);
            result.add(program);
            covered = end;
        }
        if (covered < to) {
            result.add(createGap(covered, to, from, hourWidth));
        }
        return result;
    }

    private static ProgramData createGap(long start, long end, long from, float hourWidth) {
        ProgramData gap = new ProgramData();
        gap.setStartTime(start);
        gap.setEndTime(end);
        gap.setStartCutOffTime(start);
        gap.setEndCutOffTime(end);
        gap.setViewWidthInPx(getWidth(start, end, from, hourWidth));
        gap.setViewType(ProgramData.GAP);
        return gap;
    }

    /**
     * Both edges are rounded from the window start, so the widths of a row add up without drift.
     */
    private static int getWidth(long start, long end, long from, float hourWidth) {
        return Math.round((end - from) / 3600.0f * hourWidth) - Math.round((start - from) / 3600.0f * hourWidth);
    }
}
