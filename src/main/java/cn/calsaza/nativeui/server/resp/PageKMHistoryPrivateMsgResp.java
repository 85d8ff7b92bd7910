/*
 * Gson fills list from the JSON key "list", and getPageMsgList returns it; pageInfo carries the
 * paging numbers.
 */
package cn.calsaza.nativeui.server.resp;

import cn.calsaza.nativeui.common.kumanIM.KumanMessage;

import java.util.List;

/**
 * One page of private messages, newest first.
 */
public class PageKMHistoryPrivateMsgResp {

    private PageInfo pageInfo;
    private List<KumanMessage> list;

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public List<KumanMessage> getPageMsgList() {
        return list;
    }
}
