/*
 * Holder that pairs a date string with a member list; the expandable adapter reads and edits this
 * list in place.
 */
package com.garnetor.framework.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 按日期分组的数据：一个日期和该日期下的成员列表。
 * 字段为protected，子类（如需Parcelable）可以直接读写。
 */
public class BaseGroup<CHILD> {
    protected String date;
    protected List<CHILD> memberList;

    public BaseGroup(String date, List<CHILD> members) {
        this.date = date;
        // The list passed in is kept, not copied, so addMember adds to it.
        this.memberList = members != null ? members : new ArrayList<CHILD>();
    }

    public String getDate() {
        return date;
    }

    public List<CHILD> getMemberList() {
        return memberList;
    }

    /**
     * Adds to the same list that getMemberList returns, so an adapter holding the group sees the
     * new member once it is notified.
     */
    public void addMember(CHILD member) {
        memberList.add(member);
    }
}
