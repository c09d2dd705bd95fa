/*
 * Orders SortModel entries into three groups by their sort letter ("@" first, "#" last, everything
 * else in between) and, within a group, by string comparison of the letter.
 */
package com.quareto.oillv.views;

import com.quareto.oillv.beans.SortModel;

import java.util.Comparator;

/**
 * 按首字母排序：“@”在最前，“#”在最后，其余按字母。
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        // The group rank decides first: "@" against "A" gives 0 - 1 = -1, so "@" comes first.
        int r = rank(o1.getSortLetters()) - rank(o2.getSortLetters());
        // Within the same rank, entries are ordered by String.compareTo, so "A" comes before "B".
        return r != 0 ? r : o1.getSortLetters().compareTo(o2.getSortLetters());
    }

    private int rank(String letter) {
        return "@".equals(letter) ? 0 : "#".equals(letter) ? 2 : 1;
    }
}
