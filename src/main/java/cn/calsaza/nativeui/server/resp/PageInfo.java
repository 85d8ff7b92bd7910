package cn.calsaza.nativeui.server.resp;

/**
 * The paging part of a paged answer.
 */
public class PageInfo {

    /**
     * Filled by Gson; only totalPage has a getter.
     */
    private int page;
    private int totalPage;
    private int totalCount;

    public int getTotalPage() {
        return totalPage;
    }
}
